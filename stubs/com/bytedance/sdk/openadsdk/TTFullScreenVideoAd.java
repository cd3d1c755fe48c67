/*
 * Stand-in for the Pangle (ByteDance) ad SDK, com.bytedance.sdk.openadsdk: only the members the ad union calls.
 * It fetches nothing: once started with an app id, a load for a code id is answered with a plain view; else with no ad.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Showing plays the video through at once: show, complete, close. */
public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity and both scene arguments are ignored, whereas the SDK opens its player from the
     * activity.
     */
    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene) {
        TTAdSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                    listener.onVideoComplete();
                    listener.onAdClose();
                }
            }
        });
    }
}
