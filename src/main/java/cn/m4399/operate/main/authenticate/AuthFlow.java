/*
 * Entry point of authentication. startAuth reports 53 at once for a user state that was skipped
 * earlier. Otherwise it shows a loading dialog, requests the config with the device id and user
 * state, and passes the parsed AuthConfig to handleConfig. handleConfig reports 50 when the status
 * already counts as passed, 57 when no main button was configured, and otherwise shows the dialog
 * for the mode. A 54 from that dialog either reaches the caller or, when the main button is not a
 * close button, starts the whole flow again with fresh config.
 */
package cn.m4399.operate.main.authenticate;

import android.app.Activity;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashSet;

public class AuthFlow {

    private static final String FLEX_INDEX_URL = "https://auth.example/openapiv2/flex-index.html";

    /**
     * States for which the user skipped the dialog
     */
    static final HashSet<String> skippedStates = new HashSet<>();

    public void startAuth(final Activity activity, final OpeResultListener listener) {

        String state = AccountManager.instance().currentUser().state;
        // Only AuthDialog's skip button adds entries, and nothing in these classes removes them,
        // so a skipped state keeps returning 53 for the life of the process.
        if (skippedStates.contains(state)) {
            reportResult(listener, 53, ResUtils.stringId("m4399_ope_auth_logic_skip"));
            return;
        }

        final ProgressDialog dialog = ProgressDialog.showLoading(activity,
                ResUtils.stringId("m4399_ope_loading"));

        NetworkClient2.instance()
                .url(FLEX_INDEX_URL)
                .param("device", AccountManager.instance().deviceId())
                .param("state", AccountManager.instance().currentUser().state)
                .execute(AuthConfig.class, new ResultCallback<AuthConfig>() {
                    @Override
                    public void onResult(AlResult<AuthConfig> result) {
                        // The loading dialog closes on both outcomes. A failed request reports 57
                        // with the response message; failure means an HTTP status other than 200,
                        // a body code other than 200, or a missing result.
                        dialog.dismiss();
                        if (result.success()) {
                            handleConfig(activity, result.data(), listener);
                            return;
                        }
                        // Request failed, report error and finish directly
                        listener.onResult(57, result.message());
                    }
                });
    }

    private void handleConfig(final Activity activity, final AuthConfig config,
                              final OpeResultListener listener) {
        if (config.status == 50) {
            reportResult(listener, 50, ResUtils.stringId("m4399_ope_auth_logic_passed"));
            return;
        }

        if (config.mainButton != null) {
            // Show the auth dialog for the configured mode
            AuthDialogFactory.createDialog(activity, config,
                    new OpeResultListener() {
                        @Override
                        public void onResult(int code, String message) {
                            Logger.debug("///===/// Authentication: %d, %s", code, message);
                            // Example: status 2 maps to 54, and with a non-close main button the
                            // mode is 4. When that dialog ends with 54, the config is fetched
                            // again, and the loop stops once the dialog returns any other code.
                            if (code == 54) {
                                // A "close" main button ends the flow, otherwise the
                                // authentication starts again.
                                if (config.mainButton.isClose()) {
                                    listener.onResult(code, message);
                                } else {
                                    // Reload authentication data
                                    startAuth(activity, listener);
                                }
                            } else {
                                // Other cases, determined by the callback result
                                listener.onResult(code, message);
                            }
                        }
                    }).show();
        } else {
            reportResult(listener, 57, ResUtils.stringId("m4399_ope_auth_logic_miss_config"));
        }
    }

    private void reportResult(OpeResultListener listener, int code, int msgId) {
        listener.onResult(code, ResUtils.getString(msgId));
    }
}
