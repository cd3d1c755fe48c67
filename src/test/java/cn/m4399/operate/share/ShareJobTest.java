/*
 * Checks that SharePresenter.show leads to a share sheet and that a channel in it sends the share
 * intent. Setup gives both AppContextHolder and OperateCenter the same game key, builds a
 * GameActivity, prepares AccountManager and logs player1 in synchronously over StubServer, since
 * the share intent carries the user's uid and state. The sheet opens in an OperateActivity whose
 * start intent the test captures and builds by hand, because Robolectric only records started
 * activities. Its two grids list the channels StubServer returns, and clicking one starts the
 * installed package's share action.
 */
package cn.m4399.operate.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.NetworkClient2;

@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    /**
     * The activity that launches the sheet; its shadow records the OperateActivity start intent.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(game);
        // execute returns the parsed response directly, so the user is set before any test runs.
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
    }

    /**
     * Polls the condition for up to 15 seconds of real time. Each round advances the main looper's
     * clock 50 ms, so delayed posts run, and sleeps 10 ms so background threads can deliver.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        boolean ok;
        while (!(ok = done.call()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Asserts on the last polled value instead of calling done again. The sheet test's
        // condition consumes a started intent, so a second call would lose it.
        assertTrue("timed out", ok);
    }

    @Test
    public void sheetShowsServerChannelsAndAChannelSendsItsIntent() throws Exception {
        // The game box is installed and takes the share action.
        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        // Makes the package count as installed on the shadow PackageManager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.m4399.gamecenter";
        info.activityInfo.name = "ShareActivity";
        // Registers an activity for the share action aimed at that package, so the intent can
        // resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.m4399.gamecenter.action.SHARE").setPackage("com.m4399.gamecenter"), info);

        SharePresenter.show(game);
        final ShadowActivity shadowGame = shadowOf(game);
        final Intent[] sheet = new Intent[1];
        // The one-element array lets the lambda hand back the captured intent.
        waitFor(() -> (sheet[0] = shadowGame.getNextStartedActivity()) != null);
        assertEquals(OperateActivity.class.getName(), sheet[0].getComponent().getClassName());

        // Builds the sheet from the captured intent, because the started activity isn't launched
        // by itself.
        OperateActivity page = Robolectric.buildActivity(OperateActivity.class, sheet[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享游戏给好友", ((TextView) page.findViewById(ResUtils.id("m4399_ope_id_tv_share_title"))).getText().toString());
        GridView internal = (GridView) page.findViewById(ResUtils.id("m4399_ope_id_gv_share_internal"));
        GridView external = (GridView) page.findViewById(ResUtils.id("m4399_ope_id_gv_share_external"));
        // Both grids list three channels, as served by StubServer.
        assertEquals(3, internal.getAdapter().getCount());
        assertEquals(3, external.getAdapter().getCount());

        // The group channel: the game box gets the game share with the player's account.
        internal.performItemClick(null, 1, 1);
        // Position 1 of the internal grid is the group channel; its intent is started for a
        // result, so it is read from that queue.
        Intent sent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertNotNull(sent);
        assertEquals("com.m4399.gamecenter.action.SHARE", sent.getAction());
        assertEquals("group", sent.getStringExtra("to_channel"));
        assertEquals("game", sent.getStringExtra("content_type"));
        assertEquals(AccountManager.getInstance().getUser().uid, sent.getStringExtra("uid"));
        // shareData is a single string; containing the session state is enough to show the
        // player's account went with it.
        assertTrue(sent.getStringExtra("shareData").contains(AccountManager.getInstance().getUser().state));
    }
}
