/*
 * Sits between a platform's full-screen video callbacks and the caller's listener. Each event is
 * forwarded unchanged when a listener is set. A load success is also logged when a position is
 * known, and every failure message goes to the file log. Both fields are filled by
 * FullScreenVideoBase.load before any platform request starts.
 */
package com.elvatix.adunion.fullscreen;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.elvatix.library.diagnostics.AdLog;
import com.elvatix.library.diagnostics.FileLogger;

/**
 * 记录全屏视频的回调并转给调用方的监听
 */
public class FullScreenVideoListenerWrapper implements OnAuFullScreenVideoAdListener {
    private OnAuFullScreenVideoAdListener listener;
    private AdPosition position;

    public void setListener(OnAuFullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    public void setAdPosition(AdPosition position) {
        this.position = position;
    }

    @Override
    public void onVideoAdLoaded() {
        // The position is needed for the log entry, so without it the success is still forwarded
        // but not logged.
        if (position != null) {
            AdLog.logLoadSuccess("FullScreenVideo", position);
        }
        if (listener != null) {
            listener.onVideoAdLoaded();
        }
    }

    @Override
    public void onVideoAdShow() {
        if (listener != null) {
            listener.onVideoAdShow();
        }
    }

    @Override
    public void onVideoAdFailed(String message) {
        // Logged before the null check, so failures are recorded even when no listener is set.
        FileLogger.info("au4399-fullscreen", message);
        if (listener != null) {
            listener.onVideoAdFailed(message);
        }
    }

    @Override
    public void onAdVideoBarClick() {
        if (listener != null) {
            listener.onAdVideoBarClick();
        }
    }

    @Override
    public void onVideoAdClosed() {
        if (listener != null) {
            listener.onVideoAdClosed();
        }
    }

    @Override
    public void onVideoAdComplete(boolean skipped) {
        if (listener != null) {
            listener.onVideoAdComplete(skipped);
        }
    }
}
