/*
 * Keeps one process-wide record state and drives RecordService by sending it action intents.
 * openRecord branches on state: idle opens consent, prepared asks the service to start, and
 * recording only shows the control again. finishRecord marks the current file finished and stores
 * it in Records for getResult. closeRecord combines finishing, dismissing the control, stopping
 * the service and restoring the game's button. Config owns the output paths and the per-file
 * states that getStats sums.
 */
package cn.m4399.operate.video.record.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.video.record.sus.SuspensionManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The recording's state across the consent page, the service and the floating control. A record
 * runs as: consent (PermissionFragment), the service prepares a recorder (state 2), the storage
 * check starts it (state 3); finishing keeps the file and leaves the projection for the next one.
 */
public class RecordContainer {
    /**
     * Created eagerly, so every caller shares state, config and recorder through getInstance.
     */
    private static final RecordContainer INSTANCE = new RecordContainer();
    /**
     * Bound to the main looper, so tasks given to postDelayed run on the UI thread whichever
     * thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 1 idle, 2 prepared, 3 recording. */
    volatile int state = 1;
    final Config config = new Config();
    public final Records recorder = new Records();

    public static RecordContainer getInstance() {
        return INSTANCE;
    }

    void postDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    /** Starts a record: consent first when no projection is held. */
    public void openRecord(Activity activity, String value) {
        if (state == 1) {
            AbsActivity.with(activity, OperateActivity.class).fragment(PermissionFragment.class).start();
        } else if (state == 2) {
            send(activity, RecordService.ACTION_START);
        } else {
            // Already recording: no intent is sent, and the control is only shown again with true.
            SuspensionManager.getInstance().show(true);
        }
    }

    /** The service prepared a recorder: check the storage, which starts it, and show the control. */
    void onPrepared(Context context) {
        send(context, RecordService.ACTION_CHECK_STORAGE);
        // Shown before the service handles the storage check, so the control can appear while the
        // start is still pending.
        SuspensionManager.getInstance().show(true);
    }

    /** Ends the running record and keeps its file; the control goes idle unless it is going away. */
    public void finishRecord(Activity activity, boolean stopping) {
        // Only a running record can be finished. In the idle or prepared state the call does
        // nothing, so a second call has no effect.
        if (state != 3) {
            return;
        }
        // PAUSE, not STOP, keeps the projection. State therefore drops to 2, and the next
        // openRecord starts again without asking for consent.
        send(activity, RecordService.ACTION_PAUSE);
        state = 2;
        // State 0 marks this file as finished, so getStats counts it. Storing it in last makes it
        // what getResult returns once state is no longer 3.
        String path = config.getCurrentPath();
        config.markFileState(path, 0);
        recorder.last = path;
        // closeRecord passes true because it dismisses the control straight afterwards, so the
        // control is not switched to idle just before it goes away.
        if (!stopping) {
            SuspensionManager.getInstance().show(false);
        }
    }

    public void stopRecord(Activity activity) {
        send(activity, RecordService.ACTION_STOP);
    }

    public void closeRecord(Activity activity, boolean save, boolean notifyGame) {
        // Finishing comes first, so PAUSE is sent and the file is marked before STOP is sent.
        if (save) {
            finishRecord(activity, true);
        }
        SuspensionManager.getInstance().dismiss();
        stopRecord(activity);
        if (notifyGame) {
            FloatWindowBase.notifyResult(activity);
        }
    }

    /** Another account must not record into this one's: the record is kept and closed. */
    public void onUserChanged(Activity activity) {
        // A prepared or recording state is closed with save. In the prepared state finishRecord
        // ignores the save. The game's button is not restored here.
        if (state != 1) {
            closeRecord(activity, true, false);
        }
    }

    private void send(Context context, int action) {
        Intent intent = new Intent(context, RecordService.class).putExtra(RecordService.EXTRA_ACTION, action);
        RecordService.startServiceCompat(context, intent);
    }

    /** The records kept in this run. */
    public class Records {
        /**
         * Set by finishRecord and cleared by getResult(true).
         */
        String last;

        /** The record being written, else the last kept one; with clear, a kept one is handed over once. */
        public String getResult(boolean clear) {
            // While recording, getResult(true) returns the current file and also clears last.
            // After finishRecord, the first getResult(true) returns the finished path and the next
            // one returns null.
            String result = state == 3 ? config.getCurrentPath() : last;
            if (clear) {
                last = null;
            }
            return result;
        }

        public String getHint() {
            return ResUtils.getString(ResUtils.stringId("m4399_record_send_hint"));
        }
    }

    /** Where the records go (app movies directory) and which of them are finished (state 0). */
    static class Config {
        private final Map<String, Integer> files = new LinkedHashMap<>();
        private String currentPath;

        private File dir() {
            Context context = AppContextHolder.getContext();
            // Prefers the app's external movies directory. When that call returns null, a Movies
            // folder under the internal files directory is used instead.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            return dir != null ? dir : new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }

        String newOutputPath(boolean makeDir) {
            File dir = dir();
            if (makeDir) {
                dir.mkdirs();
            }
            // The name is built from the current time down to the millisecond. The new path
            // becomes current and is registered with state 1, meaning not finished, until
            // markFileState sets it to 0.
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(System.currentTimeMillis());
            currentPath = new File(dir, "record_" + name + ".mp4").getPath();
            files.put(currentPath, 1);
            return currentPath;
        }

        /** The file being written, or the directory before the first one. */
        String getCurrentPath() {
            return currentPath != null ? currentPath : dir().getPath();
        }

        void markFileState(String path, int fileState) {
            files.put(path, fileState);
        }

        File findFile(String path) {
            File file = new File(path);
            // Returns null unless the path is registered in files and still exists on disk.
            return files.containsKey(path) && file.exists() ? file : null;
        }

        String formatSize(long bytes) {
            // Uses binary megabytes with one decimal, so 5,242,880 bytes gives 5.0MB. Locale.CHINA
            // keeps the decimal separator a dot.
            return String.format(Locale.CHINA, "%.1fMB", bytes / 1024f / 1024f);
        }

        Stats getStats() {
            // Sums only finished files. A file deleted since then has length 0, so it adds
            // nothing.
            long bytes = 0;
            for (Map.Entry<String, Integer> e : files.entrySet()) {
                if (e.getValue() == 0) {
                    bytes += new File(e.getKey()).length();
                }
            }
            return new Stats(bytes);
        }
    }

    static class Stats {
        private final long bytes;

        Stats(long bytes) {
            this.bytes = bytes;
        }

        long bytes() {
            return bytes;
        }
    }
}
