/*
 * Delivers to the game only those orders that the re-check moves from status 2 to status 0. The
 * payIds of status-2 rows are taken before the store's recover runs. After it reports, each
 * status-0 row in that set is notified and passed to the listener. release stops a late report
 * from delivering anything.
 */
package cn.m4399.operate.recharge.order.history;

import cn.m4399.operate.SingleGame;
import cn.m4399.operate.recharge.RechargeManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands the game the orders of the history that the re-check finds paid: the pending (status 2)
 * ones are asked of the server, and each one now paid is notified and offered for delivery.
 */
public class OrderHistory {
    private final SingleGame.OnDeliveringGoodsListener listener;
    private boolean released;

    public OrderHistory(SingleGame.OnDeliveringGoodsListener listener) {
        this.listener = listener;
    }

    public void start() {
        final OrderHistoryStore store = RechargeManager.getInstance().getOrderHistoryManager();
        if (store == null) {
            return;
        }
        // Taken before recover, so orders that were already paid are not delivered again. For
        // example, if A is 0 and B is 2 beforehand and B becomes 0, only B is delivered.
        final Set<String> pending = new HashSet<>();
        for (OrderRecord record : store.queryByStatus(2)) {
            pending.add(record.payId);
        }
        store.recover(new OrderHistoryStore.RecoverCallback() {
            @Override
            public void onRecovered(int count) {
                // The server checks still finish and update the rows; only the delivery is
                // skipped.
                if (released) {
                    return;
                }
                for (OrderRecord record : store.queryByStatus(0)) {
                    if (pending.contains(record.payId)) {
                        OrderNotifier.showNotification(record);
                        listener.onDelivering(record.toFinished());
                    }
                }
            }
        });
    }

    public void release() {
        released = true;
    }
}
