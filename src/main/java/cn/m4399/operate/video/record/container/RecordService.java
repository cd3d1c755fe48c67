/*
 * Foreground service that owns one screen-recording session: the MediaProjection built from the
 * capture consent, a ScreenRecorder writing to a path from the container's config, and a
 * single-thread scheduler for storage checks. Callers send intents carrying EXTRA_ACTION. START
 * prepares the recorder without starting it and sets the shared RecordContainer state to 2.
 * CHECK_STORAGE runs a StorageChecker whose RecordStartCallback starts MediaRecorder, sets state 3
 * and schedules periodic checks. PAUSE detaches the surface and stops the recorder, and STOP
 * releases everything and stops the service. START must come before CHECK_STORAGE, because the
 * callback gives up when no recorder is prepared.
 */
package cn.m4399.operate.video.record.container;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.view.View;

import cn.m4399.operate.FileUtils;
import cn.m4399.operate.StorageChecker;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.video.record.sus.SuspensionManager;

import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class RecordService extends Service {
    /**
     * Intent extra naming the action; its values are the ACTION_ constants, and a missing extra
     * reads as -1, which matches none of them.
     */
    final static String EXTRA_ACTION = "RecordService.KEY_ACTION";

    final static int ACTION_START = 1;
    final static int ACTION_CHECK_STORAGE = 2;
    final static int ACTION_PAUSE = 3;
    final static int ACTION_STOP = 4;
    private static final String EXTRA_PERMISSION_CODE = "RecordService.KEY_PERMISSION_CODE";
    private static final String EXTRA_PERMISSION_DATA = "RecordService.KEY_PERMISSION_DATA";
    /**
     * Static so that onDestroy can cancel the notification posted by startForegroundNotification;
     * it also serves as the channel id.
     */
    private static int notificationId;

    /**
     * Package-private for RecordStartCallback, which starts recording and schedules
     * RecordStartTask on this scheduler.
     */
    ScheduledThreadPoolExecutor scheduler;
    ScreenRecorder recorder;
    private MediaProjection mediaProjection;
    /**
     * Set by StartFailureCallback on the scheduler thread when a periodic check fails; onDestroy
     * reads it to decide whether to show the storage dialog.
     */
    boolean storageInsufficient;
    private NotificationManager notificationManager;

    /**
     * Only a live recorder triggers release, projection stop and scheduler shutdown. After
     * ACTION_STOP these are already cleared, so only the notification and the state are reset.
     */
    @Override
    public void onDestroy() {
        if (recorder != null) {
            // The path is read before release so the file can still be marked and looked up
            // afterwards.
            final String path = recorder.outputPath;
            recorder.release();
            recorder = null;
            mediaProjection.stop();
            mediaProjection = null;
            scheduler.shutdownNow();

            // A readable output file is marked with state 0 in the container's config.
            if (FileUtils.canRead(path)) {
                getContainer().config.markFileState(path, 0);
            }

            if (storageInsufficient) {
                // Runs 400 ms later on RecordContainer: it dismisses the suspension window and
                // shows the storage dialog over the game, with the size coloured green through an
                // HTML font tag. The size is 0 when findFile misses the output; otherwise it is
                // the config's stats bytes, formatted.
                getContainer().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SuspensionManager.getInstance().dismiss();

                        String found = getContainer().config.formatSize(getContainer().config.findFile(path) == null ?
                                0L : getContainer().config.getStats().bytes());
                        StringBuilder builder = new StringBuilder()
                                .append("<font color='#54ba3d'>")
                                .append(found)
                                .append("</font>");
                        showStorageFullDialog(AccountManager.getInstance().getGame(),
                                getString(ResUtils.stringId("m4399_record_insufficient_storage_space_content"), builder.toString()));
                    }
                }, 400);
            }
        }

        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
            notificationManager = null;
        }

        // State 1 is set on every destroy, whatever stage the recording reached.
        getContainer().state = 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system can deliver when it restarts the service, is ignored.
        if (intent != null) {
            int action = intent.getIntExtra(EXTRA_ACTION, -1);
            if (action == ACTION_START) {
                // Starting again discards any previous recorder and scheduler; the MediaProjection
                // is kept and reused by obtainMediaProjection.
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
                if (scheduler != null) {
                    scheduler.shutdownNow();
                }
                boolean start = startRecording(intent);

                // For checking storage.
                scheduler = new ScheduledThreadPoolExecutor(1);

                // The scheduler is created even when startRecording fails, but state 2 and
                // onPrepared follow only a prepared recorder.
                if (start) {
                    getContainer().state = 2;
                    getContainer().onPrepared(this);
                }
            } else if (action == ACTION_CHECK_STORAGE) {
                // The check reports through RecordStartCallback, which starts recording on
                // success.
                StorageChecker checker = new StorageChecker();
                checker.check(AccountManager.getInstance().getGame(),
                        getContainer().config.getCurrentPath(),
                        new RecordStartCallback(this, checker));
            } else if (action == ACTION_PAUSE) {
                // Release surface before pausing
                try {
                    // The surface is detached before the recorder stops. The scheduler is shut
                    // down so no storage check runs while paused, and any failure in these steps
                    // is logged.
                    recorder.virtualDisplay.setSurface(null);
                    recorder.mediaRecorder.stop();
                    scheduler.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action == ACTION_STOP) {
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                    mediaProjection.stop();
                    mediaProjection = null;
                    scheduler.shutdownNow();
                }
                // stopSelf leads to onDestroy, which then only cancels the notification and sets
                // state 1, because the recorder is already cleared.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the projection from the consent result code and data on first use; later starts reuse
     * the stored one and ignore those extras.
     */
    private MediaProjection obtainMediaProjection(Intent intent) {
        // Obtain the projection only once
        if (mediaProjection == null) {
            Intent mediaProjectionData = intent.getParcelableExtra(EXTRA_PERMISSION_DATA);
            int resultCode = intent.getIntExtra(EXTRA_PERMISSION_CODE, -1);
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection =
                    mediaProjectionManager.getMediaProjection(resultCode, mediaProjectionData);
        }

        return mediaProjection;
    }

    /**
     * Called by PermissionFragment after the capture consent; it packs the result code and data
     * together with ACTION_START.
     */
    static void startRecordService(Activity activity, int resultCode, Intent mediaProjectionData) {
        Intent service = new Intent(activity, RecordService.class);
        service.putExtra(EXTRA_PERMISSION_CODE, resultCode);
        service.putExtra(EXTRA_PERMISSION_DATA, mediaProjectionData);
        service.putExtra(EXTRA_ACTION, ACTION_START);
        RecordService.startServiceCompat(activity, service);
    }

    /**
     * Posts the foreground notification once per service life; notificationManager doubles as the
     * flag and is cleared in onDestroy.
     */
    private void startForegroundNotification() {
        if (notificationManager != null) {
            return;
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Default app name
        CharSequence appName = getString(ResUtils.stringId("m4399_record_ntf_title_fallback"));
        // The application label replaces the fallback title when it can be read; any failure keeps
        // the fallback.
        try {
            appName = getPackageManager().getApplicationLabel(getApplicationInfo());
        } catch (Throwable ignored) {
        }

        // nextInt(8999) yields 0 to 8998, so the id falls between 4399 and 13397; for example, 100
        // gives id 4499 and channel "4499".
        notificationId = new Random().nextInt(8999) + 4399;
        String channelId = String.valueOf(notificationId);

        Notification notification = null;

        // From Android O a notification needs a channel, so one named after the app is created
        // with default importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(ResUtils.drawableId("m4399_ope_share_gamebox_icon"))
                    .setContentTitle(appName)
                    .setContentText(getString(ResUtils.stringId("m4399_record_ntf_content")))
                    .build();

            // Create the channel for the notification
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            notification = new Notification.Builder(this)
                    .setSmallIcon(ResUtils.drawableId("m4399_ope_share_gamebox_icon"))
                    .setContentTitle(appName)
                    .setContentText(getString(ResUtils.stringId("m4399_record_ntf_content")))
                    .build();
        }

        // Called before getMediaProjection in startRecording; a foreground service is expected
        // before projection on newer platforms. Below O the notification is built without a channel.
        startForeground(notificationId, notification);
    }

    /**
     * From Android Q the intent goes through startForegroundService, which expects the service to
     * call startForeground soon; startRecording does that first. Earlier versions use
     * startService.
     */
    static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The foreground notification comes before the projection. It returns false when there is no
     * projection, and any exception while building the recorder stops the service and returns
     * false. MediaRecorder.start is left to RecordStartCallback.
     */
    private boolean startRecording(Intent intent) {
        startForegroundNotification();

        MediaProjection projection = obtainMediaProjection(intent);
        if (projection == null) {
            return false;
        }

        try {
            recorder = new ScreenRecorder(getApplicationContext())
                    .setOutputPath(getContainer().config.newOutputPath(true))
                    .setProjection(projection);
            // Recording errors show a toast and log what and extra; they do not stop the service.
            recorder.mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                    ToastUtils.show(ResUtils.getString("m4399_record_msg_error_recording"));
                    Logger.error(ResUtils.format(
                            ResUtils.getString("m4399_record_msg_cap_error_recording"), new Object[]{what, extra}));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return false;
        }

        return true;
    }

    /**
     * Called from RecordStartTask on the scheduler thread; it reports OK when hasEnoughSpace
     * passes for the current path and BAD otherwise.
     */
    void checkStorageAndReport(StorageChecker checker, ResultCallback<Void> fallback) {
        boolean suffice = checker.hasEnoughSpace(getContainer().config.getCurrentPath());
        if (suffice) {
            fallback.onResult(AlResult.OK);
        } else {
            fallback.onResult(AlResult.BAD);
        }
    }

    /**
     * Non-cancelable dialog; the positive button and the close button both only dismiss it.
     */
    private void showStorageFullDialog(Activity activity, final String html) {
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .setWidth(ResUtils.getDimen("m4399_dialog_width_medium"))
                .setLayout(ResUtils.getLayout("m4399_ope_insufficient_storage_space_dialog"))
                .setCancelable(false)
                .setPositive(
                        ResUtils.getString("m4399_record_insufficient_storage_space_positive_continue"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

        new ActionDialog(activity, builder) {
            @Override
            protected void initView() {
                setText(ResUtils.getId("m4399_record_id_check_content"), Html.fromHtml(html));
                setText(ResUtils.getId("m4399_record_id_check_tip"),
                        ResUtils.getString("m4399_record_insufficient_storage_space_tip"));
                setClickListener(ResUtils.getId("m4399_ope_id_ib_close"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }.show();
    }

    /**
     * Every access goes through the RecordContainer singleton, which PermissionFragment and the
     * callbacks also use.
     */
    final RecordContainer getContainer() {
        return RecordContainer.getInstance();
    }
}
