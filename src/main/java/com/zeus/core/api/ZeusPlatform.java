/*
 * Game-facing singleton. init records the game activity and starts ZeusSDK with a finish callback,
 * and getActivity then hands that activity to the rest of the SDK. The other methods open a URI
 * through ZeusUtils.openURL.
 */
package com.zeus.core.api;

import android.app.Activity;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.ZeusUtils;

/**
 * The SDK as the game sees it: init with the game activity, which the SDK's parts then use.
 */
public class ZeusPlatform {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ZeusPlatform INSTANCE = new ZeusPlatform();
    private Activity mActivity;

    public static ZeusPlatform getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, Runnable onInitFinished) {
        // The activity is stored before ZeusSDK.init runs, so code reached during init already
        // sees it; a second init call replaces it.
        mActivity = activity;
        ZeusSDK.getInstance().init(activity, onInitFinished);
    }

    public Activity getActivity() {
        // Null until init is called.
        return mActivity;
    }

    /**
     * Opens QQ on the group with this key.
     */
    public void joinQQGroup(String key) {
        // Appends the key to a fixed deep link; which app opens it depends on the device.
        ZeusUtils.openURL("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }

    public void skipQQChat(String qq) {
        ZeusUtils.openURL("mqqwpa://im/chat?chat_type=wpa&uin=" + qq);
    }

    public void callPhone(String number) {
        // Appends the number to the standard tel: URI scheme.
        ZeusUtils.openURL("tel:" + number);
    }
}
