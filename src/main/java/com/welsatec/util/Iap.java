/*
 * Looks up price and title by id; GetPrice(2) is 1200, while id 0 and ids past the table end give
 * 0 and the empty string.
 */
package com.welsatec.util;

/**
 * The game's products by iap id: price in fen and title.
 */
public class Iap {
	private static final int[] PRICES = {0, 600, 1200, 3000, 600, 1800, 100};
	private static final String[] TITLES = {"", "6000金币", "13000金币", "35000金币", "黄金球杆", "钻石球杆", "新手礼包"};

	public static int GetPrice(int id) {
		return id > 0 && id < PRICES.length ? PRICES[id] : 0;
	}

	public static String GetTitle(int id) {
		return id > 0 && id < TITLES.length ? TITLES[id] : "";
	}
}
