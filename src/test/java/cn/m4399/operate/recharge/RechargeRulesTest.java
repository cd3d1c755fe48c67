/*
 * Runs further recharge cases on RechargeJobsTest's login, pay-page and wait helpers: a coupon
 * picked on the pay page, a recharge started from a map of session arguments, an order the stub
 * routes elsewhere, a session ended on the server, and the remembered channel. setUp and tearDown
 * both clear the remembered channel, so one test's choice never preselects a channel in another.
 * Each case ends through the listener, whose messages collect in told.
 */
package cn.m4399.operate.recharge;

import static cn.m4399.operate.recharge.RechargeJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.RechargeRoutes;
import com.welsatec.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.m4399.operate.CardInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.NetworkClient2;

/** Recharge jobs and rules beside RechargeJobsTest: coupon, cloud recharge, white list, remembered channel. */
@RunWith(RobolectricTestRunner.class)
public class RechargeRulesTest {
    private GameActivity activity;
    private final List<String> told = new ArrayList<>();
    private final OperateCenter.OnRechargeFinishedListener listener = (success, code, msg) -> told.add(success + " " + code + " " + msg);

    @Before
    public void setUp() throws Exception {
        activity = RechargeJobsTest.startAndLogin();
        // Clearing the saved channel means the pay page's preselection comes only from what a test
        // itself posts.
        ChannelPref.saveLatestChannel("");
    }

    @After
    public void tearDown() {
        RechargeManager.getInstance().cancelRecharge();
        ChannelPref.saveLatestChannel("");
    }

    private RechargeActivity open(int money, String mark) throws Exception {
        OperateCenter.getInstance().recharge(activity, money, mark, "元宝", listener);
        return RechargeJobsTest.payPage(activity, told);
    }

    private static String payable(RechargeActivity page) {
        return ((TextView) page.findViewById(ResUtils.id("m4399_ope_pay_order_payable"))).getText().toString();
    }

    @Test
    public void aCouponPickedOnThePayPageReplacesTheFirstUsableOneAndIsPostedWithTheOrder() throws Exception {
        RechargeActivity page = open(60, "m-coupon");
        // With 60 to pay, the page opens at 55, with the first usable coupon already applied.
        assertEquals("55", payable(page));
        page.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_ll_container")).performClick();
        // Item 1 of the coupon dialog is c10, which replaces it: 60 - 10 = 50 payable.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c10 50", RechargeManager.getInstance().getOrder().getCouponId() + " " + payable(page));
        RechargeJobsTest.pay(page, "充值卡");
        StubServer.Request posted = null;
        // Every recorded request is scanned, and the last pay-api post carrying this mark is kept.
        for (StubServer.Request r : StubServer.start().requests().toArray(new StubServer.Request[0])) {
            posted = "m-coupon".equals(r.param("mark", "")) && r.path.endsWith("pay-api.html") ? r : posted;
        }
        // The post carries the picked coupon's id and quota with the undiscounted money: 50 is
        // payable but pay_money stays 60.
        assertEquals("c10 10 60", posted.param("coupon_id", "") + " " + posted.param("coupon_quota", "") + " " + posted.param("pay_money", ""));
    }

    @Test
    public void aCloudRechargeLogsTheGivenUserInAndOpensThePayPage() throws Exception {
        UserModel user = AccountManager.getInstance().getUser();
        // The recharge overwrites the user's server with the given server_id, so the old value is
        // saved and put back in finally.
        String server = user.server;
        Map<String, String> args = new HashMap<>();
        args.put("money", "10");
        args.put("mark", "m-cloud");
        // The live session's state, uid and device are passed as arguments, so the recharge logs
        // in the same user while selecting server s9.
        args.put("state", user.state);
        args.put("uid", user.uid);
        args.put("server_id", "s9");
        args.put("device", AccountManager.getInstance().getDevice());
        OperateCenter.getInstance().recharge(activity, args, listener);
        try {
            RechargeActivity page = RechargeJobsTest.payPage(activity, told);
            assertEquals("10", payable(page));
            assertEquals("s9", AccountManager.getInstance().getUser().server);
            assertEquals("{\"source\":8002}", RechargeManager.getInstance().getOrder().payment.passthrough());
        } finally {
            AccountManager.getInstance().getUser().server = server;
        }
    }

    @Test
    public void anOrderTheServerSendsToCloudRechargeIsForwardedToTheGameBoxAlone() throws Exception {
        // The static route flag makes the stub answer this order as a cloud-recharge one; finally
        // resets it even if the wait fails.
        RechargeRoutes.yunGame = true;
        try {
            OperateCenter.getInstance().recharge(activity, 10, "m-yun", "元宝", listener);
            await(() -> !told.isEmpty());
        } finally {
            RechargeRoutes.yunGame = false;
        }
        // The listener is told success with code 42, and the app's last broadcast is the forwarded
        // order, addressed to one package with the mark as an extra.
        assertTrue(told.get(0).startsWith("true 42 "));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent forwarded = sent.get(sent.size() - 1);
        assertEquals("m-yun", forwarded.getStringExtra("mark"));
        assertEquals("com.m4399.gamecenter", forwarded.getPackage());
    }

    @Test
    public void anOrderRefusedByTheWhiteListCheckEndsWithTheServersMessage() throws Exception {
        // The session ends on the server (logged out elsewhere); the white-list check is the first to refuse it.
        NetworkClient2.create().url("https://m.api.example/openapiv2/oauth-out.html")
                .param("state", AccountManager.getInstance().getUser().state).execute();
        OperateCenter.getInstance().recharge(activity, 10, "m-white", "元宝", listener);
        await(() -> !told.isEmpty());
        assertEquals("false 5 登录已失效，请重新登录", told.get(0));
        // Logs player1 back in straight against the stub, restoring a live session after the
        // server-side logout.
        AccountManager.getInstance().setUser(NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data());
    }

    @Test
    public void theChannelAnOrderWasPostedThroughIsPickedForTheNext() throws Exception {
        View root = RechargeJobsTest.pay(open(10, "m-first"), "充值卡");
        // Confirming ends the first recharge; told is then cleared so payPage's empty check holds
        // for the next one.
        RechargeJobsTest.confirm(root);
        await(() -> !told.isEmpty());
        told.clear();
        RechargeActivity next = open(10, "m-next");
        // The new order starts with channel id 126 from the saved preference, and the list's
        // checked row is the same channel.
        assertEquals("126", RechargeManager.getInstance().getOrder().getChannel());
        ListView list = next.findViewById(ResUtils.id("m4399_ope_pay_channel_list"));
        assertEquals("充值卡", ((CardInfo) list.getItemAtPosition(list.getCheckedItemPosition())).shortName);
    }
}
