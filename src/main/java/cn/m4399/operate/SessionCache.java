/*
 * Gives each session one LogBean whose exception list collects failures for later reporting.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

/** What a request session keeps: the log of its failures. */
public class SessionCache {
    private final LogBean logBean = new LogBean();

    public LogBean getLogBean() {
        return logBean;
    }

    public static class LogBean {
        /**
         * The list reference is final but the list can change; SessionErrorReporter reads every
         * entry in it.
         */
        public final List<Throwable> exceptions = new ArrayList<>();
    }
}
