/*
 * Gathers a tag and loose fields about a failed step, then sends them in one request whose path
 * ends with the tag. Every field goes through put, which stores text, so the data is a flat JSON
 * object of strings. Aliases such as message, description and detail write the same key, so the
 * last one wins. send can be called more than once and posts whatever has been gathered by then.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

/**
 * A fire-and-forget report of a failed step: its tag and what is known about it, sent as JSON.
 */
public class ErrorReporter {
    private static final String REPORT_URL = "https://stats.example/trace/operate/v1.0/android/";
    private final JSONObject mData = new JSONObject();
    /**
     * Stays empty until tag is called, in which case send posts to the bare report path.
     */
    private String mTag = "";

    public ErrorReporter tag(String tag) {
        mTag = tag;
        return this;
    }

    public ErrorReporter event(String tag) {
        return tag(tag);
    }

    public ErrorReporter type(String tag) {
        return tag(tag);
    }

    /**
     * Stores String.valueOf of the value, or "" for null. For example, code(5) becomes "5" and a
     * Throwable becomes its toString. Any exception here is swallowed and the key stays unset.
     */
    public ErrorReporter put(String key, Object value) {
        try {
            mData.put(key, value == null ? "" : String.valueOf(value));
        } catch (Exception ignore) {
        }
        return this;
    }

    public ErrorReporter url(String url) {
        return put("url", url);
    }

    public ErrorReporter payload(String payload) {
        return put("payload", payload);
    }

    public ErrorReporter html(String html) {
        return put("html", html);
    }

    public ErrorReporter result(String result) {
        return put("result", result);
    }

    public ErrorReporter userAgent(String ua) {
        return put("user_agent", ua);
    }

    public ErrorReporter message(String message) {
        return put("message", message);
    }

    public ErrorReporter description(String description) {
        return message(description);
    }

    public ErrorReporter detail(String detail) {
        return description(detail);
    }

    public ErrorReporter code(int code) {
        return put("code", code);
    }

    public ErrorReporter param(String key, Object value) {
        return put(key, value);
    }

    public ErrorReporter params(Map<String, String> params) {
        // The map is turned into a JSONObject first, but put then stores its JSON text, so
        // "params" holds a string, not a nested object.
        return put("params", new JSONObject(params));
    }

    public ErrorReporter activity(Activity activity) {
        return page(activity == null ? "" : activity.getClass().getSimpleName());
    }

    public ErrorReporter page(String page) {
        return put("page", page);
    }

    public ErrorReporter source(String page) {
        return page(page);
    }

    public ErrorReporter intent(Intent intent) {
        return put("intent", intent == null ? "" : intent.toUri(0));
    }

    public ErrorReporter exception(Throwable e) {
        return put("error", e);
    }

    public ErrorReporter error(Throwable e) {
        return exception(e);
    }

    public void send() {
        // udid and sdk_version are read from AccountManager at send time. The callback ignores the
        // result, so a failed report is neither retried nor noticed.
        NetworkClient2.create().url(REPORT_URL + mTag)
                .param("udid", AccountManager.getInstance().udid())
                .param("sdk_version", AccountManager.sdkVersion())
                .param("data", mData.toString())
                .send(new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                        // Nothing to do: the report is best effort.
                    }
                });
    }

    public void report() {
        send();
    }
}
