/*
 * Reads one named section of the server's feature config and opens that section's page in a
 * full-screen HTML dialog. The section is fetched afresh on every call, so a config that arrives
 * later is seen at once. When there is no config or no section, an empty object is used, which
 * gives false flags and an empty url.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import org.json.JSONObject;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * An optional feature the facade opens: its section of the server's feature config says whether it
 * is on ("enabled"), whether the user turned it on ("switched") and its page ("url").
 */
abstract class FeatureEntry {
    private final String mName;

    FeatureEntry(String name) {
        mName = name;
    }

    private JSONObject section() {
        AppConfig config = AccountManager.getInstance().getConfig();
        JSONObject o = config == null ? null : config.featureConfig.entries.optJSONObject(mName);
        return o == null ? new JSONObject() : o;
    }

    public boolean isEnabled() {
        return section().optBoolean("enabled");
    }

    public boolean isSwitched() {
        return section().optBoolean("switched");
    }

    public void open(Activity activity) {
        open(activity, "");
    }

    public void open(Activity activity, String origin) {
        show(activity, "", origin, null);
    }

    /** The listener hears when the page closes. */
    public void openWithListener(String biz, String origin, OpeResultListener listener) {
        // Uses whatever activity AccountManager reports as top at the moment of the call.
        show(AccountManager.getInstance().getTopActivity(), biz, origin, listener);
    }

    private void show(Activity activity, String biz, String origin, final OpeResultListener listener) {
        // biz and origin are appended as encoded query parameters after any the url already has.
        // For example, "/feature?a=1" with an empty biz and origin "menu" becomes
        // "/feature?a=1&biz=&origin=menu".
        String url = Uri.parse(section().optString("url")).buildUpon()
                .appendQueryParameter("biz", biz).appendQueryParameter("origin", origin).toString();
        HtmlFullScreenDialog dialog = new HtmlFullScreenDialog(activity, url, new AbsDialog.DialogBuilder());
        if (listener != null) {
            // Dismissal always reports the OK code with the feature name, however the page was
            // closed. Without a listener, nothing is reported.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    listener.onResult(AlResult.OK.code(), mName);
                }
            });
        }
        dialog.show();
    }
}
