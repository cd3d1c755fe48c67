/*
 * Looks up the channel user service on every call and routes login, exit and account switches to
 * it. The switch-account listener is static state: it is set from the game side and fired when the
 * channel reports a switch. With no matching service, login fails with CODE_NO_CHANNEL and exit
 * returns false.
 */
package com.zeus.user.impl.ifc;

import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

/**
 * The SDK's user module over the channel's user service (the "user" service of the service config).
 */
public class ZeusUserManager {
    private static final String TAG = "com.zeus.user.ZeusUserManager";
    private static final String SERVICE_USER = "user";
    public static final int CODE_NO_CHANNEL = -1;

    private static OnChannelLoginListener sSwitchAccountListener;

    private static UserServiceAdapter getUserService() {
        IService service = ServiceManager.getInstance().getService(SERVICE_USER);
        // A registered service of another type counts as absent, the same as no service.
        return service instanceof UserServiceAdapter ? (UserServiceAdapter) service : null;
    }

    /**
     * Logs in through the channel; without a channel user service the login fails.
     */
    public static void login(OnChannelLoginListener listener) {
        UserServiceAdapter service = getUserService();
        if (service == null) {
            LogUtils.w(TAG, "[login] no channel user service");
            // The failure is reported on the caller's thread before login returns.
            listener.onLoginFailed(CODE_NO_CHANNEL, "未接入登录渠道");
            return;
        }
        LogUtils.d(TAG, "[login] " + service);
        service.login(listener);
    }

    /**
     * Opens the channel's quit dialog; onGameExit runs when the app then exits.
     *
     * @return false when no channel has a quit dialog, so the game exits its own way
     */
    public static boolean exit(Runnable onGameExit) {
        UserServiceAdapter service = getUserService();
        if (service == null || !service.isSupportMethod("exit")) {
            return false;
        }
        // The hook is stored before the dialog opens, so it is in place whenever the channel ends
        // the app.
        AppUtils.setOnExit(onGameExit);
        service.exit();
        return true;
    }

    /**
     * Who hears of an account switched in the channel's own user center.
     */
    public static void setSwitchAccountListener(OnChannelLoginListener listener) {
        // Only one listener is kept: a later call replaces it, and null turns switch reports off.
        sSwitchAccountListener = listener;
    }

    public static void onSwitchUserAccount(ChannelUserInfo channelUserInfo) {
        LogUtils.d(TAG, "[switch account] " + channelUserInfo);
        // A switch reported before any listener is set is logged and then dropped.
        if (sSwitchAccountListener != null) {
            sSwitchAccountListener.onLoginSuccess(channelUserInfo);
        }
    }
}
