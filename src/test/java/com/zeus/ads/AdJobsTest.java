/*
 * Exercises every ad kind through ZeusAds after a real GameActivity start, with the placements set
 * in AdRoutes before each test. The test class is the listener for every ad kind, so each callback
 * appends a short word to events, and tests compare the joined list, e.g. "[loaded, show M4399_AD
 * main]". agreePrivacy clicks the privacy alert and polls until M4399Ad.sInit becomes true.
 * homeRequests counts config requests for pool-ad-app-id, which shows that the union inits once,
 * after the agreement.
 */
package com.zeus.ads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.welsatec.pool.GameActivity;
import com.welsatec.stub.AdRoutes;
import com.welsatec.stub.StubServer;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.banner.BannerGravity;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.manager.AdManager;
import com.zeus.ads.m4399.M4399Ad;
import com.zeus.core.impl.service.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.m4399.operate.recharge.RechargeJobsTest.logged;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each ad kind from the SDK's start (the game activity, the privacy agreement) to an ad network
 * stand-in and back, with the ad union's config from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest implements OnAdLoadListener, ISplashAdListener, IBannerAdListener, IInterstitialAdListener,
        IRewardVideoAdListener, IFullScreenVideoAdListener, INativeAdListener {
    private StubServer server;
    private GameActivity activity;
    /**
     * A new list per test, compared through toString against the expected order of callbacks.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        // Kuaishou has no fill for position 0, so the splash falls through to GDT.
        AdRoutes.place("splash", "pool-splash", "6", "0", "1", "9001");
        AdRoutes.place("banner", "pool-banner", "5", "9002");
        AdRoutes.place("interstitial", "pool-interstitial", "5", "9003");
        AdRoutes.place("rewardVideo", "pool-video", "5", "9004");
        AdRoutes.place("fullScreenVideo", "pool-fullscreen", "6", "9005");
        AdRoutes.place("native", "pool-native", "6", "9006");
        // sInit is static and would still be true from an earlier test; clearing it before the
        // activity starts lets agreePrivacy wait for this start's init.
        M4399Ad.sInit = false;
        // Building the activity shows the privacy alert, which tests click through agreePrivacy
        // or, in adServerDownMeansNoSplash, directly.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Callbacks from all the listener interfaces share these methods; click and close record
     * neither platform nor scene.
     */
    public void onAdLoaded() { events.add("loaded"); }
    public void onAdError(int code, String msg) { events.add("error " + code); }
    public void onAdShow(AdPlatform p, String scene) { events.add("show " + p + " " + scene); }
    public void onAdClick(AdPlatform p, String scene) { events.add("click"); }
    public void onAdClose(AdPlatform p, String scene) { events.add("close"); }
    public void onAdReward() { events.add("reward"); }
    public void onAdRewardFailed() { events.add("no reward"); }
    public void onVideoPlayStart() { events.add("start"); }
    public void onVideoPlayFinish() { events.add("finish"); }

    /** The latest dialog but the loading one of the forced login that the start runs beside. */
    private static Dialog latest() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans newest first, skipping the operate SDK's ProgressDialog; if only those are showing
        // it returns null, and the callers' cast then fails.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof cn.m4399.operate.support.app.ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void agreePrivacy() {
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 250 passes of idle plus a 20 ms sleep, about five seconds, for the init that runs
        // off the main thread.
        for (int i = 0; i < 250 && !M4399Ad.sInit; i++) {
            idle();
            sleep();
        }
        assertTrue("ad union inited", M4399Ad.sInit);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private int homeRequests() {
        int n = 0;
        // Iterates over a copy, so requests added meanwhile don't disturb the loop; only
        // config/home requests for pool-ad-app-id are counted.
        for (StubServer.Request r : new ArrayList<>(server.requests())) {
            if (r.path.equals("/service/sdk/config/home") && "pool-ad-app-id".equals(r.params.get("app_id"))) {
                n++;
            }
        }
        return n;
    }

    private FrameLayout container() {
        // Added on top of the activity's content and filling it (-1 is MATCH_PARENT in both
        // directions).
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
        return container;
    }

    @Test
    public void adPluginInitsAfterPrivacyAgreement() {
        // Before the agreement, idling must bring neither an init nor a home request; the
        // agreement then adds exactly one.
        int before = homeRequests();
        idle();
        assertFalse(M4399Ad.sInit);
        assertEquals(before, homeRequests());
        agreePrivacy();
        assertEquals(before + 1, homeRequests());
    }

    @Test
    public void splashShownInContainer() {
        agreePrivacy();
        FrameLayout container = container();
        ZeusAds.getInstance().showSplash(activity, container, 5000, "launch", this);
        idle();
        // The splash loads and shows at once; after 5 s of looper time, the timeout passed to
        // showSplash, close must be the third event.
        assertEquals("[loaded, show M4399_AD launch]", events.toString());
        assertEquals(1, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("close", events.get(2));
    }

    @Test
    public void bannerShownAndHidden() {
        agreePrivacy();
        ZeusAds.getInstance().showBanner(activity, BannerGravity.BOTTOM, "main", this);
        idle();
        assertEquals("[loaded, show M4399_AD main]", events.toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner container is taken as the content view's last child, the one showBanner
        // added.
        ViewGroup bannerContainer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, bannerContainer.getChildCount());
        ZeusAds.getInstance().hideBanner();
        // hideBanner must report close and empty the container at once, with no idle in between.
        assertEquals("[loaded, show M4399_AD main, close]", events.toString());
        assertEquals(0, bannerContainer.getChildCount());
    }

    @Test
    public void interstitialShownAndClosed() {
        agreePrivacy();
        ZeusAds.getInstance().loadInterstitial(activity, this);
        idle();
        ZeusAds.getInstance().showInterstitial(activity, "pause", false, this);
        idle();
        // The interstitial is the latest dialog that is not a progress dialog, and dismissing it
        // must produce close.
        assertTrue(latest().isShowing());
        latest().dismiss();
        idle();
        assertEquals("[loaded, show M4399_AD pause, close]", events.toString());
    }

    @Test
    public void rewardVideoGivesReward() {
        agreePrivacy();
        ZeusAds.getInstance().loadRewardVideo(activity, this);
        idle();
        assertTrue(ZeusAds.getInstance().isRewardVideoReady());
        ZeusAds.getInstance().showRewardVideo(activity, "revive", this);
        // 600 ms of looper time lets the video run through; reward arrives after close in this
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[loaded, show M4399_AD revive, start, finish, close, reward]", events.toString());
    }

    @Test
    public void fullScreenVideoPlayed() {
        agreePrivacy();
        ZeusAds.getInstance().loadFullScreenVideo(activity, this);
        idle();
        ZeusAds.getInstance().showFullScreenVideo(activity, "level", this);
        idle();
        assertEquals("[loaded, show M4399_AD level, finish, close]", events.toString());
    }

    @Test
    public void nativeAdShown() {
        agreePrivacy();
        ZeusAds.getInstance().loadNative(activity, this);
        idle();
        FrameLayout container = container();
        ZeusAds.getInstance().showNative(activity, container, "home", this);
        idle();
        assertEquals("[loaded, show M4399_AD home]", events.toString());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void personalizedSwitchReachesNetworks() {
        agreePrivacy();
        ServiceManager.getInstance().personalizedSwitch(false);
        // With personalisation off, KsAdSDK's flag must be false, GlobalSetting's state 1,
        // MobadsPermissionSettings' limit true, and TTAdSdk's data must carry value "0"; switching
        // it back on must restore the first two.
        assertFalse(KsAdSDK.isPersonalRecommend());
        assertEquals(1, GlobalSetting.getPersonalizedState());
        assertTrue(MobadsPermissionSettings.getLimitPersonalAdsStatus());
        assertTrue(TTAdSdk.getData().contains("\"value\":\"0\""));
        ServiceManager.getInstance().personalizedSwitch(true);
        assertTrue(KsAdSDK.isPersonalRecommend());
        assertEquals(0, GlobalSetting.getPersonalizedState());
    }

    @Test
    public void noAdAfterEnoughPayment() {
        agreePrivacy();
        AdManager.getInstance().onActivityInit(activity);
        assertTrue(AdManager.getInstance().shouldShowAdTip());
        // 30 yuan paid in all, the no-ad amount
        activity.getSharedPreferences("zeus_cache", Context.MODE_PRIVATE).edit().putInt("pay_amount", 3000).apply();
        // Read straight after apply(), which updates the in-memory preferences at once, so the
        // check sees the new amount.
        assertFalse(AdManager.getInstance().shouldShowAdTip());
        ZeusAds.getInstance().showBanner(activity, BannerGravity.TOP, "main", this);
        idle();
        // With the amount reached, showBanner must answer with error 1302 only, with no load or
        // show event.
        assertEquals("[error 1302]", events.toString());
    }

    @Test
    public void adServerDownMeansNoSplash() {
        // down is static, so finally resets it even when an assertion fails, keeping the server up
        // for later tests.
        StubServer.down = true;
        try {
            // The request and log counts are taken before the click, so only this start's env
            // request and init failure are counted.
            int size = server.requests().size();
            int failed = logged("[m4399 ad sdk init failed]");
            ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Up to 500 passes of idle plus 20 ms, about ten seconds, waiting for a new
            // init-failed line.
            for (int i = 0; i < 500 && logged("[m4399 ad sdk init failed]") == failed; i++) {
                idle();
                sleep();
            }
            assertTrue("ad union init failed", logged("[m4399 ad sdk init failed]") > failed);
            boolean asked = false;
            // Looks only at requests made after the click, for the config/env path.
            for (StubServer.Request r : server.requests().subList(size, server.requests().size())) {
                asked |= r.path.equals("/service/sdk/config/env");
            }
            assertTrue(asked);
            assertFalse(M4399Ad.sInit);
            ZeusAds.getInstance().showSplash(activity, container(), 5000, "launch", this);
            // Without an inited union, the splash must fail with 1302 straight away, with no idle.
            assertEquals("[error 1302]", events.toString());
        } finally {
            StubServer.down = false;
        }
    }
}
