/*
 * These tests run the support layer under Robolectric against a real Activity. They cover encoded
 * preferences, the low-storage dialog, confirm dialogs, a hosted web page with its error view, and
 * address interception in an HTML dialog. setUp initialises AppContextHolder with a game key
 * before any test touches preferences or resources. Each test drives the UI with performClick and
 * idles the main looper so posted work runs before state is read. Views are found by resource name
 * through ResUtils.id, so every assertion depends on those layout ids existing.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.component.webview.UrlHandler;

import com.welsatec.util.Hosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportCoreTest {
    private Activity activity;

    @Before
    public void setUp() {
        // This must come before any PrefsStore call. With the key "game-key", the first test
        // expects its values in the preference file "game-key_pref".
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication())
                .gameKey("game-key"));
        // setup() takes the activity through create, start and resume, so dialogs shown on it have
        // a live window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void prefsAreStoredEncodedAndReadBack() {
        PrefsStore.putString("last_uid", "10086");
        PrefsStore.putBoolean("need_agree", true);

        // The backing SharedPreferences are read directly, so the test sees what PrefsStore
        // actually wrote rather than what it decodes back.
        SharedPreferences raw = activity.getSharedPreferences("game-key_pref", 0);
        // Keys are expected to be stored as DesUtil.encryptHex of the plain key, so the raw lookup
        // has to encode the key the same way.
        String storedKey = DesUtil.encryptHex("last_uid");
        assertFalse(raw.contains("last_uid"));
        String storedValue = raw.getString(storedKey, null);
        assertNotNull(storedValue);
        // The stored value must differ from the plain text yet decrypt back to it, which shows
        // values are encoded as well as keys.
        assertNotEquals("10086", storedValue);
        assertEquals("10086", DesUtil.decryptHex(storedValue));
        // The boolean is found under an encoded key and read with getBoolean, so only its key is
        // encoded and the value keeps its boolean type.
        assertTrue(raw.getBoolean(DesUtil.encryptHex("need_agree"), false));

        assertEquals("10086", PrefsStore.getString("last_uid", ""));
        assertTrue(PrefsStore.getBoolean("need_agree", false));
        // A key that was never written returns the caller's default untouched.
        assertEquals("none", PrefsStore.getString("missing", "none"));
    }

    @Test
    public void lowSpaceDialogIsBuiltFromItsLayoutAndItsButtonsWork() {
        final List<AlResult<Void>> results = new ArrayList<>();
        // Long.MAX_VALUE asks for more free space than any directory can have, so the check always
        // fails and the dialog is always shown.
        new StorageChecker(Long.MAX_VALUE).check(activity, activity.getFilesDir().getPath(),
                new ResultCallback<Void>() {
                    @Override
                    public void onResult(AlResult<Void> result) {
                        results.add(result);
                    }
                });
        // The failed result is already in the list before the looper is idled, so the callback
        // fires synchronously; the dialog only appears after idle().
        assertFalse(results.get(0).success());
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView clean = (TextView) dialog.findViewById(ResUtils.id("m4399_id_tv_positive"));
        assertEquals("清理空间", clean.getText().toString());
        // The visibility is checked on the button's parent, since the layout can hide the whole
        // button row rather than the text view alone.
        assertEquals(View.VISIBLE, ((View) clean.getParent()).getVisibility());
        assertTrue(dialog.findViewById(ResUtils.id("m4399_id_tv_dialog_title")).getVisibility() != View.VISIBLE);

        // The clean button sends the user to internal storage settings but leaves the dialog open,
        // so it is still there when they come back.
        clean.performClick();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(dialog.isShowing());

        // Only the close button dismisses this dialog.
        dialog.findViewById(ResUtils.id("m4399_ope_id_ib_close")).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmDialogButtonsCallTheirListenerOrClose() {
        final List<Integer> clicks = new ArrayList<>();
        // The positive button gets a null listener; the test expects that button to simply close
        // the dialog.
        ConfirmDialog dialog = new ConfirmDialog(activity, new AbsDialog.Builder()
                .title(ResUtils.stringId("m4399_ope_network_error_dialog_title"))
                .negative("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(which);
                    }
                })
                .positive("确定", null), "要退出游戏吗？");
        dialog.show();

        assertEquals("网络连接失败",
                ((TextView) dialog.findViewById(ResUtils.id("m4399_id_tv_dialog_title"))).getText().toString());
        assertEquals("要退出游戏吗？",
                ((TextView) dialog.findViewById(ResUtils.id("m4399_id_tv_dialog_message"))).getText().toString());
        dialog.findViewById(ResUtils.id("m4399_id_tv_negative")).performClick();
        // The negative listener receives BUTTON_NEGATIVE as which, and the dialog stays open, so
        // dismissing is left to the listener.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
        assertTrue(dialog.isShowing());
        dialog.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webPageOpensInTheHostActivityAndReloadsAfterAnError() {
        // launch only records an intent under Robolectric. The test builds AbsActivity from that
        // intent itself to get the hosted page.
        HtmlFragment.builder().title("帮助").url("https://api.example/help.html")
                .launch(activity, AbsActivity.class);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AbsActivity host = Robolectric.buildActivity(AbsActivity.class, intent).setup().get();

        assertEquals("帮助", ((TextView) host.findViewById(ResUtils.id("m4399_nav_title"))).getText().toString());
        WebView web = (WebView) host.findViewById(ResUtils.id("m4399_native_webview"));
        // The address is loaded after Hosts.rewrite, so the expectation applies the same rewrite
        // rather than the raw string.
        assertEquals(Hosts.rewrite("https://api.example/help.html"), shadowOf(web).getLastLoadedUrl());

        // A received title of "找不到网页" is treated as an error. The WebView is blanked with
        // about:blank, and the error view shows that title as its message.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "找不到网页");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        View error = host.findViewById(ResUtils.id("m4399_id_webview_error"));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("找不到网页", ((TextView) error.findViewById(
                ResUtils.id("m4399_id_tv_error_message"))).getText().toString());

        // Tapping the error view hides it and reloads the original rewritten address. The page
        // must therefore keep that address even after loading about:blank.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(Hosts.rewrite("https://api.example/help.html"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void htmlDialogHandsMatchingAddressesToItsHandlers() {
        final List<String> handled = new ArrayList<>();
        // urlHandlers is overridden to supply one handler that claims addresses containing
        // "ac=display" and records them. This dialog loads its address unrewritten, as the next
        // assertion expects.
        HtmlDialog dialog = new HtmlDialog(activity, "https://pay.example/card.html", 2, new AbsDialog.Builder()) {
            @Override
            protected UrlHandler[] urlHandlers() {
                return new UrlHandler[]{new UrlHandler() {
                    @Override
                    public boolean matches(String url) {
                        return url.contains("ac=display");
                    }

                    @Override
                    public boolean handle(WebView view, String url) {
                        handled.add(url);
                        return true;
                    }
                }};
            }
        };
        dialog.show();
        WebView web = (WebView) dialog.findViewById(ResUtils.id("m4399_native_webview"));
        assertEquals("https://pay.example/card.html", shadowOf(web).getLastLoadedUrl());

        // An address no handler matches returns false, so the WebView loads it itself. A matching
        // one returns true and reaches handle exactly as given.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/step2"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/?ac=display"));
        assertEquals("https://pay.example/?ac=display", handled.get(0));
    }
}
