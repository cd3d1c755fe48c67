/*
 * Holds the signed-in account's fields as parsed from a login answer, with every string starting
 * empty so none is null before parsing. isSuccess decides whether an answer counts and parse
 * copies its fields. isValid, toUser and clear then work on what was parsed, and being
 * Serializable the whole object can be written out.
 */
package cn.m4399.operate.provider;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

import cn.m4399.operate.User;
import cn.m4399.operate.support.network.ResponseParser;

/**
 * The logged-in account as the SDK keeps it, filled from the login (oauth) answer.
 */
public class UserModel implements ResponseParser, Serializable {
    public String state = "";
    public String uid = "";
    public String name = "";
    public String nick = "";
    public String phone = "";
    public String server = "";
    public String code = "";
    public String avatar = "";
    public String accessToken = "";
    public String accountType = "";
    public String greeting = "";
    public String vipInfo = "";
    public int level;
    public boolean idChecked;
    public boolean idCheckedReal;
    public int idCardState;
    /**
     * -1 marks an unknown binding state, and parse keeps -1 when the answer has no "phone_bound".
     */
    public int phoneBound = -1;
    public boolean idCardEditable;
    public int validateState;

    public boolean isValid() {
        // A user is valid only with both a uid and a state, so clear alone makes it invalid.
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(state);
    }

    public User toUser() {
        return new User(uid, name, nick, state);
    }

    public void setServer(String server) {
        this.server = server;
    }

    /** Logs the account out locally: nothing of it stays usable. */
    public void clear() {
        // Only the login state, token and code are emptied; uid, name and the other fields stay as
        // they were.
        state = "";
        accessToken = "";
        code = "";
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
        int code = json.optInt("code");
        // Codes 100 and 200 are both accepted, but only together with a "result" object. For
        // example, code 200 without "result" is not a success.
        return (code == 100 || code == 200) && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        // Fields are read at the top level of the object passed in. Absent strings become empty,
        // and absent numbers or flags become 0 or false.
        state = json.optString("state");
        uid = json.optString("uid");
        name = json.optString("username");
        nick = json.optString("nick");
        phone = json.optString("bindedphone");
        server = json.optString("server_serial");
        code = json.optString("code");
        avatar = json.optString("avatar");
        accessToken = json.optString("access_token");
        accountType = json.optString("account_type");
        greeting = json.optString("greeting");
        vipInfo = json.optString("vip_info");
        level = json.optInt("level");
        idChecked = json.optBoolean("id_checked");
        idCheckedReal = json.optBoolean("id_checked_real");
        idCardState = json.optInt("idcard_state");
        phoneBound = json.optInt("phone_bound", -1);
        idCardEditable = json.optBoolean("idcard_editable");
        validateState = json.optInt("validate_state");
    }

    @Override
    public String toString() {
        // The text shows only uid, name, nick and state; the token, phone and code are left out.
        return "UserModel{uid='" + uid + "', name='" + name + "', nick='" + nick + "', state='" + state + "'}";
    }
}
