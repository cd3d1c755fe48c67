/*
 * Runs the upgrade flow against UpgradeRoutes, whose static switches pick StubServer's answers:
 * latestCode is the version offered, tampered corrupts the download, and compel forces the
 * upgrade. They are reset in both setUp and tearDown, so no test inherits another's setting.
 * Upgrader is driven through each entry point. checkLatestVersion and downloadUpgrade report
 * through UpgradeProgress, checkUpgrade reports through ResultCallback, and showUpgradeDialog puts
 * up an UpgradeDialog whose buttons the tests click by resource id. The cases are a full download
 * handed to the installer, no newer version with code 610, a refused md5 mismatch, and a forced
 * upgrade that can't be dismissed.
 */
package cn.m4399.operate.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;
import com.welsatec.stub.UpgradeRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.provider.AccountManager;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Version 2 is offered; the download test compares the file with UpgradeRoutes.apk(2).
        UpgradeRoutes.latestCode = 2;
        UpgradeRoutes.tampered = false;
        UpgradeRoutes.compel = false;
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
    }

    @After
    public void tearDown() {
        UpgradeRoutes.latestCode = 2;
        UpgradeRoutes.tampered = false;
        UpgradeRoutes.compel = false;
    }

    /**
     * Polls up to 15 seconds, advancing the looper clock 50 ms per round. Unlike ShareJobTest it
     * calls done once more for the assertion, so conditions here must stay true when re-read.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Takes the first UpgradeProgress result and casts the UpgradeInfo to UpgradeModel, which the
     * download test needs for its temp path.
     */
    private UpgradeModel latest() throws Exception {
        final List<cn.m4399.operate.UpgradeInfo> got = new ArrayList<>();
        Upgrader.checkLatestVersion(new UpgradeProgress<cn.m4399.operate.UpgradeInfo>() {
            @Override
            public void onFinished(int code, String message, cn.m4399.operate.UpgradeInfo data) {
                got.add(data);
            }
        });
        waitFor(() -> !got.isEmpty());
        return (UpgradeModel) got.get(0);
    }

    /**
     * Returns the data of the first ResultCallback result.
     */
    private UpgradeModel check() throws Exception {
        final List<AlResult<UpgradeModel>> got = new ArrayList<>();
        Upgrader.checkUpgrade(new ResultCallback<UpgradeModel>() {
            @Override
            public void onResult(AlResult<UpgradeModel> result) {
                got.add(result);
            }
        });
        waitFor(() -> !got.isEmpty());
        return got.get(0).data();
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResUtils.id(id)).performClick();
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        UpgradeModel model = check();
        assertTrue(model.isOk());
        Upgrader.showUpgradeDialog(model, null);
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog);
        // The positive button first checks again; its label turns into 下载更新 once that check
        // finishes.
        click(dialog, "m4399_id_tv_positive");                       // check again
        waitFor(() -> "下载更新".contentEquals(((android.widget.TextView) dialog.findViewById(
                ResUtils.id("m4399_id_tv_positive"))).getText()));
        click(dialog, "m4399_id_tv_positive");                       // download
        shadowOf(Looper.getMainLooper()).idle();
        // A second dialog only appears to warn about mobile traffic; if the latest dialog is still
        // the upgrade dialog, the download is already under way.
        Dialog traffic = ShadowDialog.getLatestDialog();
        if (traffic != dialog) {
            click(traffic, "m4399_id_tv_positive");                  // mobile network: go on
        }
        // Peeks rather than takes, since waitFor re-reads the condition; get would consume the
        // intent read on the next line.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent is ACTION_VIEW with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reads the temp file path from the model the dialog holds, and requires its length to
        // equal the served version-2 APK.
        File apk = new File(dialogModel(dialog).tempFilePath());
        assertEquals(UpgradeRoutes.apk(2).length(), apk.length());
    }

    private static UpgradeModel dialogModel(Dialog dialog) throws Exception {
        // Reaches the dialog's private upgradeInfo field by reflection.
        java.lang.reflect.Field f = UpgradeDialog.class.getDeclaredField("upgradeInfo");
        f.setAccessible(true);
        return (UpgradeModel) f.get(dialog);
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        // Offering version 0 means nothing is newer.
        UpgradeRoutes.latestCode = 0;
        // Kept so the check at the end can show that no new dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        final List<Integer> codes = new ArrayList<>();
        Upgrader.checkLatestVersion(new UpgradeProgress<cn.m4399.operate.UpgradeInfo>() {
            @Override
            public void onFinished(int code, String message, cn.m4399.operate.UpgradeInfo data) {
                codes.add(code);
            }
        });
        waitFor(() -> !codes.isEmpty());
        // 610 is the code reported for no newer version.
        assertEquals(610, (int) codes.get(0));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadWhoseMd5DiffersIsRefused() throws Exception {
        final UpgradeModel model = latest();
        // Set only after latest() returns, so the version check itself is answered normally and
        // only the download is corrupted.
        UpgradeRoutes.tampered = true;
        final List<AlResult<Void>> got = new ArrayList<>();
        Upgrader.downloadUpgrade(model, new UpgradeProgress<Void>() {
            @Override
            public void onFinished(int code, String message, Void data) {
                // Wraps the progress as an AlResult that counts as success only on code 0.
                got.add(new AlResult<Void>(code, code == 0, message));
            }
        });
        waitFor(() -> !got.isEmpty());
        // Code 2 with the md5 error string; the bad file is deleted and the model no longer claims
        // a local APK.
        assertEquals(2, got.get(0).code());
        assertEquals(ResUtils.getString("m4399_download_error_md5"), got.get(0).message());
        assertFalse(new File(model.tempFilePath()).exists());
        assertFalse(model.hasLocalApk());
    }

    @Test
    public void forcedUpgradeCannotBeCancelled() throws Exception {
        // Makes the check return a forced upgrade.
        UpgradeRoutes.compel = true;
        UpgradeModel model = check();
        Upgrader.showUpgradeDialog(model, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced upgrade dialog has no negative button.
        assertNull(dialog.findViewById(ResUtils.id("m4399_id_tv_negative")));
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back doesn't close it; a toast is shown instead, and the game activity keeps running.
        assertTrue(dialog.isShowing());
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
