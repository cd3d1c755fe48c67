/*
 * Runs one payment through the Alipay SDK. startPay joins the signed order string and calls the
 * blocking PayTask.pay on a worker thread. The raw result string goes back through a Handler,
 * where parseResult maps the reported status to an AlResult<PayStatus> for the caller's callback.
 * Results with code 3 are also sent to ErrorReporter together with the order string.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

class AliPayChannel extends CardPayBase {
    private static final int MSG_PAY_RESULT = 1;

    /**
     * Picks the resultStatus field out of a result like resultStatus={9000};memo={};result={...},
     * parsing the text between the first { and the last } of that segment, so 9000 maps to
     * success. A result without the field leaves sCode at 0, which falls to the default case.
     */
    private AlResult<PayStatus> parseResult(String result) {
        String[] pair = result.split(";");
        int sCode = 0;
        for (String subKey : pair) {
            if (subKey.startsWith("resultStatus")) {
                sCode = Integer.parseInt(subKey.substring(subKey.indexOf("{") + 1, subKey.lastIndexOf("}")));
            }
        }

        AlResult<PayStatus> status;
        switch (sCode) {
            case 9000:
                status = new AlResult<>(AlResult.CODE_OK, true, ResUtils.findString("m4399_ope_pay_status_success_details"));
                break;
            case 4000:
                status = new AlResult<>(3, false, ResUtils.findString("m4399_ope_pay_impl_ali_pay_system_abnormal"));
                break;
            case 4001:
                status = new AlResult<>(3, false, ResUtils.findString("m4399_ope_pay_status_failed_details_e_data"));
                break;
            case 6001:
                status = new AlResult<>(1, false, ResUtils.findString("m4399_ope_pay_status_cancelled_details"));
                break;
            case 6002:
                status = new AlResult<>(3, false, ResUtils.findString("m4399_ope_pay_impl_ali_pay_network_error"));
                break;
            default:
                // Any status not listed above, including 0, is treated as still processing, with
                // code 2 and success true, rather than as a failure.
                status = new AlResult<>(2, true, ResUtils.findString("m4399_ope_pay_status_processing_details"));
                break;
        }

        return toStatusResult(status);
    }

    @Override
    protected boolean checkParams(JSONObject resp) {
        return new JsonChecker()
                .require("params")
                .require("order")
                .check(resp);
    }

    @Override
    protected Map<String, String> getExtraParams() {
        AppConfig config = AccountManager.getInstance().getConfig();
        return new ChainedMap<String, String>()
                .chain("body", config.client.gameName);
    }

    @Override
    protected void startPay(final FragmentActivity activity, final JSONObject resp, final ResultCallback<PayStatus> callback) {
        prepare();

        // The params string gets the encoded sign and a fixed RSA sign_type appended, each in
        // double quotes; e.g. params a=1 and sign S give a=1&sign="<encoded S>"&sign_type="RSA".
        // The same string is reused as the report payload.
        final String payInfo = resp.optString("params")
                + "&sign=\"" + SignHelper.encode(resp.optString("sign")) + "\""
                + "&sign_type=\"RSA\"";

        // The Handler is bound to the Looper of the thread calling startPay, so that thread needs
        // a Looper, such as the main thread, and the callback runs there rather than on the
        // worker.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PAY_RESULT:
                        AlResult<PayStatus> result = parseResult((String) msg.obj);
                        // Only code 3 results, from statuses 4000, 4001 and 6002, are reported;
                        // cancellation (6001) and processing are not.
                        if (result.code() == 3) {
                            reportInvoke(result.code(), payInfo, result.message());
                        }
                        callback.onResult(result);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        // PayTask.pay blocks until the payment finishes, so it runs on its own thread and hands
        // its result back only through the message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 构造 PayTask 对象
                PayTask pay = new PayTask(activity);
                Logger.e("AliPay pay will start: %s", pay.getVersion());
                updateStatus(2);
                String result = pay.pay(payInfo, true);
                Logger.e("AliPay(%s) result: %s", pay.getVersion(), result);

                handler.obtainMessage(MSG_PAY_RESULT, result).sendToTarget();
            }
        }).start();
    }

    private void reportInvoke(int errorCode, String payload, String message) {
        new ErrorReporter()
                .event(String.format("pay.third.%s.invoke_api", "77"))
                .payload(payload)
                .message(message)
                .code(errorCode)
                .send();
    }
}
