package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.AccountManager;

/**
 * The SDK's start-up state: the user known to the game (given again in onInitFinished).
 */
public class OperateInitializer {
    private static boolean sLoggedIn;
    private static User sUser = new User();

    public static void setUser(boolean loggedIn, User user) {
        sLoggedIn = loggedIn;
        sUser = user;
    }

    public static void onUserChanged(boolean loggedIn, User user) {
        setUser(loggedIn, user);
    }

    /** The game's activity and config go to the SDK (the rest of the init is OperateApi.initGlobal's). */
    public static void init(Activity activity, OperateConfig config) {
        OperateCenter.getInstance().setConfig(config);
        AccountManager.getInstance().prepare(activity);
    }
}
