/*
 * Robolectric tests that open the SDK's phone login, user centre, settings and debug dialogs on a
 * GameActivity and check what they show, send and report. start() gives each test a StubServer
 * with an empty request log, clears the M4399Ad.sInit flag, builds the activity and accepts the
 * privacy prompt. Tests find views by resource id name, take the latest shown dialog that holds a
 * given view, and count server calls by path through requests. Work posted to the main looper runs
 * only on idle, so each action is followed by idle or by waitFor, which also pushes LaunchSteps on
 * until a condition holds. Listener callbacks land in told.
 */
package com.zeus.core.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.kwad.sdk.api.KsAdSDK;
import com.welsatec.pool.GameActivity;
import com.welsatec.pool.LaunchSteps;
import com.welsatec.stub.StubServer;
import com.zeus.ads.m4399.M4399Ad;
import com.zeus.core.impl.account.LoginHelper;
import com.zeus.core.impl.account.UserSession;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.debug.DebugParamsDialog;
import com.zeus.core.impl.phonelogin.PhoneLoginDialog;
import com.zeus.core.impl.usercenter.UserCenterDialog;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Zeus SDK's own screens, opened as a game would open them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeusScreensTest implements OnLoginListener {
    private StubServer server;
    private GameActivity activity;
    /**
     * Filled in call order by onLoginSuccess, onLoginFailed and the phone login listener; tests
     * compare its toString, e.g. "[login 42]", so both count and order are checked.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        server.requests().clear();
        // The flag is static, and if an earlier test left it true, waitFor(() -> M4399Ad.sInit)
        // would pass before this activity's ad init.
        M4399Ad.sInit = false;
        LaunchSteps.newProcess();
        // setup() runs create, start and resume, so the launch work and its dialogs begin here.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The privacy prompt: an earlier start's progress dialog can come in after it
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches back from the newest dialog; with [prompt, progress] it skips index 1 and
        // clicks index 0. With no AlertDialog at all the index runs below zero and get throws.
        int i = shown.size() - 1;
        while (!(shown.get(i) instanceof AlertDialog)) {
            i--;
        }
        ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, so the launch goes on before the test body starts.
        idle();
    }

    public void onLoginSuccess(UserInfo userInfo) { told.add("login " + userInfo.getUserId()); }
    public void onLoginFailed(int code, String msg) { told.add("failed " + code); }

    /**
     * Runs only the tasks already due on the main looper and does not move its clock on; timed
     * work needs idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition up to 250 times with 20 ms sleeps between, about 5 s of real time; each
     * round takes a LaunchSteps step and drains the main looper, since progress can need either. A
     * condition already true returns at once, and one still false after the last round fails the
     * test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            LaunchSteps.take();
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The latest dialog holding the view: the forced login of the channel plugin shows its own beside. */
    private Dialog dialogWith(String id) {
        // Newest first, so when two dialogs hold the id the later one wins; gives null when none
        // does, and the caller then fails on its next view lookup.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (view(shown.get(i), id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private <T extends View> T view(Dialog dialog, String id) {
        // Resolves the id name through the activity's resources at run time, so tests name views
        // by string.
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static void clickLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        idle();
    }

    private int requests(String path) {
        int n = 0;
        // Counts over a snapshot of the log, so requests recorded during the count don't disturb
        // the loop.
        for (StubServer.Request r : new ArrayList<>(server.requests())) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Types the number, gets the code, agrees and logs in on the latest phone login dialog. */
    private void phoneLogin(String phone) throws Exception {
        Dialog dialog = dialogWith("zeus_dialog_phone_login_number");
        // Counted before the click, so the wait below targets this send alone; in the account
        // switch test the second login waits for 2 after the first left 1.
        int sent = requests("/user/v1/sms/send");
        ((TextView) view(dialog, "zeus_dialog_phone_login_number")).setText(phone);
        view(dialog, "zeus_dialog_phone_login_code_get").performClick();
        waitFor(() -> requests("/user/v1/sms/send") == sent + 1);
        ((TextView) view(dialog, "zeus_dialog_phone_login_code")).setText("123456");
        ((CheckBox) view(dialog, "zeus_dialog_phone_login_checkbox")).setChecked(true);
        view(dialog, "zeus_dialog_phone_login_enter").performClick();
        // The dialog closing is taken as the login having finished.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void phoneLoginTellsTheListener() throws Exception {
        new PhoneLoginDialog(activity, 0, false, false).setLoginListener(new PhoneLoginDialog.PhoneLoginListener() {
            public void onAccountLogin(UserInfo userInfo) { told.add("account " + userInfo.getLoginType()); }
            public void onGuestLogin() { told.add("guest"); }
            public void onChannelLogin(ChannelUserInfo channelUserInfo) { told.add("channel"); }
            public void onDialogClose() { told.add("close"); }
        }).show();
        phoneLogin("13800138000");
        // Exactly one call, the account one with type PHONE: no guest, channel or close callback
        // comes through.
        assertEquals("[account PHONE]", told.toString());
    }

    @Test
    public void tooShortNumberIsRefused() {
        new PhoneLoginDialog(activity, 0, false, false).show();
        Dialog dialog = dialogWith("zeus_dialog_phone_login_number");
        ((TextView) view(dialog, "zeus_dialog_phone_login_number")).setText("1380013800");
        view(dialog, "zeus_dialog_phone_login_code_get").performClick();
        idle();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the get-code button enabled and sends no SMS request.
        assertTrue(view(dialog, "zeus_dialog_phone_login_code_get").isEnabled());
        assertEquals(0, requests("/user/v1/sms/send"));
    }

    @Test
    public void userCentreSettingsAndSwitchAccount() throws Exception {
        waitFor(() -> M4399Ad.sInit);
        LoginHelper.show(activity, 0, false, false, this);
        phoneLogin("13900139000");
        String userId = UserSession.getZeusUserId();
        // The session's user id is the one the game listener was told, and told holds no other
        // call.
        assertEquals("[login " + userId + "]", told.toString());

        new UserCenterDialog(activity, false).show();
        Dialog centre = dialogWith("zeus_dialog_user_center_id");
        assertEquals(userId, ((TextView) view(centre, "zeus_dialog_user_center_id")).getText().toString());
        assertEquals("1.0.0", ((TextView) view(centre, "zeus_dialog_user_center_version")).getText().toString());
        // The settings link closes the centre and opens the settings dialog in its place.
        clickLink(view(centre, "zeus_dialog_user_center_settings"));
        Dialog settings = dialogWith("zeus_dialog_settings_personalized_switch");
        assertFalse(centre.isShowing());
        assertTrue(settings.isShowing());

        View personalized = view(settings, "zeus_dialog_settings_personalized_switch");
        // The personalised ads switch starts on; each click flips both its selected state and
        // KsAdSDK's personal recommend flag, and the second click leaves it on for later tests.
        assertTrue(personalized.isSelected());
        personalized.performClick();
        assertFalse(personalized.isSelected());
        assertFalse(KsAdSDK.isPersonalRecommend());
        personalized.performClick();
        assertTrue(KsAdSDK.isPersonalRecommend());

        view(settings, "zeus_dialog_settings_account_switch").performClick();
        // The account switch opens a phone login dialog with its own title, found here by the
        // title view.
        Dialog login = dialogWith("zeus_dialog_phone_login_title");
        assertEquals("切换账号", ((TextView) view(login, "zeus_dialog_phone_login_title")).getText().toString());
        phoneLogin("13700137000");
        // A different number gives a new Zeus user id, and finishing the switch also closes the
        // settings dialog.
        assertNotEquals(userId, UserSession.getZeusUserId());
        assertFalse(settings.isShowing());
    }

    @Test
    public void userCentreShowsThePhoneAndEmailSupportRowsWhenKefuIsOn() throws Exception {
        waitFor(() -> M4399Ad.sInit); // the ad union starts under the server's own switches
        ZeusCache.getInstance().saveString("user_list", "whitelist"); // a whitelisted user has every switch on, "kefu" too
        try {
            new UserCenterDialog(activity, false).show();
            Dialog centre = dialogWith("zeus_dialog_user_center_id");
            assertEquals(View.VISIBLE, view(centre, "zeus_dialog_user_center_phone_kefu_item").getVisibility());
            assertEquals(View.VISIBLE, view(centre, "zeus_dialog_user_center_email_kefu_item").getVisibility());
        } finally {
            // Reset in finally so the whitelist never reaches later tests, even when an assert
            // fails.
            ZeusCache.getInstance().saveString("user_list", null);
        }
    }

    @Test
    public void debugParamsListTheIds() throws Exception {
        LoginHelper.show(activity, 0, false, false, this);
        Dialog login = dialogWith("zeus_dialog_phone_login_checkbox");
        ((CheckBox) view(login, "zeus_dialog_phone_login_checkbox")).setChecked(true);
        // Guest login after ticking the agreement; any listener call ends the wait.
        view(login, "zeus_dialog_phone_login_guest").performClick();
        waitFor(() -> !told.isEmpty());

        new DebugParamsDialog(activity).show();
        // Lets the dialog's posted work fill the list before its rows are read.
        idle();
        ListView list = view(dialogWith("zeus_dialog_debug_tool_params_list"), "zeus_dialog_debug_tool_params_list");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no convertView and followed by a newline, so the
            // asserts can match runs of consecutive rows.
            rows.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('\n');
        }
        String id = UserSession.getZeusUserId();
        // This first assert prints all the rows when it fails.
        assertTrue(rows.toString(), rows.toString().contains("游戏名称：pool\n游戏包名：com.welsatec.pool\n"));
        assertTrue(rows.toString().contains("渠道：m4399\n"));
        // The CpUserId row is the app key prefix joined to the Zeus id, e.g. id 42 gives
        // pool-zeus-app-key_42.
        assertTrue(rows.toString().contains("当前登录类型：游客登录\nZeusUserId：" + id + "\nCpUserId：pool-zeus-app-key_" + id + "\n"));
    }
}
