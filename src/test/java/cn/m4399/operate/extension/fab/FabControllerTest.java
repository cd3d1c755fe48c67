/*
 * Checks the floating ball end to end: it appears after login and goes on logout, shows a red dot
 * from the server's answer, is hidden through HideTipDialog with the no-reminder choice kept, and
 * opens UserCenterDialog when tapped. setUp installs an AppConfig parsed from JSON that enables
 * the fab and points the user centre at PAGE, after saving the config it replaces so tearDown can
 * put it back. login fetches player1 from the StubServer, sets the user, then runs the looper so
 * the ball gets attached. ball looks the FloatBall up among the views the shadow WindowManager
 * holds. await polls a condition while running the looper.
 */
package cn.m4399.operate.extension.fab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;
import com.welsatec.util.Hosts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.NetworkClient2;

@RunWith(RobolectricTestRunner.class)
public class FabControllerTest {
    /**
     * The URL the tap test expects the user centre to load, after Hosts.rewrite.
     */
    private static final String PAGE = "https://m.gamesdk.example/usercenter/index.html";
    private Activity activity;
    /**
     * The AppConfig in place before this test; tearDown restores it.
     */
    private AppConfig kept;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // An earlier test's player is logged out: the login here is a first one.
        AccountManager.getInstance().reset();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        // Read before setConfig below replaces it; reading it afterwards would save this test's
        // config instead.
        kept = AccountManager.getInstance().getConfig();
        AppConfig config = new AppConfig();
        config.parse(new JSONObject("{\"user_center\":{\"fab\":true,\"url\":\"" + PAGE + "\"}}"));
        AccountManager.getInstance().setConfig(config);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().reset();
        // The config the SDK's init gave (once a process) comes back for the other tests.
        AccountManager.getInstance().setConfig(kept);
    }

    private void login() {
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
        // The user centre is prepared hidden, then the ball comes up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private FloatBall ball() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's ShadowWindowManagerImpl records the views added to the window manager. The
        // method returns null when no FloatBall is attached, which the logout check relies on.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatBall) {
                return (FloatBall) v;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (network answers come on background threads). */
    private boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Each round advances the looper by 16 ms, about one frame, and sleeps 2 ms of real time
        // so background threads can deliver. The final call's value is returned, so a 10 s timeout
        // reaches the caller's assertTrue as false.
        while (System.currentTimeMillis() < end && !condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(2);
        }
        return condition.call();
    }

    @Test
    public void ballIsShownAfterLoginAndGoneAfterLogout() {
        // The controller already exists before any login, but its window is not showing.
        FabController controller = AccountManager.getInstance().getFabController();
        assertFalse(controller.isWindowShowing());
        login();
        assertTrue(controller.isWindowShowing());
        assertNotNull(ball());

        // reset works as a logout here: both the controller's flag and the attached view go away.
        AccountManager.getInstance().reset();
        assertFalse(controller.isWindowShowing());
        assertTrue(ball() == null);
    }

    @Test
    public void redDotComesFromTheServersAnswer() throws Exception {
        login();
        final FloatBall ball = ball();
        assertTrue(await(() -> {
            // showRedDot is a private field declared on FabView and read from the ball by
            // reflection. It has to turn true once the server's answer has been handled.
            java.lang.reflect.Field f = FabView.class.getDeclaredField("showRedDot");
            f.setAccessible(true);
            return (Boolean) f.get(ball);
        }));
    }

    @Test
    public void hideTipHidesTheBallAndKeepsTheNoReminderChoice() {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager lists no sensors by default, so a gyroscope is added before
        // login.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        login();
        FabController controller = AccountManager.getInstance().getFabController();

        HideTipDialog.showHideTip();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof HideTipDialog);
        ((CheckBox) tip.findViewById(ResUtils.viewId("m4399_fab_hide_no_reminder"))).setChecked(true);
        // Confirming with the no-reminder box checked hides the ball at once.
        tip.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        assertFalse(controller.isWindowShowing());

        // Turning the phone brings it back; the next hide goes without the tip.
        controller.open(FabController.ShowSource.ASSIST_HIDE_DIALOG);
        assertTrue(controller.isWindowShowing());
        HideTipDialog.showHideTip();
        // The latest dialog is still the first tip, so no new tip was shown, yet the ball is
        // hidden. That is the kept choice at work.
        assertTrue(ShadowDialog.getLatestDialog() == tip);
        assertFalse(controller.isWindowShowing());
    }

    @Test
    public void tappingTheBallOpensTheUserCentreWithThePlayersPage() throws Exception {
        login();
        FloatBall ball = ball();
        // Touches the ball's centre: with dragX 980 and a diameter of 100, x is 980 + 50 = 1030.
        float x = ball.getDragX() + ball.getDiameter() / 2f, y = ball.getDragY() + ball.getDiameter() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, with no move between them, make a tap
        // rather than a drag.
        ball.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ball.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The dialog opens after background work, so the test polls for it instead of idling once.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof UserCenterDialog
                && ShadowDialog.getLatestDialog().isShowing()));

        // The ball steps aside while the player's page is up: loaded through the host setting, its
        // bridge hands the page the player.
        assertFalse(AccountManager.getInstance().getFabController().isWindowShowing());
        WebView web = ShadowDialog.getLatestDialog().findViewById(ResUtils.viewId("m4399_native_webview"));
        assertEquals(Hosts.rewrite(PAGE), shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("opeNativeApi");
        // The bridge's user() answers JSON whose uid must match the player AccountManager holds.
        assertEquals(AccountManager.getInstance().getUser().uid,
                new JSONObject(((UserCenterJsInterface) bridge).user()).getString("uid"));
    }
}
