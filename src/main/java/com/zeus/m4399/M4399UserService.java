/*
 * Adapts the platform's user-service interface to the M4399SDK singleton, forwarding each login,
 * switch, logout, player-info, exit, comment and update call with its listener or data unchanged.
 * Construction runs the SDK's initSDK, while the activity-bound initM4399SDK waits for the
 * privacy-policy agreement callback.
 */
package com.zeus.m4399;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.utils.StringUtils;
import com.zeus.user.api.entity.ExtraPlayerInfo;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.OnChannelLogoutListener;
import com.zeus.user.impl.ifc.UserServiceAdapter;

public class M4399UserService extends UserServiceAdapter implements PrivatePolicyCallback {

    /**
     * Operation names that isSupportMethod checks through StringUtils.contain; a newly overridden
     * method whose name is missing here is still reported as unsupported.
     */
    private String[] supportedMethods = new String[]{
            "login",
            "logout",
            "submitExtraData",
            "gameComment",
            "gameUpdate",
            "exit",
            "userAuth",
            "switchAccount"
    };

    public M4399UserService() {
        M4399SDK.getInstance().initSDK();
    }

    @Override
    public void onPrivacyPolicyAgree() {
        // Needs the platform's current activity, which is why this setup runs here and not in the
        // constructor.
        M4399SDK.getInstance().initM4399SDK(ZeusPlatform.getInstance().getActivity());
    }

    @Override
    public void login(OnChannelLoginListener loginListener) {
        M4399SDK.getInstance().login(loginListener);
    }

    @Override
    public void switchAccount(OnChannelLoginListener loginListener) {
        M4399SDK.getInstance().switchAccount(loginListener);
    }

    @Override
    public void logout(OnChannelLogoutListener logoutListener) {
        M4399SDK.getInstance().logout(logoutListener);
    }

    @Override
    public void submitPlayerInfo(ExtraPlayerInfo extraInfo) {
        M4399SDK.getInstance().submitPlayerInfo(extraInfo);
    }

    @Override
    public void exit() {
        M4399SDK.getInstance().exitSDK();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // The answer comes only from the fixed supportedMethods array, not from which methods this
        // class overrides.
        return StringUtils.contain(supportedMethods, methodName);
    }

    @Override
    public void gameComment() {
        M4399SDK.getInstance().gameComment();
    }

    @Override
    public void gameUpdate() {
        M4399SDK.getInstance().gameUpdate();
    }
}
