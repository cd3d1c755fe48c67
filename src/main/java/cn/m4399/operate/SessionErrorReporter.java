/*
 * Builds one ErrorReporter per call. It is tagged with the code and carries the package name, each
 * exception the session logged and an optional extra, and is then sent.
 */
package cn.m4399.operate;

import android.content.Context;

/** Reports a failure of a session by its code, with the exceptions the session logged. */
public class SessionErrorReporter {
    private final Context context;

    private SessionErrorReporter(Context context) {
        this.context = context;
    }

    public static SessionErrorReporter with(Context context) {
        return new SessionErrorReporter(context);
    }

    public void report(String code, String message, SessionCache session, Object extra) {
        ErrorReporter reporter = new ErrorReporter().tag(code).message(message)
                .put("package", context.getPackageName());
        // Exceptions are added in log order; an empty log still sends the report.
        for (Throwable t : session.getLogBean().exceptions) {
            reporter.error(t);
        }
        // A null extra is left out rather than put.
        if (extra != null) {
            reporter.put("extra", extra);
        }
        reporter.report();
    }
}
