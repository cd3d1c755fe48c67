/*
 * Immutable account as the game sees it. Every null field is turned into an empty string, so the
 * getters never return null, and the no-argument form stands for nobody logged in. It is
 * Serializable so that UserStorage can keep it between runs.
 */
package cn.m4399.operate;

import java.io.Serializable;

/**
 * The logged-in account as the game sees it; an empty one when nobody is logged in.
 */
public class User implements Serializable {
    private final String uid;
    private final String name;
    private final String nick;
    private final String state;

    public User() {
        this("", "", "", "");
    }

    public User(String uid, String name, String nick, String state) {
        this.uid = uid == null ? "" : uid;
        this.name = name == null ? "" : name;
        this.nick = nick == null ? "" : nick;
        this.state = state == null ? "" : state;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "User{uid='" + uid + "', name='" + name + "', nick='" + nick + "', state='" + state + "'}";
    }
}
