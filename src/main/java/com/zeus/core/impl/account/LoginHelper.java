/*
 * Builds the phone login dialog and maps each of its outcomes to one listener call. Account, guest
 * and channel logins all pass through loggedIn, which stores the user before the listener hears of
 * success; closing the dialog or a failed guest request reports failure instead. getLoginType
 * reads back the login type that UserSession stored.
 */
package com.zeus.core.impl.account;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.login.LoginType;
import com.zeus.core.impl.phonelogin.PhoneLoginDialog;
import com.zeus.core.impl.phonelogin.PhoneLoginRequest;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

/**
 * Logs in to the SDK's own account through the phone login dialog and keeps the user in the session.
 */
public class LoginHelper {
    /**
     * Code for a login the user closed, kept apart from the codes the server sends.
     */
    public static final int CODE_CANCEL = -2;

    public static LoginType getLoginType(Context context) {
        String type = ZeusCache.getInstance().getString("login_type");
        // The stored text is an enum name written by UserSession.save; no stored type gives null,
        // while a name that matches no constant makes valueOf throw.
        return type == null ? null : LoginType.valueOf(type);
    }

    /**
     * Opens the phone login; bindUserId, fromAutoAuth and accountSwitch are the dialog's modes.
     */
    public static void show(Activity activity, long bindUserId, boolean fromAutoAuth, boolean accountSwitch,
                            final OnLoginListener listener) {
        new PhoneLoginDialog(activity, bindUserId, fromAutoAuth, accountSwitch).setLoginListener(new PhoneLoginDialog.PhoneLoginListener() {
            @Override
            public void onAccountLogin(UserInfo userInfo) {
                loggedIn(userInfo, listener);
            }

            @Override
            public void onGuestLogin() {
                // A guest needs a server call first; if it fails, the failure goes straight to the
                // listener with the server's code.
                PhoneLoginRequest.guestLogin(new Callback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        loggedIn(userInfo, listener);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onLoginFailed(code, msg);
                    }
                });
            }

            @Override
            public void onChannelLogin(ChannelUserInfo channelUserInfo) {
                // the WeChat login's extra info is the SDK server's answer for that user
                loggedIn(new UserInfo(JSON.parseObject(channelUserInfo.getChannelExtraInfo()), LoginType.THIRD), listener);
            }

            @Override
            public void onDialogClose() {
                listener.onLoginFailed(CODE_CANCEL, "取消登录");
            }
        }).show();
    }

    private static void loggedIn(UserInfo userInfo, OnLoginListener listener) {
        // Saved first, so a listener that checks UserSession.isLogin already sees the new user.
        UserSession.save(userInfo);
        listener.onLoginSuccess(userInfo);
    }
}
