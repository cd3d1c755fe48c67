/*
 * Sends an order to the pay index endpoint. buildPayParams collects the device, the user's state,
 * token and server, and the order's mark, amount, subject and excess flag. signPayParams adds a
 * digest over the key fields. The answer is requested as an ActivationReport and goes to the
 * caller's callback.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.HexUtil;
import cn.m4399.operate.Order;
import cn.m4399.operate.SignHelper;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Build the params for pay request.
 */
class PayChecker {
    private final static String PAY_INDEX_URL = "https://api.acme.example/openapiv2/pay-index.html";

    void check(Order order, ResultCallback<ActivationReport> callback) {
        NetworkClient2.instance().url(PAY_INDEX_URL)
                .params(buildPayParams(order))
                .request(ActivationReport.class, callback);
    }

    private Map<String, String> buildPayParams(Order order) {
        AccountManager accountManager = AccountManager.instance();
        UserModel user = accountManager.user();
        AppConfig appConfig = accountManager.appConfig();
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("device", accountManager.deviceInfo());

        urlParams.put("state", user.state);
        // Order
        urlParams.put("mark", order.mark());
        // Fixed value
        urlParams.put("pay_type", "77");
        // Token
        urlParams.put("token", user.accessToken);
        // "subject" is sent only when the order has a commodity; otherwise the key is absent
        // rather than empty.
        if (order.hasCommodity()) {
            urlParams.put("subject", order.commodity());
        }
        // Amount
        urlParams.put("pay_money", String.valueOf(order.money()));
        // Excess payment
        urlParams.put("jelock", order.supportExcess() ? "1" : "0");
        // Order sign
        urlParams.put("sdk_sign", signPayParams(
                user, order, RechargeManager.getInstance().getPayConfig().gameUnion));
        // Fixed value
        urlParams.put("rtnType", "info");
        // User
        urlParams.put("server", user.server);
        // body is read from the account's app config, so that config and its web page settings
        // must be loaded before a check.
        urlParams.put("body", appConfig.webPage.body);
        return urlParams;
    }

    private String signPayParams(UserModel user, Order order, String gameUnion) {
        String username = user.name;
        // Values are appended with no separators, e.g. money 600 and mark "m1" give
        // "...77600m1...". The "77" here is the same value sent as pay_type.
        try {
            // URLEncoder with UTF-8 turns a space into "+". If the encoding were refused, the raw
            // name would be signed instead.
            username = URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // game_union+pay_type+pay_money+mark+uid+username+token, middle 16 hex chars of the digest
        return HexUtil.toHex(SignHelper.digest(new StringBuilder().append(gameUnion).append("77")
                .append(order.money()).append(order.mark()).append(user.uid).append(username)
                .append(user.accessToken)))
                .substring(8, 24);
    }
}
