/*
 * Receives a channel login's outcome; ZeusUserManager also uses it for account switches.
 */
package com.zeus.user.impl.ifc;

import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

public interface OnChannelLoginListener {
    void onLoginSuccess(ChannelUserInfo channelUserInfo);

    void onLoginFailed(int code, String msg);
}
