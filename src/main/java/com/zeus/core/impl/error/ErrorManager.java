/*
 * Captures uncaught exceptions and sends errors to analytics as ErrorEvent objects. init prepares
 * ErrorStore and installs UncaughtHandler as the default handler, keeping the old handler for
 * chaining. On a crash, the stack trace is saved through ErrorStore. A later reportErrors call
 * reads the stored records, sends each one as a "crash" event and removes them from the store.
 * reportNetError skips the store and sends a "net" event straight away.
 */
package com.zeus.core.impl.error;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.core.impl.errorstore.ErrorStore;
import com.zeus.core.impl.errorentity.ErrorRecord;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.IoUtils;
import com.zeus.log.api.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Static holder for crash capture: crashes are stored on the crashing thread and later sent as
 * analytics error events.
 */
public abstract class ErrorManager {
    private static final String TAG = "com.zeus.core.impl.W.a";

    /**
     * This is a single static slot. It holds whatever default handler was in place during the most
     * recent init call, and UncaughtHandler passes every crash on to it.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;

    public static void clearErrors() {
        ErrorStore.getInstance().clear();
    }

    /**
     * The work runs through ZeusSDK.post, not directly in the caller. Each stored record keeps its
     * own info and timestamp, so the events show when the crash happened, not when it was
     * reported. A null or empty list sends nothing and removes nothing.
     */
    public static void reportErrors() {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<ErrorRecord> errors = ErrorStore.getInstance().getErrors();
                LogUtils.d(TAG, "[zeus error info] " + errors);
                if (errors != null && errors.size() > 0) {
                    for (ErrorRecord error : errors) {
                        ErrorEvent event = new ErrorEvent();
                        event.setType("crash");
                        event.setInfo(error.getInfo());
                        event.setTimestamp(error.getTimestamp());
                        ZeusAnalyticsManager.errorEvent(event);
                    }
                    // The exact list that was just sent is passed to remove, so only those records
                    // are removed from the store.
                    ErrorStore.getInstance().remove(errors);
                }
            }
        });
    }

    /**
     * ErrorStore is initialised before the handler is installed, so a crash from this point on has
     * a store to save into.
     */
    public static void init(Context context) {
        LogUtils.d(TAG, "[zeus error manager init] ");
        ErrorStore.getInstance().init(context);
        //注册全局异常回调
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The current default must be read before it is replaced. If the order were reversed, the
        // new handler would be stored as its own predecessor.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so neither one produces an event. The
     * timestamp is the time of this call.
     */
    public static void reportNetError(String netError) {
        if (!TextUtils.isEmpty(netError)) {
            LogUtils.d(TAG, "[zeus net error] " + netError);
            ErrorEvent event = new ErrorEvent();
            event.setType("net");
            event.setInfo(netError);
            event.setTimestamp(System.currentTimeMillis());
            ZeusAnalyticsManager.errorEvent(event);
        }
    }

    /**
     * 堆栈信息
     */
    static String stackTraceOf(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(stringWriter);
            // printStackTrace writes the full trace, including any cause chain, into the
            // StringWriter through the PrintWriter.
            ex.printStackTrace(printWriter);
            stringWriter.flush();

            return stringWriter.toString();
        } catch (Exception e) {
        } finally {
            IoUtils.close(printWriter);
        }

        // This is reached only when writing the trace threw an exception. The caller then sees an
        // empty string and saves no record.
        return "";
    }

    /**
     * 异常捕获
     */
    static class UncaughtHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, final Throwable e) {
            LogUtils.e(TAG, "[uncaughtException] Thread=" + t.getName() + ",Throwable=" + e.getMessage());
            // Saving happens on the crashing thread before the crash is passed on, so the record
            // is written before the previous handler runs. Any exception during saving is caught,
            // so the crash is still passed on.
            try {
                String stackTraceInfo = stackTraceOf(e);
                LogUtils.e(TAG, "[uncaughtException stackTraceInfo] " + stackTraceInfo);
                if (!TextUtils.isEmpty(stackTraceInfo)) {
                    ErrorRecord error = new ErrorRecord();
                    error.setInfo(stackTraceInfo);
                    ErrorStore.getInstance().save(error);
                }
            } catch (Exception i) {
                i.printStackTrace();
            }
            //捕获异常后交给之前的处理
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
            }
        }
    }
}
