/*
 * Full-screen video events, forwarded to the caller by FullScreenVideoListenerWrapper;
 * onVideoAdFailed carries a readable message.
 */
package com.elvatix.adunion.listener;

public interface OnAuFullScreenVideoAdListener {
    void onVideoAdLoaded();

    void onVideoAdShow();

    void onVideoAdFailed(String message);

    void onAdVideoBarClick();

    void onVideoAdClosed();

    /**
     * @param skipped true：跳过了视频，false：播放完成
     */
    void onVideoAdComplete(boolean skipped);
}
