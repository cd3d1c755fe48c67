/*
 * Checks that after a payment the server's VIP notice is requested only once the label's cycle has
 * elapsed, and that it then shows as a VipNoticeDialog. The test starts the StubServer, configures
 * the SDK, logs player1 in through the oauth callback and marks the server as paid. It then drives
 * the main looper: first until the label request is served, then 60 s of looper time further until
 * the notice request is served. served and waitFor only read the server's recorded requests. The
 * paid flag is static state on StubServer, so the finally block clears it for later tests.
 */
package cn.m4399.operate.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.NetworkClient2;

@RunWith(RobolectricTestRunner.class)
public class VipNoticeManagerTest {

    private static boolean served(StubServer server, String path) {
        // Copies the recorded requests into an array first, so the loop walks a fixed snapshot
        // while network threads may still be adding to the server's record.
        for (StubServer.Request r : server.requests().toArray(new StubServer.Request[0])) {
            // Matches on the path's end, so "/label-index.html" is found under whatever prefix the
            // request carried.
            if (r.path.endsWith(path)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(StubServer server, String path) {
        // The deadline is wall-clock time, because the request is sent from a background thread
        // that idling the looper does not advance. If nothing is served within 10 s the loop just
        // ends and a later assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !served(server, path)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The answer is delivered on the main thread right after the request.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of 20 ms looper time plus 20 ms real sleep give about one second of
            // each. That lets the background answer arrive and its main-thread callback run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Test
    public void aPaymentIsFollowedByTheServersVipNoticeAtItsCycle() throws Exception {
        StubServer server = StubServer.start();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
        StubServer.paid = true;
        // A cycle an earlier test's payment started is not this one's
        java.lang.reflect.Field requesting = VipNoticeManager.class.getDeclaredField("requesting");
        requesting.setAccessible(true);
        requesting.set(null, false);
        try {
            new VipNoticeManager().showNotice(activity);
            waitFor(server, "/label-index.html");
            // The label's cycle starts at 60 s: only then is the notice asked for.
            assertFalse(served(server, "/boxVip-notice.html"));
            // Moves the looper's clock forward by the full 60 s cycle, so work posted with that
            // delay now runs and the notice request goes out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            waitFor(server, "/boxVip-notice.html");

            Dialog dialog = null;
            // Keeps the last VipNoticeDialog in the shown list and skips any other dialogs. If
            // there is none, dialog stays null and the instanceof assertion below fails.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                dialog = d instanceof VipNoticeDialog ? d : dialog;
            }
            assertTrue(dialog instanceof VipNoticeDialog);
            assertTrue(dialog.isShowing());
            assertEquals("会员升级", ((TextView) dialog.findViewById(
                    ResUtils.id("m4399_id_tv_dialog_title"))).getText().toString());
        } finally {
            // Cleared in finally so a failed assertion still leaves the static flag off for the
            // other tests.
            StubServer.paid = false;
        }
    }
}
