/*
 * Builds one JSON report entry by chained calls that all write into a single JSONObject, then
 * stamps it with the time in build(). Several methods write the same key (action, setTag and type
 * all write "tag"), so the last call for a key wins.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AlResult;

import org.json.JSONException;
import org.json.JSONObject;

/** One entry of the one-key error report (see ErrorReportRequest). */
public class ErrorReportBuilder {
    private final JSONObject json = new JSONObject();

    public ErrorReportBuilder action(String tag) {
        return with("tag", tag);
    }

    public ErrorReportBuilder setTag(String tag) {
        return action(tag);
    }

    public ErrorReportBuilder type(String tag) {
        return action(tag);
    }

    public ErrorReportBuilder result(AlResult<?> result) {
        return with("code", result.code()).with("message", result.message());
    }

    public ErrorReportBuilder setResult(AlResult<?> result) {
        return result(result);
    }

    public ErrorReportBuilder sdk(String name, String version, String mnc, String appId) {
        return with("sdk", name).with("sdkVersion", version).with("mnc", mnc).with("appId", appId);
    }

    public ErrorReportBuilder setCredentials(String name, String version, String mnc, String appId) {
        return sdk(name, version, mnc, appId);
    }

    /**
     * Every setter ends here. A JSONException is printed and the builder is returned anyway, so a
     * key that fails is simply left out of the entry.
     */
    public ErrorReportBuilder with(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ErrorReportBuilder put(String key, Object value) {
        return with(key, value);
    }

    /**
     * Adds "time" in epoch milliseconds and returns the backing object itself, so a second build()
     * restamps the same entry.
     */
    public JSONObject build() {
        return with("time", System.currentTimeMillis()).json;
    }
}
