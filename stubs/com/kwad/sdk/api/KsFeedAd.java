/*
 * Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api: only the members the ad union calls.
 * It fetches nothing: once inited with an app id, a load for a position id is answered with a plain view; else with no ad.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public class KsFeedAd {

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    private AdInteractionListener listener;

    /**
     * Ignored here, unlike in the SDK.
     */
    public void setVideoPlayConfig(KsAdVideoPlayConfig config) {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** A plain view that reports its showing when attached and its clicks. */
    public View getFeedView(Context context) {
        // onDislikeClicked and the download tips callbacks never fire here, though the SDK calls
        // them on those user actions.
        View view = KsAdSDK.plainView(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}
