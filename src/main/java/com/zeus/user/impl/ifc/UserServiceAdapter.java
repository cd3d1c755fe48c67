/*
 * Channels extend this and implement the user calls. The init and destroy methods from IService
 * are empty, so a channel overrides them only when it has work to do there. ZeusUserManager checks
 * isSupportMethod before calling exit.
 */
package com.zeus.user.impl.ifc;

import android.content.Context;

import com.zeus.core.impl.base.IService;
import com.zeus.user.api.entity.ExtraPlayerInfo;

/**
 * Base of a channel's user service, created by ServiceManager from the "user" entry of the service
 * config. The channel sets itself up in its constructor; isSupportMethod tells which methods it has.
 */
public abstract class UserServiceAdapter implements IService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void destroy() {
    }

    public abstract void login(OnChannelLoginListener loginListener);

    public abstract void switchAccount(OnChannelLoginListener loginListener);

    public abstract void logout(OnChannelLogoutListener logoutListener);

    public abstract void submitPlayerInfo(ExtraPlayerInfo extraInfo);

    /**
     * The channel's quit dialog; the channel ends the app when the user quits.
     */
    public abstract void exit();

    /**
     * Method names are plain strings such as "exit"; ZeusUserManager skips exit when this returns
     * false for that name.
     */
    public abstract boolean isSupportMethod(String methodName);

    public abstract void gameComment();

    public abstract void gameUpdate();
}
