/*
 * Full-screen web page that exposes the signed-in user's uid, access token and client id to its
 * JavaScript as the "operateSDK" object.
 */
package cn.m4399.operate.heartbeat.anti;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;

import org.json.JSONException;
import org.json.JSONStringer;

public class BBSFragment extends HtmlFullScreenFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered before super.onViewCreated, because a WebView exposes an added interface only
        // to pages loaded afterwards.
        webView.addJavascriptInterface(new BBSJsInterface(), "operateSDK");

        super.onViewCreated(view, savedInstanceState);
    }

    private static class BBSJsInterface {
        @JavascriptInterface
        public String getUser() {
            UserModel user = AccountManager.get().getUser();
            String json = "";
            // If building the JSON fails, the page receives an empty string instead of an object.
            try {
                json = new JSONStringer().object()
                        .key("uid").value(user.uid)
                        .key("accessToken").value(user.accessToken)
                        .key("clientId").value(AccountManager.get().getConfig().client.clientId)
                        .endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
