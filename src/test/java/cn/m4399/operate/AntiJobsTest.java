/*
 * Robolectric tests for the SDK's anti-addiction heartbeat, device activation gate, game protocol,
 * result chain, real-name check, pad flow and forum page script bridge, each run against a stub
 * server that setUp starts. Each test logs a player in through the stub or turns on a switch in
 * AccountManager's shared config, calls the entry point with the game activity, then idles the
 * main looper until a dialog or started activity appears and asserts on it. Switches are set back
 * right after the call, so the shared singleton config does not carry them into later tests. The
 * helpers shown and text find dialogs by their visible text, and await polls for at most ten
 * seconds of wall time.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.NetworkErrorDialog;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.flavor.pad.PadFlowLauncher;
import cn.m4399.operate.heartbeat.anti.BBSFragment;
import cn.m4399.operate.heartbeat.anti.ExitTrap;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeJobsTest;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

@RunWith(RobolectricTestRunner.class)
public class AntiJobsTest {
    /**
     * The stub server records every request it receives, and tests read server.requests() to check
     * the parameters the SDK sent.
     */
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Both configs get the same game key before the game activity is built, and
        // AccountManager.prepare comes last because it takes that activity.
        server = StubServer.start();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
    }

    /**
     * Idles the main looper over and over until the condition holds or 10000 ms of real time pass,
     * then asserts the condition, so a timeout fails the test instead of hanging. Results that
     * other threads post to the main looper only run when it is idled.
     */
    private static void await(Condition c) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !c.met()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(c.met());
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Finds the view through ResUtils.id, which maps a resource name to its id, then idles so the
     * work the click posts (dismissal, callbacks) has run before the caller asserts.
     */
    private static void click(Dialog dialog, String id) {
        dialog.findViewById(ResUtils.id(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlayTimeBeatOfALoginEndedElsewhereShowsTheServerPromptWhichQuits() throws Exception {
        // Logs in by calling the stub's callback URL directly; the returned UserModel's state is
        // sent again by the logout below and checked on the heartbeat.
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
        // Ends this login on the server while the client still holds the user, so the next
        // heartbeat is answered with the expired-login prompt.
        NetworkClient2.create().url("https://m.api.example/openapiv2/oauth-out.html").param("state", user.state).execute();
        // The service and its time machine start once a process; an earlier test's login may have
        // started them on a looper and application since reset.
        Field started = HeartbeatService.class.getDeclaredField("started");
        // The fields are private, so they are reset through reflection; if a field were renamed,
        // getDeclaredField would throw NoSuchFieldException and fail the test.
        started.setAccessible(true);
        started.set(null, false);
        Field machine = AccountManager.class.getDeclaredField("mTimeMachine");
        machine.setAccessible(true);
        machine.set(AccountManager.getInstance(), null);
        // With both reset, the heartbeat is started here by onLogin.
        LoginEvents.onLogin();
        // A second over the interval: run first in a JVM, the interval alone ends a tick short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AccountManager.getInstance().getConfig().heartbeat.interval + 1));
        await(() -> shown("您的登录状态已失效") != null);
        // The loop keeps the last matching request, so beat ends up as the most recent heartbeat.
        // Copying requests() first keeps the loop off a list the server thread may still be adding
        // to. If no heartbeat was sent, beat stays null and the next line throws.
        StubServer.Request beat = null;
        for (StubServer.Request r : new ArrayList<>(server.requests())) {
            beat = r.path.endsWith("/playtime/collect_dujia.html") ? r : beat;
        }
        assertEquals("APP_HEARTBEAT", beat.param("action", ""));
        assertEquals(user.state, beat.param("state", ""));
        // Stops further beats so they do not run on into later tests.
        AccountManager.getInstance().getTimeMachine().stop();

        Dialog prompt = shown("您的登录状态已失效");
        // The prompt's positive button must both yield 0 through ExitTrap.click and leave the game
        // activity finishing.
        assertEquals(Integer.valueOf(0), ExitTrap.click(() -> click(prompt, "m4399_id_tv_positive")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theActivationGateRefusesWithTheInterceptWhoseCloseEndsTheGame() {
        AccountManager.getInstance().setUser(NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data());
        final List<AlResult<Void>> results = new ArrayList<>();
        // The activation switch is on only for the show call. Turning it off at once keeps the
        // shared config clean even though the intercept appears later.
        AccountManager.getInstance().getConfig().activation.enabled = true;
        DialogLauncher.show(activity, results::add);
        AccountManager.getInstance().getConfig().activation.enabled = false;
        await(() -> shown("当前设备尚未激活") != null);
        Dialog intercept = shown("当前设备尚未激活");
        // The intercept cannot be cancelled, so its close button is the only way out, and that
        // path must log out and report exactly one failed result.
        assertFalse(shadowOf(intercept).isCancelable());

        click(intercept, "m4399_ope_id_ib_close");
        assertFalse(intercept.isShowing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals(1, results.size());
        assertFalse(results.get(0).success());
    }

    @Test
    public void theGameProtocolIsAgreedOnceAndNotAskedAgain() {
        final List<Integer> heard = new ArrayList<>();
        OpeResultListener listener = (code, message) -> heard.add(code);
        // Kept so await can tell a newly shown dialog from one left over by earlier code.
        final Dialog before = ShadowDialog.getLatestDialog();
        GameProtocolHelper.checkProtocol(activity, null, listener);
        await(() -> ShadowDialog.getLatestDialog() != before
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("游戏协议"));
        Dialog protocol = ShadowDialog.getLatestDialog();
        click(protocol, "m4399_id_tv_positive");
        assertEquals(0, (int) heard.get(0));

        // A second check must report 160001 without showing a new dialog: the latest dialog is
        // still the same protocol instance.
        GameProtocolHelper.checkProtocol(activity, null, listener);
        await(() -> heard.size() == 2);
        assertEquals(160001, (int) heard.get(1));
        assertSame(protocol, ShadowDialog.getLatestDialog());
        List<StubServer.Request> asked = new ArrayList<>();
        // Only requests to a path starting with the protocol prefix are kept, and the last of them
        // must carry version "1".
        new ArrayList<>(server.requests()).stream().filter(r -> r.path.startsWith("/openapiv2/gameProtocol-")).forEach(asked::add);
        assertEquals("1", asked.get(asked.size() - 1).param("version", ""));
    }

    @Test
    public void aGameProtocolThatCannotBeFetchedOffersARetryThatShowsIt() {
        // Pointing the host at port 1 on the loopback address makes the protocol fetch fail to
        // connect. The finally block puts the saved host back even if await fails, so later tests
        // reach the stub again.
        String host = System.getProperty("welsatec.host");
        try {
            System.setProperty("welsatec.host", "http://127.0.0.1:1");
            GameProtocolHelper.checkProtocol(activity, null, (code, message) -> { });
            await(() -> ShadowDialog.getLatestDialog() instanceof NetworkErrorDialog);
        } finally {
            System.setProperty("welsatec.host", host);
        }
        Dialog error = ShadowDialog.getLatestDialog();
        // With the host restored, the retry reaches the stub, and the protocol dialog replaces the
        // error dialog.
        click(error, "m4399_id_tv_positive");
        await(() -> !error.isShowing());
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol != error && text(protocol.getWindow().getDecorView()).contains("游戏协议"));
    }

    @Test
    public void aGameProtocolTheServerFailsToGiveIsReportedSoTheStartGoesOn() {
        final List<Integer> heard = new ArrayList<>();
        // down is a static flag on the stub, so it is cleared in finally; while it is set, the
        // listener must hear 503 and no protocol dialog is needed.
        StubServer.down = true;
        try {
            GameProtocolHelper.checkProtocol(activity, null, (code, message) -> heard.add(code));
            await(() -> !heard.isEmpty());
        } finally {
            StubServer.down = false;
        }
        assertEquals(503, (int) heard.get(0));
    }

    @Test
    public void theResultChainOffersARetryOnANetworkErrorThenReports() {
        final List<AlResult<String>> results = new ArrayList<>();
        // A one-element array lets the lambda count loads. The first load returns a network error
        // and every later one succeeds with "data".
        final int[] loads = {0};
        new AlResultChain<String>(activity, callback -> callback.onResult(loads[0]++ == 0
                ? new AlResult<String>(AlResult.CODE_NETWORK_ERROR, false, "")
                : new AlResult<>(AlResult.CODE_OK, true, "", "data")), results::add).start();
        // After the first load the chain must show a retry dialog and hold back the result.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertTrue(results.isEmpty());

        // Retrying runs the loader a second time (loads becomes 2), delivers that one successful
        // result, and dismisses the dialog.
        click(retry, "m4399_id_tv_positive");
        assertEquals(2, loads[0]);
        assertEquals(1, results.size());
        assertEquals("data", results.get(0).data());
        assertFalse(retry.isShowing());
    }

    @Test
    public void theRealNameCheckSendsThePlayerToTheGameForumsOnlyWhenSwitchedOn() {
        // Robolectric's package manager resolves no intents by default, so the forums intent is
        // registered here; without that, no activity could be started for it.
        Intent forums = new Intent("com.m4399.gamecenter.action.FORUMS_DETAILS").setPackage("com.m4399.gamecenter");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.m4399.gamecenter";
        info.activityInfo.name = "Forums";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(forums, info);
        new AppDownloader().loadInfo(new JSONObject()); // the box download section of the init config
        // With real-name off, showIfEnabled must start nothing. With it on, it must start the
        // forums intent carrying the current user's uid.
        AccountManager.getInstance().getConfig().switches.realNameEnabled = false;
        RealNameChecker.getInstance().showIfEnabled(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        AccountManager.getInstance().getConfig().switches.realNameEnabled = true;
        RealNameChecker.getInstance().showIfEnabled(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AccountManager.getInstance().getConfig().switches.realNameEnabled = false;
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter.action.FORUMS_DETAILS", started.getAction());
        assertEquals(AccountManager.getInstance().getUser().uid, started.getStringExtra("uid"));
    }

    @Test
    public void thePadFlowHoldsTheGameWhileTheGameBoxIsMissing() {
        final List<AlResult<Void>> results = new ArrayList<>();
        AccountManager.getInstance().getConfig().padConfig.enabled = true;
        PadFlowLauncher.initGamePackageName(activity);
        PadFlowLauncher.startFlow(activity, results::add);
        AccountManager.getInstance().getConfig().padConfig.enabled = false;
        Intent flow = shadowOf(activity).getNextStartedActivity();
        // Robolectric records started intents but does not launch them, so the page is built by
        // hand from the intent the flow started.
        Activity page = Robolectric.buildActivity(OperateActivity.class, flow).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("未安装游戏盒"));

        // Back must not finish the page, so the game stays held, yet the flow's callback has
        // already received one failed result.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, results.size());
        assertFalse(results.get(0).success());
    }

    @Test
    public void aPaidCheckLeftWithoutAnAnswerWaitsForTheRetryInsteadOfRelaunching() {
        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        // Installing the box makes the flow go on to its paid check instead of the missing-box
        // page.
        box.versionName = "10.0.0"; // above the minimum by number, below it as text
        shadowOf(activity.getPackageManager()).installPackage(box);
        AccountManager.getInstance().getConfig().padConfig.enabled = true;
        PadFlowLauncher.initGamePackageName(activity);
        PadFlowLauncher.startFlow(activity, result -> { });
        AccountManager.getInstance().getConfig().padConfig.enabled = false;
        Intent flow = shadowOf(activity).getNextStartedActivity();
        // Clears anything else the game activity started, so later peeks see only what the page
        // itself starts.
        shadowOf(activity).clearNextStartedActivities();
        ActivityController<OperateActivity> page = Robolectric.buildActivity(OperateActivity.class, flow).setup();
        ShadowActivity shadow = shadowOf(page.get());
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent check = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.m4399.gamecenter.action.CHECK_GAME_PAID", check.getAction());

        // Pausing, delivering RESULT_CANCELED and resuming mirrors a return from the box. After
        // that, the page must not start the check again on its own.
        page.pause();
        shadow.receiveResult(check, Activity.RESULT_CANCELED, null); // the player backed out of the box
        page.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivityForResult());
        // The action button of the third item (index 2) must start the same check exactly once,
        // which the final null assertion confirms.
        ViewGroup items = page.get().findViewById(ResUtils.id("m4399_pad_id_ll_item"));
        items.getChildAt(2).findViewById(ResUtils.id("m4399_pad_tv_set_action")).performClick();
        assertEquals(check.getAction(), shadow.getNextStartedActivityForResult().intent.getAction());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    /** The showing dialog whose text holds the content, or null. */
    public static Dialog shown(String content) {
        // getShownDialogs also keeps dismissed dialogs, so isShowing filters them out. When
        // several showing dialogs match, the one found first in that list is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && text(d.getWindow().getDecorView()).contains(content)) {
                return d;
            }
        }
        return null;
    }

    /** The text of a view and its children. */
    public static String text(View v) {
        // A TextView ends the recursion. A group's children are joined with newlines, so a search
        // string that spans two views will not match, and views that are neither give "".
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void theForumPageGetsThePlayerButAPageLeftToFromItDoesNot() throws Exception {
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
        // Opens the forum fragment on a forum URL. The page activity is then built from the intent
        // the game activity recorded.
        HtmlFullScreenFragment54.builder().fragment(BBSFragment.class).url("https://bbs.example/thread-7").mode(1)
                .start(activity, OperateActivity.class);
        OperateActivity page = Robolectric.buildActivity(OperateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // RechargeJobsTest.all collects the WebViews under the decor view, and the first one is
        // taken.
        WebView web = RechargeJobsTest.all(page.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
        Object bridge = shadowOf(web).getJavascriptInterface("operateSDK");
        // On the forum URL the bridge returns JSON with the player's uid. Once the view loads
        // another host, it returns "".
        assertEquals(user.uid, new JSONObject(askUser(bridge)).getString("uid"));
        web.loadUrl("https://elsewhere.example/");
        assertEquals("", askUser(bridge));
    }

    /** Asks the forum bridge as the page's script does, off the main thread. */
    private static String askUser(Object bridge) throws Exception {
        // The bridge's class is not visible here, so getUser is looked up and called by
        // reflection.
        Method getUser = bridge.getClass().getMethod("getUser");
        getUser.setAccessible(true);
        // The call runs on its own thread, which leaves the test thread free to idle the main
        // looper in await while it runs. get then returns the value or rethrows a failure as
        // ExecutionException.
        FutureTask<Object> asked = new FutureTask<>(() -> getUser.invoke(bridge));
        new Thread(asked).start();
        await(asked::isDone);
        return (String) asked.get();
    }
}
