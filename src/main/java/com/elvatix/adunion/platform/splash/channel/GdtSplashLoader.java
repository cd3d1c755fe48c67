/*
 * Loads and shows a GDT splash ad into the container stored by AbstractSplashLoader. requestAd
 * fails early when the SplashAD class is absent; otherwise it initialises the GDT platform and
 * calls showSplash on success. showSplash maps GDT callbacks to validator events and fetches and
 * shows the ad in one call.
 */
package com.elvatix.adunion.platform.splash.channel;

import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.FileLogger;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashLoader extends AbstractSplashLoader {

    private static final String TAG = "c";

    @Override
    protected void requestAd() {
        if (ClassChecker.isMissing("com.qq.e.ads.splash.SplashAD")) {
            validator.onSplashLoadFailed(AdErrorFormatter.format("Splash", AdErrorFormatter.format("com.qq.e.ads.splash.SplashAD")));
            return;
        }
        AdPlatformInitializer.initPlatform(Platforms.GDT, new InitCallback() {
            @Override
            public void onSuccess() {
                showSplash();
            }

            @Override
            public void onFailure() {
                validator.onSplashLoadFailed("GDT Channel SDK Init failed");
            }
        });
    }

    private void showSplash() {
        FileLogger.logChain(TAG, "load unityId = " + position.positionId);
        SplashAD splashAD = new SplashAD(activity, position.positionId, new SplashADListener() {

            @Override
            public void onADDismissed() {
                validator.onSplashDismissed();
            }

            @Override
            public void onNoAD(AdError error) {
                // The GDT error code and message are both folded into the failure text, which is
                // logged and then reported.
                String result = AdErrorFormatter.format("Splash", error.getErrorCode(), error.getErrorMsg());

                FileLogger.logChain(TAG, result);
                validator.onSplashLoadFailed(result);
            }

            @Override
            public void onADPresent() {
                validator.onSplashExposure();
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {
                validator.onSplashClicked();
            }

            @Override
            public void onADLoaded(long l) {

            }

            @Override
            public void onADTick(long l) {

            }
        });
        // The SplashAD object is held only in a local; fetchAndShowIn loads the ad and renders it
        // into the container.
        splashAD.fetchAndShowIn(container);

    }
}
