/*
 * Stand-in for the China Mobile one-key login SDK's auth helper (com.cmic.gen.sdk), reached by the code as AuthClient.
 * There is no SIM here: pre-login and login answer "not available".
 */
package cn.m4399.operate;

import android.content.Context;

import com.cmic.gen.sdk.view.a;
import com.cmic.gen.sdk.view.g;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {
    private static AuthClient instance;

    public static synchronized AuthClient getInstance(Context context) {
        if (instance == null) {
            instance = new AuthClient();
        }
        return instance;
    }

    public void setPageListener(g listener) {
    }

    public void setThemeConfig(a theme) {
    }

    /**
     * Calls back at once on the caller's thread and ignores appId and appKey; getInstance also
     * ignores its context.
     */
    public void preLogin(String appId, String appKey, ResultCallback2 callback, int requestCode) {
        callback.onResult(requestCode, notAvailable());
    }

    public void loginAuth(String appId, String appKey, ResultCallback2 callback, int requestCode) {
        callback.onResult(requestCode, notAvailable());
    }

    public void closeAuthPage() {
    }

    private static JSONObject notAvailable() {
        try {
            return new JSONObject().put("resultCode", "200010").put("desc", "not available: no SIM");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
