/*
 * Gates entry on a server activation check. checkActivation sends the device id and user state,
 * and dispatchResult picks one of three outcomes from the parsed ActivationInfo. An allowed reply
 * that needs no further check, or that passes canSkipForHykb, reports activation in the background
 * and completes with OK. An allowed reply that still needs a check shows a confirm dialog that
 * waits for the activity to resume with the skip condition met. A refused reply shows a blocking
 * intercept dialog. cancel dismisses any held dialog and sets a flag that the show and completion
 * steps check, so later results neither show dialogs nor reach the callback.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.component.ActivityLifecycleAdapter;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivationChecker implements ActivationListener {
    /**
     * Package checked by canSkipForHykb, and only when the config's hykbCheck switch is on.
     */
    private static final String HYKB_PACKAGE = "com.xmcy.hykb";

    private final Activity activity;
    private final ResultCallback<Void> callback;
    /**
     * Each dialog field holds the dialog currently shown so cancel can dismiss it; showing a new
     * one replaces the reference.
     */
    private AbsDialog interceptDialog;
    private AbsDialog confirmDialog;
    /**
     * Set by cancel and never cleared, so an instance stays inert after cancellation.
     */
    private boolean cancelled;

    /**
     * callback receives OK when activation passes and BAD when the user closes the intercept
     * dialog; nothing is delivered once cancelled.
     */
    ActivationChecker(Activity activity, ResultCallback<Void> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void cancel() {
        // Nulling each field after dismiss lets cancel run repeatedly without dismissing the same
        // dialog twice.
        if (interceptDialog != null) {
            interceptDialog.dismiss();
            interceptDialog = null;
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        // Cancel following actions.
        cancelled = true;
    }

    @Override
    public void checkActivation() {
        // Each call issues a fresh request; the intercept dialog's countdown calls this again to
        // retry the whole check.
        requestCheck(new ResultCallback<ActivationInfo>() {
            @Override
            public void onResult(AlResult<ActivationInfo> result) {
                dispatchResult(result.data());
            }
        });
    }

    /**
     * The loader posts the device id and the current user's state to the check endpoint and parses
     * the reply into ActivationInfo; the parameter named callback shadows the field and receives
     * that parsed result.
     */
    private void requestCheck(ResultCallback<ActivationInfo> callback) {
        ActivationRequester.newCheck(activity, new DataLoader<ActivationInfo>() {
            @Override
            public void load(ResultCallback<ActivationInfo> callback) {
                Map<String, String> params = new HashMap<>();
                params.put("device", AccountManager.getInstance().getDeviceId());
                params.put("state", AccountManager.getInstance().getUser().state);

                NetworkClient2.getInstance()
                        .url("https://m.gameapi.example/openapiv2/dujia-check.html")
                        .params(params)
                        .request(ActivationInfo.class, callback);
            }
        }, callback).start();
    }

    /**
     * Example: allow true and need_check true with neither skip condition met gives the confirm
     * dialog; allow true and need_check false reports and completes with OK; allow false gives the
     * intercept dialog whatever need_check says.
     */
    private void dispatchResult(ActivationInfo info) {
        if (info.isAllowed()) {
            if (info.needsCheck() && !canSkipForHykb()) {
                showConfirmIfNotCancelled();
            } else {
                reportAndComplete();
            }
        } else {
            showInterceptIfNotCancelled(info);
        }
    }

    /**
     * Sends the same device and state parameters to the activated endpoint; completion never waits
     * for it, and it is sent even after cancel because nothing here checks the flag.
     */
    private void reportActivated() {
        ActivationRequester.newReport(activity, new DataLoader<ActivationReport>() {
            @Override
            public void load(ResultCallback<ActivationReport> callback) {
                Map<String, String> params = new HashMap<>();
                params.put("device", AccountManager.getInstance().getDeviceId());
                params.put("state", AccountManager.getInstance().getUser().state);

                NetworkClient2.getInstance()
                        .url("https://m.gameapi.example/openapiv2/dujia-activated.html")
                        .params(params)
                        .request(ActivationReport.class, callback);
            }
        }, new ResultCallback<ActivationReport>() {
            @Override
            public void onResult(AlResult<ActivationReport> result) {
                // The report result is ignored.
            }
        }).start();
    }

    private void reportAndComplete() {
        reportActivated();
        completeWith(true);
    }

    /**
     * Maps valid to AlResult.OK or AlResult.BAD; suppressed after cancel so the caller hears
     * nothing once it has cancelled.
     */
    private void completeWith(boolean valid) {
        if (!cancelled) {
            callback.onResult(valid ? AlResult.OK : AlResult.BAD);
        }
    }

    private void showInterceptIfNotCancelled(ActivationInfo info) {
        if (!cancelled) {
            showInterceptDialog(info);
        }
    }

    /**
     * Non-cancelable dialog with scrollable server content and the first server button; close ends
     * the flow with failure, while the OK button only launches the enter action and leaves the
     * dialog open.
     */
    private void showInterceptDialog(final ActivationInfo info) {
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .layout(ResUtils.layout("m4399_ea_activation_intercept_dialog"))
                .width(ResUtils.dimen("m4399_dialog_width_304"))
                .cancelable(false);
        interceptDialog = new AbsDialog(activity, builder) {
            // Runs when the countdown expires: dismisses this dialog and re-runs the whole check,
            // which may show a new intercept dialog in its place.
            private final Runnable dismissTask = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    checkActivation();
                }
            };

            @Override
            protected void initView() {
                TextView contentText = (TextView) findViewById(ResUtils.id("m4399_ope_id_tv_message"));
                contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                contentText.setText(info.getContent());

                setViewText(ResUtils.id("m4399_ope_id_btn_ok"), info.getButtonName());
                setViewClick(ResUtils.id("m4399_ope_id_ib_close"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Exits through AccountActions with code 606 before dismissing, then
                        // completes with BAD unless cancelled.
                        AccountActions.exitOnError(ActivationChecker.this.activity, 606, "");

                        dismiss();
                        completeWith(false);
                    }
                });
                setViewClick(ResUtils.id("m4399_ope_id_btn_ok"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without enter JSON the button does nothing; the dialog stays until close
                        // or the countdown.
                        JSONObject enterJson = info.getEnterJson();
                        if (null != enterJson) {
                            ActionRouter.ActionInfo actionInfo = new ActionRouter.ActionInfo();
                            actionInfo.parse(enterJson);
                            ActionRouter.startAction(ActivationChecker.this.activity, actionInfo);
                        }
                    }
                });

                // Null when the reply had no countdown key, in which case the dialog never
                // re-checks by itself.
                Long countdown = info.getCountdown();
                if (null != countdown) {
                    UiThread.postDelayed(dismissTask, countdown);
                }
            }

            @Override
            protected void initData() {
            }

            // Removing the pending dismissTask stops a dialog closed by the user or by cancel from
            // re-running the check later.
            @Override
            public void dismiss() {
                super.dismiss();
                UiThread.cancel(dismissTask);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches are also handed to the floating-button controller before normal dialog
                // handling.
                AccountManager.getInstance().getFabController().onTouch(event);
                return super.onTouchEvent(event);
            }
        };
        interceptDialog.show();
    }

    /**
     * && binds tighter than ||, so this is isBoxInstalled() OR (hykbCheck AND HYKB_PACKAGE
     * installed); e.g. box absent, hykbCheck true and the package installed gives true.
     */
    private boolean canSkipForHykb() {
        return ActivityChecker.isBoxInstalled() ||
                AccountManager.getInstance().getConfig().activation.hykbCheck
                        && ActivityChecker.isAppInstalled(HYKB_PACKAGE);
    }

    private void showConfirmIfNotCancelled() {
        if (!cancelled) {
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        // Message, button text and url all come from the app config's activation section, not from
        // the check reply.
        final AppConfig.Activation config = AccountManager.getInstance().getConfig().activation;

        AbsDialog.Builder builder = new AbsDialog.Builder()
                .message(config.message)
                .width(ResUtils.dimen("m4399_ope_dialog_width_304"))
                .theme(ResUtils.style("m4399.Theme.Dialog.Base"))
                .cancelable(false)
                .positiveButton(config.buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the configured url through GameBoxRouter in an orientation dialog;
                        // the confirm dialog stays open and the lifecycle listener below decides
                        // when the flow ends.
                        new GameBoxRouter()
                                .setHtmlUrl(config.url + "")
                                .setTitle(
                                        ResUtils.string(
                                                ResUtils.stringId("m4399_action_return")
                                        )
                                )
                                .setOrientationDialog(true)
                                .launch(activity);
                    }
                });
        confirmDialog = new ConfirmDialog(activity, builder) {
            @Override
            protected void initView() {
                // Registered when the view is built: on each resume of this activity
                // canSkipForHykb is evaluated again, so coming back once the condition holds
                // completes the flow.
                ActivationChecker.this.activity.getApplication()
                        .registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        // The parameter shadows the field, hence the qualified comparison; resumes
                        // of other activities are ignored.
                        if (ActivationChecker.this.activity == activity && canSkipForHykb()) {
                            // Reports and completes before dismissing, then unregisters itself so
                            // it fires at most once.
                            reportAndComplete();
                            dismiss();
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (ActivationChecker.this.activity == activity) {
                            // Unregistering on destroy keeps the listener from outliving the
                            // activity when the condition is never met.
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                });
            }
        };
        confirmDialog.show();
    }

    /**
     * Parsed check reply; any key that is missing leaves its field at the default.
     */
    private static class ActivationInfo implements ResponseParser {
        // Whether the activation is allowed.
        private boolean allowed;
        // Whether a further check is required before passing.
        private boolean needCheck;

        private Long countdown;
        private String content, buttonName, buttonFunc;
        private JSONObject enterJson;

        public JSONObject getEnterJson() {
            return enterJson;
        }

        public String getButtonFunc() {
            return buttonFunc;
        }

        public String getButtonName() {
            return buttonName;
        }

        public String getContent() {
            return content;
        }

        public Long getCountdown() {
            return countdown;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public boolean needsCheck() {
            return needCheck;
        }

        @Override
        public boolean isSuccess(int state, JSONObject response) {
            // Success means the reply's code field equals 200, as checked by JsonChecker.
            return new JsonChecker()
                    .expect(200, "code")
                    .check(response);
        }

        @Override
        public void parse(JSONObject response) {
            // Missing flags default to false, so a reply without allow is treated as refused.
            allowed = response.optBoolean("allow", false);
            needCheck = response.optBoolean("need_check", false);

            // Parse config.
            Object o = response.opt("config");
            if (o instanceof JSONObject) {
                JSONObject config = (JSONObject) o;
                // Parse button.
                JSONArray buttons = config.optJSONArray("buttons");
                if (null != buttons) {
                    // Only the first button is read; optString gives an empty string for a missing
                    // name or func, and enter stays null.
                    JSONObject button = buttons.optJSONObject(0);
                    if (null != button) {
                        buttonName = button.optString("name");
                        buttonFunc = button.optString("func");
                        enterJson = button.optJSONObject("enter");
                    }
                }

                // Read only when config is a JSON object; otherwise content stays null.
                content = config.optString("content");
            }

            if (response.has("countdown")) {
                // Set only when the key exists, so an absent countdown disables the automatic
                // re-check.
                countdown = response.optLong("countdown");
            }
        }
    }
}
