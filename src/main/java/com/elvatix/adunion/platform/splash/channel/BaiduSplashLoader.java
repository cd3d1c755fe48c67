/*
 * Loads and shows a Baidu splash ad into the container stored by AbstractSplashLoader. requestAd
 * fails early when the Baidu SplashAd class is absent. Otherwise it initialises the Baidu platform
 * and, on success, calls showSplash 200 ms later on the main thread. showSplash builds the request
 * parameters and a listener that maps Baidu callbacks to validator events, then loads and shows
 * the ad in one call.
 */
package com.elvatix.adunion.platform.splash.channel;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.platform.init.callback.InitCallback;
import com.elvatix.library.diagnostics.ClassChecker;
import com.elvatix.library.diagnostics.FileLogger;

public class BaiduSplashLoader extends AbstractSplashLoader {


    private SplashAd splashAd;

    @Override
    protected void requestAd() {
        // When the Baidu SDK class cannot be found, the request ends as a load failure before any
        // SDK code runs.
        if (ClassChecker.isMissing("com.baidu.mobads.sdk.api.SplashAd")) {
            validator.onSplashLoadFailed(AdErrorFormatter.format("Splash", AdErrorFormatter.format("com.baidu.mobads.sdk.api.SplashAd")));
            return;
        }
        AdPlatformInitializer.initPlatform(Platforms.BAIDU, new InitCallback() {
            @Override
            public void onSuccess() {
                // The Handler is bound to the main looper, so showSplash runs on the UI thread
                // about 200 ms after init reports success, whatever thread the callback came from.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSplash();
                    }
                }, 200);
            }

            @Override
            public void onFailure() {
                validator.onSplashLoadFailed("Baidu Channel SDK Init failed");
            }
        });
    }

    private void showSplash() {
        FileLogger.logChain("BaiduSplash", "load unityId = " + position.positionId);
        SplashInteractionListener adListener = new SplashInteractionListener() {
            @Override
            public void onLpClosed() {
                FileLogger.info("BaiduSplash", "lp页面关闭");
                validator.onSplashDismissed();
            }

            @Override
            public void onAdDismissed() {
                FileLogger.info("BaiduSplash", "onAdDismissed");
                validator.onSplashDismissed();
            }

            @Override
            public void onADLoaded() {
                FileLogger.info("BaiduSplash", "onADLoaded");
            }

            @Override
            public void onAdFailed(String message) {
                String result = AdErrorFormatter.format("Splash", message);
                FileLogger.logChain("BaiduSplash", result);
                validator.onSplashLoadFailed(result);
            }


            @Override
            public void onAdPresent() {
                FileLogger.info("BaiduSplash", "onAdPresent");
                //开屏广告成功展示事件
                validator.onSplashExposure();
            }

            @Override
            public void onAdClick() {
                FileLogger.info("BaiduSplash", "onAdClick");
                validator.onSplashClicked();
            }

            @Override
            public void onAdCacheSuccess() {
                FileLogger.info("BaiduSplash", "onAdCacheSuccess");
            }

            @Override
            public void onAdCacheFailed() {
                String result = AdErrorFormatter.format("Splash", "onAdCacheFailed");
                FileLogger.logChain("BaiduSplash", result);
                validator.onSplashLoadFailed(result);
            }


        };
        RequestParameters.Builder builder = new RequestParameters.Builder();
        // Extras are passed as strings, with 4200 sent as the timeout value; the requested size is
        // fixed at 1080 by 1920 whatever the container's size.
        builder.addExtra("timeout", "4200");
        builder.addExtra("displayDownloadInfo", "true");
        builder.addExtra("use_dialog_frame", "true");
        builder.setWidth(1080);
        builder.setHeight(1920);
        splashAd = new SplashAd(activity, position.positionId, builder.build(), adListener);
        //setBidFloor 传入期望的最低出价
        splashAd.setBidFloor(100);
        // loadAndShow both fetches and renders into the container, so no separate show step
        // follows onADLoaded.
        splashAd.loadAndShow(container);
    }
}
