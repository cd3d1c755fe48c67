/*
 * Decides whether the user must see the service agreement notice and reports acceptance to the
 * server. checkAgreement compares the protocol stored under KEY_AUTH_AGREEMENT with the one in the
 * current config. On a match it reports OK at once; otherwise it fetches notice text and shows
 * ProtocolDialog, or reports OK if the fetch fails. Accepting in this dialog or in AgreementDialog
 * stores the protocol, clears KEY_NEED_AGREE and calls agreeProtocol. A network failure there sets
 * needRetry, and retryAgreeIfNeeded resends the stored protocol until retryCount reaches 3.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.component.MaxHeightScrollView;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgreementManager {
    /**
     * Notice endpoint, queried with the device id, type 1 and the previously accepted protocol.
     */
    private static final String PROTOCOL_NOTICE_URL = "https://m.sdkapi.example/openapiv2/protocol-notice.html";
    /**
     * True while an agreement dialog waits for acceptance: set when either dialog is built and on
     * cancel, cleared only on ok.
     */
    public final static String KEY_NEED_AGREE = "key_need_agree";
    /**
     * Holds the last protocol value the user accepted; the empty-string default means none.
     */
    final static String KEY_AUTH_AGREEMENT = "key_auth_agreement_protocol";
    /**
     * Set by a network failure in agreeProtocol and cleared by a later success; other server
     * failures leave it unchanged.
     */
    private static boolean needRetry;
    /**
     * Only incremented, never reset here, so at most three retries run while the class stays
     * loaded.
     */
    private static int retryCount;

    private static final String PROTOCOL_AGREE_URL = "https://m.sdkapi.example/openapiv2/protocol-agree.html";

    /**
     * Resends the stored protocol, not the config's current one. Worked: after a network failure
     * needRetry is true; a call with retryCount 0 sends and bumps the count to 1; if that send
     * fails too, the callback sees retryCount > 0 and retries again, stopping once retryCount is
     * 3.
     */
    static void retryAgreeIfNeeded() {
        if (needRetry && retryCount < 3) {
            agreeProtocol(PrefsStore.getString(KEY_AUTH_AGREEMENT, ""));
            retryCount++;
        }
    }

    public static void checkAgreement(final Activity activity, final ResultCallback<Void> callback) {
        final String prevAgreement = PrefsStore.getString(KEY_AUTH_AGREEMENT, "");
        // Assumes the config and its account section are present.
        final String curAgreement = AccountManager.getInstance().getConfig().account.protocol;
        //The user has agreed, skip.
        if (!TextUtils.isEmpty(prevAgreement) && prevAgreement.equals(curAgreement)) {
            callback.onResult(AlResult.OK);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDevice());
        // protocol is the previously accepted value, or empty if none was stored.
        params.put("type", "1");
        params.put("protocol", prevAgreement);
        NetworkClient2.newRequest()
                .url(PROTOCOL_NOTICE_URL)
                .params(params)
                .execute(ProtocolInfo.class, new ResultCallback<ProtocolInfo>() {
                    @Override
                    public void onResult(AlResult<ProtocolInfo> result) {
                        // A failed fetch does not block login: the callback gets OK with no dialog
                        // and nothing stored, so the check runs again on the next call.
                        if (result.success()) {
                            new ProtocolDialog(activity, result.data(), callback).show();
                        } else {
                            callback.onResult(AlResult.OK);
                        }
                    }
                });
    }

    /**
     * Reports acceptance with device, protocol and user uid; callers update PrefsStore before
     * calling, so local state does not wait for this request.
     */
    static void agreeProtocol(String protocol) {
        //提交用户同意服务条款
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDevice());
        params.put("protocol", protocol);
        params.put("uid", AccountManager.getInstance().getUser().uid);
        NetworkClient2.newRequest()
                .url(PROTOCOL_AGREE_URL)
                .params(params)
                .executeRaw(new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                        if (result.success()) {
                            needRetry = false;
                        } else {
                            // Only network errors set needRetry; a server-side rejection leaves it
                            // as it was.
                            if (result.isNetworkError()) {
                                needRetry = true;
                                // The first failure (retryCount 0) only sets the flag and waits
                                // for a separate retryAgreeIfNeeded call; failures of those
                                // retries start the next one.
                                if (retryCount > 0) {
                                    retryAgreeIfNeeded();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 协议通知数据
     */
    private static class ProtocolInfo implements ResponseParser {
        private String title;
        private String content;
        private String read;
        private String negativeFunc;
        private String positiveFunc;
        private String negativeName = "";
        private String positiveName = "";

        @Override
        public boolean isSuccess(int statusCode, JSONObject data) {
            return new JsonChecker()
                    .expect(200, "code")
                    .resultKey("result")
                    .check(data);
        }

        @Override
        public void parse(JSONObject data) {
            title = data.optString("title");
            content = data.optString("content");
            read = data.optString("read");
            // Two or more buttons: the first is positive, the second negative, and extras are
            // ignored. One button: it becomes the negative one, and the positive stays empty with
            // a null func. None, or no array: both stay at their defaults.
            JSONArray btns = data.optJSONArray("buttons");
            if (btns != null) {
                if (btns.length() > 1) {
                    JSONObject btnPositive = btns.optJSONObject(0);
                    JSONObject btnNegative = btns.optJSONObject(1);
                    positiveName = btnPositive.optString("name");
                    positiveFunc = btnPositive.optString("func");

                    negativeName = btnNegative.optString("name");
                    negativeFunc = btnNegative.optString("func");
                } else if (btns.length() > 0) {
                    JSONObject btnNegative = btns.optJSONObject(0);
                    negativeName = btnNegative.optString("name");
                    negativeFunc = btnNegative.optString("func");
                }
            }

        }
    }

    /**
     * Same layout and text handling as AgreementDialog, but fed by ProtocolInfo and shown from
     * checkAgreement.
     */
    private static class ProtocolDialog extends ActionDialog implements ResultCallback<String> {
        private final ProtocolInfo info;

        private ProtocolDialog(Activity activity, final ProtocolInfo info, final ResultCallback<Void> callback) {
            super(activity, new AbsDialog.Builder()
                    .layout(ResUtils.layoutId("m4399_ope_account_agreement_dialog"))
                    .width(ResUtils.dimenId("m4399_dialog_width_medium"))
                    .secondaryButton(TextUtils.isEmpty(info.positiveName) ? null : Html.fromHtml(info.positiveName), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleAction(info.positiveFunc, dialog, callback);
                        }
                    }).primaryButton(TextUtils.isEmpty(info.negativeName) ? null : Html.fromHtml(info.negativeName), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handleAction(info.negativeFunc, dialog, callback);
                                }
                            }
                    ));
            setOwnerActivity(activity);
            this.info = info;
            //更新本地标识
            PrefsStore.putBoolean(KEY_NEED_AGREE, true);
        }

        /**
         * Uses the same action strings as AgreementDialog.handleAction; here ok reads the config
         * without a null check, and cancel sets KEY_NEED_AGREE again.
         */
        private static void handleAction(String action, DialogInterface dialog, ResultCallback<Void> callback) {
            switch (action) {
                case "ok":
                    // Offline, ok only shows a toast and keeps the dialog open.
                    if (!ActivityChecker.isNetworkAvailable()) {
                        ToastUtils.showRes(ResUtils.stringId("m4399_ope_share_pic_down_error"));
                        return;
                    }
                    dialog.dismiss();
                    //默认当前用户已经同意
                    PrefsStore.putString(KEY_AUTH_AGREEMENT, AccountManager.getInstance().getConfig().account.protocol);
                    PrefsStore.putBoolean(KEY_NEED_AGREE, false);
                    agreeProtocol(AccountManager.getInstance().getConfig().account.protocol);
                    callback.onResult(AlResult.OK);
                    break;
                case "cancel":
                    dialog.dismiss();
                    //用户未同意，仍需同意
                    PrefsStore.putBoolean(KEY_NEED_AGREE, true);
                    // Reported as failure code 1 with the disagreement message; kill_process below
                    // uses code 5.
                    callback.onResult(new AlResult<>(1,
                            false, ResUtils.stringId("m4399_ope_account_login_disagreement")));
                    break;
                case "kill_process":
                    dialog.dismiss();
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
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, ResUtils.getResources().getDisplayMetrics());
            // Caps the read area's scroll view at 70 dp, converted to pixels for the screen
            // density.
            scrollView.setMaxHeightIntValue(height);

            final AlignTextView tvTitle = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_title"));
            final AlignTextView tvContent = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_content"));
            final AlignTextView tvRead = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_read"));

            tvTitle.setContent(info.title, ResUtils.color("m4399_ope_color_333333"), 4.5f, 16);
            tvContent.setContent(info.content, ResUtils.color("m4399_ope_color_333333"), 4, 14);
            tvRead.setContent(info.read, ResUtils.color("m4399_ope_color_666666"), 4, 10);
            // Label taps in any text view come back to onResult.
            tvTitle.setOnALabelClick(this);
            tvContent.setOnALabelClick(this);
            tvRead.setOnALabelClick(this);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            // Hide the placeholder and show it again after a short delay
            final View b = findViewById(ResUtils.viewId("m4399_ope_id_agreement_placeholder"));
            // Each focus change hides the placeholder and shows it again after 500 ms.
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
            // Opens the string reported by the tapped label in ProtocolViewer over the owner
            // activity.
            ProtocolViewer.open(getOwnerActivity(), this, result.data());
        }

    }
}
