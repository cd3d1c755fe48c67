/*
 * Creates a recharge order on the server and turns the server's reply into a result for the
 * caller. submit builds signed parameters, stores the request and sends it, then handleResult
 * branches on the reply's "stat" field. The stored request is shared, so the captcha path can
 * resend the identical order after the user passes OrderCaptcha. Identity-card replies open an
 * anti-addiction dialog; passing its check unlocks any coupon and finishes the activity. Transport
 * failures and the mark-repeat or unknown stats are reported through ErrorReporter.
 */
package cn.m4399.operate.recharge.order.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.GameBoxRouter;
import cn.m4399.operate.HashUtils;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.SignHelper;
import cn.m4399.operate.heartbeat.anti.AgaDialog;
import cn.m4399.operate.heartbeat.anti.AntiAddictionGuard;
import cn.m4399.operate.heartbeat.anti.BBSFragment;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.provider.RequestSigner;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPoster {
    /**
     * Values of the server reply's "stat" field that handleResult branches on.
     */
    public static final String STAT_MARK_REPEAT = "mark_repeat";
    public static final String STAT_REQUEST_UNUSUAL = "request_unusual";
    private static final String STAT_IDCARD_NONE = "idcard_none";
    private static final String STAT_IDCARD_LESS_8 = "idcard_less_8";
    private static final String STAT_IDCARD_LESS_16 = "idcard_less_16";
    private static final String STAT_IDCARD_LESS_18 = "idcard_less_18";
    private static final String STAT_BZ_SUCCESS = "bz_success";
    /**
     * The result code handed to the caller for any of the identity-card stats, returned together
     * with the reply data.
     */
    public static final int CODE_AGA_FAILED = 256;

    /**
     * Set by submit and reused by sendOrder and by the error reports. submit must therefore run
     * before any send, and a later submit replaces the stored request.
     */
    private NetworkClient2 request;

    public void submit(final FragmentActivity activity, final RechargeOrder order,
                       Map<String, String> chargeExtras,
                       final ResultCallback<ActivationReport> callback) {
        final RechargeManager sdk = RechargeManager.getInstance();
        // Prepare to send creating order requests
        Map<String, String> params = buildParams(order);
        // Extras are added after the built parameters, so any extra with the same key overrides
        // the built value.
        params.putAll(chargeExtras);
        String url = RequestSigner.API_URL;
        // Channel department mode posts the order to its own url
        if (sdk.isWhiteListed()) {
            // This also overrides the "ac" value set in buildParams, and it is applied after the
            // extras, so whitelisting wins over them as well.
            params.put("ac", "department");
            url = sdk.getPayConfig().virtualRechargeUrl;
        }

        request = NetworkClient2.create().url(url).params(params);

        // Send requests
        sendOrder(activity, order, callback);
    }

    private void sendOrder(final FragmentActivity activity, final RechargeOrder order,
                           final ResultCallback<ActivationReport> callback) {
        request.fetch(ActivationReport.class,
            new ResultCallback<ActivationReport>() {
                @Override
                public void onResult(AlResult<ActivationReport> result) {
                    if (result.success()) {
                        handleResult(activity, order, result, callback);
                    } else {
                        // Transport-level failures are reported with the request's url and then
                        // passed to the caller unchanged.
                        new ErrorReporter().tag("pay.order")
                                .url(request.getUrl())
                                .detail(String.valueOf(result))
                                .code(result.code())
                                .report();
                        callback.onResult(result);
                    }
                }
            });
    }

    private void handleResult(FragmentActivity activity, RechargeOrder order,
                              AlResult<ActivationReport> result,
                              ResultCallback<ActivationReport> callback) {
        // Only reached when the request succeeded, which this method relies on for result.data()
        // to be non-null.
        final JSONObject parser = result.data().toJson();

        final String stat = parser.optString("stat", "error");
        // Both message fields are concatenated. For example, msg "a" and error_msg "b" give "ab",
        // and when both are missing a generic parse-error string is used.
        String errorMsg = parser.optString("msg", "") + parser.optString("error_msg", "");
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = ResUtils.getString(ResUtils.stringId("m4399_network_error_parse"));
        }

        switch (stat) {
            case "success":
                callback.onResult(result);
                return;

            case STAT_IDCARD_NONE:
            case STAT_IDCARD_LESS_8:
            case STAT_IDCARD_LESS_16:
            case STAT_IDCARD_LESS_18:
                // The dialog is shown and the caller gets the failure at once; what the user does
                // in the dialog later does not change that result.
                showAgaDialog(activity, order, parser, errorMsg);
                callback.onResult(new AlResult<>(CODE_AGA_FAILED, false,
                        ResUtils.string("m4399_ope_pay_status_failed_details_aga"), result.data()));
                return;

            case STAT_BZ_SUCCESS:
                // This stat is passed to the caller as a failed result with code 41 and no reply
                // data.
                callback.onResult(new AlResult<>(41, false,
                        ResUtils.string("m4399_ope_pay_status_bz_mode_details")));
                return;

            case STAT_REQUEST_UNUSUAL:
                // Ask for a captcha, then resend the order
                showCaptchaThenRetry(activity, order, callback);
                return;

            // A repeated mark is treated like an unknown stat: it is reported with code 3 and
            // returned with the server's message.
            case STAT_MARK_REPEAT:
            default:
                // Report error for those abnormal stats getting here.
                new ErrorReporter().tag("pay.order")
                        .url(request.getUrl())
                        .detail(String.valueOf(parser))
                        .code(3)
                        .report();
                callback.onResult(new AlResult<>(3,
                        false, errorMsg, result.data()));
                return;
        }
    }

    private void showCaptchaThenRetry(final FragmentActivity activity, final RechargeOrder order, final ResultCallback<ActivationReport> callback) {
        new OrderCaptcha(activity) {
            @Override
            protected void onCaptchaResult(int state) {
                // A cancel ends the order with code 1. An accepted captcha resends the stored
                // request, whose reply goes through handleResult again and may ask for another
                // captcha.
                if (state == 1) {
                    callback.onResult(new AlResult<ActivationReport>(
                        1, false,
                        ResUtils.string("m4399_ope_pay_captcha_msg_evaded")));
                } else {
                    sendOrder(activity, order, callback);
                }
            }
        }.show();
    }

    private void showAgaDialog(final Activity activity, final RechargeOrder order,
                               JSONObject parser,
                               String warning) {
        // The dialog's link url and request code are read from the same reply that carried the
        // identity-card stat.
        final OrderPostParams info = new OrderPostParams();
        info.parse(parser);

        new AgaDialog(activity, info, warning, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToUrl(activity, info.url, info.code);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The cast relies on AgaDialog passing itself as the DialogInterface of this
                // listener.
                checkAntiAddiction(activity, (AgaDialog) dialog, order);
            }
        }).show();
    }

    private void checkAntiAddiction(final Activity activity, final AgaDialog dialog, final RechargeOrder order) {
        AntiAddictionGuard.check(activity, dialog, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // Nothing happens on a failed check or after the activity has died. Otherwise any
                // locked coupon is released before the recharge screen closes.
                if (result.success() && ActivityChecker.isAlive(activity)) {
                    // Unlock the coupon if used
                    if (order.hasCoupon()) {
                        order.getCoupon()
                                .unlockCoupon(order.payment.mark(), order.getMoney(),
                                        order.getOrderExtra());
                    }
                    activity.finish();
                }
            }
        });
    }

    private void routeToUrl(Activity activity, String url, int requestCode) {
        // An empty url only logs a warning, so the dialog's link does nothing.
        if (TextUtils.isEmpty(url)) {
            Logger.warn("WARNING:  error for url isEmpty");
            return;
        }

        if (GameBoxRouter.isGameBoxInstalled("com.m4399.gamecenter.action.ROUTER")) {
            // The thread id is the part after the last '-'
            int tid = 0;
            if (url.contains("-")) {
                String strTid = url.substring(url.lastIndexOf("-") + 1);
                try {
                    tid = Integer.parseInt(strTid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            new GameBoxRouter().toPost(tid,
                    requestCode, "extra_pay_anti")
                    .launch(activity);
        } else {
            // Without the game box app, the url opens in a full-screen page built on BBSFragment.
            HtmlFullScreenFragment54.builder()
                    .fragment(BBSFragment.class)
                    .url(url)
                    .mode(1)
                    .start(activity, OperateActivity.class);
        }
    }

    public static Map<String, String> buildParams(RechargeOrder order) {
        final String ORDER_MARK = order.getMark();
        final String SUBJECT = order.getSubject().title();
        final String PAY_TYPE = order.getPayType();

        // Starts from a copy of the order's base parameters, so the puts below override any keys
        // they share.
        final Map<String, String> params = new HashMap<String, String>(order.baseParams);
        params.put("ac", "api");
        params.put("device", AccountManager.getInstance().getDevice());
        params.put("mark", ORDER_MARK);
        params.put("pay_money", String.valueOf(order.getMoney()));
        params.put("jelock", "1");
        // Fields for coupon
        final Coupon coupon = order.getCoupon();
        // Coupon fields are sent only when the order has a coupon.
        if (null != coupon) {
            params.put("coupon_id", order.getCouponId());
            params.put("coupon_quota", String.valueOf(coupon.quota));
        }
        params.put("subject", SignHelper.encode(SUBJECT));
        params.put("pay_type", PAY_TYPE);
        final UserModel user = AccountManager.getInstance().getUser();
        params.put("uid", user.uid);
        params.put("uname", user.name);
        params.put("token", user.accessToken);
        params.put("server", user.server);
        // Set game name
        final AppConfig config = AccountManager.getInstance().getAppConfig();
        final String union = RechargeManager.getInstance().getPayConfig().gameUnion;
        params.put("game_union", union);
        params.put("game_name", config.client.gameName);
        // Calculate signature
        params.put("sdk_sign", HashUtils.digest(SignHelper.join(union,
                PAY_TYPE, order.getMoney(), ORDER_MARK, user.uid,
                SignHelper.encode(user.name), user.accessToken)).substring(8, 24));
        // Passthrough info, sent as JSON
        params.put("backupInfo", toJsonOrEmpty(order.payment.passthrough()));

        return params;
    }

    /**
     * A valid JSON object string is re-serialized. Empty text, invalid JSON or a JSON array all
     * become "{}".
     */
    private static String toJsonOrEmpty(String info) {
        try {
            if (!TextUtils.isEmpty(info)) {
                return new JSONObject(info).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject().toString();
    }

}
