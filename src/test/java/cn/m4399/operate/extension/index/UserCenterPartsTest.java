/*
 * Covers three pieces behind the user centre. The first is MessageProvider's message prompt and
 * URL lookup against the StubServer. The second is IcsExtension.call starting the customer-service
 * page. The third is IndexDialogs.showExitDialog closing the user centre's windows by broadcast
 * and leaving a dialog that cannot be cancelled. setUp starts the server, configures the SDK and
 * logs player1 in. await turns a MessageProvider callback into a return value by idling the main
 * looper until a result arrives.
 */
package cn.m4399.operate.extension.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.ics.IcsExtension;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.MessageProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

@RunWith(RobolectricTestRunner.class)
public class UserCenterPartsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
    }

    private AlResult<ActivationReport> await(boolean message, String key) {
        final List<AlResult<ActivationReport>> got = new ArrayList<>();
        // Results are gathered in a list the loop below can watch.
        ResultCallback<ActivationReport> cb = new ResultCallback<ActivationReport>() {
            @Override
            public void onResult(AlResult<ActivationReport> result) {
                got.add(result);
            }
        };
        // With message true the key is ignored and the prompt is requested; otherwise the URL for
        // key is looked up.
        if (message) {
            new MessageProvider().requestMessage(cb);
        } else {
            new MessageProvider().requestUrl(key, cb);
        }
        long end = System.currentTimeMillis() + 10000;
        // Idles without sleeping until a result arrives or 10 s of wall time pass. If nothing
        // arrived, got.get(0) throws IndexOutOfBoundsException.
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.get(0);
    }

    /** The ball's message prompt: a reply waits once a complaint is filed, until the information centre is opened. */
    @Test
    public void complaintReplyWaitsUntilTheInformationCentreOpens() {
        // Before any complaint there is no prompt, so the request fails.
        assertFalse(await(true, null).success());
        String uid = AccountManager.getInstance().getUser().uid;
        // The complaint is posted straight to the server for this player's uid.
        NetworkClient2.create().url("https://m.gamesdk.example/openapiv2/complaint-add.html")
                .param("uid", uid).param("content", "充值未到账").execute();
        AlResult<ActivationReport> reply = await(true, null);
        assertTrue(reply.success());
        // The prompt's JSON must carry an id.
        assertFalse(reply.data().getJson().optString("id").isEmpty());

        // The URL looked up for the key "complaintList" is the player's complaint list page.
        String page = await(false, "complaintList").data().getJson().optString("url");
        assertTrue(page.contains("/usercenter/complaintList.html?uid=" + uid));
        // Loading that page is what clears the prompt: the next request fails again.
        NetworkClient2.create().url(page).execute();
        assertFalse(await(true, null).success());
    }

    /** The game's callExtension opens the "54" customer-service page with the request's title. */
    @Test
    public void callExtensionOpensTheCustomerServicePage() {
        Map<String, String> request = new HashMap<>();
        request.put("serviceUrl", "https://kf.example/chat.html");
        request.put("title", "在线客服");
        IcsExtension.call(activity, request);

        // Read with no idling first, so the activity start must happen within the call itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CustomerServiceFragment54.class, started.getSerializableExtra("AbsActivity.KEY_FRAGMENT"));
        assertEquals("https://kf.example/chat.html", started.getStringExtra("HtmlFragment.KEY_ENTRY_URL"));
        assertEquals("在线客服", started.getStringExtra("AbsFragment.KEY_FRAGMENT_TITLE"));
    }

    /** After a logout forced from the user centre, its windows close and only quitting is offered. */
    @Test
    public void forcedLogoutClosesTheUserCentreAndOffersOnlyToQuit() {
        final List<String> closed = new ArrayList<>();
        // Registered on the application with the filter DialogWindowHelper builds for
        // "userCenter", so each close broadcast is counted.
        activity.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                closed.add(intent.getAction());
            }
        }, DialogWindowHelper.buildCloseFilter("userCenter"));

        IndexDialogs.showExitDialog(activity);
        // Delivers the broadcast before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, closed.size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so it cannot be dismissed without choosing.
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
