/*
 * Drives the recharge flow end to end under Robolectric against a local stub server. Each test
 * starts the game, accepts the privacy prompt and logs in, then asks OperateCenter for a recharge.
 * It opens the pay page the SDK starts, picks a channel, submits and reads what the shared
 * listener was told. Background work advances only through await, which runs queued launch steps
 * and moves the paused main looper until a condition holds. The public static helpers are reused
 * by RechargeRulesTest. tearDown cancels the recharge and drains the looper so the next test
 * starts from a cleared stub server.
 */
package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.welsatec.pool.GameActivity;
import com.welsatec.pool.LaunchSteps;
import com.welsatec.stub.StubServer;
import com.zeus.core.impl.ZeusSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.CardInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.recharge.order.history.OrderHistoryStore;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ResUtils;

/** The recharge jobs, started as OperateCenter.recharge starts them, after the game's start and login. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {
    /**
     * The page the login web view reaches after a sign-in; handing it with credentials to the
     * view's client completes the login without a real page.
     */
    private static final String CALLBACK = "https://m.4399api.com/openapi/oauth-callback.html";
    private GameActivity activity;
    /**
     * One entry per listener call, formatted "success code msg", e.g. "false 3 ..."; tests read
     * told.get(0), so each expects a single recharge to finish.
     */
    private final List<String> told = new ArrayList<>();
    private final OperateCenter.OnRechargeFinishedListener listener = (success, code, msg) -> told.add(success + " " + code + " " + msg);

    @Before
    public void setUp() throws Exception {
        activity = startAndLogin();
    }

    /** The game started, the privacy prompt agreed and the forced login done (on the page when no session lives). */
    public static GameActivity startAndLogin() throws Exception {
        StubServer.start();
        // The paid flag is static on the stub, so it is reset here and in tearDown; orders answer
        // as unpaid unless a test sets it.
        StubServer.paid = false;
        LaunchSteps.newProcess();
        // Login lines are counted before launch, so a login made by this run shows as a rise above
        // this count rather than as mere presence.
        int before = logged("[login success]");
        ZeusSDK.getInstance().attachBaseContext(RuntimeEnvironment.getApplication());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Running the looper lets the privacy dialog show, so its positive button exists to click.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either a remembered session logs in on its own, or the SDK starts the login page; the
        // branch below handles the page.
        await(() -> logged("[login success]") > before || shadowOf(activity).peekNextStartedActivity() != null);
        if (logged("[login success]") == before) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            Activity login = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
            // The first WebView in the login activity's view tree is taken as the login page.
            WebView web = all(login.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
            // The callback URL with player1's credentials is fed to the page's client, as a
            // finished sign-in would be.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK + "?username=player1&password=pass1234");
            await(() -> logged("[login success]") > before);
        }
        assertTrue(AccountManager.getInstance().isLoggedIn());
        return activity;
    }

    @After
    public void tearDown() throws Exception {
        StubServer.paid = false;
        // Cancelling first ends the recharge under way, so its listener and status polls stop
        // before the looper is run on.
        RechargeManager.getInstance().cancelRecharge();
        // A paid order's VIP-notice cycle (at most 300 s) ends, and its requests are not left to later tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        // Clearing the recorded requests keeps request searches, such as the coupon test's, from
        // matching another test's posts.
        StubServer.start().requests().clear();
    }

    /**
     * Polls done for up to 30 s of wall-clock time. Each round runs queued launch steps, advances
     * the paused main looper by 50 ms and sleeps 5 ms so background threads can progress. The
     * closing assertTrue makes a timeout fail the test instead of returning quietly.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !done.call()) {
            LaunchSteps.take();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(done.call());
    }

    /**
     * Counts log entries whose message contains text; an entry holding it twice counts once.
     * Callers compare counts before and after a step, because earlier entries stay in the log.
     */
    public static int logged(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    /**
     * Collects v and every descendant that is an instance of type, in depth-first pre-order, into
     * the given list and returns it.
     */
    public static <T> List<T> all(View v, Class<T> type, List<T> into) {
        if (type.isInstance(v)) {
            into.add(type.cast(v));
        }
        // The instanceof check in the loop condition gives a leaf view zero rounds.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, into);
        }
        return into;
    }

    /** The pay page the activity started, or null when the recharge ended before it. */
    public static RechargeActivity payPage(Activity activity, List<String> told) throws Exception {
        // The wait also ends if the listener already fired, and the assertion below then fails
        // with the listener's message in its output.
        await(() -> started(activity, RechargeActivity.class) || !told.isEmpty());
        assertEquals("[]", told.toString());
        // started left the pay page's intent at the head of the queue, so this takes exactly that
        // intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RechargeActivity page = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Drops queued start intents for other activities until one for type heads the queue, and
     * reports whether one is there without consuming it.
     */
    private static boolean started(Activity activity, Class<?> type) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
            shadowOf(activity).getNextStartedActivity();
            next = shadowOf(activity).peekNextStartedActivity();
        }
        return next != null;
    }

    /** The game asks for a recharge; the pay page it opens. */
    private RechargeActivity openPayPage(int money, String mark) throws Exception {
        OperateCenter.getInstance().recharge(activity, money, mark, "元宝", listener);
        return payPage(activity, told);
    }

    @Test
    public void payPageOpensWithTheServersChannels() throws Exception {
        RechargeActivity page = openPayPage(10, "m-open");
        View root = page.getWindow().getDecorView();
        ListView list = root.findViewById(ResUtils.id("m4399_ope_pay_channel_list"));
        // Three rows show before the expander is clicked; after it, all four channels are listed,
        // sorted here because their order is not asserted.
        assertEquals(3, list.getCount());
        root.findViewById(ResUtils.id("m4399_ope_pay_channel_expander")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = channels(list);
        Collections.sort(names);
        assertEquals("[充值卡, 微信支付, 支付宝, 游币]", names.toString());
        // With no coupon, the payable amount equals the money asked: 10 gives "10".
        assertEquals("10", ((TextView) root.findViewById(ResUtils.id("m4399_ope_pay_order_payable"))).getText().toString());
    }

    /** The channels the pay page's list shows, in order. */
    public static List<String> channels(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((CardInfo) list.getItemAtPosition(i)).shortName);
        }
        return names;
    }

    /** Taps the channel named in the pay page's list, opening the rest of the list first when it is not shown. */
    public static void pick(View root, String channel) {
        ListView list = root.findViewById(ResUtils.id("m4399_ope_pay_channel_list"));
        // channels reads the adapter's items, so a channel missing from it is hidden behind the
        // expander.
        if (!channels(list).contains(channel)) {
            root.findViewById(ResUtils.id("m4399_ope_pay_channel_expander")).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        int at = channels(list).indexOf(channel);
        // performItemClick needs the row's view, so the adapter position is shifted by the first
        // visible position to index the list's children.
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the text of every TextView in the tree, one per line, so history rows can be matched
     * with a plain contains.
     */
    private static String rows(View root) {
        String rows = "";
        for (TextView t : all(root, TextView.class, new ArrayList<>())) {
            rows += t.getText() + "\n";
        }
        return rows;
    }

    /** Pays on the page through the channel named, and waits for the status page and the answer it asks for. */
    public static View pay(RechargeActivity page, String channel) throws Exception {
        View root = page.getWindow().getDecorView();
        pick(root, channel);
        root.findViewById(ResUtils.id("m4399_ope_pay_submit")).performClick();
        // The status fragment appearing in the fragment manager is taken as the sign that the
        // order was submitted.
        await(() -> page.getSupportFragmentManager().getFragments().toString().contains("PayStatusFragment"));
        shadowOf(Looper.getMainLooper()).idle();
        inquiriesAnswered();
        return root;
    }

    /**
     * Waits until every order-status inquiry a processing status page started has answered (up to 5 s of polls):
     * an answer that came later would set the status of the recharge under way then.
     */
    public static void inquiriesAnswered() throws Exception {
        // Holds once the answer marker has been logged at least as often as the inquiry marker.
        // Both counts cover the whole log, so earlier inquiries count too.
        await(() -> logged("======> StatusQueryTask") <= logged("///////*******"));
    }

    /** The player leaves the status page: the game is told the result. */
    private String leave(View root) throws Exception {
        confirm(root);
        await(() -> !told.isEmpty());
        return told.get(0);
    }

    public static void confirm(View root) {
        root.findViewById(ResUtils.id("m4399_ope_pay_view_confirm_text")).performClick();
    }

    @Test
    public void anUnpaidOrderIsReportedAsNotPaid() throws Exception {
        View root = pay(openPayPage(10, "m-unpaid"), "游币");
        // The stub leaves the order unpaid, so leaving the status page reports failure with code
        // 3.
        assertEquals("false 3 游币扣款未完成", leave(root));
    }

    @Test
    public void anOrderMarkedPaidIsReportedAsPaid() throws Exception {
        // Set before paying so the stub's status answer reports the order paid, giving code 0.
        StubServer.paid = true;
        View root = pay(openPayPage(10, "m-paid"), "游币");
        assertEquals("true 0 充值成功，商品将很快到账", leave(root));
    }

    @Test
    public void alipayAnsweredCancelledIsReportedAsCancelled() throws Exception {
        View root = pay(openPayPage(10, "m-ali"), "支付宝");
        assertEquals("false 1 充值已取消", leave(root));
    }

    @Test
    public void aPostedOrderIsKeptAndReCheckedOnTheHistoryPage() throws Exception {
        // Status answers with code=2 logged so far are counted, so the wait below sees a new one.
        int checks = logged("///////*******: AlResult{code=2");
        RechargeActivity page = openPayPage(10, "m-kept");
        View root = pay(page, "充值卡");
        String payId = RechargeManager.getInstance().getOrder().getPayId();
        OrderHistoryStore store = RechargeManager.getInstance().getOrderHistoryManager();
        // The order is stored under its mark with the pay id the manager holds, with status 2
        // right after posting.
        assertEquals(payId, store.queryByMark("m-kept")[0].payId);
        assertEquals(2, store.queryByMark("m-kept")[0].status);

        // One more code-2 answer is awaited before the stub is switched to paid, so the history
        // page's own check is what finds the order paid.
        await(() -> logged("///////*******: AlResult{code=2") > checks);
        StubServer.paid = true;
        // Opening the history page rechecks the order: its row gains the paid text and the stored
        // status drops from 2 to 0.
        page.addFragment(new HistoryFragment(), true);
        await(() -> rows(root).contains("元宝 10元 " + payId));
        assertTrue(rows(root).contains("元宝 10元 " + payId + " 充值成功"));
        assertEquals(0, store.queryByMark("m-kept")[0].status);
    }

    @Test
    public void aFailedOrderIsListedAsFailedOnTheHistoryPage() throws Exception {
        RechargeActivity page = openPayPage(10, "m-failed");
        View root = pay(page, "游币");
        String payId = RechargeManager.getInstance().getOrder().getPayId();
        page.addFragment(new HistoryFragment(), true);
        await(() -> rows(root).contains("元宝 10元 " + payId));
        // A 游币 order the stub never marks paid is listed on the history page with the failed text.
        assertTrue(rows(root).contains("元宝 10元 " + payId + " 充值失败"));
    }

    @Test
    public void aLargeOrderAsksForTheCaptchaThenIsPosted() throws Exception {
        // 600 is enough to make the page ask for a captcha before posting, whereas the 10 used
        // elsewhere posts at once.
        RechargeActivity page = openPayPage(600, "m-captcha");
        View root = page.getWindow().getDecorView();
        pick(root, "充值卡");
        root.findViewById(ResUtils.id("m4399_ope_pay_submit")).performClick();
        // The dialog's type is matched by name: either its simple name contains Captcha or its
        // superclass is named OrderCaptcha.
        await(() -> ShadowDialog.getLatestDialog().getClass().getSimpleName().contains("Captcha")
                || ShadowDialog.getLatestDialog().getClass().getSuperclass().getSimpleName().equals("OrderCaptcha"));
        android.app.Dialog captcha = ShadowDialog.getLatestDialog();
        ((TextView) captcha.findViewById(ResUtils.id("m4399_ope_pay_captcha_edt"))).setText("0001");
        captcha.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        await(() -> page.getSupportFragmentManager().getFragments().toString().contains("PayStatusFragment"));
        // After the captcha is confirmed, the order is posted and stored with the same status 2 as
        // an order posted directly.
        assertEquals(2, RechargeManager.getInstance().getOrderHistoryManager().queryByMark("m-captcha")[0].status);
        inquiriesAnswered();
    }

    @Test
    public void anOrderRefusedByTheAntiAddictionCheckEndsWithTheServersMessage() throws Exception {
        // 2000 is refused before any pay page opens, so the listener is awaited directly and told
        // code 601 with the server's message.
        OperateCenter.getInstance().recharge(activity, 2000, "m-aga", "元宝", listener);
        await(() -> !told.isEmpty());
        assertEquals("false 601 根据防沉迷规定，单笔充值不能超过1000元", told.get(0));
    }
}
