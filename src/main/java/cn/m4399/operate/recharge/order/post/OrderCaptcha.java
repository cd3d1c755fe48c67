/*
 * Shows a modal captcha check for an order. initViews fetches a captcha image into the dialog and
 * re-fetches it whenever the image is tapped. Confirm checks the network, then checks the typed
 * code locally and sends it to the server with the user's uid and token. The subclass hears the
 * outcome through onCaptchaResult: 0 after the server reports "success", 1 after Cancel. A
 * rejected code loads a fresh image and shows the server's message.
 */
package cn.m4399.operate.recharge.order.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.RequestSigner;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.component.progress.CircularProgress;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class OrderCaptcha extends ActionDialog {
    /**
     * Bound in initViews, which runs before any request, so requestCaptcha and submitCaptcha can
     * use these fields without null checks.
     */
    private TextView messageView;
    private EditText captchaInput;

    public OrderCaptcha(final Activity activity) {
        super(activity,
                new AbsDialog.Options().layout(ResUtils.layout("m4399_ope_pay_order_catpcha_dialog")).width(ResUtils.dimen("m4399_dialog_width_304")));
        mOptions
                .negative(ResUtils.string("m4399_action_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The subclass is told about the cancel before the dialog closes,
                                // so it can answer its own caller while the dialog is still
                                // showing.
                                onCaptchaResult(1);
                                dismiss();
                            }
                        })
                .positive(ResUtils.string("m4399_action_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a network only a toast is shown, and the dialog stays
                                // open so the user can try again.
                                if (ActivityChecker.isNetworkAvailable()) {
                                    submitCaptcha();
                                } else {
                                    ToastUtils.show(ResUtils.string("m4399_ope_pay_captcha_error_network"));
                                }
                            }
                        });
    }

    // 0 when the captcha was accepted, 1 when the user cancelled
    protected abstract void onCaptchaResult(int state);

    private void showErrorResId(int strResId) {
        showMessage(ResUtils.getString(strResId));
    }

    /**
     * Besides showing the text, this empties the code field, so after an error the user types a
     * new code against the new image.
     */
    private void showMessage(String message) {
        final TextView captcha =
                (TextView) findViewById(ResUtils.id("m4399_ope_pay_captcha_message"));
        captcha.setVisibility(View.VISIBLE);
        captcha.setText(message);
        ((TextView) findViewById(ResUtils.id("m4399_ope_pay_captcha_edt"))).setText("");
    }

    private void requestCaptcha() {
        // Clearing the old code and hiding the old message happen before the fetch, so an image
        // and its message never mix with a previous round.
        captchaInput.setText("");
        messageView.setVisibility(View.GONE);
        setLoading(true);
        // Prepare params for requesting captcha
        Map<String, String> params = new HashMap<String, String>();
        params.put("ac", "captcha");
        params.put("label", "u");
        params.put("uid", AccountManager.getInstance().getUser().uid);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // Send requests
        NetworkClient2.create()
                .url(RequestSigner.API_URL)
                .params(params)
                .fetchBytes(new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                        if (result.success()) {
                            final CaptchaImage image = new CaptchaImage(result.data());
                            // decodeByteArray returns null for bytes that are not a decodable
                            // image, and that case gets the same message as a failed request.
                            if (image.hasBitmap()) {
                                ((ImageView) findViewById(
                                        ResUtils.id("m4399_ope_pay_captcha_iv"))).setImageBitmap(
                                        image.bitmap);
                            } else {
                                showErrorResId(ResUtils.stringId("m4399_ope_pay_captcha_msg_request_failed"));
                            }
                        } else {
                            showErrorResId(ResUtils.stringId("m4399_ope_pay_captcha_msg_request_failed"));
                        }
                        // Runs on both the success and the failure path, so the confirm button
                        // comes back after every fetch.
                        setLoading(false);
                    }
                });
    }

    private void submitCaptcha() {
        // Check code format
        CharSequence code = ((TextView) findViewById(ResUtils.id("m4399_ope_pay_captcha_edt"))).getText();
        // Codes are rejected locally when empty or shorter than 4 characters, so no request is
        // sent for them. For example, "abc" shows the length error, while "abcd" goes to the
        // server.
        if (TextUtils.isEmpty(code) || code.length() < 4) {
            showErrorResId(ResUtils.stringId("m4399_ope_pay_captcha_error_length"));
            return;
        }
        // Connecting server
        messageView.setText(ResUtils.string("m4399_ope_pay_captcha_msg_validating"));
        setLoading(true);
        // Prepare params
        final Map<String, String> params = new HashMap<String, String>();
        params.put("ac", "checkcap");
        params.put("label", "u");
        params.put("captcha", String.valueOf(code));
        final UserModel user = AccountManager.getInstance().getUser();
        params.put("uid", user.uid);
        params.put("token", user.accessToken);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // Send requests
        NetworkClient2.create()
                .url(RequestSigner.API_URL)
                .params(params)
                .fetch(ActivationReport.class,
                        new ResultCallback<ActivationReport>() {
                            @Override
                            public void onResult(AlResult<ActivationReport> result) {
                                // When the request carries no data, an empty object is parsed
                                // instead, so stat falls back to "error" and the retry path runs.
                                final JSONObject parser = result.data() == null ? new JSONObject() : result.data().toJson();
                                if ("success".equals(parser.optString("stat", "error"))) {
                                    // The subclass is notified before dismiss, as on the cancel
                                    // path.
                                    onCaptchaResult(0);
                                    dismiss();
                                } else {
                                    // requestCaptcha must come first because it hides the message
                                    // view and clears the input; showMessage then makes the error
                                    // visible. The loading state set above stays on until the new
                                    // image's callback turns it off.
                                    requestCaptcha();
                                    showMessage(
                                        parser.optString("msg",
                                            ResUtils.getString(ResUtils.stringId("m4399_ope_pay_captcha_error_network"))));
                                }
                            }
                        });
    }

    @Override
    protected void initViews() {
        messageView =
                (TextView) findViewById(ResUtils.id("m4399_ope_pay_captcha_message"));
        captchaInput =
                (EditText) findViewById(ResUtils.id("m4399_ope_pay_captcha_edt"));
        captchaInput.clearFocus();
        requestCaptcha();
        setOnClick(ResUtils.id("m4399_ope_pay_captcha_iv"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });
    }

    /**
     * While loading, the confirm button is hidden and the spinner runs in its place. When loading
     * stops, the spinner is hidden and its drawable is dropped.
     */
    private void setLoading(boolean loading) {
        setVisible(ResUtils.id("m4399_id_tv_positive"), !loading);
        ImageView progressBar =
                (ImageView) findViewById(ResUtils.id("m4399_id_iv_cpb"));
        if (loading) {
            CircularProgress.start(progressBar);
            setVisible(ResUtils.id("m4399_id_iv_cpb"), true);
        } else {
            setVisible(ResUtils.id("m4399_id_iv_cpb"), false);
            progressBar.setImageDrawable(null);
        }
    }

    /**
     * Wraps the raw response bytes as a Bitmap. The bitmap is null when the bytes could not be
     * decoded, which hasBitmap reports.
     */
    static class CaptchaImage {
        Bitmap bitmap;

        public CaptchaImage(ImageResponse response) {
            byte[] buffer = response.bytes();
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        }

        boolean hasBitmap() {
            return bitmap != null;
        }
    }
}
