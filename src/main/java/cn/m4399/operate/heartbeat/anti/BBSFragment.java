/*
 * Shows the forum in a full-screen web page and gives that page's script an object named
 * operateSDK. Through it, the script can get the signed-in user's id, access token and client id
 * as a JSON string, but only while the page is on the forum's host.
 */
package cn.m4399.operate.heartbeat.anti;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.welsatec.util.Hosts;

import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;

import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONStringer;

public class BBSFragment extends HtmlFullScreenFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The interface is attached before the superclass runs its own view setup.
        webView.addJavascriptInterface(new BBSJsInterface(), "operateSDK");

        super.onViewCreated(view, savedInstanceState);
    }

    /** The page shown now is on the host the forum was opened at (read on the main thread). */
    private boolean onForumHost() {
        // JavaScript interface calls arrive off the main thread, but WebView must be read on it,
        // so the URL read is posted to the main looper and waited on.
        FutureTask<String> page = new FutureTask<>(webView::getUrl);
        new Handler(Looper.getMainLooper()).post(page);
        try {
            // Only hosts are compared, the rewritten start url against the current page. A null
            // host or a failed wait throws and so yields false.
            return Uri.parse(Hosts.rewrite(url)).getHost().equals(Uri.parse(page.get()).getHost());
        } catch (Exception e) {
            return false;
        }
    }

    private class BBSJsInterface {
        @JavascriptInterface
        public String getUser() {
            // The session goes only to the forum's own pages, not to a page navigated to from it.
            if (!onForumHost()) {
                return "";
            }
            UserModel user = AccountManager.get().getUser();
            String json = "";
            try {
                json = new JSONStringer().object()
                        .key("uid").value(user.uid)
                        .key("accessToken").value(user.accessToken)
                        .key("clientId").value(AccountManager.get().getConfig().client.clientId)
                        .endObject().toString();
            } catch (JSONException e) {
                // On a JSON failure the empty string is still returned.
                e.printStackTrace();
            }
            return json;
        }
    }
}
