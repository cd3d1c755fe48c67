/*
 * Handles recharges in two directions. rechargeWithArgs turns a map of string arguments into an
 * Order, checks the user and device arguments, stores the device info, logs the user in, and only
 * after a successful login starts the recharge through RechargeManager. rechargeWithOrder does the
 * reverse: it packs an Order, the current user, the game config and the device info into a
 * broadcast under the same keys rechargeWithArgs reads, then reports success at once. Every
 * rejected request reaches the listener through notifyFailure.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.Order;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.TextChecks;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles cloud pay requests and forwards pay orders to the game box client.
 */
class CloudRecharge {
    private static final String ACTION_CLOUD_PAY = "PayForCloud.ACTION_CLOUD_PAY";

    final OperateCenter.OnRechargeFinishedListener rechargeListener;

    /**
     * The listener gets every failure this class reports and is passed on to startRecharge for the
     * final result.
     */
    public CloudRecharge(OperateCenter.OnRechargeFinishedListener rechargeListener) {
        this.rechargeListener = rechargeListener;
    }

    /**
     * Both the state and the uid must be present.
     *
     * @return ture if allow.
     */
    private boolean checkUserArgs(String state, String uid) {
        // A null or empty state or uid fails; the failure is already reported when false comes
        // back, so callers only need to stop.
        if (!TextChecks.allNotEmpty(new CharSequence[]{state, uid})) {
            notifyFailure(ResUtils.stringResId("m4399_ope_pay_cloud_error_user_args"));
            return false;
        }
        return true;
    }

    /**
     * The device info must contain the device model.
     *
     * @return ture if allow.
     */
    private boolean checkDeviceInfo(String deviceInfo) {
        try {
            // String.valueOf turns a missing entry into the text "null", which is not a JSON
            // object, so it lands in the catch branch and reports the device error.
            JSONObject info = new JSONObject(String.valueOf(deviceInfo));
            // Check device and its model.
            if (!TextUtils.isEmpty(info.optString("DEVICE_MODEL", ""))) {
                return true;
            }

            notifyFailure(ResUtils.stringResId("m4399_ope_pay_cloud_error_device_error"));
            return false;
        } catch (JSONException exception) {
            exception.printStackTrace();
            notifyFailure(ResUtils.stringResId("m4399_ope_pay_cloud_error_device_error"));
        }
        // Reached only from the catch branch, after its failure was reported.
        return false;
    }

    /**
     * Forward the request to game box client.
     *
     * @param order The pay order
     */
    public void rechargeWithOrder(Order order) {
        Logger.info("Acme SDK: recharge forward to game box client");
        Intent intent = new Intent(ACTION_CLOUD_PAY);
        // Restricts the broadcast to receivers in that one package.
        intent.setPackage("com.m4399.gamecenter");
        // money and support_excess are sent as strings, matching the way buildOrder parses them
        // back from the map.
        intent.putExtra("money", String.valueOf(order.money()));
        intent.putExtra("mark", order.mark());
        intent.putExtra("commodity", order.commodity());
        intent.putExtra("support_excess", String.valueOf(order.supportExcess()));
        intent.putExtra("passthrough", order.passthrough());

        // User args
        AccountManager accountManager = AccountManager.instance();
        UserModel user = accountManager.user();
        intent.putExtra("state", user.state);
        intent.putExtra("uid", user.uid);
        intent.putExtra("server_id", user.server);

        // Config from developers.
        OperateConfig config = OperateCenter.getInstance().getConfig();
        intent.putExtra("orientation", String.valueOf(config.getOrientation()));
        intent.putExtra("game_key", config.getGameKey());
        intent.putExtra("game_union", RechargeManager.getInstance().getPayConfig().gameUnion);

        // Inner params
        intent.putExtra("device", accountManager.deviceInfo());

        // Send this intent
        AppContextHolder.getContext().sendBroadcast(intent);

        Logger.debug("Forward pay request: %s", intent.getExtras());

        // Success is reported as soon as the broadcast is sent, without waiting for any reply, so
        // this result means forwarded, not paid.
        RechargeManager.getInstance().finishWithResult(new AlResult<Void>(
                42, true,
                ResUtils.stringResId("m4399_ope_pay_cloud_message_forward")));
    }

