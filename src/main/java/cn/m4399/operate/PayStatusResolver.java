/*
 * Maps a payment code to a strategy that turns the server's order status JSON into an AlResult:
 * success, failure with code 3, or still processing. Each strategy also gives a queryStatus answer
 * for when no status arrives. forCode looks the code up in a fixed table and creates the class by
 * reflection, falling back to PayStatusStrict for unknown codes or when creation fails. The
 * strategies differ in whether upstat must be 1, whether stat "error" counts as failure, and
 * whether queryStatus reports a timeout.
 */
package cn.m4399.operate;

import android.os.Build;
import android.text.TextUtils;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.ReflectUtils;
import cn.m4399.operate.support.ResourceUtils;

import java.util.Map;

import org.json.JSONObject;

public class PayStatusResolver {
    /**
     * A decision needs stat "success" and upstat 1. Then order_stat "1" means success and anything
     * else means failure; for example {stat:success, upstat:1, order_stat:0} gives code 3. Any
     * other response, including a missing stat or an upstat of 0, stays processing.
     */
    static class PayStatusStrict implements PayStatusApi {

        @Override
        public AlResult<Void> parseStatus(JSONObject jsonObject) {
            // {
            //    "stat": "success", "upstat": "1", "order_stat": "1",
            //    "msg": "$Message", "error_msg": "$ErrorMsg"
            // }
            if ("success".equals(jsonObject.optString("stat", "error"))
                    && 1 == jsonObject.optInt("upstat", 0)) {
                // 充值成功！
                if ("1".equals(jsonObject.optString("order_stat", "0"))) {
                    return SUCCESS_RESULT;
                }
                // 充值失败
                return new AlResult<>(3, false, describeFailure(jsonObject));
            }

            // 等待异步回调
            return PROCESSING_RESULT;
        }

        /**
         * Without a status response this strategy keeps reporting processing and never times out.
         */
        @Override
        public AlResult<Void> queryStatus() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * Adds nothing, so code 55 behaves exactly like PayStatusStrict.
     */
    static class PayStatusStrictAlt extends PayStatusStrict {

    }

    /**
     * Like PayStatusStrict but ignores upstat, so {stat:success, upstat:0, order_stat:1} counts as
     * success here.
     */
    static class PayStatusOrderOnly implements PayStatusApi {
        @Override
        public AlResult<Void> parseStatus(JSONObject jsonObject) {
            // {
            //    "stat": "success", "upstat": "1", "order_stat": "1",
            //    "msg": "$Message", "error_msg": "$ErrorMsg"
            // }
            if ("success".equals(jsonObject.optString("stat", "error"))) {
                // 充值成功！
                if ("1".equals(jsonObject.optString("order_stat", "0"))) {
                    return SUCCESS_RESULT;
                }
                // 充值失败
                return new AlResult<>(3, false, describeFailure(jsonObject));
            }

            // 等待异步回调
            return PROCESSING_RESULT;
        }

        @Override
        public AlResult<Void> queryStatus() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * Like PayStatusOrderOnly, except that stat "error" is a failure instead of processing. A
     * missing stat also fails, because optString defaults it to "error"; only other stat values
     * stay processing.
     */
    static class PayStatusErrorAware implements PayStatusApi {
        @Override
        public AlResult<Void> parseStatus(JSONObject jsonObject) {
            // {
            //    "stat": "success", "upstat": "1", "order_stat": "1",
            //    "msg": "$Message", "error_msg": "$ErrorMsg"
            // }
            if ("success".equals(jsonObject.optString("stat", "error"))) {
                // 充值成功！
                if ("1".equals(jsonObject.optString("order_stat", "0"))) {
                    return SUCCESS_RESULT;
                }
                // 充值失败
                return new AlResult<>(3, false, describeFailure(jsonObject));
            } else if ("error".equals(jsonObject.optString("stat", "error"))) {
                // 充值失败
                return new AlResult<>(3, false, describeFailure(jsonObject));
            }
            // 等待异步回调
            return PROCESSING_RESULT;
        }

        @Override
        public AlResult<Void> queryStatus() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * Parses exactly as PayStatusStrict does; only queryStatus differs.
     */
    static class PayStatusTimeout implements PayStatusApi {

        @Override
        public AlResult<Void> parseStatus(JSONObject jsonObject) {
            // {
            //    "stat": "success", "upstat": "1", "order_stat": "1",
            //    "msg": "$Message", "error_msg": "$ErrorMsg"
            // }
            if ("success".equals(jsonObject.optString("stat", "error"))
                    && 1 == jsonObject.optInt("upstat", 0)) {
                // 充值成功！
                if ("1".equals(jsonObject.optString("order_stat", "0"))) {
                    return SUCCESS_RESULT;
                }
                // 充值失败
                return new AlResult<>(3, false, describeFailure(jsonObject));
            }
            return PROCESSING_RESULT;
        }

