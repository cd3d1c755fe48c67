/*
 * Answers from two sources: the remote switch read through ZeusStorageManager, and the SDK
 * parameter holding the WeChat app id, which counts as set only when non-empty.
 */
package com.zeus.core.impl.login;

import android.text.TextUtils;

import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ParamsUtils;

/**
 * Which login ways the phone login offers besides the phone number.
 */
public class LoginConfig {

    /**
     * The server's "other_login" switch.
     */
    public static boolean isOtherLoginEnabled() {
        return ZeusStorageManager.getInstance().getBoolean("other_login");
    }

    /**
     * WeChat login needs the game's WeChat app id.
     */
    public static boolean isWxLoginSupported() {
        return !TextUtils.isEmpty(ParamsUtils.getString("WX_AppId"));
    }
}
