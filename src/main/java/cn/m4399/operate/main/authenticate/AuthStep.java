/*
 * Runs one authentication step chosen by a link's type. "phone" opens a page in a full-screen
 * dialog that reports back through a JavaScript bridge, and "idcard" launches the real-name
 * binding screen. Any other type yields null, which AuthDialog reports as 57. Each step keeps a
 * running flag so that a second start while one is open is ignored, and it reports one result code
 * to the listener.
 */
package cn.m4399.operate.main.authenticate;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.extension.person.BindIdCardFragment;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;

public class AuthStep {
    private static final String PHONE_TYPE = "phone";
    private static final String IDCARD_TYPE = "idcard";

    /**
     * Type matching is exact and case-sensitive.
     */
    static AuthStep.Step createStep(AuthConfig.LinkInfo linkInfo) {
        String type = linkInfo.type;

        if (type.equals(PHONE_TYPE)) {
            return new StPhone();
        } else if (type.equals(IDCARD_TYPE)) {
            return new IdCardStep();
        }

        return null;
    }

    static class IdCardStep implements Step {
        private boolean running;

        @Override
        public void start(final Activity activity, String value, final OpeResultListener listener) {
            // A user already at validate state 1 passes at once, without opening the screen or
            // setting the running flag.
            if (AccountManager.instance().currentUser().validateState == 1) {
                listener.onResult(50,
                        ResUtils.getString(ResUtils.stringId("m4399_ope_auth_logic_passed")));
                return;
            }

            if (running) {
                Logger.warn("///===///=== StIdCard already start, ignore this time...");
                return;
            }
            // Cleared at the end of the callback, whichever branch runs.
            running = true;

            BindIdCardFragment.launchWithFlag(activity, true,
                    OperateCenter.getInstance().getConfig().getOrientation(),
                    ResUtils.getString(ResUtils.stringId("m4399_ope_auth_real_name_title")), value, false,
                    new ResultCallback<Void>() {
                        // Placeholders: mapValidateState overwrites both on every successful
                        // result, and the other branches report their own code and message.
                        private int code = 51;
                        private String message = "";

                        @Override
                        public void onResult(AlResult<Void> result) {
                            Logger.debug("///===/// Authentication after real name: %s", result);

                            // Success only means the binding screen finished; the outcome is read
                            // back afterwards from the user's validateState.
                            if (result.success()) {
                                mapValidateState();
                                listener.onResult(code, message);
                            } else {
                                // A network error keeps its own code and message; any other
                                // failure counts as a cancellation (55), which the dialogs ignore
                                // without a toast.
                                if (result.isNetworkError()) {
                                    listener.onResult(result.code(), result.message());
                                } else {
                                    // Cancelled
                                    listener.onResult(55,
                                            ResUtils.getString(ResUtils.stringId("m4399_ope_auth_logic_cancel")));
                                }
                            }
                            running = false;
                        }

                        // Mapping: 1 gives 50 passed, 0 gives 51 rejected, 2 gives 57 with the
                        // rejected message, and any other value gives 54 auditing. For example,
                        // validateState 3 reports 54, and AuthFlow may then restart.
                        private void mapValidateState() {
                            int validate = AccountManager.instance().currentUser().validateState;
                            Logger.debug("***///=== map real name state: %d", validate);

                            int msgId;

                            if (validate == 1) {
                                code = 50;
                                msgId = ResUtils.stringId("m4399_ope_auth_logic_passed");
                            } else if (validate == 0) {
                                code = 51;
                                msgId = ResUtils.stringId("m4399_ope_auth_logic_rejected");
                            } else if (validate == 2) {
                                code = 57;
                                msgId = ResUtils.stringId("m4399_ope_auth_logic_rejected");
                            } else {
                                // Any other state is treated as auditing
                                code = 54;
                                msgId = ResUtils.stringId("m4399_ope_auth_logic_auditing");
                            }

                            message = ResUtils.getString(msgId);
                        }
                    });
        }
    }

    /**
     * Bind phone use in-app webview
     */
    static class StPhone implements Step {
        /**
         * Reset in the page dialog's dismiss, so a new start is possible once the page has closed.
         */
        boolean running;

        @Override
        public void start(Activity activity, String value, OpeResultListener listener) {
            if (running) {
                Logger.warn("///===///=== StIdCard already start, ignore this time...");
                return;
            }
            running = true;

            new HtmlFullScreenDialog(activity, value, 2,
                    new AbsDialog.Options()) {

                // Starts at 55, so a page closed without a bridge call reports a cancellation with
                // an empty message.
                int resultCode = 55;
                String resultMessage = "";

                @Override
                public void dismiss() {
                    super.dismiss();
                    running = false;
                }

                @Override
                protected void initViews() {
                    super.initViews();

                    // The page reports through bindPhoneCallback.onResult(code, message).
                    webView.addJavascriptInterface(new JsInterface(), "bindPhoneCallback");

                    // Report the result once the page is closed
                    setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The listener is called only here, once per page, after the bridge
                            // has set the result fields.
                            listener.onResult(resultCode, resultMessage);
                        }
                    });
                }

                class JsInterface {
                    @JavascriptInterface
                    public void onResult(int code, String message) {
                        Logger.debug("///=== Authentication after phone: %d, %s", code, message);

                        // Code 1 keeps the page open
                        if (code != 1) {
                            // Code 2 sets 50 and records phoneBound = 2 on the current user, and
                            // -2 sets 55. Any other code leaves resultCode as it was, but still
                            // takes the message and closes the page.
                            if (code == 2) {
                                // Bind success
                                resultCode = 50;
                                AccountManager.instance().currentUser().phoneBound = 2;
                            } else if (code == -2) {
                                resultCode = 55;
                            }

                            resultMessage = message;
                            dismiss();
                        }
                    }
                }
            }.show();
        }
    }

    /**
     * A step of the authentication, reporting its result to the listener
     */
    interface Step {
        /**
         * value is the link's value, handed to the step's screen. The step reports once through
         * the listener, possibly without any UI when the user already passed.
         */
        void start(Activity activity, String value, OpeResultListener listener);
    }
}
