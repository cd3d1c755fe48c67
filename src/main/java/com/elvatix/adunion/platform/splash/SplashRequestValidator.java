/*
 * Validates a splash request and relays platform callbacks to the caller. checkListener stores the
 * listener even when it is null and reports whether one was given, while checkPosition only logs a
 * null position. The relays forward only while a listener is stored, and a load failure is also
 * written to the file log.
 */
package com.elvatix.adunion.platform.splash;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.impl.base.BaseAdapter;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.library.diagnostics.FileLogger;

/**
 * 检查开屏请求的参数，并把平台的回调转给开屏监听（监听为空时只记日志）
 */
public class SplashRequestValidator extends BaseAdapter implements OnAuSplashAdListener {

    private OnAuSplashAdListener listener;

    public SplashRequestValidator(boolean enableTimeoutDetection) {
        super(enableTimeoutDetection);
    }

    public boolean checkListener(OnAuSplashAdListener listener) {
        // Stored before the check, so passing null clears any earlier listener and later events
        // are dropped.
        this.listener = listener;
        if (listener == null) {
            FileLogger.logChain("Splash", "listener = null");
            return false;
        }
        return true;
    }

    public boolean checkPosition(AdPosition position) {
        if (position == null) {
            FileLogger.logChain("Splash", "adPosition = null");
            return false;
        }
        return true;
    }

    @Override
    public void onSplashLoadFailed(String message) {
        // Logged first so the failure is kept even without a listener.
        FileLogger.info("Splash", message);
        if (listener != null) {
            listener.onSplashLoadFailed(message);
        }
    }

    @Override
    public void onSplashExposure() {
        if (listener != null) {
            listener.onSplashExposure();
        }
    }

    @Override
    public void onSplashClicked() {
        if (listener != null) {
            listener.onSplashClicked();
        }
    }

    @Override
    public void onSplashDismissed() {
        if (listener != null) {
            listener.onSplashDismissed();
        }
    }
}
