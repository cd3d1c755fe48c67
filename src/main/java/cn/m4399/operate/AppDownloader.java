/*
 * Holds one static DownloadInfo shared by all instances and drives its download. loadInfo parses
 * it, and resolveRedirect may later swap its url for the redirect target. The startDownload
 * overloads look up the task for that url and choose between opening the finished file, a running
 * toast and a download dialog. loadInfo must have set the info first; startDownload(activity, url,
 * forwarding) returns without doing anything when it is missing.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.network.Method;
import cn.m4399.operate.support.network.NetworkClient2;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class AppDownloader {
    /**
     * Set only by loadInfo with a non-null result; a null result keeps the previous info.
     */
    private static DownloadInfo appInfo;

    /**
     * The download info of the application.
     *
     * @return the info of application {@link DownloadInfo}
     */
    public static DownloadInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Runs on the shared thread pool without waiting. The resolved url is written only when
     * onPostExecute runs, so a download started before then still uses the old one.
     */
    public void resolveRedirect() {
        if (!TextUtils.isEmpty(appInfo.url)) {
            new RedirectResolver().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appInfo.url);
        }
    }

    public void loadInfo(JSONObject result) {
        if (result != null) {
            appInfo = new DownloadInfo();
            appInfo.parse(result);
        }
    }

    public void startDownload(final Activity activity, String url, final boolean forwarding) {
        if (appInfo == null) return;
        // The task is keyed by the info's current url, so running resolveRedirect first changes
        // which task is used.
        DownloadTask downloadTask = DownloadTaskManager.getTask(appInfo.url);
        downloadTask.setPackage("com.m4399.gamecenter");
        checkDownloadState(activity, downloadTask, url, forwarding);
    }

    public void startDownloadFrom(Activity activity, String url, boolean forwarding) {
        startDownload(activity, url, forwarding);
    }

    public void show(Activity activity, String tip, boolean forwarding) {
        startDownload(activity, tip, forwarding);
    }

    public static Tips tips() {
        return new Tips();
    }

    /** The prompts of the download dialog when the game box is needed to log in or to switch. */
    public static class Tips {
        public final String forLogin = ResUtils.getString("m4399_ope_game_box_down_msg_login");
        public final String forSwitch = ResUtils.getString("m4399_ope_game_box_down_msg_switch");
    }

    public void startDownload(Activity activity, boolean forwarding) {
        startDownload(activity, appInfo.landingUrl, forwarding);
    }

    private void checkDownloadState(final Activity activity, DownloadTask task,
                                    String url, final boolean forwarding) {
        // The source url is stored on the shared info before the state check runs.
        appInfo.extra.sourceUrl = url;
        new DownloadTaskManager() {
            @Override
            protected void notifyTaskState(DownloadTask task) {
                DownloadTask task1 = DownloadTaskManager.getTask(task.getUrl());
                // The state comes from checkState with the forwarding flag, on the task registered
                // for this url.
                switch (task1.checkState(forwarding)) {
                    case DownloadTaskManager.STATE_COMPLETED: {
                        // Downloaded already, open the file if it still exists.
                        if (new File(task.getFilePath()).exists()) {
                            if (AccountNavigator.openFile(task.getFilePath())) {
                                ToastUtils.show(ResUtils.getString("m4399_download_toast_success"));
                            } else {
                                ToastUtils.show(ResUtils.getString("m4399_download_toast_open_file"));
                            }
                        } else {
                            new DownloadDialog(activity, task, forwarding).show();
                        }
                        break;
                    }
                    case DownloadTaskManager.STATE_RUNNING: {
                        ToastUtils.show(ResUtils.getString("m4399_download_toast_running"));
                        break;
                    }
                    default:
                        new DownloadDialog(activity, task, forwarding).show();
                }
            }
        }.startDownload(task.getUrl());
    }

    private class RedirectResolver extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            try {
                HttpURLConnection connection = Method.HEAD.openConnection(
                        NetworkClient2.head().url(uri[0])
                );
                connection.setInstanceFollowRedirects(false);

                String url = connection.getHeaderField("Location");
                // Without a Location header the original url is kept. Any failure yields an empty
                // string, which onPostExecute ignores.
                return uri[0] = TextUtils.isEmpty(url) ? uri[0] : url;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String url) {
            if (TextUtils.isEmpty(url)) return;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://" + url;
            }

            appInfo.url = url;
        }
    }
}
