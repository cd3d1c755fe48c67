/*
 * Calls the UserCenterJsInterface bridge methods the player page uses and checks what each opens.
 * The result is either a dialog of the expected type loading the URL through Hosts.rewrite, or an
 * OperateActivity intent carrying a fragment class, an entry URL and a title. setUp starts the
 * StubServer, logs player1 in, shows a UserCenterDialog on the index page and takes the bridge
 * registered on its WebView as "opeNativeApi". The openUserCenter and openAccountManage tests
 * first run init(), which begins a new LaunchSteps process and polls until OperateApi.init's
 * callback reports 0. tearDown restores the AppConfig saved at the start of setUp.
 */
package cn.m4399.operate.extension.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.welsatec.pool.GameActivity;
import com.welsatec.pool.LaunchSteps;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.GameBoxRouter;
import cn.m4399.operate.OperateApi;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.account.LoginWebFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.person.BindPhoneDialog;
import cn.m4399.operate.extension.person.CancelAccountHtmlDialog;
import cn.m4399.operate.extension.person.ChangePasswordDialog;
import cn.m4399.operate.extension.person.NewBindIdCardFragment;
import cn.m4399.operate.extension.person.ViceDialog;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.NetworkClient2;

/** The user centre's page bridge "opeNativeApi", called as the stand-in's player page calls it. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterBridgeTest {
    private static final String PAGES = "https://m.gamesdk.example/usercenter/";
    private static final String PERSON = "https://auth.example/openapiv2/page/";
    private Activity activity;
    private UserModel user;
    private UserCenterJsInterface bridge;
    private AppConfig kept;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Saved before anything in setUp can replace it.
        kept = AccountManager.getInstance().getConfig();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
        user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
        // A first login prepares the ball's user centre: let it settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        UserCenterDialog center = new UserCenterDialog(activity, PAGES + "index.html", "", false, false);
        center.show();
        // The bridge is the object the shadow WebView holds under the page's interface name, so
        // calls here reach the same code the page would.
        bridge = (UserCenterJsInterface) shadowOf(web(center)).getJavascriptInterface("opeNativeApi");
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().setConfig(kept);
    }

    private static WebView web(Dialog dialog) {
        return dialog.findViewById(ResUtils.viewId("m4399_native_webview"));
    }

    /** The dialog the call opened, of its type, showing the page given. */
    private static void opened(Class<?> type, String url) {
        // Runs the posted work so the dialog the call opened is already shown when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        // The loaded URL must be the given one passed through Hosts.rewrite.
        assertEquals(Hosts.rewrite(url), shadowOf(web(dialog)).getLastLoadedUrl());
    }

    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest activity start the activity recorded; if nothing was started, the
        // intent is null and getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each round. A round calls LaunchSteps.take, runs 50 ms
        // of looper time and sleeps 10 ms of real time. After 10 s of wall time the closing
        // assertTrue fails.
        while (!done.call() && System.currentTimeMillis() < end) {
            LaunchSteps.take();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The game's OperateApi.init, answered by the stand-in server. */
    private void init() throws Exception {
        // A new process is started before init, so this init is a first one.
        LaunchSteps.newProcess();
        List<Integer> inited = new ArrayList<>();
        OperateApi.init(activity, new OperateConfig.Builder(activity).setGameKey("game-key").build(), (code, msg) -> inited.add(code));
        await(() -> !inited.isEmpty());
        // Exactly the first code the callback received is checked, and it must be 0.
        assertEquals(0, (int) inited.get(0));
    }

    /** The user centre the game opens is the game box's coupon centre, for the player logged in. */
    @Test
    public void openUserCenterOpensTheBoxCouponCentreForThePlayer() throws Exception {
        init();
        // Robolectric's package manager knows no other apps, so the router activity and an intent
        // filter for routerAction are registered. Without them there is no target to route to.
        ComponentName box = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.RouterActivity");
        IntentFilter filter = new IntentFilter(GameBoxRouter.routerAction);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(box);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(box, filter);

        // The started intent must carry the router package, the "coupon/center" route and the
        // logged-in player's uid and access token.
        OperateCenter.getInstance().openUserCenter(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter", intent.getPackage());
        assertEquals("coupon/center", intent.getStringExtra("routerUrl"));
        assertEquals(user.uid, intent.getStringExtra("uid"));
        assertEquals(user.accessToken, intent.getStringExtra("access_token"));
    }

    @Test
    public void openAccountManageOpensThePlayersUserCentre() throws Exception {
        init();
        // Points the settings' user centre at the index page so openAccountManage has a page to
        // load.
        AccountManager.getInstance().getSettings().userCenter.url = PAGES + "index.html";
        OperateCenter.getInstance().openAccountManage(activity);
        opened(UserCenterDialog.class, PAGES + "index.html");
    }

    @Test
    public void changePasswordOpensThePasswordPage() {
        // The player's state goes into the page's query.
        String url = PERSON + "password.html?state=" + user.state;
        bridge.changePasswordClick("修改密码", url, true);
        opened(ChangePasswordDialog.class, url);
    }

    @Test
    public void bindPhoneOpensThePhonePage() {
        String url = PERSON + "phone.html?state=" + user.state;
        bridge.bindPhoneClick("绑定手机", url, false);
        opened(BindPhoneDialog.class, url);
    }

    @Test
    public void bindIdCardOpensTheRealNamePage() {
        String url = PERSON + "realname.html?state=" + user.state;
        bridge.bindIdCardClick(url, "实名认证");
        Intent intent = started();
        assertEquals(NewBindIdCardFragment.class, intent.getSerializableExtra("AbsActivity.KEY_FRAGMENT"));
        // The fragment runs inside OperateActivity, so the activity is launched with the recorded
        // intent to read its WebView's loaded URL.
        Activity page = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        WebView web = page.findViewById(ResUtils.viewId("m4399_native_webview"));
        assertEquals(Hosts.rewrite(url), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void cancelAccountOpensTheCancelPage() {
        String url = PERSON + "cancel.html?state=" + user.state;
        bridge.cancelAccountClick("注销账号", url, true);
        opened(CancelAccountHtmlDialog.class, url);
    }

    @Test
    public void couponListOpensInASecondWindow() throws Exception {
        bridge.openNewWindow(new JSONObject().put("url", PAGES + "coupon.html").put("title", "我的优惠券")
                .put("showNavigationBar", true).put("closeVisibility", true).toString());
        opened(ViceDialog.class, PAGES + "coupon.html");
    }

    @Test
    public void customerServiceOpensThe54Page() throws Exception {
        bridge.serviceClick(new JSONObject().put("serviceUrl", PAGES + "service.html")
                .put("config", new JSONObject().put("title", "客服中心")).toString());
        Intent intent = started();
        assertEquals(CustomerServiceFragment54.class, intent.getSerializableExtra("AbsActivity.KEY_FRAGMENT"));
        // Unlike a dialog's loaded URL, the entry URL in the intent is compared as given, without
        // Hosts.rewrite.
        assertEquals(PAGES + "service.html", intent.getStringExtra("HtmlFragment.KEY_ENTRY_URL"));
        assertEquals("客服中心", intent.getStringExtra("AbsFragment.KEY_FRAGMENT_TITLE"));
    }

    @Test
    public void switchAccountOpensTheLoginAfterTheAgreement() throws Exception {
        // Saved so await waits for a dialog newer than the user centre's.
        Dialog before = ShadowDialog.getLatestDialog();
        bridge.switchAccount();
        // The agreement dialog is matched by its simple class name.
        await(() -> ShadowDialog.getLatestDialog() != before
                && "AgreementDialog".equals(ShadowDialog.getLatestDialog().getClass().getSimpleName()));
        // Accepting the agreement is what starts the login.
        ShadowDialog.getLatestDialog().findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        // peek leaves the intent in place so started() below can take and check it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = started();
        assertEquals(LoginWebFragment.class, intent.getSerializableExtra("AbsActivity.KEY_FRAGMENT"));
        assertEquals("切换账号", intent.getStringExtra("AbsFragment.KEY_FRAGMENT_TITLE"));
    }

    /** The page asks for the player each time: after a switch, the open page gets the new one. */
    @Test
    public void userHandsThePageThePlayerLoggedInNow() throws Exception {
        UserModel other = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player3").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(other);
        JSONObject page = new JSONObject(bridge.user());
        assertEquals(other.uid, page.getString("uid"));
        assertEquals(other.accessToken, page.getString("accessToken"));
        assertEquals(other.state, page.getString("state"));
        assertEquals(other.nick, page.getString("nick"));
        // Makes sure the two logins gave different players, so the uid check above really tells
        // old from new.
        assertTrue(!other.uid.equals(user.uid));
    }
}
