/*
 * Keeps a per-union history of recharge orders in a table named order_ plus the union, inside one
 * shared database file, and sends every read and write through a single static lock. recover looks
 * up status-2 orders and asks the server about each one on the shared executor. It marks confirmed
 * orders as status 0 with deliver state 9, then reports the number checked to a one-shot callback
 * on the main thread.
 */
package cn.m4399.operate.recharge.order.history;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.provider.RequestSigner;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class OrderHistoryStore {
    private static final String DB_NAME = "OrderHistory-v2.db";
    /**
     * Static, so stores for different unions share it and their calls into the shared file never
     * overlap.
     */
    private static final Object LOCK = new Object();
    private static final int MSG_RECOVER = 1;

    private final OrderDatabase database;
    private RecoverCallback callback;
    /**
     * Runs on the main thread; the callback is cleared after one delivery, so any later message
     * does nothing until recover sets a new one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_RECOVER && callback != null) {
                callback.onRecovered(msg.arg1);
                callback = null;
            }
            return false;
        }
    });

    public OrderHistoryStore(String union, int validHours) {
        // Hours become milliseconds in int arithmetic: 24 gives 86,400,000, and values above 596
        // exceed the int range and wrap.
        database = new OrderDatabase(DB_NAME, "order_" + union, (validHours * 3600 * 1000));
    }

    public void removeOrder(String orderId) {
        synchronized (LOCK) {
            database.delete(orderId);
        }
    }

    public void addOrder(RechargeOrder order) {
        synchronized (LOCK) {
            // TextUtils.isEmpty treats both a null and an empty payId as empty, so such orders are
            // never stored.
            if (!TextUtils.isEmpty(order.getPayId())) {
                database.insert(OrderRecord.fromOrder(order));
            }
        }
    }

    OrderRecord[] queryUndelivered() {
        synchronized (LOCK) {
            return database.queryAbnormal();
        }
    }

    OrderRecord[] queryAll() {
        synchronized (LOCK) {
            return database.queryAll();
        }
    }

    OrderRecord[] queryDelivering() {
        synchronized (LOCK) {
            return database.queryUnsettled();
        }
    }

    public void markPaid(RechargeOrder order) {
        synchronized (LOCK) {
            // Writes the order's current status code with deliver state 9, the same deliver state
            // that recover writes.
            database.updateStatus(order.getPayId(), order.getStatus().code, 9);
        }
    }

    public OrderRecord[] queryByMark(String mark) {
        synchronized (LOCK) {
            return database.queryByMark(mark);
        }
    }

    public OrderRecord[] queryByStatus(int status) {
        synchronized (LOCK) {
            return database.queryByStatus(status);
        }
    }

    public void updateOrder(String orderId, int status, int deliverState) {
        synchronized (LOCK) {
            database.updateStatus(orderId, status, deliverState);
        }
    }

    void recover(RecoverCallback callback) {
        // Set before the lock is taken, so when recover is called again the later callback
        // replaces the earlier one.
        this.callback = callback;
        synchronized (LOCK) {
            final OrderRecord[] abnormal = database.queryByStatus(2);
            if (abnormal == null || abnormal.length == 0) {
                handler.obtainMessage(MSG_RECOVER, 0, 0).sendToTarget();
                return;
            }

            final int count = abnormal.length;
            Logger.info("Found abnormal order: %d", abnormal.length);
            // Check every abnormal order with the server, then report the count on the main thread
            new Thread() {
                @Override
                public void run() {
                    // One count per order; each task counts down in finally, so the wait ends even
                    // if a request throws.
                    CountDownLatch latch = new CountDownLatch(count);
                    ExecutorService se = AppContextHolder.executor();
                    for (OrderRecord order : abnormal) {
                        se.execute(new DeliverTask(order, latch));
                    }
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Posted in finally, so the callback runs even if the wait is interrupted;
                        // the value is the number of orders checked, not the number confirmed.
                        handler.obtainMessage(MSG_RECOVER, count, 0).sendToTarget();
                    }
                }
            }.start();
        }
    }

    public interface RecoverCallback {
        void onRecovered(int count);
    }

    private class DeliverTask implements Runnable {
        private final OrderRecord order;
        private final CountDownLatch latch;

        DeliverTask(OrderRecord order, CountDownLatch latch) {
            this.order = order;
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
                JSONObject reply = NetworkClient2.request().url(RequestSigner.ORDER_URL)
                        .param("ac", "display").param("porder", order.payId).execute().json();
                // Only a reply that matches both expectations, ("success", "stat") and (1,
                // "upstat"), updates the order; any other reply leaves it at status 2 for a later
                // recover.
                if (new JsonChecker().expect("success", "stat").expect(1, "upstat").matches(reply)) {
                    // status & deliver state
                    order.status = 0;
                    // updateOrder takes LOCK, which recover releases right after starting the
                    // thread.
                    updateOrder(order.payId, 0, 9);
                }
            } finally {
                latch.countDown();
            }
        }
    }
}