    private void notifyFailure(int resId) {
        // Every failure from this class uses result code 5 and the resolved text of the given
        // resource.
        rechargeListener.onRechargeFinished(false, 5, ResUtils.getString(resId));
    }

    private Order buildOrder(Map<String, String> params) {
        String moneyStr = params.get("money");
        // money stays 0 when the entry is missing or does not parse, so "abc" is rejected the same
        // way as "0".
        int money = 0;
        if (moneyStr != null) {
            try {
                money = Integer.parseInt(moneyStr);
            } catch (Throwable e) {
                money = 0;
            }
        }
        if (money == 0) {
            notifyFailure(ResUtils.stringResId("m4399_ope_pay_cloud_error_order_args"));
            return null;
        }
        String mark = params.get("mark");
        if (TextUtils.isEmpty(mark)) {
            notifyFailure(ResUtils.stringResId("m4399_ope_pay_cloud_error_order_args"));
            return null;
        }

        Order order = new Order(money, mark);
        String supportExcessStr = params.get("support_excess");
        // Defaults to false; parseBoolean gives true only for "true" in any letter case, so "TRUE"
        // is true and "yes" is false.
        boolean supportExcess = false;
        if (supportExcessStr != null) {
            try {
                supportExcess = Boolean.parseBoolean(supportExcessStr);
            } catch (Throwable e) {
            }
        }
        order.supportExcess(supportExcess);
        String commodity = params.get("commodity");
        // An empty commodity is left off the order rather than stored as an empty string.
        if (!TextUtils.isEmpty(commodity)) {
            order.commodity(commodity);
        }
        // Tag the passthrough with its source
        order.passthrough(appendSource(params.get("passthrough")));
        return order;
    }

    private String appendSource(String passthrough) {
        JSONObject object = null;
        try {
            // An empty or unparsable passthrough is replaced by a new empty object, so its text is
            // lost; "{"a":1}" keeps "a" and gains "source".
            object = !TextUtils.isEmpty(passthrough) ? new JSONObject(passthrough) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) {
            object = new JSONObject();
        }

        try {
            // Overwrites any "source" the caller already put in the passthrough.
            object.put("source", 0x1f42);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Handle the cloud pay request: check the order, user and device args,
     * log the user in and start recharging.
     *
     * @param activity The activity to use.
     * @param params   The args for recharging.
     */
    public void rechargeWithArgs(final Activity activity, final Map<String, String> params) {
        Logger.debug("Handle cloud pay request: %s", params);

        final String state = params.get("state");
        final String uid = params.get("uid");
        final String deviceInfo = params.get("device");

        // The dialog is made before any check runs; each failure path dismisses it, and the
        // success path hands it to startRecharge.
        final ProgressDialog progress = ProgressDialog.create(
                activity, ResUtils.stringResId("m4399_ope_pay_cloud_message_processing"));

        // Build the pay order
        final Order order = buildOrder(params);
        // The checks short-circuit in this order, so only the first failing one runs and the
        // listener gets a single failure.
        if (null == order || !checkUserArgs(state, uid) || !checkDeviceInfo(deviceInfo)) {
            progress.dismiss();
            return;
        }

        // 给 deviceInfo 增加 sdk 版本号。
        String deviceInfoWithVersion = deviceInfo;
        // If parsing fails here, the unmodified device string is used below.
        try {
            JSONObject deviceInfoObject = new JSONObject(deviceInfo);
            deviceInfoObject.putOpt("SDK_VERSION", AccountManager.sdkVersion());
            deviceInfoWithVersion = deviceInfoObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final AccountManager accountManager = AccountManager.instance();

        // Set device info first.
        accountManager.setDeviceInfo(deviceInfoWithVersion);

        final RechargeManager manager = RechargeManager.getInstance();
        // bindOrder gets the same versioned device string and the request's uid, before login has
        // finished.
        manager.bindOrder(deviceInfoWithVersion, uid);

        accountManager.login(state, uid, new ResultCallback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> result) {
                if (!result.success()) {
                    notifyFailure(ResUtils.stringResId("m4399_ope_pay_cloud_error_user"));
                    progress.dismiss();
                    return;
                }

                accountManager.attachActivity(activity); // pay activity binded

                // Set after login, on the user login produced, so startRecharge sees the server
                // from the request.
                accountManager.user().server = params.get("server_id");
                manager.startRecharge(activity, progress, order, rechargeListener);
            }
        });
    }
}
