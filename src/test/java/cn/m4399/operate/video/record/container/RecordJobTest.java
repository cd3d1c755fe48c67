/*
 * Walks the screen-recording flow under Robolectric against a stub server. setUp gives the SDK a
 * game key, installs a server config that turns on the floating ball, logs player1 in directly and
 * grants the microphone. Tests start recording through ScreenRecordHelper, answer the prompt
 * dialog and feed a fake capture consent to the OperateActivity host. They then drive
 * RecordService by hand with each intent it queues, checking the floating ball, the suspension
 * control and RecordContainer's state along the way. tearDown resets the account and restores the
 * config saved in setUp, since AccountManager is one instance shared by all tests.
 */
package cn.m4399.operate.video.record.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Proxy;
import java.time.Duration;

import cn.m4399.operate.ScreenRecordHelper;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.video.record.sus.SuspensionManager;

@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {
    /**
     * The account manager's config from before setUp replaced it, restored in tearDown.
     */
    private AppConfig kept;
    private Activity game;
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(app).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(game);
        // The server turns the floating ball on; it comes up after the login.
        kept = AccountManager.getInstance().getConfig();
        AppConfig config = new AppConfig();
        // Only user_center.fab is set, so the floating ball is the one feature this config
        // switches on.
        config.parse(new JSONObject("{\"user_center\":{\"fab\":true}}"));
        AccountManager.getInstance().setConfig(config);
        AccountManager.getInstance().reset();
        // Calling the stub's login callback with credentials yields the user directly, skipping
        // the login page.
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 300 ms of looper time lets the post-login work run, so the floating ball is up when a
        // test begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().reset();
        AccountManager.getInstance().setConfig(kept);
    }

    /** What the system's capture consent hands back: a projection token (a do-nothing projection here). */
    private static Intent consent() {
        // The proxy answers any IMediaProjection call by its return type (false, 0 or null), so
        // calls on the projection do nothing.
        final IInterface projection = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
        // Returning the proxy from queryLocalInterface lets the platform's asInterface lookup on
        // this token get it without any IPC.
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Bundle extras = new Bundle();
        // The key under which the platform reads the projection token from a consent result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentServiceControlStopAndFileKept() {
        FabController ball = AccountManager.getInstance().getFabController();
        assertTrue(ball.isWindowShowing());
        ScreenRecordHelper.start(game);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), page.getComponent().getClassName());
        OperateActivity host = Robolectric.buildActivity(OperateActivity.class, page).setup().get();
        idle();

        // The first time the player is told what is asked; then the system's capture consent.
        ShadowDialog.getLatestDialog().findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        idle();
        ShadowActivity.IntentForResult capture = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(capture);
        // RESULT_OK with the fake token plays the player accepting the system's capture dialog.
        shadowOf(host).receiveResult(capture.intent, Activity.RESULT_OK, consent());
        idle();

        // The foreground service prepares the recorder; its storage check starts it.
        Intent start = shadowOf(app).getNextStartedService();
        // The consent result makes the host queue a start intent for RecordService with
        // ACTION_START as its action extra.
        assertEquals(RecordService.ACTION_START, start.getIntExtra(RecordService.EXTRA_ACTION, -1));
        // From here on the looper is not run: the shown control's edge fling reposts itself at once
        // while the test clock stands still. What follows runs synchronously.
        ServiceController<RecordService> running = Robolectric.buildService(RecordService.class, start).create();
        RecordService service = running.get();
        service.onStartCommand(start, 0, 1);
        assertTrue(SuspensionManager.getInstance().isShowing());
        // The floating ball steps aside while the control is up.
        assertFalse(ball.isWindowShowing());
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.ACTION_CHECK_STORAGE, check.getIntExtra(RecordService.EXTRA_ACTION, -1));
        // The records' storage has room.
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), 100000, 100000, 100000);
        service.onStartCommand(check, 0, 2);
        assertEquals(3, RecordContainer.getInstance().state);
        // The recorder's output path, checked again after the stop to show the same file is kept.
        String path = RecordContainer.getInstance().recorder.getResult(false);
        assertTrue(path.endsWith(".mp4"));

        // Stop from the control, keeping the file.
        SuspensionManager.getInstance().onResult(1, "true");
        assertFalse(SuspensionManager.getInstance().isShowing());
        assertTrue(ball.isWindowShowing());
        assertEquals(path, RecordContainer.getInstance().recorder.getResult(false));
        // Stopping queues two service intents in order, PAUSE before STOP, each read off the queue
        // in turn.
        assertEquals(RecordService.ACTION_PAUSE, shadowOf(app).getNextStartedService().getIntExtra(RecordService.EXTRA_ACTION, -1));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.ACTION_STOP, stop.getIntExtra(RecordService.EXTRA_ACTION, -1));
        service.onStartCommand(stop, 0, 3);
        // STOP makes the service stop itself, and destroying it completes the lifecycle, leaving
        // the container in state 1.
        assertTrue(shadowOf(service).isStoppedBySelf());
        running.destroy();
        assertEquals(1, RecordContainer.getInstance().state);
    }

    @Test
    public void aMicrophoneGrantedInTheAppSettingsGoesOnToTheCaptureConsent() {
        // Denying the microphone first makes the flow go through the permission request and the
        // settings dialog.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ScreenRecordHelper.start(game);
        OperateActivity host = Robolectric.buildActivity(OperateActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        idle();
        // The player refuses the microphone; the settings dialog's row opens the app settings.
        host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(ResUtils.id("m4399_record_permission_item"))).getChildAt(0).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(host).getNextStartedActivityForResult();
        // The first child of the dialog's permission row opens the app's own details page in the
        // system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        // There the player turns the microphone on and comes back: the capture consent is asked next.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Coming back from settings carries RESULT_CANCELED and no data, so the host must check
        // the permission again rather than trust the result.
        shadowOf(host).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        // The platform's own capture intent is built only to compare its component with the one
        // the host started.
        Intent consent = ((MediaProjectionManager) host.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        assertEquals(consent.getComponent(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent());
        // The host stays open, waiting for the consent answer.
        assertFalse(host.isFinishing());
    }

    @Test
    public void theControlAskedForOnceTheGameIsGoneIsNotShown() {
        // With the game activity finished, asking to show the control leaves it hidden.
        game.finish();
        SuspensionManager.getInstance().show(true);
        assertFalse(SuspensionManager.getInstance().isShowing());
    }
}
