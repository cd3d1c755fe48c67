/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e: only the members the ad union calls.
 * It fetches nothing: once inited with an app id, a splash for a position id is a plain view; else no ad.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

/** The splash shows a plain view for five seconds, then is dismissed. */
public class SplashAD {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Answers on the main thread with no network fetch and never calls onADTick, whereas the GDT
     * SDK fetches the ad over the network and ticks its countdown while the splash shows.
     */
    public void fetchAndShowIn(final ViewGroup container) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(GDTAdSdk.getAppId()) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(5004, "no ad"));
                    return;
                }
                TextView view = new TextView(activity);
                view.setText("广告");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
                container.addView(view);
                listener.onADPresent();
                listener.onADExposure();
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADDismissed();
                    }
                }, 5000);
            }
        });
    }
}
