/*
 * Tests the game's launcher activity as a fresh process would run it: the privacy prompt, SDK
 * init, the launch dialogs and forced login, game requests, purchases, remote config and crash
 * reporting. setUp clears the request log, brings StubServer back up, drops the M4399SDK singleton
 * through reflection and resets the account and the launch steps. launch re-attaches the SDK
 * context and builds GameActivity. launchAndAgree adds the privacy click and takes the login page,
 * which most tests need before they act. Work on the SDK's worker thread is waited for with flush,
 * and UI work with idle, the shown dialog lists and ShadowLog.
 */
package com.welsatec.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.SurfaceHolder;
import android.widget.EditText;

import com.welsatec.stub.StubServer;
import com.welsatec.stub.UpgradeRoutes;
import com.welsatec.util.g;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.errorstore.ErrorStore;
import com.zeus.m4399.M4399SDK;
import com.zeus.remoteconfig.manager.RemoteConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ResUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Kept so tests can read and clear the requests the SDK sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.requests().clear();
        // down is static, so a test that set it would leave the server failing for the next test;
        // tearDown resets it too.
        StubServer.down = false;
        // Drops any handler installed by an earlier start, so the crash test calls the handler its
        // own start put in place.
        Thread.setDefaultUncaughtExceptionHandler(null);
        g.sent.clear();
        // A new process: the channel plugin not yet inited, no live 4399 session
        Field instance = M4399SDK.class.getDeclaredField("sInstance");
        // sInstance is private, hence setAccessible. Setting it to null makes the next start build
        // and init the channel plugin again.
        instance.setAccessible(true);
        instance.set(null, null);
        AccountManager.getInstance().reset();
        LaunchSteps.newProcess();
    }

    @After
    public void tearDown() {
        StubServer.down = false;
        // Static route state: left true, it would change the upgrade step of later tests.
        UpgradeRoutes.checkedBySdk = false;
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the SDK's worker thread has run what was posted so far (requests, saves). */
    private static void flush() throws Exception {
        // Each round posts a latch countdown behind the work already queued, waits up to 30 s for
        // it, and then idles the main looper to run what the worker posted back. Three rounds
        // cover work that passes back and forth between the two threads a few times.
        for (int k = 0; k < 3; k++) {
            CountDownLatch latch = new CountDownLatch(1);
            ZeusSDK.getInstance().post(latch::countDown);
            assertTrue(latch.await(30, TimeUnit.SECONDS));
            idle();
        }
    }

    /** A new start of the program: the proxy Application hands the SDK its context again. */
    private static GameActivity launch() {
        ZeusSDK.getInstance().attachBaseContext(RuntimeEnvironment.getApplication());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The prompts shown (privacy, game input); the SDK's loading dialogs come and go between them. */
    private static List<AlertDialog> alerts() {
        // Keeps only AlertDialogs, so loading dialogs shown in between don't shift the index that
        // lastAlert reads.
        List<AlertDialog> alerts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                alerts.add((AlertDialog) d);
            }
        }
        return alerts;
    }

    private static AlertDialog lastAlert() {
        // With no alert shown, get(-1) throws, so callers only use this after a launch has shown
        // one.
        return alerts().get(alerts().size() - 1);
    }

    /** After a start with the privacy agreed the forced login opens its page (taken here); the game runs under it. */
    private static void awaitLoginPage(GameActivity activity) throws Exception {
        // Ten-second deadline. Each pass answers launch-step dialogs, runs 50 ms of looper time
        // and sleeps 5 ms for worker threads.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            LaunchSteps.take();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // getNextStartedActivity consumes the intent, so a later wait on the same activity needs a
        // new start. If nothing started before the deadline, the null intent makes this line
        // throw.
        assertEquals(OperateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static GameActivity launchAndAgree() throws Exception {
        GameActivity activity = launch();
        // Right after launch, the privacy prompt is the latest AlertDialog.
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitLoginPage(activity);
        return activity;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startAsksPrivacyOnceThenInitsTheChannelService() throws Exception {
        GameActivity activity = launch();
        // Only the privacy prompt is shown, and no SDK init is logged until it is agreed.
        assertEquals(1, alerts().size());
        assertFalse(ZeusSDK.getInstance().isAgreePrivacyPolicy());
        assertFalse(logged("init result.code:1"));
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitLoginPage(activity);
        assertTrue(ZeusSDK.getInstance().isAgreePrivacyPolicy());
        assertTrue(logged("init result.code:1;msg:init success"));
        assertTrue(logged("[create service result] com.zeus.m4399.M4399UserService"));
        assertTrue(logged("[m4399 plugin init]"));
        assertTrue(g.sent.contains("SetListener"));

        // the next start goes to the login without the prompt
        awaitLoginPage(launch());
        // Still one: the list keeps the first start's prompt, and the second start adds no prompt
        // of its own.
        assertEquals(1, alerts().size());
    }

    /** The latest dialog showing that holds the view. */
    private static Dialog showing(String id) throws Exception {
        // Scans newest first and returns the first still-showing dialog that holds the view,
        // idling the looper on every 5 ms pass; after ten seconds it fails with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        for (; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(ResUtils.id(id)) != null) {
                    return shown.get(i);
                }
            }
        }
        throw new AssertionError("no dialog with " + id);
    }

    @Test
    public void startAsksTheGameProtocolThenChecksTheUpgradeAndShowsTheStartupAdBeforeTheLogin() throws Exception {
        // With checkedBySdk set, the test expects an upgrade dialog among the launch steps, after
        // the protocol and before the ad.
        UpgradeRoutes.checkedBySdk = true;
        GameActivity activity = launch();
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The game protocol dialog follows the privacy click; agreeing it lets the launch go on to
        // the upgrade check and the ad.
        showing("m4399_ope_protocol_id_atv_content").findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        File ad = new File(activity.getExternalFilesDir(null), "special_shaped/0_shaped.gif");
        // The startup ad's image file is written asynchronously, so this waits up to ten seconds
        // for it to have content before looking for the dialogs that follow.
        for (long end = System.currentTimeMillis() + 10000; ad.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
        }
        // Declining the upgrade lets the special-shaped ad dialog show next.
        showing("m4399_ope_upd_tv_message").findViewById(ResUtils.id("m4399_id_tv_negative")).performClick();
        Dialog shown = showing("m4399_ope_special_shaped_iv_close");
        // No activity has started yet: the login waits until the ad is closed.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        // A touch on the ad's web view starts an OperateActivity. Taking that intent here means
        // the next started activity is the one opened after the close.
        shown.findViewById(ResUtils.id("m4399_native_webview")).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(OperateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shown.findViewById(ResUtils.id("m4399_ope_special_shaped_iv_close")).performClick();
        awaitLoginPage(activity);
        // The request log shows that both the protocol agreement and the upgrade check reached the
        // server.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith("/gameProtocol-agree.html")));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith("/check-upgrade.html")));
    }

    /** Keeps the fixed size the game asks of its surface (Robolectric's holder drops it). */
    @Implements(SurfaceView.class)
    public static class RecordingSurfaceView extends ShadowSurfaceView {
        /**
         * Static because the test cannot reach the shadow instance; it keeps the last width set,
         * across tests as well.
         */
        static int fixedWidth;

        @Implementation
        protected SurfaceHolder getHolder() {
            // Each getHolder call returns a new holder; only the width passed to setFixedSize is
            // recorded, and the height is ignored.
            return new FakeSurfaceHolder() {
                @Override
                public void setFixedSize(int width, int height) {
                    fixedWidth = width;
                }
            };
        }
    }

    @Test
    @Config(shadows = RecordingSurfaceView.class)
    public void gameRequestsReachDialogsDeviceAndEngine() throws Exception {
        GameActivity activity = launchAndAgree();

        // Request 3 shows an input alert and request 4 another alert. After both are confirmed,
        // exactly one OnInputText entry must be present, with the typed text and its length:
        // "GIFT2024" has 8 characters.
        g.listener.onGameRequest(3);
        idle();
        AlertDialog input = lastAlert();
        ((EditText) input.findViewById(R.id.editText_prompt)).setText("GIFT2024");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        g.listener.onGameRequest(4);
        idle();
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(g.sent.contains("OnInputText GIFT2024 8"));
        assertEquals(1, g.sent.stream().filter(s -> s.startsWith("OnInputText")).count());

        g.listener.onGameRequest(5);
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        g.listener.onGameRequest(51);
        // Integer math on the screen width: a width of 1080 px gives 1080 * 8 / 10 = 864.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 8 / 10, RecordingSurfaceView.fixedWidth);

        g.listener.onGameRequest(1);
        // Request 1 must start an intent for the app's market page; request -1 must finish the
        // activity.
        assertEquals("market://details?id=com.welsatec.pool",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        g.listener.onGameRequest(-1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseIsRefusedInAirplaneMode() throws Exception {
        GameActivity activity = launchAndAgree();
        // With airplane mode on, the purchase must end with "f 3 8" as the last g.sent entry and
        // must log no "pay result." line.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        g.listener.onStartIap(3);
        idle();
        assertEquals("f 3 8", g.sent.get(g.sent.size() - 1));
        assertFalse(logged("pay result."));
    }

    @Test
    public void remoteConfigComesFromTheServerAndFromTheCacheWhenItIsDown() throws Exception {
        launchAndAgree();
        // Lets the worker finish the remote config fetch before the values are read.
        flush();
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        assertTrue(config.getBoolean("ad_switch"));
        assertEquals(5, config.getInt("max_free_games"));
        assertEquals("欢迎来到pool", config.getString("notice"));
        // With user_list saved as "whitelist", an unknown switch reads true and
        // indulgence_time_switch reads false. user_list is set back to null afterwards, so the
        // checks below don't see it.
        ZeusCache.getInstance().saveString("user_list", "whitelist");
        assertTrue(config.getBoolean("no_such_switch"));
        assertFalse(config.getBoolean("indulgence_time_switch"));
        ZeusCache.getInstance().saveString("user_list", null);

        // With the server down, the relaunch logs a 503, and the earlier values must still come
        // back.
        StubServer.down = true;
        GameActivity again = launch();
        flush();
        assertTrue(logged("[fetch remote condition config failed] code=503"));
        assertTrue(config.getBoolean("ad_switch"));
        assertEquals(5, config.getInt("max_free_games"));
        // The server must be up again before the second start's login page can be awaited.
        StubServer.down = false;
        awaitLoginPage(again);
    }

    @Test
    public void aCrashIsStoredAndSentAsAnEventOnTheNextStart() throws Exception {
        launchAndAgree();
        flush();
        // Calls the handler that the start installed directly, on the test thread, so the crash is
        // handled without ending the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("cue broke"));
        // Stored before the previous handler ends the process
        assertEquals(1, ErrorStore.getInstance().getErrors().size());
        assertTrue(ErrorStore.getInstance().getErrors().get(0).getInfo().contains("cue broke"));

        // Cleared so the event check below sees only the requests of the next start.
        server.requests().clear();
        awaitLoginPage(launch());
        flush();
        // The next start must send the stored crash as an event of type crash with its message,
        // and the store must be empty afterwards.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/analytics/v1/event")
                && r.body.contains("\"type\":\"crash\"") && r.body.contains("cue broke")));
        assertTrue(ErrorStore.getInstance().getErrors().isEmpty());
    }
}
