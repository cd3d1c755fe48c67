/*
 * Shows the user's recharge orders as one text row each, under a title bar whose back button acts
 * like the system back key. With a store, recover runs first and the list is filled from queryAll
 * only when its callback fires; with no store, the empty view shows at once.
 */
package cn.m4399.operate.recharge.order.history;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.TitleBar;

/**
 * The order history page: the kept orders of the user, newest first, after the pending ones were
 * re-checked with the server.
 */
public class HistoryFragment extends OperateFragment {

    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_ope_pay_history_fragment");
    }

    @Override
    protected void loadStatus() {
        new TitleBar(rootView).setTitle(ResUtils.stringId("m4399_ope_pay_history_title"))
                .setOnBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
        final OrderHistoryStore store = RechargeManager.getInstance().getOrderHistoryManager();
        if (store == null) {
            showOrders(new OrderRecord[0]);
            return;
        }
        store.recover(new OrderHistoryStore.RecoverCallback() {
            @Override
            public void onRecovered(int count) {
                // The callback can arrive after the fragment has left its activity; isAdded skips
                // the update then, since findView and getActivity need an attached fragment.
                if (isAdded()) {
                    showOrders(store.queryAll());
                }
            }
        });
    }

    private void showOrders(OrderRecord[] orders) {
        LinearLayout list = (LinearLayout) findView(ResUtils.id("m4399_ope_pay_history_list"));
        // Cleared first so a repeated call replaces the rows instead of adding to them.
        list.removeAllViews();
        // The empty view is visible only when there are no orders.
        setVisible(ResUtils.id("m4399_ope_pay_history_empty"), orders.length == 0);
        for (OrderRecord order : orders) {
            TextView row = new TextView(getActivity());
            // Each row shows commodity, money, payId and the status text, in that order.
            row.setText(ResUtils.format(ResUtils.stringId("m4399_ope_pay_history_item"), order.commodity,
                    order.money, order.payId, ResUtils.getString(new PayStatus(order.status).historyStatus)));
            list.addView(row);
        }
    }
}
