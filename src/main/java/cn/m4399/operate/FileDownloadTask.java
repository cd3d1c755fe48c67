/*
 * Runs a resumable download on an AsyncTask. onPreExecute calls onStart. The background step skips
 * the download when the file already matches the md5; otherwise it asks for the rest of the file
 * with a Range header, appends it, and checks the md5 again. Progress and the final result go to
 * the same callback on the main thread.
 */
package cn.m4399.operate;

import android.os.AsyncTask;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ProgressCallback;
import cn.m4399.operate.support.ResUtils;

import com.welsatec.util.Hosts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Downloads a file to a path (params: url, path, md5), going on from a part already on disk, and
 * checks it against the md5. Codes: 0 downloaded, -1 the file was complete already, 1 network,
 * 2 md5 differs (the file is removed), 3 file error. Progress is (bytes done, bytes in all).
 */
public class FileDownloadTask extends AsyncTask<String, Long, AlResult<Void>> {
    private final ProgressCallback<Void> callback;
    private final Map<String, String> headers;

    public FileDownloadTask(ProgressCallback<Void> callback) {
        this(callback, Collections.<String, String>emptyMap());
    }

    public FileDownloadTask(ProgressCallback<Void> callback, Map<String, String> headers) {
        this.callback = callback;
        this.headers = headers;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected AlResult<Void> doInBackground(String... params) {
        String url = params[0];
        File file = new File(params[1]);
        String md5 = params[2];
        // A file that is already complete ends with code -1 and success true, and no request is
        // made.
        if (Md5Verifier.matches(file.getPath(), md5)) {
            return new AlResult<>(-1, true, "");
        }
        HttpURLConnection connection = null;
        try {
            long done = file.length();
            connection = (HttpURLConnection) new URL(Hosts.rewrite(url)).openConnection();
            for (Map.Entry<String, String> h : headers.entrySet()) {
                connection.setRequestProperty(h.getKey(), h.getValue());
            }
            // With bytes already on disk, only the rest is requested. For example, 1000 bytes
            // present gives "bytes=1000-".
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = connection.getResponseCode();
            // Any status other than 200 or 206 ends with code 1 and leaves the partial file as it
            // was.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                return new AlResult<>(1, false, ResUtils.getString("m4399_download_error_network"));
            }
            // A 206 appends after the existing bytes. A 200 means the whole file was sent, so the
            // file is overwritten and counting restarts at 0.
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            done = append ? done : 0;
            // Example: 1000 bytes on disk and a 206 with content length 4000 gives total 5000, and
            // progress then runs from 1000 toward 5000.
            long total = done + connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    publishProgress(done, total);
                }
            }
        } catch (Exception e) {
            // Any exception while connecting or copying gives code 3. The bytes written so far
            // stay on disk for the next resume.
            Logger.warn("download failed: %s", e);
            return new AlResult<>(3, false, ResUtils.getString("m4399_download_error_io"));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // On a mismatch the file is deleted, so the next attempt starts from zero instead of
        // resuming bad data.
        if (!Md5Verifier.matches(file.getPath(), md5)) {
            FileUtils.deleteFilePath(file.getPath());
            return new AlResult<>(2, false, ResUtils.getString("m4399_download_error_md5"));
        }
        return new AlResult<>(AlResult.CODE_OK, true, "");
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        callback.onProgress(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(AlResult<Void> result) {
        callback.onResult(result);
    }
}
