/*
 * Holds the state of one recharge: the game's order, the chosen channel, coupon and currency, the
 * server's order id, a pay status and a list of failed posts. The payable amount is cached and
 * recomputed only by calculate, which setCoupon calls. The coupon itself is looked up by id in
 * RechargeManager's available coupons on every read. Many getters are aliases, so each of the
 * channel, order id and money has several names that always agree. String fields stay non-null
 * because null is stored as empty text.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.Coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The order being paid: the game's order with the chosen channel, coupon and currency, and the pay
 * id the server gave it once posted.
 */
public class RechargeOrder {
    /** The game's order; readers name it order, payment or goods. */
    public final Order order, payment, goods;
    /** Extra fields posted with the order (a card's number and password...). */
    public final Map<String, String> baseParams = new HashMap<>(), params = baseParams;
    /**
     * Null means no currency is set; getCommodity then uses rate 1 and adds no name.
     */
    public PayCurrency currency;

    private String channel = "";
    private String couponId = "";
    private String orderId = "";
    /**
     * Cached amount after the coupon. It starts at the full money and is refreshed only by
     * calculate.
     */
    private int payable;
    private final Status status = new Status();
    private final FailedOrders failed = new FailedOrders();

    private RechargeOrder(Order order) {
        this.order = this.payment = this.goods = order;
        // No coupon is set yet, so the full amount is payable.
        payable = order.money();
    }

    public static RechargeOrder from(Order order) {
        return new RechargeOrder(order);
    }

    public void setChannel(String channel) {
        // Null becomes an empty string so the channel getters never return null.
        this.channel = channel == null ? "" : channel;
    }

    public String getChannel() {
        return channel;
    }

    public String channel() {
        return getChannel();
    }

    public String getChannelId() {
        return getChannel();
    }

    public String getPayType() {
        return getChannel();
    }

    public CardInfo getCardInfo() {
        // Looked up again in the current pay config on every call, not cached.
        return RechargeManager.getInstance().getPayConfig().findChannel(channel);
    }

    /** The channel is offered by the pay config and takes this amount. */
    public boolean supportsChannel(String channelId) {
        CardInfo card = RechargeManager.getInstance().getPayConfig().findChannel(channelId);
        // Checks the full money, not the amount left after the coupon; a null card means not
        // supported.
        return card != null && card.isAvailable() && card.isMoneyAllowed(payment.money());
    }

    public boolean isMoneyApplicable(String channelId) {
        return supportsChannel(channelId);
    }

    public void setCurrency(PayCurrency currency) {
        this.currency = currency;
    }

    public void setCoupon(String couponId) {
        this.couponId = couponId == null ? "" : couponId;
        // Recomputes payable at once to match the new coupon. An id that is not among the
        // available coupons counts as no coupon.
        calculate();
    }

    public void setCouponId(String couponId) {
        setCoupon(couponId);
    }

    public String getCouponId() {
        return couponId;
    }

    /** The coupon the order uses, among the user's available ones; null without one. */
    public Coupon getCoupon() {
        // An empty id skips the lookup and means no coupon.
        if (TextUtils.isEmpty(couponId)) {
            return null;
        }
        // Searched on every call, so a coupon that leaves the available list stops counting
        // without the id changing. payable stays as it was until calculate runs again.
        for (Coupon coupon : RechargeManager.getInstance().getAvailableCoupons()) {
            if (couponId.equals(coupon.id)) {
                return coupon;
            }
        }
        return null;
    }

    public boolean hasCoupon() {
        return getCoupon() != null;
    }

    /** What is left to pay once the coupon is taken off. */
    public void calculate() {
        Coupon coupon = getCoupon();
        // Never below zero: money 10 with coupon quota 15 gives 0, and money 30 with quota 10
        // gives 20.
        payable = Math.max(0, payment.money() - (coupon == null ? 0 : coupon.quota));
    }

    public int getPayableMoney() {
        return payable;
    }

    public int getPayable() {
        return getPayableMoney();
    }

    public int getCost() {
        return getPayableMoney();
    }

    public int getMoney() {
        return payment.money();
    }

    public int money() {
        return getMoney();
    }

    public String getMark() {
        return payment.mark();
    }

    public String getOrderExtra() {
        return payment.passthrough();
    }

    public String getPassthrough() {
        return getOrderExtra();
    }

    /** The game's commodity, or the amount in the game's currency when it names none. */
    public Commodity getCommodity() {
        // The game's own commodity text wins over the computed one.
        if (payment.hasCommodity()) {
            return new Commodity(payment.commodity());
        }
        // The int product is joined with the name as text: money 6 with rate 10 and name "gems"
        // gives "60gems", and with no currency it gives "6".
        int rate = currency == null ? 1 : currency.rate;
        return new Commodity(payment.money() * rate + (currency == null ? "" : currency.name));
    }

    public Commodity getSubject() {
        return getCommodity();
    }

    /** Kept once the server has created the order. */
    public void setOrderId(String orderId) {
        // Null becomes empty, which hasSubmitted reads as not yet submitted.
        this.orderId = orderId == null ? "" : orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String orderId() {
        return getOrderId();
    }

    public String getPayId() {
        return getOrderId();
    }

    public boolean hasSubmitted() {
        // Any non-empty order id counts as submitted.
        return !TextUtils.isEmpty(orderId);
    }

    public Status getStatus() {
        return status;
    }

    public FailedOrders failedOrders() {
        return failed;
    }

    /** The pay code of the order (0 paid, 2 processing...) and whether coupons are closed to it. */
    public static class Status {
        /**
         * Stays -1 until a status code is set.
         */
        public int code = -1;
        /**
         * PayRouter sets this from the pay info's couponBlocked flag.
         */
        public boolean blocked;

        public boolean isBlocked() {
            return blocked;
        }
    }

    /** Orders posted but not paid during this recharge. */
    public static class FailedOrders {
        /**
         * Each entry holds the order id, the channel and the money as text, in that order;
         * duplicates are kept.
         */
        public final List<String[]> orders = new ArrayList<>();

        public void add(String orderId, String channel, int money) {
            orders.add(new String[]{orderId, channel, String.valueOf(money)});
        }
    }

    @Override
    public String toString() {
        // The game order's own toString is included through payment.
        return "RechargeOrder{" + payment + ", channel=" + channel + ", coupon=" + couponId + ", orderId=" + orderId + '}';
    }
}
