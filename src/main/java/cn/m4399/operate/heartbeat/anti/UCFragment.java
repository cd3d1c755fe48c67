/*
 * Full-screen web page that gives its JavaScript a "clientNegotiation" object. Its getClient
 * returns a JSON description of the platform, device model, OS release, SDK name and version, app
 * id and a foreign-user support flag.
 */
package cn.m4399.operate.heartbeat.anti;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.provider.AccountManager;

import org.json.JSONException;
import org.json.JSONStringer;

public class UCFragment extends HtmlFullScreenFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView.addJavascriptInterface(new Negotiation(), "clientNegotiation");

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A static nested class, so the object handed to the WebView holds no reference to the
     * fragment.
     */
    private static class Negotiation {
        @JavascriptInterface
        public String getClient() {
            JSONStringer json = new JSONStringer();
            try {
                // The string built inside the try is discarded, and the return below reads the
                // same stringer again. On a JSONException the page receives "{}" instead.
                json.object()
                        .key("platform").value("Android")
                        .key("model").value(Build.MODEL)
                        .key("version").value(Build.VERSION.RELEASE)
                        .key("sdkName").value("op")
                        .key("sdkVersion").value(AccountManager.getSdkVersion())
                        .key("appId").value(AccountManager.get().getConfig().client.clientId)
                        .key("appVersion").value("Android")
                        .key("supportForeignUser").value(true)
                        .endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "{}";
            }

            return json.toString();
        }
    }
}
