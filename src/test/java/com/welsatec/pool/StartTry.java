/*
 * Runs one full start as a printed walkthrough rather than a checked test: it has no assertions,
 * and it streams ShadowLog and its own "==" lines to stdout. After the privacy click it loops,
 * answering launch dialogs with step and watching for the started login activity. It then hands
 * the login page the callback URL and polls the log until a login result line appears. reached and
 * the final scan both read ShadowLog; the scan prints only the lines with the AresPlatform tag.
 */
package com.welsatec.pool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welsatec.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.m4399.operate.component.OperateActivity;

/**
 * Starts the program: the stand-in server, then the launcher activity; agrees to the privacy prompt,
 * which inits the operate SDK: agrees to its game protocol, leaves an upgrade offered for next time and
 * closes the startup ad, after which the forced login starts; shows the login page and logs in on it
 * with the stand-in's user (player1 / pass1234), as the page's form would; prints the SDK's log,
 * every dialog shown and the login result that reaches the game.
 * Run: mvn -B test -Dtest=StartTry -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartTry {

    @Test
    public void start() throws Exception {
        // Streams the SDK's log lines to stdout as they happen, interleaved with the "==" lines.
        ShadowLog.stream = System.out;
        // Started before GameActivity is built, in the same order as the tests' setUp methods.
        StubServer.start();
        System.out.println("== stand-in server at " + System.getProperty("welsatec.host"));
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // message is null for dialogs without the standard message view and is then printed as
            // empty.
            TextView message = d.findViewById(android.R.id.message);
            System.out.println("== dialog: " + shadowOf(d).getTitle() + " / " + (message == null ? "" : message.getText()));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // Presses only if the latest dialog is a showing AlertDialog; otherwise the loop below
        // runs without that click.
        if (latest instanceof AlertDialog && latest.isShowing()) {
            System.out.println("== pressing: " + ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).getText());
            ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Activity page = null;
        // Up to ten seconds of 10 ms passes: idle, answer launch dialogs, and build
        // OperateActivity from the first started intent. If none comes, page stays null and the
        // find below throws.
        for (long end = System.currentTimeMillis() + 10000; page == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            step();
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null) {
                page = Robolectric.buildActivity(OperateActivity.class, next).setup().get();
            }
        }
        WebView web = find(page.getWindow().getDecorView());
        System.out.println("== login page: " + shadowOf(web).getLastLoadedUrl());
        String form = "https://m.4399api.com/openapi/oauth-callback.html?username=player1&password=pass1234";
        System.out.println("== submitting: " + form);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form);
        // Polls until reached sees a success or failure line, or ten seconds pass; a timeout ends
        // the loop without an error.
        for (long end = System.currentTimeMillis() + 10000; !reached() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Prints only lines from a tag ending in "AresPlatform" that start with "[login".
            if (item.tag.endsWith("AresPlatform") && item.msg.startsWith("[login")) {
                System.out.println("== reached the game (AresInitListener.onLoginResult): " + item.msg);
            }
        }
        // start is called again here only for its return value, whose request count is printed.
        System.out.println("== started; requests served: " + StubServer.start().requests().size());
    }

    /** The SDK's launch steps as a player takes them: agrees to the game protocol, leaves the upgrade for next time, closes the ad. */
    private static void step() {
        // Picks one view to press for each dialog: a protocol dialog's positive button first, then
        // an upgrade dialog's negative one, then any close view. A dialog that is not showing, or
        // has none of these, is skipped. Unlike LaunchSteps.take, this declines an upgrade offer.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View agree = LaunchSteps.view(d, "m4399_ope_protocol_id_atv_content") == null ? null : LaunchSteps.view(d, "m4399_id_tv_positive");
            View later = LaunchSteps.view(d, "m4399_ope_upd_tv_message") == null ? null : LaunchSteps.view(d, "m4399_id_tv_negative");
            View close = LaunchSteps.view(d, "m4399_ope_special_shaped_iv_close");
            View press = agree != null ? agree : later != null ? later : close;
            if (d.isShowing() && press != null) {
                System.out.println("== launch step: " + d.getClass().getSimpleName() + ", pressing: "
                        + (press instanceof TextView ? ((TextView) press).getText() : "close"));
                press.performClick();
            }
        }
    }

    /**
     * Either result counts, so the wait above also ends on a failed login.
     */
    private static boolean reached() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("[login success]") || item.msg.startsWith("[login failed]")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first; returns the first WebView in pre-order, or null.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
