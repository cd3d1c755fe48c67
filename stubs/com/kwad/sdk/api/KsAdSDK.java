/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api: only the members the ad union calls.
 * It fetches nothing: once inited with an app id, a load for a position id is answered with a plain view; else with no ad.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class KsAdSDK {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static KsLoadManager sLoadManager;
    private static boolean sPersonalRecommend = true;

    public static boolean init(Context context, SdkConfig config) {
        if (TextUtils.isEmpty(config.appId)) {
            return false;
        }
        sLoadManager = new KsLoadManager(context.getApplicationContext());
        return true;
    }

    /** null until init succeeded. */
    public static KsLoadManager getLoadManager() {
        return sLoadManager;
    }

    public static void setPersonalRecommend(boolean enable) {
        sPersonalRecommend = enable;
    }

    public static boolean isPersonalRecommend() {
        return sPersonalRecommend;
    }

    static View plainView(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        return view;
    }
}
