/*
 * These tests drive the account flows end to end against a StubServer. They cover page login, a
 * refused password, reuse of a kept session, account switching, logout with its intercept dialog,
 * forced logout on server codes, and the agreement dialogs. Each setUp starts the stub,
 * initialises AppContextHolder and OperateCenter with one game key, and swaps in a listener that
 * records logouts. It also resets AccountManager so no user carries over from an earlier test.
 * Async work is awaited by polling a condition while idling the main looper, and server effects
 * are checked in the stub's recorded requests.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.AntiJobsTest;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.UserStorage;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.User;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * This is the address the login page's form ends at. Handing it, with username and password in
     * the query, to the page's WebViewClient makes the flow treat it as a submitted form.
     */
    private static final String CALLBACK = "https://m.4399api.com/openapi/oauth-callback.html";
    private StubServer server;
    private Activity activity;
    /**
     * Every result the shared callback receives, in order. Tests read the first entry and clear
     * the list between steps.
     */
    private final List<AlResult<UserModel>> results = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * The game's listener, saved in setUp so tearDown can put it back after the recording listener
     * has been used.
     */
    private OperateCenter.OnInitGlobalListener kept;
    private final ResultCallback<UserModel> callback = new ResultCallback<UserModel>() {
        @Override
        public void onResult(AlResult<UserModel> result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        kept = OperateCenter.getInstance().getOnInitGlobalListener();
        // Only logout is recorded; the other callbacks are left empty because no test asserts on
        // them.
        OperateCenter.getInstance().setOnInitGlobalListener(new OperateCenter.OnInitGlobalListener() {
            public void onInitFinished(boolean isLogin, User user) {
            }

            public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
            }

            public void onUserAccountLogout(boolean fromUserCenter) {
                events.add("logout");
            }
        });
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // prepare binds the shared AccountManager to this activity. reset then drops any user left
        // by an earlier test, since that instance outlives a single test.
        AccountManager.getInstance().prepare(activity);
        AccountManager.getInstance().reset();
    }

    /** The game's listener stays for the classes after this one (the channel plugin sets it once per process). */
    @After
    public void tearDown() {
        OperateCenter.getInstance().setOnInitGlobalListener(kept);
        // A later test's logout shows no intercept: its answer could come in during another test's start.
        AccountManager.getInstance().getConfig().account.interceptLogin = false;
    }

    /**
     * This polls for up to ten seconds, idling the main looper between checks so callbacks posted
     * from network threads can run. The 5 ms sleep gives background threads time to progress. The
     * final assertTrue evaluates the condition once more, so a timeout fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.call());
    }

    /**
     * The request log is copied before scanning because stub threads may append to it meanwhile. A
     * missing parameter reads as null, so value.equals gives false rather than throwing.
     */
    private boolean requested(String path, String name, String value) {
        for (StubServer.Request r : new ArrayList<>(server.requests())) {
            if (r.path.endsWith(path) && value.equals(r.param(name, null))) {
                return true;
            }
        }
        return false;
    }

    private void awaitResult() throws Exception {
        await(() -> !results.isEmpty());
    }

    /** The login page opened by the flow, sent the form as the page would: to the OAuth callback. */
    private void submitLoginPage(String name, String password) throws Exception {
        // peek waits without consuming the intent, so the getNextStartedActivity just below is the
        // call that takes it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK + "?username=" + name + "&password=" + password);
    }

    /**
     * This is a depth-first search that returns the first view of the given type, or null. The
     * loop condition ends at once for views that are not groups.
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

    /**
     * A full login with the credentials the stub accepts, waiting until exactly the first result
     * arrives.
     */
    private void login() throws Exception {
        AccountActions.loginOrShow(activity, AccountActions.TYPE_LOGIN, callback);
        submitLoginPage("player1", "pass1234");
        awaitResult();
    }

    @Test
    public void loginThroughThePage() throws Exception {
        login();
        AlResult<UserModel> r = results.get(0);
        assertTrue(r.success());
        assertEquals(16, r.code());
        assertEquals("player1", r.data().toUser().getName());
        assertEquals("10001", AccountActions.getUser().getUid());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        AccountActions.loginOrShow(activity, AccountActions.TYPE_LOGIN, callback);
        submitLoginPage("player1", "wrong");
        awaitResult();
        // For a refused password, the server's code 607 and message reach the callback unchanged,
        // and no user is kept.
        assertFalse(results.get(0).success());
        assertEquals(607, results.get(0).code());
        assertEquals("用户名或密码错误", results.get(0).message());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    /**
     * Idling after the click lets work the click posts, such as dismissal or the next step, run
     * before the caller asserts.
     */
    private Dialog clickOnLatestDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResUtils.id(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void loginAgainFromTheKeptSessionWithoutThePage() throws Exception {
        login();
        // The state UserStorage kept must equal the one login returned. The second login then
        // answers with that same state after the agreement dialog, and never starts the page, as
        // the null intent shows.
        String state = UserStorage.load(UserModel.class).state;
        assertEquals(results.get(0).data().state, state);
        results.clear();
        AccountActions.loginOrShow(activity, AccountActions.TYPE_LOGIN, callback);
        await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        clickOnLatestDialog("m4399_id_tv_positive");
        awaitResult();
        assertEquals(16, results.get(0).code());
        assertEquals(state, results.get(0).data().state);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void switchAccountShowsTheNoticeThenThePageAndReportsTheOldStateOut() throws Exception {
        login();
        String before = AccountActions.getUser().getState();
        results.clear();
        // loginWithDialog first shows the agreement notice. Its positive button closes it and
        // opens the login page, which yields a new state that becomes the current user's.
        AccountActions.loginWithDialog(activity, AccountActions.TYPE_REGISTER, callback);
        await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        assertFalse(clickOnLatestDialog("m4399_id_tv_positive").isShowing());
        submitLoginPage("player1", "pass1234");
        awaitResult();
        assertTrue(results.get(0).success());
        assertEquals(16, results.get(0).code());
        assertFalse(before.equals(results.get(0).data().state));
        assertEquals(results.get(0).data().state, AccountActions.getUser().getState());
        // The logout report names the state switched away from; the new one still answers
        await(() -> requested("/oauth-out.html", "state", before));
        List<AlResult<UserModel>> fetched = new ArrayList<>();
        AccountManager.getInstance().fetchUser(fetched::add);
        await(() -> !fetched.isEmpty());
        assertTrue(fetched.get(0).success());
    }

    @Test
    public void logoutTellsTheListenerClearsTheUserAndShowsTheIntercept() throws Exception {
        login();
        String state = AccountActions.getUser().getState();
        // interceptLogin is switched on before logging out so the intercept dialog appears;
        // tearDown switches it back off.
        AccountManager.getInstance().getConfig().account.interceptLogin = true;
        // Here setLogEnabled(false) is what logs the user out. The listener hears it,
        // AccountManager has no user, and the stored state is cleared.
        AccountActions.setLogEnabled(false);
        assertEquals("logout", events.get(events.size() - 1));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", UserStorage.load(UserModel.class).state);
        // AntiJobsTest.text gathers the dialog's visible text. The wait ends once the intercept
        // dialog offering "立即登录" is the newest one.
        await(() -> ShadowDialog.getLatestDialog() != null && AntiJobsTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("立即登录"));
        assertTrue(AntiJobsTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录提示"));
        await(() -> requested("/oauth-out.html", "state", state));
    }

    @Test
    public void serverCodes606To609ForceALogoutOthersAreIgnored() throws Exception {
        // The user is fetched straight from the stub's callback endpoint, so no page is needed.
        // The same model is reinstalled before each code.
        UserModel user = NetworkClient2.create().url(CALLBACK).param("username", "player1")
                .param("password", "pass1234").execute(UserModel.class).data();
        // Codes 605 to 610 are tried in turn. Only 606 to 609 log out and toast the message, so
        // 605 and 610 leave the user logged in.
        for (int code = 605; code <= 610; code++) {
            AccountManager.getInstance().setUser(user);
            AccountActions.exitOnError(activity, code, "登录已失效" + code);
            shadowOf(Looper.getMainLooper()).idle();
            boolean forced = code >= 606 && code <= 609;
            assertEquals(!forced, AccountManager.getInstance().isLoggedIn());
            assertEquals(forced, ("登录已失效" + code).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void agreementDialogActions() throws Exception {
        login();
        results.clear();
        // The protocol version set here is what an "ok" agreement is expected to store and report.
        AccountManager.getInstance().getConfig().account.protocol = "v3";
        final List<AlResult<Void>> answers = new ArrayList<>();
        ResultCallback<Void> cb = new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                answers.add(result);
            }
        };
        // One dialog is opened per okFunc value. Both must close on their positive button, and
        // their answers land in order in answers.
        for (String func : new String[]{"ok", "kill_process"}) {
            InterceptInfoData data = new InterceptInfoData();
            data.okName = "按钮";
            data.okFunc = func;
            new AgreementDialog(activity, data, cb).show();
            assertFalse(clickOnLatestDialog("m4399_id_tv_positive").isShowing());
        }
        // "ok" yields success, stores "v3" under KEY_AUTH_AGREEMENT, and reports it to the agree
        // endpoint; "kill_process" answers with code 5.
        assertTrue(answers.get(0).success());
        assertEquals("v3", PrefsStore.getString(AgreementManager.KEY_AUTH_AGREEMENT, ""));
        await(() -> requested("/protocol-agree.html", "protocol", "v3"));
        assertEquals(5, answers.get(1).code());

        // "不同意" on the notice before the switch: the caller is told, with the dialog's message
        AccountActions.loginWithDialog(activity, AccountActions.TYPE_REGISTER, callback);
        await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog && ShadowDialog.getLatestDialog().isShowing());
        clickOnLatestDialog("m4399_id_tv_negative");
        // Declining the notice before the switch gives code 24 with the dialog's message, and no
        // login.
        assertEquals(24, results.get(0).code());
        assertEquals("您未同意用户协议，无法登录", results.get(0).message());
    }

    @Test
    public void aDeclinedAgreementIsNotKeptAsAgreed() throws Exception {
        // The stored agreement and the configured protocol outlive this test, so both are saved
        // here and restored in finally.
        String kept = PrefsStore.getString(AgreementManager.KEY_AUTH_AGREEMENT, "");
        String protocol = AccountManager.getInstance().getConfig().account.protocol;
        try {
            PrefsStore.putString(AgreementManager.KEY_AUTH_AGREEMENT, "v3");
            // The user has agreed to "v3" while the config now asks for "v4", so checkAgreement
            // has to show a notice.
            AccountManager.getInstance().getConfig().account.protocol = "v4";
            final List<AlResult<Void>> answers = new ArrayList<>();
            // The newest dialog is captured first, so the wait below can tell when a new one
            // appears.
            final Dialog before = ShadowDialog.getLatestDialog();
            AgreementManager.checkAgreement(activity, answers::add);
            await(() -> ShadowDialog.getLatestDialog() != before);
            // "不同意" is the notice's primary button
            clickOnLatestDialog("m4399_id_tv_positive");
            // The decline answers with code 1 and leaves the stored agreement at "v3" instead of
            // recording "v4".
            assertEquals(1, answers.get(0).code());
            assertEquals("v3", PrefsStore.getString(AgreementManager.KEY_AUTH_AGREEMENT, ""));
        } finally {
            PrefsStore.putString(AgreementManager.KEY_AUTH_AGREEMENT, kept);
            AccountManager.getInstance().getConfig().account.protocol = protocol;
        }
    }
}
