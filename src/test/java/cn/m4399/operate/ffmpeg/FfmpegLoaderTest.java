/*
 * Checks how the ffmpeg loader falls back to a library copy in the app's files directory, which
 * PrefsStore records by path and md5. Each test first starts the server, configures the SDK with a
 * game key and builds the game activity. It then logs a player in with a network call and forces
 * the CPU ABI to x86, so the loader looks for ffmpeg_x86.so. load runs the loader and collects its
 * answers in results. waitFor pumps the main looper until that answer or a confirm dialog appears.
 * One test stores the copy with its true md5, the other with a wrong one.
 */
package cn.m4399.operate.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Looper;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.ShareRoutes;
import com.welsatec.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.NetworkClient2;

@RunWith(RobolectricTestRunner.class)
public class FfmpegLoaderTest {
    private Activity game;
    private StubServer server;
    /**
     * Answers from loadWithCallback in arrival order; the tests read only the first, and each test
     * instance starts with an empty list.
     */
    private final List<AlResult<Void>> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(game);
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
        // Forces the ABI the loader sees to x86, which matches the ffmpeg_x86.so name that store
        // writes.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
    }

    /**
     * Between tries it advances the main looper's clock by 50 ms and sleeps 10 ms of real time,
     * for at most 15 s of wall-clock time. The value asserted is the last call's, so a condition
     * that turns true on the final check still passes.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        boolean ok;
        while (!(ok = done.call()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", ok);
    }

    /** A stored copy of the served library under the given md5 record. */
    private File store(String md5) throws Exception {
        // The file holds the served library's text as UTF-8 bytes, so its digest is the one the
        // first test computes. The md5 recorded in prefs is whatever the caller passes, whatever
        // the content.
        File file = new File(game.getFilesDir(), "ffmpeg_x86.so");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ShareRoutes.library().getBytes("UTF-8"));
        }
        PrefsStore.putString("ffmpeg_so_path", file.getPath());
        PrefsStore.putString("ffmpeg_so_md5", md5);
        return file;
    }

    /**
     * Returns the first ConfirmDialog still showing among all dialogs shown so far, or null;
     * dismissed dialogs are skipped, so after a button closes it this returns null again.
     */
    private static Dialog retryDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfirmDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /**
     * Every answer goes to results through results::add; the false argument is passed through
     * unchanged.
     */
    private void load() {
        new FfmpegDynamicLoadHelper(game).loadWithCallback(false, results::add);
    }

    @Test
    public void unsignedAnswerFallsBackToTheStoredCopyWhichThisMachineCannotLoad() throws Exception {
        // %032x on the unsigned BigInteger pads the 16-byte digest to 32 hex digits and keeps
        // leading zeros, so a digest starting with byte 0x0a gives "0a..." rather than "a...".
        byte[] d = MessageDigest.getInstance("MD5").digest(ShareRoutes.library().getBytes("UTF-8"));
        store(String.format("%032x", new BigInteger(1, d)));
        // Cleared so that only requests sent after this point are searched; the later copy of the
        // list keeps the stream from reading a list that may still grow.
        server.requests().clear();
        load();
        waitFor(() -> !results.isEmpty());
        // The game's own start sends requests too: the loader's is found by its path.
        StubServer.Request asked = new ArrayList<>(server.requests()).stream()
                .filter(r -> r.path.endsWith("abiLoad-get.html")).findFirst().get();
        assertEquals("4", asked.params.get("type"));
        // The stand-in cannot sign; the stored copy passes its md5 check, but it is no library.
        assertFalse(results.get(0).success());
        assertFalse(FfmpegSoLoader.isLoaded());
    }

    @Test
    public void storedCopyWithWrongMd5IsRefused() throws Exception {
        // Thirty-two hex digits: the record is well formed but cannot equal the digest of the
        // stored content.
        File file = store("0123456789abcdef0123456789abcdef");
        load();
        waitFor(() -> retryDialog() != null);
        // Tapping the negative button declines the retry, which ends the load with a failure
        // answer.
        retryDialog().findViewById(ResUtils.id("m4399_id_tv_negative")).performClick();
        waitFor(() -> !results.isEmpty());
        assertFalse(results.get(0).success());
        // The refused copy is left on disk; only loading it is withheld.
        assertTrue(file.exists());
        assertFalse(FfmpegSoLoader.isLoaded());
    }
}
