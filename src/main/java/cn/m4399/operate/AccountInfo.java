/*
 * Holds one candidate account from a multi-account answer and, when picked, hands itself to the
 * one-key login context.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.onekey.main.OneKeyContext;

/** One of the accounts bound to the phone number, offered when the one-key login finds several. */
public class AccountInfo implements QuickAccount {
    private final String uid;
    private final String username;
    private final String nick;
    private final String loginTime;
    private final String sface;

    public AccountInfo(String uid, String username, String nick, String loginTime, String sface) {
        this.uid = uid;
        this.username = username;
        this.nick = nick;
        this.loginTime = loginTime;
        this.sface = sface;
    }

    // The user name is sent as "username" in the multi-account token exchange
    public String getToken() {
        return username;
    }

    @Override
    public String getAvatarUrl() {
        return sface;
    }

    @Override
    public String getName() {
        // Falls back to the user name when the nickname is null or empty.
        return nick == null || nick.isEmpty() ? username : nick;
    }

    @Override
    public void login() {
        // The shared OneKeyContext instance starts the negotiation, not this object.
        OneKeyContext.getInstance().applyNegotiation(this);
    }

    @Override
    public String toString() {
        // The nickname and avatar are left out of the string.
        return "AccountInfo{uid='" + uid + "', username='" + username + "', loginTime='" + loginTime + "'}";
    }
}
