/*
 * Drives the login heartbeat session against the server and checks its anti-addiction outcomes.
 * These are the first beat answering the login, later beats at each interval, the minutes-left
 * toast, the daily-limit dialogs, and beats stopping after logout. setUp logs a player in and
 * waits for requests from earlier logins to drain. It then resets the game session and starts
 * loginSession with a callback that fills answers, pumping the main looper until the first answer
 * arrives. Tests move the shadow system clock forward by whole seconds. They then wait for the
 * server to have seen a given number of beats carrying this user's access token, as counted by
 * beats.
 */
package cn.m4399.operate.heartbeat.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Process;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import cn.m4399.operate.AntiJobsTest;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.account.AccountChecks;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionSessionTest {
    private StubServer server;
    private UserModel user;
    private GameActivity activity;
    /**
     * Filled by the loginSession callback started in setUp, which waits up to 10 s for the first
     * entry.
     */
    private final List<AlResult<LoginResult>> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        // The anti-addiction dialog asks which activity is on top (getRunningTasks): the game's.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), GameActivity.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
        user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
        // A beat of an earlier login still on its way would be answered to this login's callback: it comes in first.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(NetworkClient2.class, "sExecutor");
        for (long end = System.currentTimeMillis() + 10000; requests.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        // Runs main-thread work those finished requests posted, before the session state is reset
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        AccountManager.getInstance().getGameSession().reset();
        // The game session and the pending flag are both reset before start, so no state from an
        // earlier test carries into this login.
        AccountManager.getInstance().loginSession().setPending(false);
        AccountManager.getInstance().loginSession().start(user, new ResultCallback<LoginResult>() {
            @Override
            public void onResult(AlResult<LoginResult> result) {
                answers.add(result);
            }
        });
        // Only the main looper is idled here, with no sleep, until an answer arrives or 10 s pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && answers.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** This login's beats the server has had: another start's may still come in. */
    private List<StubServer.Request> beats() {
        // The request list is copied before iterating because requests can arrive while it is
        // read.
        List<StubServer.Request> list = new ArrayList<>();
        for (StubServer.Request r : new ArrayList<>(server.requests())) {
            // param with a default of "" means a heartbeat lacking access_token never matches this
            // user.
            if (r.path.endsWith("/online/heartbeat") && r.param("access_token", "").equals(user.accessToken)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Waits until the server has n beats of this login. */
    private void awaitBeats(int n) {
        // Idles the main looper for up to 10 s, then asserts exactly n, so an extra beat fails
        // just as a missing one does.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && beatsOfUser() < n) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, beatsOfUser());
    }

    /** Lets n intervals pass, each giving a beat time to reach the server and its answer to come back. */
    private static void passIntervals(int n) {
        // Each round advances the looper's clock 60 s, running delayed tasks due by then, then
        // idles for 500 ms of real time so network threads can answer. For example, n = 5 covers
        // 300 s of looper time.
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            long end = System.currentTimeMillis() + 500;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private int beatsOfUser() {
        return beats().size();
    }

    @Test
    public void loginIsAnsweredByTheFirstBeatThenBeatsAtTheInterval() {
        AlResult<LoginResult> answer = answers.get(0);
        // The login answer is a pending code, not a failure, and carries no session model; its
        // expected token is "hb-" followed by the access token.
        assertTrue(AccountChecks.isPendingCode(answer));
        assertFalse(AccountChecks.isLoginFailed(answer));
        assertNull(answer.data().sessionModel);
        assertEquals("hb-" + user.accessToken, answer.data().token);

        // Advancing the system clock 60 s makes the next beat due. The second beat must report
        // duration 60 and send the token returned by the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        awaitBeats(2);
        StubServer.Request second = beats().get(beats().size() - 1);
        assertEquals("hb-" + user.accessToken, second.param("token", ""));
        assertEquals("60", second.param("duration", ""));
    }

    @Test
    public void playingPastTheDailyLimitShowsTheAntiAddictionDialogWhoseButtonQuits() {
        // 3600 s of play is the amount after which the limit dialog awaited below is expected.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3600));
        awaitBeats(2);
        Dialog dialog = awaitShown("今日的游戏时间已达60分钟");
        assertFalse(shadowOf(dialog).isCancelable());

        // ExitTrap turns the exit call into a caught exception. The test therefore sees status 0
        // and can still check the process kill and the finishing activity.
        Integer exit = ExitTrap.click(() -> dialog.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick());
        assertEquals(Integer.valueOf(0), exit);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBeatNearTheDailyLimitTellsTheMinutesLeft() {
        // 3000 s is 50 minutes, which the expected toast pairs with 10 minutes left of the
        // 60-minute limit named in the dialog text of the other tests.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3000));
        awaitBeats(2);
        long end = System.currentTimeMillis() + 10000;
        // Idles until any toast has appeared; the assertion then checks the latest toast's text.
        while (System.currentTimeMillis() < end && ShadowToast.getLatestToast() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("您今日的游戏时间还剩10分钟", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playingOnPastTheLimitPromptIsRefusedForTheDayAndTheBeatsStop() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3600));
        awaitBeats(2);
        awaitShown("今日的游戏时间已达60分钟");
        // One more interval brings the third beat, answered with a non-cancelable refusal dialog.
        // Five further intervals must bring no fourth beat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        awaitBeats(3);
        assertFalse(shadowOf(awaitShown("今天不能再进入游戏")).isCancelable());
        passIntervals(5);
        assertEquals(3, beatsOfUser());
    }

    @Test
    public void aBeatRefusedAfterLogoutEndsTheHeartbeat() {
        // Logging out on the server with the user's state makes the next beat be refused; after
        // it, five intervals must add no beats.
        NetworkClient2.create().url("https://m.api.example/openapiv2/oauth-out.html").param("state", user.state).execute();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        awaitBeats(2);
        passIntervals(5);
        assertEquals(2, beatsOfUser());
        // the game forgets the session the server ended: later tests start from a live one
        AccountManager.getInstance().reset();
    }

    @Test
    public void theGamesLogoutStopsTheBeats() {
        // Counted first because setUp's beat has already reached the server; after
        // AccountActions.setLogEnabled(false), five intervals must leave the count unchanged.
        int before = beatsOfUser();
        AccountActions.setLogEnabled(false);
        passIntervals(5);
        assertEquals(before, beatsOfUser());
    }

    /**
     * Finds the dialog by its content text through AntiJobsTest.shown, idling the main looper for
     * up to 10 s; the returned dialog comes from one more lookup after the non-null assertion.
     */
    private static Dialog awaitShown(String content) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && AntiJobsTest.shown(content) == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(AntiJobsTest.shown(content));
        return AntiJobsTest.shown(content);
    }
}
