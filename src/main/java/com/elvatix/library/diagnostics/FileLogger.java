/*
 * Appends log lines to one text file per day in the app's external logs directory and mirrors them
 * to Logcat. info and error pass the enabled-flag or config-file gate, then call writeLog, which
 * picks the day's file name and appends a timestamped line under the class lock. scheduleCleanup
 * hands deletion of files older than twenty days to TouchTracker.execute.
 */
package com.elvatix.library.diagnostics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvatix.adunion.core.AdUnionSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件输出日志记录
 * 按天存取日志
 */
public class FileLogger {
    /**
     * Starts true, so logging stays on until setEnabled(false); even then, an Ad-Log.config file
     * keeps it on.
     */
    private static boolean enabled = true;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Cache of the last formatted day and its file name, touched only inside synchronized
     * writeLog.
     */
    private static String lastDate = null;
    private static String logFileName = null;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void info(String from, String msg) {
        // Skips only when both switches are off: no Ad-Log.config file and enabled is false.
        if (!ConfigFiles.hasLogConfig() && !enabled) return;
        if (TextUtils.isEmpty(msg)) return;
        writeLog("Info", from, msg);
        Log.i("AdUnion_" + from, msg);
    }

    public static void error(String from, String msg) {
        if (!ConfigFiles.hasLogConfig() && !enabled) return;
        if (TextUtils.isEmpty(msg)) return;
        // The file line is prefixed "error", but Logcat still receives it at info level.
        writeLog("error", from, msg);
        Log.i("AdUnion_" + from, msg);
    }

    public static void logChain(String... chain) {
        StringBuilder result = new StringBuilder("log start --> ");
        // Puts " - " only between neighbours, so ("a","b") logs "log start --> a - b<-- log end "
        // under the tag AdUnion_mob4399.
        for (int i = 0; i < chain.length; i++) {
            result.append(chain[i]);
            if (i != chain.length - 1) {
                result.append(" - ");
            } else {
                break;
            }
        }
        FileLogger.info("mob4399", result.append("<-- log end ").toString());
    }

    private static synchronized void writeLog(String prefix, String from, String msg) {
        Date date = new Date();
        Context context = AdUnionSdk.getContext();
        // 未初始化时无法确定日志目录
        if (context == null) return;
        String fileName = dailyLogFileName(context, date);
        FileOutputStream stream = null;
        try {
            File dir = logDir(context);
            if (dir != null) {
                // Append mode lets one day's lines pile up in one file, each as prefix, HH:mm:ss
                // time, source, message.
                stream = new FileOutputStream(dir + "/" + fileName, true);
                stream.write(
                        (prefix + " " + timeFormat.format(date) + " " + from + " " + msg + "\n").getBytes()
                );
                stream.flush();
            }
        } catch (Exception ignore) {
        } finally {
            try {
                if (null != stream) {
                    stream.close();
                }
            } catch (IOException ignore) {

            }
        }
    }

    private static String dailyLogFileName(Context context, Date date) {
        String day = dateFormat.format(date);
        // A new name is built only when the formatted day changes, giving
        // <package>_mob4399_<yyyyMMdd>.txt.
        if (!day.equals(lastDate)) {
            lastDate = day;
            logFileName = context.getPackageName() + "_mob4399_" + day + ".txt";
        }
        return logFileName;
    }

    private static File logDir(Context context) {
        if (context == null) return null;
        File dir = context.getExternalFilesDir("logs");
        if (dir == null) return null;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void scheduleCleanup() {
        TouchTracker.execute(new Runnable() {
            @Override
            public void run() {
                deleteOldLogs(20);
            }
        });
    }

    private static void deleteOldLogs(int maxDays) {
        try {
            Context context = AdUnionSdk.getContext();
            if (context != null) {
                File dir = logDir(context);
                File[] files = dir.listFiles();
                if (files != null) {
                    // 20 days times 86400000 ms is 1,728,000,000 ms before now; files named with
                    // the package prefix and modified earlier are deleted.
                    long thrings = System.currentTimeMillis() - maxDays * 86400000L;
                    for (File file : files) {
                        if (file.getName().startsWith(context.getPackageName())) {
                            if (file.lastModified() < thrings) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {

        }
    }
}
