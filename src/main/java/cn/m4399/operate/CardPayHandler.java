/*
 * Adds card recharge to CardPayBase. validateCard checks serial and password lengths against a
 * per-channel table before the order goes out, and showHtmlPayDialog loads the payment page
 * returned by the server in a transparent full-screen HTML dialog. The page's navigation decides
 * the outcome: URLs marking an error or a details page end the flow as failed, and a display URL
 * is stored in the session and triggers a result query. Each of these exits converts the result
 * with toStatus, passes it to the caller's callback, releases the web view and dismisses the
 * dialog.
 */
package cn.m4399.operate;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.component.webview.UrlHandler;

import org.json.JSONObject;

class CardPayHandler extends CardPayBase {

    // Each rule: channel id, serial length, password length.
    private static final int[][] cardLengthRules = {
            {160, 16, 16},
            {161, 17, 18},
            {162, 15, 19},
            {163, 19, 18},
            {222, 16, 16}
    };

    @Override
    public AlResult<Void> validateCard(RechargeOrder order) {
        // kastr is checked against the serial length and kapwd against the password length.
        String kastr = order.params.get("kastr");
        String kapwd = order.params.get("kapwd");
        // Either value missing gives code 3 with the empty-input message; an empty string is not
        // caught here and instead fails a matching length rule.
        if (null == kastr || null == kapwd) {
            return new AlResult<>(3, false, ResUtils.stringId("m4399_ope_pay_impl_card_empty_input"));
        }

        // Channels absent from the table skip both checks and pass; the channel id must parse as
        // an int or Integer.parseInt throws. Example: channel 161 with a 17-character serial and a
        // 17-character password passes the serial check but fails the password check, which
        // expects 18.
        for (int[] cfg : cardLengthRules) {
            int code = Integer.parseInt(order.getChannelId());
            if (cfg[0] != code) {
                continue;
            }

            final int serialLen = cfg[1], cipherLen = cfg[2];
            CardInfo card = order.getCardInfo();
            if (serialLen != kastr.length()) {
                // Both messages receive the card's short name and both expected lengths, so the
                // text can state the whole rule.
                String error = ResUtils.format(
                        ResUtils.stringId("m4399_ope_pay_impl_card_error_serial"),
                        new Object[]{card.shortName, serialLen, cipherLen}
                );
                return new AlResult<>(3, false, error);
            }
            if (cipherLen != kapwd.length()) {
                String error = ResUtils.format(
                        ResUtils.stringId("m4399_ope_pay_impl_card_error_cipher"),
                        new Object[]{card.shortName, serialLen, cipherLen}
                );
                return new AlResult<>(3, false, error);
            }
        }

        return AlResult.OK;
    }

    @Override
    protected void showHtmlPayDialog(final FragmentActivity activity, JSONObject response,
            final ResultCallback<PayStatus> callback) {
        HtmlDialog dialog = new HtmlDialog(activity, response.optString("url"),
                2, new AbsDialog.Builder()
                .theme(ResUtils.style("m4399.Operate.Theme.Dialog.Fullscreen"))
                .layout(ResUtils.layout("m4399_ope_support_fragment_html"))) {
            @Override
            protected UrlHandler[] urlHandlers() {
                return new UrlHandler[] {
                        new UrlHandler() {
                            @Override
                            public boolean matches(String url) {
                                // Plain substring match, so "error" anywhere in the URL, query
                                // included, triggers this handler.
                                return url.contains("error");
                            }

                            @Override
                            public boolean handle(WebView view, String url) {
                                // The msg query parameter becomes the failure reason; a missing or
                                // empty msg falls back to the generic card-failure text.
                                String reason = Uri.parse(url).getQueryParameter("msg");
                                reason = TextUtils.isEmpty(reason) ?
                                        ResUtils.string(ResUtils.stringId("m4399_ope_pay_impl_card_failed_details_card")) :
                                        reason;
                                finishWith(new AlResult<Void>(3, false, reason));
                                return true;
                            }
                        },
                        new UrlHandler() {
                            @Override
                            public boolean matches(String url) {
                                return url.contains("pay_info_display");
                            }

                            @Override
                            public boolean handle(WebView view, String url) {
                                finishWith(new AlResult<Void>(3, false,
                                        ResUtils.stringId("m4399_ope_pay_impl_card_failed_details_card")));
                                return true;
                            }
                        },
                        new UrlHandler() {
                            @Override
                            public boolean matches(String url) {
                                return url.contains("ac=display");
                            }

                            @Override
                            public boolean handle(WebView view, String url) {
                                // The display URL is saved on the session before the query starts,
                                // and the dialog finishes with whatever result the query delivers.
                                CardPayHandler.this.session().setDisplayUrl(url);
                                CardPayHandler.this.queryResult(new ResultCallback<Void>() {
                                    @Override
                                    public void onResult(AlResult<Void> result) {
                                        finishWith(result);
                                    }
                                });
                                return true;
                            }
                        },
                };
            }

            // Shared exit: delivers the converted status first, then releases the web view and
            // dismisses.
            private void finishWith(AlResult<Void> paid) {
                callback.onResult(CardPayHandler.this.toStatus(paid));
                webView.release();
                dismiss();
            }
        };
        // Alpha 0 makes the dialog window fully transparent, so the page loads without being seen.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 0;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
}