        @Override
        public AlResult<Void> queryStatus() {
            // Reports code 1 with the timeout message resource instead of processing.
            return new AlResult<>(1, false,
                    ResourceUtils.stringId("m4399_ope_pay_status_timeout_details"));
        }
    }

    /**
     * Parses exactly as PayStatusStrict does; queryStatus depends on the Android version.
     */
    static class PayStatusTimeoutOnNewOs implements PayStatusApi {
        @Override
        public AlResult<Void> parseStatus(JSONObject jsonObject) {
            // {
            //    "stat": "success", "upstat": "1", "order_stat": "1",
            //    "msg": "$Message", "error_msg": "$ErrorMsg"
            // }
            if ("success".equals(jsonObject.optString("stat", "error"))
                    && 1 == jsonObject.optInt("upstat", 0)) {
                // 充值成功！
                if ("1".equals(jsonObject.optString("order_stat", "0"))) {
                    return SUCCESS_RESULT;
                }
                // 充值失败
                return new AlResult<>(3, false, describeFailure(jsonObject));
            }
            return PROCESSING_RESULT;
        }

        @Override
        public AlResult<Void> queryStatus() {
            // M is API 23, so only API 24 and later report a timeout; older systems keep returning
            // processing.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                return new AlResult<>(1, false,
                        ResourceUtils.stringId("m4399_ope_pay_status_timeout_details"));
            }
            return PROCESSING_RESULT;
        }
    }

    /**
     * Reverses the default: any stat other than "success", including a missing one, is a failure.
     * A stat of "success" without both upstat 1 and order_stat "1" stays processing rather than
     * failing.
     */
    static class PayStatusPlain implements PayStatusApi {
        @Override
        public AlResult<Void> parseStatus(JSONObject jsonObject) {
            // {
            //    "stat": "success", "upstat": "1", "order_stat": "1",
            //    "msg": "$Message", "error_msg": "$ErrorMsg"
            // }
            if ("success".equals(jsonObject.optString("stat", "error"))) {
                // 充值成功
                if (1 == jsonObject.optInt("upstat", 0)
                        && "1".equals(jsonObject.optString("order_stat", "0"))) {
                    return SUCCESS_RESULT;
                }
                return PROCESSING_RESULT;
            }
            // 支付未完成
            return new AlResult<>(3, false, describeFailure(jsonObject));
        }

        @Override
        public AlResult<Void> queryStatus() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * Codes are matched as exact strings, so "077" does not match "77". Codes 77, 126 and 136 map
     * to the same class as the fallback.
     */
    private static final Map<String, Class<? extends PayStatusApi>> handlersByCode =
            new ChainedMap<String, Class<? extends PayStatusApi>>()
                    .chain("0", PayStatusErrorAware.class)
                    .chain("39", PayStatusTimeoutOnNewOs.class)
                    .chain("54", PayStatusTimeout.class)
                    .chain("55", PayStatusStrictAlt.class)
                    .chain("77", PayStatusStrict.class)
                    .chain("126", PayStatusStrict.class)
                    .chain("136", PayStatusStrict.class)
                    .chain("222", PayStatusOrderOnly.class)
                    .chain("160", PayStatusOrderOnly.class);

    /**
     * Each call returns a new instance. For example, "39" yields a PayStatusTimeoutOnNewOs, while
     * an unlisted code such as "1" falls through to PayStatusStrict.
     */
    public static PayStatusApi forCode(String payCode) {
        Class<? extends PayStatusApi> clazz = handlersByCode.get(payCode);
        if (clazz != null) {
            PayStatusApi handler = (PayStatusApi) ReflectUtils.newInstance(clazz);
            // A null from ReflectUtils also falls back to PayStatusStrict below.
            if (handler != null) {
                return handler;
            }
        }
        return new PayStatusStrict();
    }

    /**
     * Joins msg and error_msg with no separator, so "Card" and "expired" give "Cardexpired". When
     * both are absent, or the joined text is the literal "null", the localized unknown-failure
     * text is used.
     */
    private static String describeFailure(JSONObject jsonObject) {
        String msg = jsonObject.optString("msg", "")
                + jsonObject.optString("error_msg", "");
        if (TextUtils.isEmpty(msg) || msg.equals("null")) {
            msg = ResourceUtils.getString(ResourceUtils.stringId("m4399_ope_pay_status_failed_details_unknown"));
        }
        return msg;
    }
}
