/*
 * Routes the server's order check for startRecharge. In cloud configuration, or on code 200 for a
 * regular game, it continues to RechargeManager.loadChannels with the same loading dialog. Code
 * 200 with yun_game set hands the order to CloudRecharge instead. Codes 11320 and 11321 show a
 * verification dialog whose RetryAfterCheckCallback may resume the flow, and 11323 shows a confirm
 * dialog answered by FailureReportCallback. Any other code exits through AccountActions and ends
 * the recharge.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateDialogs;
import cn.m4399.operate.Order;
import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.ProgressDialog;

import org.json.JSONObject;

/**
 * 订单校验回调.
 */
class PayCheckCallback implements ResultCallback<ActivationReport> {
    final RechargeManager manager;
    final Activity activity;
    final ProgressDialog dialog;
    final OperateCenter.OnRechargeFinishedListener listener;
    final Order order;

    PayCheckCallback(RechargeManager manager,
                     Activity activity,
                     ProgressDialog dialog,
                     OperateCenter.OnRechargeFinishedListener listener,
                     Order order) {
        this.manager = manager;
        this.activity = activity;
        this.dialog = dialog;
        this.listener = listener;
        this.order = order;
    }

    @Override
    public void onResult(AlResult<ActivationReport> result) {
        // 判断是否需要二次验证. 需二次验证前先关闭对话框.
        if (OperateCenter.getInstance().getConfig().isForCloud()) {
            // This branch runs before the result is examined, so the check's code has no effect in
            // this mode.
            manager.loadChannels(activity, dialog);
            return;
        }

        if (result.code() == 200) { // 200 正常可以直接充值
            // result.data() is dereferenced here and in the dialog branches, so these codes
            // require a report that carries params.
            if (manager.isYunGame(result.data().getParams())) {
                // The dialog is closed here because CloudRecharge does not use it; the
                // loadChannels branch leaves it open for the later listeners to close.
                dialog.dismiss();

                CloudRecharge cloudManager = new CloudRecharge(listener);
                cloudManager.rechargeWithOrder(order);
            } else {
                // 补齐充值需要的数据并跳转到充值页面 才能提交订单
                manager.loadChannels(activity, dialog);
            }
            return;
        }

        // Failed with user-friendly errors.
        if (result.code() == 11320 || result.code() == 11321) {
            dialog.dismiss();

            OperateDialogs operateDialogs = new OperateDialogs();
            JSONObject fvData = result.data().getParams();
            operateDialogs.showFvDialog(activity, fvData, new RetryAfterCheckCallback(this,
                    result.code()));
            return;
        }

        if (result.code() == 11323) {
            dialog.dismiss();

            AlResult<ActivationReport> failure = result;
            OperateDialogs dialogs = new OperateDialogs();
            dialogs.showConfirmDialog(activity, failure.data().getParams(), new
                    FailureReportCallback(this, result.code(), failure));
        } else {
            dialog.dismiss();
            AccountActions.exitOnError(activity, result.code(), result.message());
            // Only code 58 is reported as success; the server's code and message reach the
            // listener unchanged.
            manager.finishWithResult(new AlResult<Void>(result.code(), result.code() == 58, result
                    .message()));
        }
    }
}
