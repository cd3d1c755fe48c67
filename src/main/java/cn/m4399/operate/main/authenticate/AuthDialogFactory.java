/*
 * Turns a parsed AuthConfig into the dialog that runs its authentication. createDialog picks an
 * AuthDialog subclass by config.mode, and each subclass binds the main button (and OrDialog also
 * the other button) to runFirstStep or runSecondStep. A step result of 50 (passed) or 54
 * (auditing) ends the dialog with that code, except that a first-step 50 in AndDialog leads on to
 * the second step. 55 (cancelled) is ignored silently, and any other result is toasted while the
 * dialog stays open for another try. An unknown mode yields a plain confirm dialog that reports 57
 * when it is dismissed.
 */
package cn.m4399.operate.main.authenticate;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Create auth dialog
 */
class AuthDialogFactory {

    /**
     * MODE_OR and MODE_OTHER share the value 4, so both reach OrDialog. AuthConfig only picks
     * MODE_AUDIT when the main button's func is close.
     */
    static AbsDialog createDialog(Activity activity, AuthConfig config, OpeResultListener listener) {
        if (config.mode == AuthConfig.MODE_AND) {
            return new AndDialog(activity, config, listener);
        } else if (config.mode == AuthConfig.MODE_OTHER) {
            // See `AuthConfig#MODE_OTHER`
            return new OrDialog(activity, config, listener);
        } else if (config.mode == AuthConfig.MODE_UNARY) {
            return new UnaryDialog(activity, config, listener);
        } else if (config.mode == AuthConfig.MODE_AUDIT) {
            return new AuditDialog(activity, config, listener);
        } else {
            // Unknown mode
            return createMissingConfigDialog(activity, listener);
        }
    }

