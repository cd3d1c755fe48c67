/*
 * Stand-in for the China Telecom one-key login SDK, cn.com.chinatelecom.account.sdk: only the called members.
 * There is no SIM here: pre-login and the auth page answer "not available".
 */
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.content.Context;

public class CtAuth {
    private static final String NOT_AVAILABLE = "{\"result\":-8001,\"msg\":\"not available: no SIM\"}";
    private static final CtAuth INSTANCE = new CtAuth();

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String secret, CtSetting setting) {
    }

    /**
     * Answers at once on the calling thread, before returning; init above keeps no settings.
     */
    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        listener.onResult(NOT_AVAILABLE);
    }

    public void openAuthActivity(Activity activity, AuthPageConfig page, AuthViewConfig view, ResultListener listener) {
        listener.onResult(NOT_AVAILABLE);
    }

    public void finishAuthActivity() {
    }
}
