/*
 * Holds one payment request. The amount and mark are fixed at construction; the commodity, excess
 * flag and passthrough are set by chained setters that each return this. Null strings are stored
 * as empty strings, so the getters never return null.
 */
package cn.m4399.operate;

import android.text.TextUtils;

/**
 * The game's order: the amount in yuan, the game's own mark, and what it buys.
 */
public class Order {
    public static final int MARK_MAX_LENGTH = 32;
    public static final String MARK_CHARSETS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_|";

    /**
     * Kept exactly as passed; no range is checked here.
     */
    private final int money;
    private final String mark;
    private String commodity = "";
    private boolean supportExcess;
    private String passthrough = "";

    public Order(int money, String mark) {
        this.money = money;
        this.mark = mark == null ? "" : mark;
    }

    public int money() {
        return money;
    }

    public String mark() {
        return mark;
    }

    public String commodity() {
        return commodity;
    }

    public Order commodity(String commodity) {
        this.commodity = commodity == null ? "" : commodity;
        return this;
    }

    public boolean hasCommodity() {
        // True only for a non-empty commodity; the default empty string makes it false.
        return !TextUtils.isEmpty(commodity);
    }

    public boolean supportExcess() {
        return supportExcess;
    }

    public Order supportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
        return this;
    }

    public String passthrough() {
        return passthrough;
    }

    public Order passthrough(String passthrough) {
        this.passthrough = passthrough == null ? "" : passthrough;
        return this;
    }

    @Override
    public String toString() {
        // Passthrough and the excess flag are not printed.
        return "Order{money=" + money + ", mark='" + mark + "', commodity='" + commodity + "'}";
    }
}
