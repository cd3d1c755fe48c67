/*
 * Loads and caches the labels for the quick-login page: up to two extra buttons, whether the
 * agreement box starts checked, and privacy entries. loadLabels returns the cached Entry while it
 * is under 180 seconds old and otherwise posts the device id and current user state to the labels
 * endpoint, caching only successful results. getPrivacies, isAgreementChecked and applyLabels read
 * the cache, so they need a completed successful load first. load, bind, attach and decorate only
 * delegate.
 */
package cn.m4399.operate.account.onekey.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginLabelsProvider {
    private static final String LABELS_URL = "https://m.gameapi.example/openapiv2/oauth-oneKeyEnter.html";
    private Entry labels;

    /**
     * Returns a new empty array when the server sent no privacies, so callers can iterate without
     * a null check.
     */
    public JSONArray getPrivacies() {
        JSONArray privacies = labels.privacies;
        if (privacies == null) {
            privacies = new JSONArray();
        }
        return privacies;
    }

    public void loadLabels(final ResultCallback<Entry> callback) {
        // The cache belongs to this provider instance; an expired entry stays in place until a
        // later request succeeds.
        if (labels != null && labels.isUnexpired()) {
            Logger.trace("Use cached quick login labels: %s", labels);
            callback.onResult(new AlResult<>(AlResult.OK, labels));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().deviceId());
        params.put("state",
                AccountManager.getInstance().currentUser().state);
        params.put("top_bar", "1");
        NetworkClient2.formRequest().url(LABELS_URL)
                .params(params)
                .execute(Entry.class, new ResultCallback<Entry>() {
                    @Override
                    public void onResult(AlResult<Entry> result) {
                        if (result.success()) {
                            // Only successful results replace the cache; failures are passed on
                            // without touching it.
                            labels = result.data();
                        }

                        callback.onResult(result);
                    }
                });
    }

    public void load(ResultCallback<Entry> callback) {
        loadLabels(callback);
    }

    public Entry getLabel() {
        return labels;
    }

    public boolean isAgreementChecked() {
        return labels.agreementChecked;
    }

    public void applyLabels(Activity activity) {
        TextView leftView = (TextView) activity.findViewById(
                ResUtils.viewId("m4399_ope_extra_login_left"));
        TextView rightView = (TextView) activity.findViewById(
                ResUtils.viewId("m4399_ope_extra_login_right"));
        // Layouts lacking either label view are left untouched.
        if (leftView == null || rightView == null) {
            return;
        }

        Entry labels = this.labels;
        // Each button is shown only when its name is non-empty; the last view is shown only when
        // both buttons are, so a single button hides it.
        boolean hasLeft = !TextUtils.isEmpty(labels.nameLeft);
        if (hasLeft) {
            leftView.setText(labels.nameLeft);
        }
        leftView.setVisibility(hasLeft ? View.VISIBLE : View.GONE);
        boolean hasRight = !TextUtils.isEmpty(labels.nameRight);

        if (hasRight) {
            rightView.setText(labels.nameRight);
        }
        rightView.setVisibility(hasRight ? View.VISIBLE : View.GONE);

        activity.findViewById(ResUtils.viewId("")).
                setVisibility(!hasRight || !hasLeft ? View.GONE : View.VISIBLE);
    }

    public void bind(Activity activity) {
        applyLabels(activity);
    }

    public void attach(Activity activity) {
        applyLabels(activity);
    }

    public void decorate(Activity activity) {
        applyLabels(activity);
    }

    /**
     * Server response for the labels request; parse fills it and isUnexpired decides whether the
     * cache can be reused.
     */
    public static class Entry implements ResponseParser {
        private long expiredAt;
        public String nameLeft;
        public String urlLeft;
        public String nameRight;
        public String urlRight;
        public boolean agreementChecked;
        public JSONArray privacies;

        boolean isUnexpired() {
            // Compares wall-clock time, so a device clock change can lengthen or shorten the cache
            // window.
            return System.currentTimeMillis() < expiredAt;
        }

        @Override
        public boolean isSuccess(int statusCode, JSONObject responseJson) {
            // Success requires "code" 200 and a "result" field.
            return new JsonChecker()
                    .expect(200, "code")
                    .require("result")
                    .check(responseJson);
        }

        @Override
        public void parse(JSONObject obj) {
            // The first two button objects fill left and right; further buttons are ignored, and a
            // one-element array leaves the right fields null.
            JSONArray buttons = obj.optJSONArray("buttons");
            if (buttons != null) {
                int count = buttons.length();
                if (count > 0) {
                    nameLeft = buttons.optJSONObject(0).optString("name");
                    urlLeft = buttons.optJSONObject(0).optString("url");
                }
                if (count > 1) {
                    nameRight = buttons.optJSONObject(1).optString("name");
                    urlRight = buttons.optJSONObject(1).optString("url");
                }
            }

            // Only the integer 1 counts as checked; an absent key defaults to 0, unchecked.
            agreementChecked = obj.optInt("agreement_checked", 0) == 1;
            privacies = obj.optJSONArray("privacies");
            // 180 * 1000 ms gives 3 minutes of validity counted from parse time.
            expiredAt = System.currentTimeMillis() + 180 * 1000;
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "expiredAt=" + expiredAt +
                    ", nameLeft='" + nameLeft + '\'' +
                    ", urlLeft='" + urlLeft + '\'' +
                    ", nameRight='" + nameRight + '\'' +
                    ", urlRight='" + urlRight + '\'' +
                    ", privacyArray=" + privacies +
                    '}';
        }
    }
}
