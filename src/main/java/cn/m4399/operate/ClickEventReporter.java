package cn.m4399.operate;

/**
 * Counts a click on the stats server, with its data when it has some.
 */
public class ClickEventReporter {

    public static void report(int event, String data) {
        EventTracker.track(event, data);
    }

    public static void report(int event) {
        report(event, null);
    }

    public static void reportEvent(int event) {
        report(event);
    }

    public static void reportClick(int event) {
        report(event);
    }

    public static void reportWithData(int event, String data) {
        report(event, data);
    }
}
