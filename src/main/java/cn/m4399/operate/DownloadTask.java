/*
 * Describes one download by URL. start saves it into the app's external downloads folder through
 * the system DownloadManager. It records the id, path and running state and registers the task
 * under its URL in DownloadTaskManager.tasks. getState and checkState report the download as
 * installed when its package is already on the device.
 */
package cn.m4399.operate;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;

import com.welsatec.util.Hosts;

import java.io.File;

/**
 * A file download run by the system's DownloadManager. Its status holds the DownloadManager
 * status codes, which the STATE_ constants of {@link DownloadTaskManager} name.
 */
public class DownloadTask {
    final String url;
    String path;
    String fileName;
    /**
     * start sets this to running; nothing in this class sets it to completed.
     */
    int status = DownloadTaskManager.STATE_IDLE;
    long downloadId = -1;
    String packageName;

    public DownloadTask(String url) {
        this.url = url;
        // A URL without a path gives no name here, and start then names the file by the URL's
        // hash.
        this.fileName = Uri.parse(url).getLastPathSegment();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String url() {
        return getUrl();
    }

    public String filePath() {
        return getFilePath();
    }

    public int status() {
        return getState();
    }

    public String getFilePath() {
        return path;
    }

    /** The download state; a finished APK whose app is installed counts as installed. */
    public int getState() {
        if (status == DownloadTaskManager.STATE_COMPLETED && path != null) {
            // Reads the package name from the downloaded archive itself, so this check works
            // without packageName being set.
            PackageInfo info = AppContextHolder.context().getPackageManager()
                    .getPackageArchiveInfo(path, 0);
            if (info != null && ActivityChecker.isAppInstalled(info.packageName)) {
                return DownloadTaskManager.STATE_INSTALLED;
            }
        }
        return status;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    /** The state, counting the app as installed when its package (if set) is there already. */
    public int checkState(boolean forwarding) {
        // An installed package that was set here wins over the download state, even when nothing
        // was downloaded.
        return packageName != null && ActivityChecker.isAppInstalled(packageName)
                ? DownloadTaskManager.STATE_INSTALLED : getState();
    }

    /** Hands the download to the DownloadManager and tracks it by its URL. */
    public void start() {
        Context context = AppContextHolder.context();
        // A null or empty file name falls back to the decimal hash code of the URL.
        String name = TextUtils.isEmpty(fileName) ? String.valueOf(url.hashCode()) : fileName;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, name);
        // The download uses the URL after Hosts.rewrite, while the task keeps the original URL as
        // its key.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Hosts.rewrite(url)));
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(name);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = manager.enqueue(request);
        // path and status are set only after enqueue returns, so an enqueue that throws leaves the
        // task idle and unregistered.
        path = file.getAbsolutePath();
        status = DownloadTaskManager.STATE_RUNNING;
        // A second task for the same URL replaces the first in the map.
        DownloadTaskManager.tasks.put(url, this);
        Logger.debug("download started: %s", this);
    }

    @Override
    public String toString() {
        return "DownloadTask{url='" + url + "', path='" + path + "', status=" + status + ", id=" + downloadId + '}';
    }
}
