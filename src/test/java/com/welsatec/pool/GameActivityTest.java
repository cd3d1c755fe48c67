package com.welsatec.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.SurfaceHolder;
import android.widget.EditText;

import com.welsatec.stub.StubServer;
import com.welsatec.util.g;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.errorstore.ErrorStore;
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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.requests().clear();
        StubServer.down = false;
        Thread.setDefaultUncaughtExceptionHandler(null);
        g.sent.clear();
    }

    @After
    public void tearDown() {
        StubServer.down = false;
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the SDK's worker thread has run what was posted so far (requests, saves). */
    private static void flush() throws Exception {
        for (int k = 0; k < 3; k++) {
            CountDownLatch latch = new CountDownLatch(1);
            ZeusSDK.getInstance().post(latch::countDown);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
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

    private static GameActivity launchAndAgree() {
        GameActivity activity = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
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
    public void startAsksPrivacyOnceThenInitsAndSkipsAMissingService() {
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ZeusSDK.getInstance().isAgreePrivacyPolicy());
        assertFalse(logged("init result.code:1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ZeusSDK.getInstance().isAgreePrivacyPolicy());
        assertTrue(logged("init result.code:1;msg:init success"));
        assertTrue(logged("[find service] com.zeus.m4399.M4399UserService"));
        assertTrue(g.sent.contains("SetListener"));

        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Keeps the fixed size the game asks of its surface (Robolectric's holder drops it). */
    @Implements(SurfaceView.class)
    public static class RecordingSurfaceView extends ShadowSurfaceView {
        static int fixedWidth;

        @Implementation
        protected SurfaceHolder getHolder() {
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

        g.listener.onGameRequest(3);
        idle();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editText_prompt)).setText("GIFT2024");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        g.listener.onGameRequest(4);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(g.sent.contains("OnInputText GIFT2024 8"));
        assertEquals(1, g.sent.stream().filter(s -> s.startsWith("OnInputText")).count());

        g.listener.onGameRequest(5);
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        g.listener.onGameRequest(51);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 8 / 10, RecordingSurfaceView.fixedWidth);

        g.listener.onGameRequest(1);
        assertEquals("market://details?id=com.welsatec.pool",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        g.listener.onGameRequest(-1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseIsRefusedInAirplaneMode() {
        GameActivity activity = launchAndAgree();
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        g.listener.onStartIap(3);
        idle();
        assertEquals("f 3 8", g.sent.get(g.sent.size() - 1));
        assertFalse(logged("pay result."));
    }

    @Test
    public void remoteConfigComesFromTheServerAndFromTheCacheWhenItIsDown() throws Exception {
        launchAndAgree();
        flush();
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        assertTrue(config.getBoolean("ad_switch"));
        assertEquals(5, config.getInt("max_free_games"));
        assertEquals("欢迎来到pool", config.getString("notice"));
        ZeusCache.getInstance().saveString("user_list", "whitelist");
        assertTrue(config.getBoolean("no_such_switch"));
        assertFalse(config.getBoolean("indulgence_time_switch"));
        ZeusCache.getInstance().saveString("user_list", null);

        StubServer.down = true;
        launch();
        flush();
        assertTrue(logged("[fetch remote condition config failed] code=503"));
        assertTrue(config.getBoolean("ad_switch"));
        assertEquals(5, config.getInt("max_free_games"));
    }

    @Test
    public void aCrashIsStoredAndSentAsAnEventOnTheNextStart() throws Exception {
        launchAndAgree();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("cue broke"));
        flush();
        assertEquals(1, ErrorStore.getInstance().getErrors().size());
        assertTrue(ErrorStore.getInstance().getErrors().get(0).getInfo().contains("cue broke"));

        server.requests().clear();
        launch();
        flush();
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/analytics/v1/event")
                && r.body.contains("\"type\":\"crash\"") && r.body.contains("cue broke")));
        assertTrue(ErrorStore.getInstance().getErrors().isEmpty());
    }
}
