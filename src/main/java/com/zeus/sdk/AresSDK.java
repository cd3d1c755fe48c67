/*
 * Singleton facade that forwards the host activity's lifecycle and result callbacks to the core
 * ActivityLifecycleManager, fetching the manager again on every call. Only onCreate adds anything:
 * it takes the current activity from ZeusPlatform. ZeusPlatform must therefore already hold the
 * activity when onCreate runs.
 */
package com.zeus.sdk;

import android.content.Intent;
import android.content.res.Configuration;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.utils.ParamsUtils;

import java.util.Map;

/**
 * Passes the game activity's events to the SDK.
 */
public class AresSDK {
    private static final AresSDK INSTANCE = new AresSDK();

    public static AresSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK and plugin parameters (assets/zeus_params.json).
     */
    public Map<String, Object> getSDKParams() {
        return ParamsUtils.getParams();
    }

    private ActivityLifecycleManager lifecycle() {
        return ActivityLifecycleManager.getInstance();
    }

    public void onCreate() {
        // The activity is not a parameter; it comes from ZeusPlatform, so this depends on that
        // instance already holding it.
        lifecycle().onCreate(ZeusPlatform.getInstance().getActivity());
    }

    public void onStart() {
        lifecycle().onStart();
    }

    public void onResume() {
        lifecycle().onResume();
    }

    public void onPause() {
        lifecycle().onPause();
    }

    public void onStop() {
        lifecycle().onStop();
    }

    public void onRestart() {
        lifecycle().onRestart();
    }

    public void onDestroy() {
        lifecycle().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        lifecycle().onNewIntent(intent);
    }

    public boolean onBackPressed() {
        // Returns the manager's answer unchanged.
        return lifecycle().onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifecycle().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        lifecycle().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        lifecycle().onConfigurationChanged(newConfig);
    }
}
