/*
 * Each public method passes one address to show, which creates and shows a new ProtocolDialog: the
 * user protocol and privacy policy addresses come from ZeusSDK, the third-party SDK list and user
 * info list from the SDK parameters ThirdSdkListUrl and UserInfoListUrl.
 */
package com.zeus.core.impl.policy;

import android.app.Activity;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.protocol.ProtocolDialog;
import com.zeus.core.impl.utils.ParamsUtils;

/**
 * Opens the SDK's policy pages, whose addresses are SDK parameters.
 */
public class PolicyViewer {

    private static void show(Activity activity, String url) {
        // A fresh dialog is made on every call; none is kept or reused.
        ProtocolDialog dialog = new ProtocolDialog(activity);
        dialog.loadUrl(url);
        dialog.show();
    }

    public static void showUserProtocol(Activity activity) {
        show(activity, ZeusSDK.getInstance().getUserProtocolUrl());
    }

    public static void showPrivacyPolicy(Activity activity) {
        show(activity, ZeusSDK.getInstance().getPrivacyPolicyUrl());
    }

    public static void showThirdPartySdkList(Activity activity) {
        show(activity, ParamsUtils.getString("ThirdSdkListUrl"));
    }

    public static void showUserInfoList(Activity activity) {
        show(activity, ParamsUtils.getString("UserInfoListUrl"));
    }
}
