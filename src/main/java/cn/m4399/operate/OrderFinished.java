/*
 * A fixed record of a paid order. conclude pairs the mark, as first, with the pay id, as second.
 */
package cn.m4399.operate;

import android.util.Pair;

/**
 * A paid order handed to the game for delivery: its amount, mark and pay id.
 */
public class OrderFinished {
    private final int money;
    private final String mark;
    private final String payId;

    public OrderFinished(int money, String mark, String payId) {
        this.money = money;
        // Unlike in Order, a null mark is kept as null here.
        this.mark = mark;
        this.payId = payId;
    }

    public int money() {
        return money;
    }

    /** The game's mark and the platform's pay id of the order. */
    public Pair<String, String> conclude() {
        return new Pair<>(mark, payId);
    }
}
