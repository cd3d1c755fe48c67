/*
 * Receives SDK events. Login follows init without a separate call, and a failed login delivers a
 * null token.
 */
package com.zeus.sdk.base;

import com.zeus.sdk.param.AresToken;

/**
 * The game's listener for SDK results; codes are the AresPlatform constants.
 */
public interface AresInitListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, AresToken token);

    void onSwitchAccount(AresToken token);

    void onLogout();

    void onPayResult(int code, String msg);
}
