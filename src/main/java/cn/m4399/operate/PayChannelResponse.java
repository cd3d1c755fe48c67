/*
 * Parses the channel-list reply. Success needs status 200 and a pay_config object. Each key of
 * that object whose channel is supported and whose value is an object becomes a CardInfo, and the
 * list is then sorted by currentRank in ascending order.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 渠道列表。
 */
public class PayChannelResponse implements ResponseParser {
	private static final int DEFAULT_PERM_NUM = 3;

	final List<CardInfo> channels = new ArrayList<>();

	int permNum;

	@Override
	public boolean isSuccess(int statusCode, JSONObject json) {
		return statusCode == 200 && (json.optJSONObject("pay_config") != null);
	}

	@Override
	public void parse(JSONObject json) {
		JSONObject payConfig = json.optJSONObject("pay_config");
		if (payConfig != null) {
			for (Iterator iter = payConfig.keys(); iter.hasNext(); ) {
				String key = (String) iter.next();
				JSONObject config = payConfig.optJSONObject(key);
				if (PayChannelChecks.isChannelSupported(key) && (config != null)) {
					channels.add(new CardInfo(key, config));
				}
			}
			Collections.sort(channels, new Comparator<CardInfo>() {
				@Override
				public int compare(CardInfo c1, CardInfo c2) {
					// Subtracting the ranks gives ascending order, so lower ranks come first.
					return c1.currentRank - c2.currentRank;
				}
			});
		}
		// Read even when pay_config is absent, and defaults to 3 when the key is missing.
		permNum = json.optInt("perm_num", DEFAULT_PERM_NUM);
	}
}
