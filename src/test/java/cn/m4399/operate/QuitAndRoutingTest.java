/*
 * Robolectric tests for the quit dialog, routing of actions by key, routing to the game box when
 * it is not installed, and the comment rating prompt, all run against the stub server. setUp
 * builds the game activity before the center's config, because the config is built from that
 * activity and the floating ball reads it. waitFor advances the main looper's clock in small
 * steps, with short real sleeps, so results from background threads get posted and run. quits
 * collects each answer the quit listener gives in the current test.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;
import com.welsatec.stub.UpgradeRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.comment.CommentDialog;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class QuitAndRoutingTest {
    private StubServer server;
    private Activity activity;
    /**
     * JUnit makes a new test object for each test, so this list starts empty every time.
     */
    private final List<Boolean> quits = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // what the SDK's init sets up before anyone logs in (the floating ball reads the config)
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey("game-key").build());
        AccountManager.getInstance().prepare(activity);
    }

    /**
     * Each round advances fake time by 50 ms and sleeps 10 ms of real time so other threads can
     * post their work. The condition is checked first, so one that already holds returns at once,
     * and after 15 s the final call decides the "timed out" assertion.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Waits until some other dialog becomes the latest and returns it as the quit dialog.
     */
    private Dialog showQuit() throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        new QuitDialog().showQuitDialog(activity, new OperateCenter.OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean shouldQuit) {
                quits.add(shouldQuit);
            }
        });
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void quitConfirmedReportsQuitAndItsItemIsRouted() throws Exception {
        Dialog dialog = showQuit();
        ViewGroup items = (ViewGroup) dialog.findViewById(ResUtils.id("m4399_ope_id_ll_quit"));
        // The dialog must list exactly one quit item, and clicking it must show the toast checked
        // below.
        assertEquals(1, items.getChildCount());
        items.getChildAt(0).performClick();
        assertEquals("论坛正在建设中", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        // The quit answer may arrive after the click returns, so it is polled for instead of read
        // at once.
        waitFor(() -> !quits.isEmpty());
        assertEquals(true, quits.get(0));
    }

    @Test
    public void quitCancelledStaysInTheGame() throws Exception {
        Dialog dialog = showQuit();
        dialog.findViewById(ResUtils.id("m4399_id_tv_negative")).performClick();
        // Advancing 300 ms of fake time lets the dismissal run. There must then be exactly one
        // answer, false, and the game must keep running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, quits.size());
        assertEquals(false, quits.get(0));
        assertTrue(!dialog.isShowing() && !activity.isFinishing());
    }

    @Test
    public void actionRequestedByKeyRunsOnResume() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        ActionRouter.requestAction("new_year", new OpeResultListener() {
            @Override
            public void onResult(int code, String message) {
                codes.add(code);
            }
        });
        // Requesting the key reports 0. resumeAction then returns 36 and shows the toast for that
        // key, and 37 for an unknown key.
        waitFor(() -> !codes.isEmpty());
        assertEquals(0, (int) codes.get(0));
        assertEquals(36, ActionRouter.resumeAction("new_year", null));
        assertEquals("活动：new_year", ShadowToast.getTextOfLatestToast());
        assertEquals(37, ActionRouter.resumeAction("other", null));
    }

    /**
     * Waits until the loader calls back. A null data still counts, because only whether the list
     * is empty is checked.
     */
    private static void loadBoxInfo() throws Exception {
        final List<JSONObject> info = new ArrayList<>();
        BoxInfoLoader.load(new ResultCallback<JSONObject>() {
            @Override
            public void onResult(AlResult<JSONObject> result) {
                info.add(result.data());
            }
        });
        waitFor(() -> !info.isEmpty());
    }

    @Test
    public void gameBoxPageWithoutTheBoxOffersItsDownload() throws Exception {
        loadBoxInfo();
        final Dialog before = ShadowDialog.getLatestDialog();
        // Box info is loaded first, so with no box installed the router offers a DownloadDialog
        // whose source URL comes from that info.
        new GameBoxRouter().toGameDetails().launch(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        assertEquals("https://box.example/game.html", AppDownloader.getAppInfo().extra.sourceUrl);
    }

    @Test
    public void commentAreaOpensForALoggedInPlayer() throws Exception {
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
        AccountManager.getInstance().commentManager.checkComment(activity);
        // the floating ball of the login may show its hidden user centre after the prompt
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CommentDialog));
        // The stub keeps the last comment value it was sent, and after this check that value must
        // be "1".
        assertEquals("1", UpgradeRoutes.lastComment);
    }

    @Test
    public void theRatingCountdownStopsWhenThePlayerChanges() throws Exception {
        AccountManager.getInstance().setUser(NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data());
        AccountManager.getInstance().commentManager.checkComment(activity);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CommentDialog && d.isShowing()));
        Dialog prompt = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommentDialog).findFirst().get();
        // The prompt's positive button starts the countdown (60 s) after which it asks again.
        prompt.findViewById(ResUtils.id("m4399_ope_id_btn_positive")).performClick();
        // The player is switched while the countdown runs.
        AccountManager.getInstance().setUser(NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player3").param("password", "pass1234").execute(UserModel.class).data());
        // Requests up to this point are marked. The stub is then given 61 s of fake time plus a
        // real second for any background request, and none after the mark may be a comment check.
        int checks = server.requests().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        List<StubServer.Request> later = new ArrayList<>(server.requests());
        assertTrue(later.subList(checks, later.size()).stream().noneMatch(r -> r.path.endsWith("/openapiv2/comment-check.html")));
    }
}
