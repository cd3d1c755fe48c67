/*
 * Drives the channel login plugin under Robolectric: each test starts GameActivity with the Zeus
 * SDK attached, agrees the privacy alert, and then acts through M4399UserService or OperateApi.
 * The flows run across worker threads and queued launch steps, so progress is read from the main
 * looper, the shown dialogs, the started activities and ShadowLog lines. For example, a rising
 * "[login success]" count marks a login. await is the shared pump: it answers launch-step dialogs,
 * advances the looper and fails after ten seconds. startAndLogin sets up the logged-in state most
 * tests need, and told collects what recorder's listener hears.
 */
package com.welsatec.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welsatec.stub.StubServer;
import com.welsatec.util.g;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.m4399.M4399UserService;
import com.zeus.user.api.entity.ExtraPlayerInfo;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.AppDownloader;
import cn.m4399.operate.OperateApi;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.support.ResUtils;

/** The channel plugin's jobs, started where the game starts them (GameActivity, AndroidShell, the user service). */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    /**
     * Handed to the login page's WebViewClient in submitLoginPage; the query carries the test
     * user's name and password, as the page's form would send them.
     */
    private static final String CALLBACK = "https://m.4399api.com/openapi/oauth-callback.html";
    /**
     * Set by each test, directly or through startAndLogin, before submitLoginPage or the
     * isFinishing checks read it.
     */
    private GameActivity activity;
    /**
     * Filled by recorder's listener with a channel user id on success or "failed <code>" on
     * failure; a new test instance gets a new, empty list.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Cleared so the g.sent assertions in a test see only entries added during that test.
        g.sent.clear();
    }

    /** The showing dialog of that class, or of an anonymous one from it (the ball's page may be the latest dialog). */
    private static Dialog shown(String name) throws Exception {
        // A one-slot array, because the lambda can only capture effectively final locals; the
        // match found inside await leaves through it.
        final Dialog[] found = new Dialog[1];
        // Keeps dialogs that are still showing and whose simple class name matches, or whose
        // superclass's name matches if the dialog class is anonymous. reduce keeps the last match,
        // so the newest such dialog wins; for example, an anonymous subclass of AgreementDialog
        // matches "AgreementDialog".
        await(() -> (found[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && name.equals(d.getClass().isAnonymousClass() ? d.getClass().getSuperclass().getSimpleName()
                : d.getClass().getSimpleName())).reduce((a, b) -> b).orElse(null)) != null);
        return found[0];
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Ten-second deadline. Each pass answers any launch-step dialog, runs 50 ms of main-looper
        // time and sleeps 5 ms so that worker threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !done.call()) {
            LaunchSteps.take();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a condition that is still false at the deadline
        // fails the test instead of returning quietly.
        assertTrue(done.call());
    }

    /**
     * Returns a count rather than a boolean, so callers can compare a count taken before an action
     * with one taken after it and ignore matching lines that are already logged.
     */
    private static int logged(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    /**
     * Depth-first search that returns the first view of the type in pre-order, or null; a view
     * that is not a ViewGroup ends the loop at once.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The login page the flow opened, sent as the page would: to the OAuth callback. */
    private String submitLoginPage() throws Exception {
        // Waits for the flow to start an activity. getNextStartedActivity then consumes its
        // intent, and building OperateActivity from that intent makes its WebView load the page.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // Read before the callback is handed over; callers check this URL, for example for
        // "oauth-login.html".
        String url = shadowOf(web).getLastLoadedUrl();
        // Handing CALLBACK to the WebViewClient makes the page act as if its form had redirected
        // there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK + "?username=player1&password=pass1234");
        return url;
    }

    /** The game started, the privacy prompt agreed, and the forced login done (through the page when no session lives). */
    private void startAndLogin() throws Exception {
        // Replaces the queued launch steps, so that a dialog left over from an earlier start in
        // the same test cannot hold up this one.
        LaunchSteps.newProcess();
        // Only lines logged after this count mean that this start logged in.
        int before = logged("[login success]");
        ZeusSDK.getInstance().attachBaseContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either a live session logs in without a page, or the flow opens the login page; the
        // branch below handles the second case.
        await(() -> logged("[login success]") > before || shadowOf(activity).peekNextStartedActivity() != null);
        if (logged("[login success]") == before) {
            submitLoginPage();
            await(() -> logged("[login success]") > before);
        }
    }

    private static M4399UserService userService() {
        return (M4399UserService) ServiceManager.getInstance().getService("user");
    }

    private OnChannelLoginListener recorder() {
        return new OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserInfo info) {
                told.add(info.getChannelUserId());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                told.add("failed " + code);
            }
        };
    }

    @Test
    public void startInitsTheSdkAndLogsInThroughTheLoginPage() throws Exception {
        // Reset first, so that the start has no session and has to open the login page, which
        // submitLoginPage waits for.
        AccountManager.getInstance().reset();
        LaunchSteps.newProcess();
        ZeusSDK.getInstance().attachBaseContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(submitLoginPage().contains("oauth-login.html"));
        // Waits for the login line with the channel name and user id 10001; the config, user and
        // floating-window checks below depend on that login.
        await(() -> logged("[login success] ChannelUserInfo{channelName=m4399, channelUserId=10001") > 0);
        assertTrue(AccountManager.getInstance().getConfig().main.hasForum);
        assertEquals("10001", AccountManager.getInstance().getUser().uid);
        // The floating window shows asynchronously after the login, so it is awaited rather than
        // asserted at once.
        await(() -> AccountManager.getInstance().getFabController().isWindowShowing());
    }

    @Test
    public void switchAccountTellsTheCallerAndLogoutEndsTheGame() throws Exception {
        startAndLogin();
        // switchAccount first shows an AgreementDialog, and its positive button must be clicked
        // before the login page starts.
        userService().switchAccount(recorder());
        shown("AgreementDialog").findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        submitLoginPage();
        // The recorder adds the channel user id when the new login succeeds, so the first entry
        // must be that id and not "failed …".
        await(() -> !told.isEmpty());
        assertEquals("10001", told.get(0));

        // A list lets the logout lambda record each call; a size of 1 shows that it ran exactly
        // once.
        final List<Boolean> loggedOut = new ArrayList<>();
        userService().logout(() -> loggedOut.add(true));
        // The activity finishes asynchronously after logout, so the session and callback checks
        // wait for isFinishing first.
        await(() -> activity.isFinishing());
        assertEquals(1, loggedOut.size());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void exitOpensTheQuitDialogAndConfirmEndsTheGame() throws Exception {
        startAndLogin();
        // Request code 0 must lead to an ActionDialog; confirming it finishes the activity and
        // leaves the exit-page line in g.sent.
        g.listener.onGameRequest(0);
        shown("ActionDialog").findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        await(() -> activity.isFinishing());
        assertTrue(g.sent.contains("OnConsole open_exitpage "));
    }

    @Test
    public void submittedPlayerInfoSetsTheServerAndABadIdIsRefused() throws Exception {
        startAndLogin();
        ExtraPlayerInfo info = new ExtraPlayerInfo();
        // Server id 12 is stored as the string "12". The same info object is then sent with 0,
        // which must be refused: "12" stays and the server-error toast is the latest one.
        info.setServerId(12);
        userService().submitPlayerInfo(info);
        assertEquals("12", AccountManager.getInstance().getUser().server);
        info.setServerId(0);
        userService().submitPlayerInfo(info);
        assertEquals("12", AccountManager.getInstance().getUser().server);
        assertEquals(ResUtils.getString("m4399_ope_api_account_server_error"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameCommentAndGameDetailOpenThroughThePlugin() throws Exception {
        startAndLogin();
        // Each call shows its dialog asynchronously, so shown waits for it; the update also fills
        // AppDownloader's app info, whose source URL is checked below.
        userService().gameComment();
        shown("CommentDialog");

        userService().gameUpdate();
        shown("DownloadDialog");
        assertEquals("https://box.example/game.html", AppDownloader.getAppInfo().extra.sourceUrl);
    }

    @Test
    public void initRefusedByTheServerReachesTheCallerAndKeepsNoConfig() throws Exception {
        // No attachBaseContext and no privacy click here: the test calls OperateApi.init itself,
        // with a config from a builder that has nothing set.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The current config is kept so that it can be put back after init answers, so later tests
        // don't run with the bare builder's config in OperateCenter.
        OperateConfig kept = OperateCenter.getInstance().getConfig();
        AppConfig before = AccountManager.getInstance().getConfig();
        List<String> answers = new ArrayList<>();
        OperateApi.init(activity, new OperateConfig.Builder(activity).build(), (code, msg) -> answers.add(code + " " + msg));
        await(() -> !answers.isEmpty());
        OperateCenter.getInstance().setConfig(kept);
        // The server's code and message reach the callback joined by a space. The refused init
        // must leave AccountManager holding the very same config object, which is compared by
        // identity.
        assertEquals("400 缺少设备信息或游戏标识", answers.get(0));
        assertTrue(before == AccountManager.getInstance().getConfig());
    }
}
