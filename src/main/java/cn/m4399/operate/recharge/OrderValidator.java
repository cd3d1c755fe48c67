/*
 * Runs the checks startRecharge needs before contacting the server. They run in a fixed order:
 * live activity, pay config with channels, valid user, order fields, initialized account manager.
 * The short-circuit && stops at the first failure, which ends the recharge once through
 * RechargeManager.finishWithResult. A failed user check uses code 7 and every other failure uses
 * code 5.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.Order;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;

class OrderValidator {
    private static final int MIN_MONEY = 1, MAX_MONEY = 50000;

    private boolean checkUserValid() {
        AccountManager am = AccountManager.getInstance();
        if (!am.getUser().isValid()) {
            RechargeManager.getInstance().finishWithResult(new AlResult<Void>(7, false, ResUtils.stringId
                    ("m4399_ope_user_invalid")));
            return false;
        }

        return true;
    }

    boolean validate(Order order, PayConfig payConfig, Activity activity) {
        return checkActivity(activity) && checkPayConfig(payConfig) && checkUserValid() &&
                checkOrder(order) && checkLogin();
    }

    private boolean checkActivity(Activity activity) {
        if (!ActivityChecker.isAlive(activity)) {
            failWithMessage("Activity invalid, ignore recharge call this time");
            return false;
        }

        return true;
    }

    private boolean checkPayConfig(PayConfig payConfig) {
        // A null config, or one with no channels, fails with the init error.
        if (payConfig != null && !payConfig.hasNoChannels()) {
            return true;
        }

        failWithCode(ResUtils.stringId("m4399_ope_init_pay_config_error"));
        return false;
    }

    private boolean checkOrder(Order order) {
        String mark = order.mark();
        // A mark exactly at Order.MARK_MAX_LENGTH still passes.
        if (mark.length() > Order.MARK_MAX_LENGTH) {
            failWithMessage(ResUtils.getString(ResUtils.stringId("m4399_ope_pay_error_mark_length_exceed")));
            return false;
        }

        // The first character not found in Order.MARK_CHARSETS is inserted into the error text and
        // stops the loop.
        for (int i = 0; i < mark.length(); i++) {
            if (Order.MARK_CHARSETS.indexOf(mark.charAt(i)) == -1) {
                failWithMessage(ResUtils.formatString(ResUtils.stringId("m4399_ope_pay_error_mark_contains_illegal_char"),
                        new Object[]{mark.charAt(i)}));
                return false;
            }
        }

        // Both bounds are inclusive: 1 and 50000 pass, while 0 and 50001 fail.
        if (order.money() < MIN_MONEY || order.money() > MAX_MONEY) {
            failWithCode(ResUtils.stringId("m4399_ope_pay_error_money_exceed_limit"));
            return false;
        }

        String commodity = order.commodity();
        // An empty or null commodity passes. Otherwise the doubled length must not exceed 64, so
        // 32 characters pass and 33 fail.
        if (!TextUtils.isEmpty(commodity) && commodity.length() * 2 > 64) {
            failWithCode(ResUtils.stringId("m4399_ope_pay_error_commodity_length_exceed"));
            return false;
        }

        return true;
    }

    private boolean checkLogin() {
        if (!AccountManager.getInstance().isInitialized()) {
            failWithCode(ResUtils.stringId("m4399_login_error_not_init"));
            return false;
        }

        return true;
    }

    /**
     * Passes a string resource id, whereas failWithMessage passes text that is already resolved.
     */
    private void failWithCode(int msgRes) {
        RechargeManager.getInstance().finishWithResult(new AlResult<Void>(5, false, msgRes));
    }

    private void failWithMessage(String msg) {
        RechargeManager.getInstance().finishWithResult(new AlResult<Void>(5, false, msg));
    }
}