    /**
     * The dialog only shows the missing-config message; 57 is delivered from the dismiss listener,
     * so it fires however the dialog is closed.
     */
    private static AbsDialog createMissingConfigDialog(final Activity activity,
                                                       final OpeResultListener listener) {
        ConfirmDialog missingConfigDialog = new ConfirmDialog(activity,
                new AbsDialog.Options()
                        .message(ResUtils.stringId("m4399_ope_auth_logic_miss_config")));
        missingConfigDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onResult(57, ResUtils.getString(
                        ResUtils.stringId("m4399_ope_auth_logic_miss_config")));
            }
        });

        return missingConfigDialog;
    }

    // MODE_OR / MODE_OTHER: the main step or the other step
    private static class OrDialog extends AuthDialog {

        public OrDialog(Activity activity, AuthConfig config, OpeResultListener listener) {
            super(activity, config, listener);
        }

        /**
         * Binds the other button before the main button; each click gets a new step listener.
         */
        @Override
        protected void setupViews() {
            super.setupViews();

            // Bind other button
            bindOtherButton();

            // Bind OK button
            setOnClick(ResUtils.viewId("m4399_ope_auth_logic_main_btn"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the main button's first link through the firstStep cache.
                    runFirstStep(config.mainButton.firstLink, createStepListener());
                }
            });
        }

        /**
         * Shows the other button only when an other_link exists, and then gives the main button a
         * 4dp top margin. Without otherLink the button is gone, so its click handler, which reads
         * config.otherLink, is not reached from the view.
         */
        private void bindOtherButton() {
            // Bind other button
            setButtonText(ResUtils.viewId("m4399_ope_auth_logic_other_btn"), config.otherLink);
            if (config.otherLink != null) {
                TextView mainBtn = (TextView) findViewById(ResUtils.viewId("m4399_ope_auth_logic_main_btn"));
                ViewGroup.LayoutParams layoutParams = mainBtn.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) layoutParams;
                    mp.topMargin = ResUtils.dpToPx(4f);
                    mainBtn.setLayoutParams(mp);
                }
            }
            setOnClick(ResUtils.viewId("m4399_ope_auth_logic_other_btn"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Run the other link as the second step
                    runSecondStep(config.otherLink.firstLink, createStepListener());
                }
            });
        }

        /**
         * 50 and 54 both finish with the step's code, and AuthFlow then restarts on 54 unless the
         * main button is a close button. 55 comes from a cancelled step, such as the phone page
         * closed without a result, and leaves the dialog open with no toast.
         */
        private OpeResultListener createStepListener() {
            return new OpeResultListener() {
                @Override
                public void onResult(int result, String msg) {
                    Logger.debug("///=== OrDialog AuthStep: %s, %s", result, msg);

                    if (result == 50) {
                        // Passed, close all.
                        finish(result, msg);
                    } else if (result == 54) {
                        // Auditing
                        finish(result, msg);
                    } else if (result != 55) {
                        // Other results are shown as a toast
                        ToastUtils.show(msg);
                    }
                }
            };
        }
    }

    // MODE_AND: the second step runs after the first one passed
    private static class AndDialog extends AuthDialog {

        public AndDialog(Activity activity, AuthConfig config, OpeResultListener listener) {
            super(activity, config, listener);
        }

        /**
         * Chains the steps: the second step's listener is attached only after the first step
         * reports 50. For example, the phone step returns 50, the id-card step then returns 54,
         * and the dialog finishes with 54; if the first step itself returns 54, the second never
         * runs.
         */
        @Override
        protected void setupViews() {
            super.setupViews();

            // Bind OK button
            setOnClick(ResUtils.viewId("m4399_ope_auth_logic_main_btn"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Step by step for AndDialog
                    runFirstStep(config.mainButton.firstLink, new OpeResultListener() {
                        @Override
                        public void onResult(int result, String msg) {
                            Logger.debug("///=== AndDialog AuthStep useFirstStep: %s, %s", result, msg);

                            if (result == 50) {
                                // First step passed, continue to second step.
                                runSecondStep(config.mainButton.secondLink, new OpeResultListener() {
                                    @Override
                                    public void onResult(int result, String msg) {
                                        Logger.debug("///=== AndDialog AuthStep useSecondStep: %s, %s", result, msg);

                                        if (result == 50 ||
                                                result == 54) {
                                            // Passed or auditing.
                                            finish(result, msg);
                                        } else if (result != 55) {
                                            // Other results are shown as a toast
                                            ToastUtils.show(msg);
                                        }
                                    }
                                });
                            } else if (result == 54) {
                                // Auditing, close all.
                                finish(54, msg);
                            } else if (result != 55) {
                                // Other results are shown as a toast
                                ToastUtils.show(msg);
                            }
                        }
                    });
                }
            });
        }
    }

    // MODE_UNARY: a single step
    private static class UnaryDialog extends AuthDialog {

        public UnaryDialog(Activity activity, AuthConfig config, OpeResultListener listener) {

            super(activity, config, listener);
        }

        /**
         * Single step: finishes on 50 or 54 from the main button's first link; a missing link or
         * an unknown step type ends with 57 through onStepError.
         */
        @Override
        protected void setupViews() {
            super.setupViews();

            // Bind OK button
            setOnClick(ResUtils.viewId("m4399_ope_auth_logic_main_btn"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runFirstStep(config.mainButton.firstLink, new OpeResultListener() {
                        @Override
                        public void onResult(int result, String msg) {
                            Logger.debug("///=== UnaryDialog AuthStep firstStep: %s, %s", result, msg);

                            if (result == 50) {
                                // Step finished
                                finish(50, msg);
                            } else if (result == 54) {
                                // Auditing
                                finish(result, msg);
                            } else if (result != 55) {
                                // Other results are shown as a toast
                                ToastUtils.show(msg);
                            }
                        }
                    });
                }
            });
        }
    }

    // MODE_AUDIT
    private static class AuditDialog extends AuthDialog {

        public AuditDialog(Activity activity, AuthConfig config, OpeResultListener listener) {
            super(activity, config, listener);
        }

        /**
         * Audit mode has no step to run: the main button only reports 54 with the auditing
         * message.
         */
        @Override
        protected void setupViews() {
            super.setupViews();

            // Bind OK button
            setOnClick(ResUtils.viewId("m4399_ope_auth_logic_main_btn"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithMessage(54, ResUtils.stringId("m4399_ope_auth_logic_auditing"));
                }
            });
        }

        /**
         * The close icon also reports 54 instead of 52. Since this mode only arises with a
         * close-type main button, AuthFlow passes that 54 straight to its caller instead of
         * restarting.
         */
        @Override
        protected void onDenied() {
            finishWithMessage(54, ResUtils.stringId("m4399_ope_auth_logic_auditing"));
        }
    }
}
