/*
 * Robolectric tests that start purchases through g.listener.onStartIap, pay on the operate SDK's
 * page with RechargeJobsTest's helpers and watch g.sent and the log for the result.
 * StubServer.paid decides whether the server treats an order as paid, and the M4399_SinglePay
 * param turns single game pay on. tearDown puts both back, cancels any recharge and runs out the
 * main looper's timed work before clearing the server log.
 */
package com.zeus.m4399;

import static cn.m4399.operate.recharge.RechargeJobsTest.await;
import static cn.m4399.operate.recharge.RechargeJobsTest.confirm;
import static cn.m4399.operate.recharge.RechargeJobsTest.logged;
import static cn.m4399.operate.recharge.RechargeJobsTest.pay;
import static cn.m4399.operate.recharge.RechargeJobsTest.payPage;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;
import com.welsatec.util.g;
import com.zeus.core.impl.utils.ParamsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import cn.m4399.operate.recharge.RechargeJobsTest;
import cn.m4399.operate.recharge.RechargeManager;

/** The game's purchases (AndroidShell.onStartIap) through the pay plugin and the operate SDK's pay page. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @After
    public void tearDown() throws Exception {
        StubServer.paid = false;
        RechargeManager.getInstance().cancelRecharge();
        setParam("M4399_SinglePay", "false");
        // A paid order's VIP-notice cycle (at most 300 s) ends, and its requests are not left to later tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        StubServer.start().requests().clear();
    }

    /**
     * Writes straight into ParamsUtils' private sParams by reflection; getParams runs first so
     * that the field holds the loaded JSONObject before the put.
     */
    private static void setParam(String key, String value) throws Exception {
        ParamsUtils.getParams();
        Field f = ParamsUtils.class.getDeclaredField("sParams");
        f.setAccessible(true);
        ((JSONObject) f.get(null)).put(key, value);
    }

    @Test
    public void aPurchaseUnpaidIsReportedFailedAndOneMarkedPaidAsPaid() throws Exception {
        GameActivity activity = RechargeJobsTest.startAndLogin();
        g.sent.clear();
        // Counted before the purchase, so the await below waits for a new failure line.
        int failed = logged("pay result. code:11");
        g.listener.onStartIap(3);
        confirm(pay(payPage(activity, new ArrayList<>()), "游币"));
        await(() -> logged("pay result. code:11") > failed);
        // An unpaid order never reports f 3 7.
        assertFalse(g.sent.contains("f 3 7"));

        StubServer.paid = true;
        g.listener.onStartIap(3);
        confirm(pay(payPage(activity, new ArrayList<>()), "游币"));
        await(() -> g.sent.contains("f 3 7"));
    }

    @Test
    public void singleGamePayReportsAPaidOrderAtOnce() throws Exception {
        setParam("M4399_SinglePay", "true");
        GameActivity activity = RechargeJobsTest.startAndLogin();
        g.sent.clear();
        StubServer.paid = true;
        int checks = logged("[start check pay]");
        g.listener.onStartIap(6);
        confirm(pay(payPage(activity, new ArrayList<>()), "游币"));
        await(() -> g.sent.contains("f 6 7"));
        // No new check line: the paid order was reported without the pay check.
        assertTrue(logged("[start check pay]") == checks);
    }
}
