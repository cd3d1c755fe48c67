/*
 * Decides from the session whether the user is a guest, logged in by auto auth, who must bind, and
 * opens the phone login in bind mode.
 */
package com.zeus.core.impl.account;

import android.app.Activity;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.login.LoginType;
import com.zeus.user.api.OnLoginListener;

/**
 * A guest account is bound to a phone number to keep it; a bound account may switch to another.
 */
public class AccountBinder {

    public static boolean needsBind() {
        return UserSession.isLogin() && LoginHelper.getLoginType(ZeusSDK.getInstance().getContext()) == LoginType.AUTO;
    }

    public static boolean isSwitchEnabled() {
        return UserSession.isLogin() && !needsBind();
    }

    /**
     * The phone login in bind mode for the guest user.
     */
    public static void bind(Activity activity, OnLoginListener listener) {
        // Needs a logged-in session with a numeric user id, because parseLong throws on null or on
        // other text.
        LoginHelper.show(activity, Long.parseLong(UserSession.getZeusUserId()), true, false, listener);
    }
}
