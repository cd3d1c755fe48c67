/*
 * Collects the source and action into an ErrorReportBuilder and stamps a start time. On commit it
 * adds the elapsed milliseconds as cost and sends the report.
 */
package cn.m4399.operate;

/** Times one step of a carrier SDK (pre-login, login) and reports it once the step succeeded. */
public class CmStatBuilder {
    private final ErrorReportBuilder report = new ErrorReportBuilder();
    /**
     * Zero until start is called, so a commit without start reports the time since the epoch as
     * its cost.
     */
    private long startAt;

    /**
     * put and with are aliases of this; build and begin only alias start and create no report.
     */
    public CmStatBuilder source(String sdk, String appId) {
        report.with("sdk", sdk).with("appId", appId);
        return this;
    }

    public CmStatBuilder put(String sdk, String appId) {
        return source(sdk, appId);
    }

    public CmStatBuilder with(String sdk, String appId) {
        return source(sdk, appId);
    }

    public CmStatBuilder action(String action) {
        report.action(action);
        return this;
    }

    public CmStatBuilder setAction(String action) {
        return action(action);
    }

    public CmStatBuilder start() {
        startAt = System.currentTimeMillis();
        return this;
    }

    public CmStatBuilder build() {
        return start();
    }

    public CmStatBuilder begin() {
        return start();
    }

    public void commit() {
        ErrorReportRequest.reportErrors(report.with("cost", System.currentTimeMillis() - startAt).build());
    }

    public void report() {
        commit();
    }
}
