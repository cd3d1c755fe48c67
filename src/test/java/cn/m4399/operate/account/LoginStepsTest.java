/*
 * Robolectric tests of the login steps: falling back from one-key login to the web login page, a
 * captcha asked by the server, binding a phone, and the colours of the one-key privacy text. Most
 * tests start with loginOrShow. awaitPage turns the next intent the game started into an
 * OperateActivity and checks its fragment, and submitLoginPage acts as the page's form by handing
 * the callback URL to the WebViewClient. The stub chooses the extra step by username: player2 gets
 * a captcha and player3 a phone bind. mark records how many requests came before each test, so
 * requests(path) returns only that test's requests.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.AuthPageBuilder;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.PrivacyInfo;
import cn.m4399.operate.account.onekey.main.ClickableTextBuilder;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginStepsTest {
    /**
     * The username goes last, so appending a name completes the query string.
     */
    private static final String CALLBACK = "https://m.4399api.com/openapi/oauth-callback.html?password=pass1234&username=";
    private StubServer server;
    private GameActivity activity;
    private final List<AlResult<UserModel>> results = new ArrayList<>();
    private int mark;
    private ActivityController<OperateActivity> page;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        mark = server.requests().size();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
        // reset runs after prepare so no user is left over from an earlier test.
        AccountManager.getInstance().reset();
    }

    /**
     * ok keeps the result of the last call, so the assertion does not call done again. That
     * matters for conditions such as awaitPage's, which take an intent off the queue.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        while (!(ok = done.call()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(ok);
    }

    /** The next OperateActivity the flow starts from the game, with its fragment. */
    private static ActivityController<OperateActivity> awaitPage(Activity from, Class<?> fragment) throws Exception {
        // The one-element array lets the lambda hand out the intent. getNextStartedActivity
        // removes the intent from the queue, so each round takes it at most once.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        ActivityController<OperateActivity> page = Robolectric.buildActivity(OperateActivity.class, next[0]).setup();
        // The fragment class must match exactly, so a subclass fails. If the container holds no
        // fragment, getClass throws.
        assertEquals(fragment, fragmentOf(page.get()).getClass());
        return page;
    }

    private static Fragment fragmentOf(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(ResUtils.id("m4399_id_fragment_container"));
    }

    /**
     * Searches depth first and returns the first WebView found, or null when the tree has none.
     */
    private static WebView webViewOf(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webViewOf(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** Opens the login page as loginWithCache does and submits it the way the page's form goes to the callback. */
    private void submitLoginPage(String name) throws Exception {
        AccountActions.loginOrShow(activity, AccountActions.TYPE_LOGIN, results::add);
        page = awaitPage(activity, LoginWebFragment.class);
        WebView web = webViewOf(fragmentOf(page.get()).getView());
        // true means the client takes over the callback URL instead of loading it, and that is
        // what starts the login request.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK + name));
    }

    /** This test's requests to the path. */
    private List<StubServer.Request> requests(String path) {
        // The copy is cut at mark, so requests made before this test's setUp are left out.
        List<StubServer.Request> list = new ArrayList<>();
        List<StubServer.Request> all = new ArrayList<>(server.requests());
        for (StubServer.Request r : all.subList(mark, all.size())) {
            if (r.path.endsWith(path)) {
                list.add(r);
            }
        }
        return list;
    }

    @Test
    public void oneKeyLoginWithNoSimFallsBackToTheLoginPage() throws Exception {
        AccountActions.loginOrShow(activity, AccountActions.TYPE_LOGIN, results::add);
        awaitPage(activity, LoginWebFragment.class);
        assertTrue(results.isEmpty());
        // The one-key SDK was tried: with no config it reported its error before the page opened
        assertTrue(requests("/trace/com.example.quicklogin/v1.0/android/").get(0).body.contains("get_config"));
    }

    @Test
    public void aCaptchaAskedByTheServerIsPassedBeforeTheLoginCompletes() throws Exception {
        submitLoginPage("player2");
        final WebView[] web = new WebView[1];
        // The captcha dialog is taken to be ready once it shows a WebView, which is also kept for
        // its bridge.
        await(() -> ShadowDialog.getLatestDialog().isShowing() && (web[0] = webViewOf(
                ShadowDialog.getLatestDialog().getWindow().getDecorView())) != null);
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(results.isEmpty());

        // The captcha page hands its ticket to the dialog's script object
        Object bridge = shadowOf(web[0]).getJavascriptInterface("verifyCallback");
        // getMethod finds only a public onResult(String). It is given the JSON ticket the captcha
        // page would pass.
        Method onResult = bridge.getClass().getMethod("onResult", String.class);
        onResult.setAccessible(true);
        onResult.invoke(bridge, "{\"ticket\":\"tk-player2\"}");
        await(() -> !results.isEmpty());
        assertFalse(verify.isShowing());
        // The login then completes with code 16 for player2, and the last callback request's
        // captcha parameter carries the ticket.
        assertEquals(16, results.get(0).code());
        assertTrue(results.get(0).success());
        assertEquals("player2", results.get(0).data().name);
        List<StubServer.Request> calls = requests("/openapi/oauth-callback.html");
        assertTrue(calls.get(calls.size() - 1).param("captcha", "").contains("tk-player2"));
    }

    @Test
    public void aCancelledCaptchaKeepsTheLoginPageOpen() throws Exception {
        submitLoginPage("player2");
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && webViewOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        Dialog verify = ShadowDialog.getLatestDialog();
        // The dialog's return button must dismiss it without a result while the login page stays
        // open.
        verify.findViewById(ResUtils.id("m4399_nav_return")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(verify.isShowing());
        assertTrue(results.isEmpty());
        assertFalse(page.get().isFinishing());
    }

    @Test
    public void aPhoneAskedByTheServerIsBoundBeforeTheLoginCompletes() throws Exception {
        submitLoginPage("player3");
        ActivityController<OperateActivity> bind = awaitPage(activity, LoginBindPhone.BindPhoneFragment.class);
        assertTrue(results.isEmpty());

        // The bind page tells the SDK through its script object, which closes the page
        Object bridge = shadowOf(webViewOf(fragmentOf(bind.get()).getView())).getJavascriptInterface("bindPhoneCallback");
        ((LoginBindPhone.BindPhoneFragment) bridge).onResult(2, "绑定成功");
        assertTrue(bind.get().isFinishing());
        bind.pause().stop().destroy();
        await(() -> !results.isEmpty());
        assertEquals(16, results.get(0).code());
        assertEquals("player3", results.get(0).data().name);
    }

    @Test
    public void closingTheBindPageWithoutAPhoneLogsOut() throws Exception {
        submitLoginPage("player3");
        ActivityController<OperateActivity> bind = awaitPage(activity, LoginBindPhone.BindPhoneFragment.class);
        // The user is already logged in while the bind page is open. Leaving it through the return
        // button logs out, gives no result, and sends exactly one logout request.
        assertTrue(AccountManager.getInstance().isLoggedIn());
        bind.get().findViewById(ResUtils.id("m4399_nav_return")).performClick();
        bind.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(results.isEmpty());
        await(() -> !requests("/openapiv2/oauth-out.html").isEmpty());
        assertEquals(1, requests("/openapiv2/oauth-out.html").size());
    }

    @Test
    public void aPhoneAskedOfAPlayerWhoHasOneBoundLetsTheLoginGoOn() throws Exception {
        UserModel user = new UserModel();
        // A user with phoneBound set to 1 already has a phone, so the redirect parsed next needs
        // no bind page.
        user.phoneBound = 1;
        AccountManager.getInstance().setUser(user);
        LoginBindPhone.parseConnects(new JSONObject("{\"connects\":{\"event\":{\"type\":\"redirect\","
                + "\"url\":{\"type\":\"phone\",\"value\":\"https://auth.example/openapiv2/page/phone.html\"}}}}"));
        List<AlResult<Void>> told = new ArrayList<>();
        // show reports success right away, with no activity started. parseConnects is cleared with
        // an empty object before the assertions, so a failure cannot leave the redirect in place
        // for later tests.
        LoginBindPhone.show(activity, told::add);
        LoginBindPhone.parseConnects(new JSONObject());
        assertTrue(told.get(0).success());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theOneKeyPagesPrivacyNamesArePaintedInTheConfiguredColour() {
        // A China Mobile SIM: the operator's privacy is named after it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("46000");
        int colour = ResUtils.getColorId("m4399_ope_color_666666");
        PrivacyInfo info = new PrivacyInfo("%1$s 与《%2$s》", new PrivacyInfo.OperatorPrivacy(colour),
                new PrivacyInfo.PrivacyLink("用户协议", colour, "https://m.api.example/agreement.html"));
        SpannableStringBuilder text = new ClickableTextBuilder() {
            @Override
            public Activity getActivity(View v) {
                return activity;
            }

            @Override
            protected void onLinkClick(Activity a, PrivacyInfo.PrivacyLink link) {
            }
        }.buildSpannableText(new AuthPageBuilder().privacy(info));
        // Both the operator's privacy name and the agreement link must be the only two foreground
        // spans, each painted in the resolved configured colour.
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        for (ForegroundColorSpan span : spans) {
            assertEquals(ResUtils.getColor(colour), span.getForegroundColor());
        }
    }
}
