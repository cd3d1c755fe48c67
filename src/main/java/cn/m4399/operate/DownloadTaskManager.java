/*
 * Starts and tracks file downloads by URL and also serves as a WebView DownloadListener. Each
 * start request looks up the stored task for the URL in the static tasks map and acts on its
 * state: installed or running only shows a toast, completed installs the file if it still exists,
 * and any other state starts the task. A completion broadcast receiver, registered on the
 * application context, refreshes the status, local path and file name of each tracked task from
 * the system DownloadManager.
 */
package cn.m4399.operate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;

import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadTaskManager implements DownloadListener {
    /**
     * Values: installed 0, idle 1, running 2, waiting 4, completed 8, failed 16; waiting and
     * failed have no case in notifyTaskState and fall to the default, which starts the task.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_INSTALLED = 0;
    public static final int STATE_WAITING = 4;
    public static final int STATE_RUNNING = 1 << 1;
    public static final int STATE_COMPLETED = 1 << 3;
    public static final int STATE_FAILED = 1 << 4;

    /**
     * Shared by all instances, keyed by URL, kept in insertion order; getTask and getOrCreateTask
     * only read it and never add.
     */
    static final Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // Only the URL is used; user agent, disposition, mime type and length are dropped.
        startDownload(url);
    }

    public void startDownload(String url) {
        notifyTaskState(new DownloadTask(url));
    }

    /**
     * 指定文件名，下载文件
     *
     * @param url      下载的url
     * @param fileName 文件名
     */
    public void startDownload(String url, String fileName) {
        DownloadTask task = new DownloadTask(url);
        task.setFileName(fileName);
        notifyTaskState(task);
    }

    public static DownloadTask getTask(String url) {
        DownloadTask oldTask = tasks.get(url);
        // An unknown URL yields a fresh task that is not stored in tasks.
        return null != oldTask ? oldTask : new DownloadTask(url);
    }

    public static DownloadTask getOrCreateTask(String url, String filename) {
        DownloadTask oldTask = tasks.get(url);
        if (null != oldTask) {
            return oldTask;
        }
        DownloadTask task = new DownloadTask(url);
        // The file name applies only to a newly made task; an existing task keeps its own name.
        task.setFileName(filename);
        return task;
    }

    protected void notifyTaskState(DownloadTask task) {
        // The state comes from the stored task for the URL, while start and the file check act on
        // the task passed in.
        int state = getTask(task.url).getState();
        switch (state) {
            case STATE_INSTALLED:
                ToastUtils.show(ResUtils.stringId("m4399_download_toast_install_already"));
                break;
            case STATE_IDLE:
                task.start();
                ToastUtils.show(ResUtils.stringId("m4399_download_toast_pending"));
                break;
            case STATE_RUNNING:
                ToastUtils.show(ResUtils.stringId("m4399_download_toast_running"));
                break;
            case STATE_COMPLETED:
                // A completed download whose file is gone restarts; if installApk returns false
                // the open-file toast is shown instead.
                if (new File(task.path).exists()) {
                    if (AccountNavigator.installApk(task.path)) {
                        ToastUtils.show(ResUtils.stringId("m4399_download_toast_success"));
                    } else {
                        ToastUtils.show(ResUtils.stringId("m4399_download_toast_open_file"));
                    }
                } else {
                    ToastUtils.show(ResUtils.stringId("m4399_download_toast_pending"));
                    task.start();
                }
                break;
            default:
                task.start();
                ToastUtils.show(ResUtils.stringId("m4399_download_toast_pending"));
                break;
        }
    }

    public static void registerCompletionReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver receiver = new DownloadCompleteReceiver();
        // The application context keeps the receiver alive past any single activity; each call
        // registers another receiver.
        context.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    private static class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager manager = (DownloadManager) context.getSystemService(
                    Context.DOWNLOAD_SERVICE);
            // Every tracked task is queried on each completion broadcast, not only the one the
            // broadcast is about.
            for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                DownloadTask task = entry.getValue();
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(task.downloadId);
                Cursor cursor = manager.query(query);
                // A task whose id the system no longer knows gives an empty cursor and is left
                // unchanged.
                if (cursor.moveToFirst()) {
                    task.status = cursor.getInt(
                            cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    );

                    // Retrieve the local file path.
                    final String pathFile;
                    // Above API 23 the local URI column is read and reduced to its path; on 23 and
                    // below the local filename column is used.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        String uriString = cursor.getString(
                                cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (uriString != null) {
                            pathFile = Uri.parse(uriString).getPath();
                        } else {
                            pathFile = null;
                        }
                    } else {
                        pathFile = cursor.getString(
                                cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                        );
                    }

                    if (pathFile != null) {
                        task.path = pathFile;
                        // Takes the part after the last slash; e.g. a path ending in
                        // Download/app.apk gives app.apk.
                        task.fileName = pathFile.substring(pathFile.lastIndexOf('/') + 1);
                    }

                    Logger.debug("Receive download completed: %s", task);
                }
            }
        }
    }
}
