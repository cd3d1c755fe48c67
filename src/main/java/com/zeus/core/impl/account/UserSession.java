/*
 * Writes and reads three cache keys that together mark a session; isLogin depends only on the user
 * id, which is read back through ZeusSDK.getUserId from the same key.
 */
package com.zeus.core.impl.account;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.user.api.entity.UserInfo;

/**
 * The logged-in user of the SDK's own account, kept in the SDK cache (its "user_id" is the user id
 * the SDK reports to its server).
 */
public class UserSession {

    public static void save(UserInfo userInfo) {
        // The numeric id is stored as text, which AccountBinder parses back with Long.parseLong.
        ZeusCache.getInstance().saveString("user_id", String.valueOf(userInfo.getUserId()));
        ZeusCache.getInstance().saveString("cp_user_id", userInfo.getCpUserId());
        ZeusCache.getInstance().saveString("login_type", userInfo.getLoginType().name());
    }

    public static void clear() {
        // Saving null removes each key, so getString then returns null and isLogin turns false.
        ZeusCache.getInstance().saveString("user_id", null);
        ZeusCache.getInstance().saveString("cp_user_id", null);
        ZeusCache.getInstance().saveString("login_type", null);
    }

    public static boolean isLogin() {
        return getZeusUserId() != null;
    }

    public static String getZeusUserId() {
        return ZeusSDK.getInstance().getUserId();
    }

    public static String getCpUserId() {
        return ZeusCache.getInstance().getString("cp_user_id");
    }
}
