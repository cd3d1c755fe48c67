/*
 * Carries one order row between RechargeOrder, a database cursor and insert bindings. fromOrder
 * copies the current user, game config, pay config and order at call time. fromCursor reads every
 * column by name, and toBindArgs returns the same values by position. toFinished gives the money,
 * mark and payId that OrderHistory hands to the game.
 */
package cn.m4399.operate.recharge.order.history;

import android.database.Cursor;

import cn.m4399.operate.OrderFinished;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.Coupon;

/**
 * One row of the order history; the fields follow the table's columns.
 */
public class OrderRecord {
    /**
     * Copied from the user signed in when fromOrder runs.
     */
    public String userId, userName, serverId, gameName, gameUnion;
    public int money;
    public String commodity, mark, passThrough;
    public boolean supportExcess;
    public String channelId;
    /**
     * The amount to pay as reported by the order, kept apart from money.
     */
    public int payable;
    public String payId, couponId, couponName;
    public int couponAmount;
    public String createAt;
    /** The pay code: 0 paid, 2 processing, 3 failed. */
    public int status;
    /** 9 once the order is settled. */
    public int deliverState;

    static OrderRecord fromOrder(RechargeOrder order) {
        OrderRecord r = new OrderRecord();
        UserModel user = AccountManager.getInstance().getUser();
        r.userId = user.uid;
        r.userName = user.name;
        r.serverId = user.server;
        r.gameName = AccountManager.getInstance().getConfig().client.gameName;
        r.gameUnion = RechargeManager.getInstance().getPayConfig().gameUnion;
        r.money = order.getMoney();
        r.commodity = order.getCommodity().getName();
        r.mark = order.getMark();
        r.passThrough = order.getPassthrough();
        r.supportExcess = order.payment.supportExcess();
        r.channelId = order.getChannel();
        r.payable = order.getPayableMoney();
        r.payId = order.getPayId();
        Coupon coupon = order.getCoupon();
        r.couponId = order.getCouponId();
        // A null coupon stores an empty name and amount 0, while couponId still comes from
        // order.getCouponId().
        r.couponName = coupon == null ? "" : coupon.name;
        r.couponAmount = coupon == null ? 0 : coupon.quota;
        // Milliseconds since the epoch as text, taken when the record is built rather than when
        // the order is paid.
        r.createAt = String.valueOf(System.currentTimeMillis());
        r.status = order.getStatus().code;
        // Always starts at 0; markPaid or a confirmed server check later sets it to 9.
        r.deliverState = 0;
        return r;
    }

    static OrderRecord fromCursor(Cursor c) {
        OrderRecord r = new OrderRecord();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // table must hold every field read here.
        r.userId = c.getString(c.getColumnIndexOrThrow("userId"));
        r.userName = c.getString(c.getColumnIndexOrThrow("userName"));
        r.serverId = c.getString(c.getColumnIndexOrThrow("serverId"));
        r.gameName = c.getString(c.getColumnIndexOrThrow("gameName"));
        r.gameUnion = c.getString(c.getColumnIndexOrThrow("gameUnion"));
        r.money = c.getInt(c.getColumnIndexOrThrow("money"));
        r.commodity = c.getString(c.getColumnIndexOrThrow("commodity"));
        r.mark = c.getString(c.getColumnIndexOrThrow("mark"));
        r.passThrough = c.getString(c.getColumnIndexOrThrow("passThrough"));
        // Stored as 1 or 0; any other stored value reads as false.
        r.supportExcess = c.getInt(c.getColumnIndexOrThrow("supportExcess")) == 1;
        r.channelId = c.getString(c.getColumnIndexOrThrow("channelId"));
        r.payable = c.getInt(c.getColumnIndexOrThrow("payable"));
        r.payId = c.getString(c.getColumnIndexOrThrow("payId"));
        r.couponId = c.getString(c.getColumnIndexOrThrow("couponId"));
        r.couponName = c.getString(c.getColumnIndexOrThrow("couponName"));
        r.couponAmount = c.getInt(c.getColumnIndexOrThrow("couponAmount"));
        r.createAt = c.getString(c.getColumnIndexOrThrow("createAt"));
        r.status = c.getInt(c.getColumnIndexOrThrow("status"));
        r.deliverState = c.getInt(c.getColumnIndexOrThrow("deliverState"));
        return r;
    }

    /** The values in the table's column order. */
    Object[] toBindArgs() {
        // Reordering this array would bind every value to the wrong column; supportExcess is
        // written as 1 or 0 to match fromCursor.
        return new Object[]{userId, userName, serverId, gameName, gameUnion, money, commodity, mark,
                passThrough, supportExcess ? 1 : 0, channelId, payable, payId, couponId, couponName,
                couponAmount, createAt, status, deliverState};
    }

    public OrderFinished toFinished() {
        return new OrderFinished(money, mark, payId);
    }

    @Override
    public String toString() {
        // Only the key fields are printed; user fields and coupon details are left out.
        return "OrderRecord{payId=" + payId + ", mark=" + mark + ", money=" + money + ", status=" + status + '}';
    }
}
