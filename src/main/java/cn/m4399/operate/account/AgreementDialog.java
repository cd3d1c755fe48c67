/*
 * Dialog showing server-supplied agreement text (title, content, read) with up to two buttons
 * whose labels and action strings come from InterceptInfoData. Each button passes its action to
 * handleAction. "ok" stores the current protocol as agreed and submits it through
 * AgreementManager. "cancel" and "kill_process" report failures with codes 1 and 5, which the
 * Prompt, Show and Confirm result callbacks turn into a code-24 login failure or into quitting the
 * game. Label taps in the text come back through onResult and open ProtocolViewer. Building the
 * dialog sets KEY_NEED_AGREE, which only "ok" clears.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.component.MaxHeightScrollView;

@SuppressWarnings("AliDeprecation")
class AgreementDialog extends ActionDialog implements ResultCallback<String> {

    /**
     * Text read by initView; the button actions are captured separately by the listeners.
     */
    private final InterceptInfoData info;

    /**
     * Labels may contain HTML and are rendered with Html.fromHtml; an empty or null name passes
     * null as the label.
     */
    AgreementDialog(final Activity activity, final InterceptInfoData data, final ResultCallback<Void> callback) {
        super(activity, new AbsDialog.Builder()
                .layout(ResUtils.layoutId("m4399_ope_account_agreement_dialog"))
                .width(ResUtils.dimenId("m4399_dialog_width_medium"))
                .secondaryButton(TextUtils.isEmpty(data.cancelName) ? null : Html.fromHtml(data.cancelName), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleAction(dialog, data.cancelFunc, callback);
                    }
                }).primaryButton(TextUtils.isEmpty(data.okName) ? null : Html.fromHtml(data.okName), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleAction(dialog, data.okFunc, callback);
                    }
                })
        );
        // The owner activity is kept so onResult can open ProtocolViewer over it.
        setOwnerActivity(activity);
        this.info = data;
        // Set as soon as the dialog is built, so the flag stays true if the user never taps ok.
        PrefsStore.putBoolean(AgreementManager.KEY_NEED_AGREE, true);
    }


    /**
     * action is the button's func string from the server; unknown values fall to default, which
     * leaves the dialog open and calls nothing.
     */
    private static void handleAction(DialogInterface dialog, String action, ResultCallback<Void> callback) {
        AppConfig config = AccountManager.getInstance().getConfig();
        switch (action) {
            case "ok":
                // Offline, ok only shows a toast and keeps the dialog open, so agreement is never
                // recorded without network.
                if (!ActivityChecker.isNetworkAvailable()) {
                    ToastUtils.showRes(ResUtils.stringId("m4399_ope_share_pic_down_error"));
                    return;
                }
                dialog.dismiss();
                // When the config or its account section is missing, nothing is stored or
                // submitted, but the callback still gets OK.
                if (config != null && config.account != null) {
                    PrefsStore.putString(AgreementManager.KEY_AUTH_AGREEMENT, config.account.protocol);
                    PrefsStore.putBoolean(AgreementManager.KEY_NEED_AGREE, false);
                    // The server report runs in the background; a network failure there is flagged
                    // for retry inside AgreementManager.
                    AgreementManager.agreeProtocol(config.account.protocol);
                }
                callback.onResult(AlResult.OK);
                break;
            case "cancel":
                dialog.dismiss();
                // Code 1 carries the disagreement message; the result callbacks forward any
                // failure other than 5 to the login callback as code 24.
                callback.onResult(new AlResult<>(1,
                        false, ResUtils.stringId("m4399_ope_account_login_disagreement")));
                break;
            case "kill_process":
                dialog.dismiss();
                // Code 5 makes the result callbacks quit the game through AccountNavigator.
                callback.onResult(new AlResult<>(5,
                        false, ResUtils.stringId("m4399_ope_quit_game")));
                break;
            default:
        }
    }

    @Override
    protected void initView() {
        //设置最大高度
        final MaxHeightScrollView scrollView = (MaxHeightScrollView) findViewById(ResUtils.viewId("m4399_ope_id_msv_read"));
        // 70 dp converted to pixels for the current screen density, for example 140 px at density
        // 2.0.
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, ResUtils.getResources().getDisplayMetrics());
        scrollView.setMaxHeightIntValue(height);

        final AlignTextView tvTitle = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_title"));
        final AlignTextView tvContent = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_content"));
        final AlignTextView tvRead = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_read"));

        tvTitle.setContent(info.title, ResUtils.color("m4399_ope_color_333333"), 4.5f, 16);
        tvContent.setContent(info.content, ResUtils.color("m4399_ope_color_333333"), 4, 14);
        tvRead.setContent(info.read, ResUtils.color("m4399_ope_color_666666"), 4, 10);
        // Label taps in any of the three text views call onResult on this dialog.
        tvTitle.setOnALabelClick(this);
        tvContent.setOnALabelClick(this);
        tvRead.setOnALabelClick(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hide the placeholder and show it again after a short delay
        final View b = findViewById(ResUtils.viewId("m4399_ope_id_agreement_placeholder"));
        // On every focus change the placeholder is hidden and then shown again 500 ms later
        // through the view's message queue.
        b.setVisibility(View.GONE);
        b.postDelayed(new Runnable() {
            @Override
            public void run() {
                b.setVisibility(View.VISIBLE);
            }
        }, 500);
    }


    @Override
    public void onResult(AlResult<String> result) {
        // Opens the string reported by the tapped label in ProtocolViewer over the owner activity.
        ProtocolViewer.open(getOwnerActivity(), this, result.data());
    }


}
