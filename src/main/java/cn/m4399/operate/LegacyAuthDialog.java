/*
 * Shows a non-cancelable dialog asking for an activation code and reports the outcome to the
 * callback at most once per check. The OK button sends the trimmed code with the device id and the
 * user's state. A 200 answer closes the dialog and reports OK. Any other answer shows its message
 * and leaves the dialog open for another try. The close button calls AccountActions.exitOnError
 * with 606 before reporting BAD. After cancel, no result reaches the callback.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.NetworkClient2;

/**
 * The older activation: the player enters an activation code and the server checks it. Only an
 * accepted code completes; the close button fails the check, as the intercept dialog does.
 */
class LegacyAuthDialog implements ActivationListener {
    private final Activity activity;
    private final ResultCallback<Void> callback;
    private AbsDialog dialog;
    /**
     * Set by cancel. Once true, complete drops every later result, including a server answer that
     * was still in flight.
     */
    private boolean cancelled;

    LegacyAuthDialog(Activity activity, ResultCallback<Void> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void checkActivation() {
        // A new dialog is built on each call, and cancel dismisses whichever one was built last.
        dialog = new AbsDialog(activity, new AbsDialog.Builder()
                .layout(ResUtils.layout("m4399_ea_activation_code_dialog"))
                .width(ResUtils.dimen("m4399_dialog_width_304"))
                .cancelable(false)) {
            @Override
            protected void initView() {
                setViewClick(ResUtils.id("m4399_ope_id_ib_close"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountActions.exitOnError(activity, 606, "");
                        dismiss();
                        complete(false);
                    }
                });
                setViewClick(ResUtils.id("m4399_ope_id_btn_ok"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = ((EditText) findViewById(ResUtils.id("m4399_ope_id_et_code"))).getText().toString().trim();
                        // An empty entry sends nothing; because of the trim, a code made only of
                        // spaces counts as empty.
                        if (!code.isEmpty()) {
                            submit(code);
                        }
                    }
                });
            }
        };
        dialog.show();
    }

    private void submit(String code) {
        NetworkClient2.create().url(ApiUrls.DUJIA_ACTIVITY_CODE_CHECK_URL)
                .param("device", AccountManager.getInstance().getDeviceId())
                .param("state", AccountManager.getInstance().getUser().state)
                .param("code", code)
                .execute(ActivationReport.class, new ResultCallback<ActivationReport>() {
                    @Override
                    public void onResult(AlResult<ActivationReport> result) {
                        // Only code 200 counts as accepted. On any other code the dialog stays up
                        // so the player can correct the entry.
                        if (result.code() == 200) {
                            dialog.dismiss();
                            complete(true);
                        } else {
                            ToastUtils.show(result.message());
                        }
                    }
                });
    }

    private void complete(boolean valid) {
        if (!cancelled) {
            callback.onResult(valid ? AlResult.OK : AlResult.BAD);
        }
    }

    @Override
    public void cancel() {
        if (dialog != null) {
            dialog.dismiss();
        }
        cancelled = true;
    }
}
