/*
 * Single-player recharge entry points that hand every call to the one RechargeManager instance:
 * recharge() starts a payment for the game's order, and the delivering listener is where the game
 * hands over the goods of paid orders, confirming each by returning true.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.recharge.RechargeManager;

/**
 * The recharge entry of single-player games: orders the game delivers itself once they are paid.
 */
public class SingleGame {
    public static void recharge(Activity activity, Order order, OperateCenter.OnRechargeFinishedListener listener) {
        RechargeManager.getInstance().recharge(activity, order, listener);
    }

    /** The listener hears of each paid order kept in the history, until it returns true for it. */
    public static void setDeliveringGoodsListener(OnDeliveringGoodsListener listener) {
        RechargeManager.getInstance().setDeliveringListener(listener);
    }

    public interface OnDeliveringGoodsListener {
        /** @return true when the game has delivered the goods of the order */
        boolean onDelivering(OrderFinished order);
    }
}
