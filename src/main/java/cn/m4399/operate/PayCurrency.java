/*
 * Reads a currency's name and rate from JSON; a missing currency_name becomes the empty string and
 * a missing or non-numeric currency_rate becomes 1.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * Store a currency object for exchange.
 */
public class PayCurrency {
    public final String name;
    public final int rate;

    public PayCurrency(JSONObject json) {
        this.name = json.optString("currency_name", "");
        this.rate = json.optInt("currency_rate", 1);
    }

    @Override
    public String toString() {
        return "Currency{" +
                "name='" + name + '\'' +
                ", rate=" + rate +
                '}';
    }
}
