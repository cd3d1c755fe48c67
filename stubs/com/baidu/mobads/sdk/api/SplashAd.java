/*
 * Stand-in for the Baidu ad SDK, com.baidu.mobads.sdk.api: only the members the ad union calls.
 * It fetches nothing: once inited with an app sid, a splash for a place id is a plain view; else no ad.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The splash shows a plain view for five seconds, then is dismissed. */
public class SplashAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String adPlaceId;
    private final SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters, SplashInteractionListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /**
     * Ignored in this stub, while the SDK sends the floor with its splash request.
     */
    public void setBidFloor(int bidFloor) {
    }

    /**
     * onAdCacheFailed and onLpClosed never fire here, though the SDK can report them.
     */
    public void loadAndShow(final ViewGroup container) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(BDAdConfig.sAppsid) || TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("no ad");
                    return;
                }
                TextView view = new TextView(context);
                view.setText("广告");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
                listener.onADLoaded();
                listener.onAdCacheSuccess();
                container.addView(view);
                listener.onAdPresent();
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismissed();
                    }
                }, 5000);
            }
        });
    }
}
