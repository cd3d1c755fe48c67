/*
 * Provides three StatusQuery strategies that report a recharge order's outcome to an
 * OpeResultListener. All of them go through the RechargeManager instance held in a static field.
 * ResultStatusQuery reports whatever the manager's channel record fetch yields, and
 * LocalStatusQuery passes the listener straight to the manager's own query. CheckedStatusQuery
 * first starts a status task for the current order and records the returned code on the manager's
 * last status. It then falls back to the local query, reports a processing state, or reports the
 * channel record fetch result. The checked path reads the current order's channel and id without
 * null checks, so the manager must already hold an order.
 */
package cn.m4399.operate.recharge.status;

import cn.m4399.operate.MiniStatPayStatus;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OrderStatus;
import cn.m4399.operate.PayStatusResolver;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.StatusQueryTask;
import cn.m4399.operate.StatusTask;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

public class RechargeStatusChecker {

    /**
     * Resolved once at class load and shared by every nested query, so they all read and update
     * the same manager state.
     */
    private static final RechargeManager rechargeManager = RechargeManager.getInstance();

    static class ResultStatusQuery implements StatusQuery {
        @Override
        public void query(final OpeResultListener listener) {
            rechargeManager.getChannelRecord().fetch(new ResultCallback<OrderStatus.Detail>() {
                @Override
                public void onResult(AlResult<OrderStatus.Detail> result) {
                    listener.onResult(result.code(), result.message());
                }
            });
        }
    }

    static class LocalStatusQuery implements StatusQuery {
        @Override
        public void query(OpeResultListener listener) {
            rechargeManager.query(listener);
        }
    }

    /**
     * Extends LocalStatusQuery so that a successful poll can reuse the plain local query through
     * super.query.
     */
    static class CheckedStatusQuery extends LocalStatusQuery {
        @Override
        public void query(final OpeResultListener listener) {
            // Query result from platform, update local.
            RechargeOrder order = RechargeManager.getInstance().getOrder();
            String channel = order.getChannel();
            ResultCallback<Void> callback = new ResultCallback<Void>() {
                @Override
                public void onResult(AlResult<Void> result) {
                    Logger.e("///////*******: %s", result);
                    int code = result.code();
                    // Checked before anything is recorded. When the manager needs reinitialising,
                    // the listener gets code 3 with a localized error string, and the last status
                    // is left unchanged.
                    if (rechargeManager.needsReinit()) {
                        listener.onResult(3, ResUtils.getString(ResUtils.stringId("m4399_error_broken_state")));
                        return;
                    }
                    // Stores the polled code and server message on the manager's last status
                    // before the listener hears anything.
                    rechargeManager.getLastStatus().applyCode(code)
                            .setDetails(result.message());

                    // Code 0 hands over to LocalStatusQuery.query, and code 2 reports "processing"
                    // directly. Any other code falls back to the channel record fetch, the same
                    // path ResultStatusQuery uses.
                    if (code == 0) {
                        CheckedStatusQuery.super.query(listener);
                    } else if (code == 2) {
                        listener.onResult(2, "processing");
                    } else {
                        rechargeManager.getChannelRecord()
                                .fetch(new ResultCallback<OrderStatus.Detail>() {
                                    @Override
                                    public void onResult(AlResult<OrderStatus.Detail> result) {
                                        listener.onResult(result.code(), result.message());
                                    }
                                });
                    }
                }
            };

            // Channel "55" is checked by its own status task.
            StatusTask querier;
            // Both branches deliver their outcome to the same callback above. The non-"55" task is
            // keyed by the last status's code name and by a PayStatusResolver picked from the
            // channel string.
            if ("55".equals(channel)) {
                querier = new MiniStatPayStatus(order.getOrderId(), callback);
            } else {
                RechargeStatus lastStatus = RechargeManager.getInstance().getLastStatus();
                querier = new StatusQueryTask(lastStatus.getCodeOfName(),
                        PayStatusResolver.forCode(channel), callback);
            }

            // The listener is reached only through the callback, not from this method directly.
            querier.start();
        }
    }
}
