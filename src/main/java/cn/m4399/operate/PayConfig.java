/*
 * Holds the overall payment settings parsed from the pay object of a reply, plus a channel list
 * and perm number copied from a separately parsed PayChannelResponse. isSuccess requires both the
 * result and pay keys before parse runs. sortChannels reorders the list so the channel stored as
 * the latest choice comes first, and the two lookups search that list by channel id.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.recharge.ChannelPref;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 总支付配置。
 */
public class PayConfig implements ResponseParser {
	public PayCurrency currency;
	public int orderLifetime;
	public String gameUnion;
	public String customerTel;
	public String customerQq;
	public String commonProblemUrl;
	public boolean virtualRechargeSwitch;
	public String virtualRechargeUrl;
	public String couponSelectUrl;

	int permNum;
	List<CardInfo> channels = new ArrayList<>();

	/**
	 * Takes the response's list object itself, so a later sortChannels here also reorders the
	 * response's list.
	 */
	public void applyChannelResponse(PayChannelResponse response) {
		this.channels = response.channels;
		this.permNum = response.permNum;
	}

	public boolean hasNoChannels() {
		return channels.size() == 0;
	}

	public int getPermNum() {
		return permNum;
	}

	@Override
	public boolean isSuccess(int statusCode, JSONObject json) {
		return new JsonChecker().requireKeys(new String[]{"result", "pay"}).check(json);
	}

	@Override
	public void parse(JSONObject json) {
		JSONObject p = json.optJSONObject("pay");
		currency = new PayCurrency(p);
		// Falls back to 48 when the reply omits the key.
		orderLifetime = p.optInt("pay_order_lifetime", 48);
		gameUnion = p.optString("game_union");
		customerTel = p.optString("customer_tel");
		// The fallback QQ value comes from a string resource, looked up each time parse runs.
		customerQq = p.optString("customer_qq", ResUtils.getString(ResUtils.getStringId("m4399_ope_pay_help_qq_value")));
		commonProblemUrl = p.optString("common_problem_url");
		// Only an exact 1 turns the switch on; an absent key or any other number means off.
		virtualRechargeSwitch = (p.optInt("virtual_recharge_switch", 0) == 1);
		virtualRechargeUrl = p.optString("virtual_recharge_url");
		couponSelectUrl = p.optString("coupon_select_url");
	}

	@Override
	public String toString() {
		return "PayConfig {"
			+ "\n\tcurrency=" + currency
			+ "\n\torderLifetime=" + orderLifetime
			+ "\n\tbzTestSwitched=" + virtualRechargeSwitch
			+ "\n\tbzTestUrl=" + virtualRechargeUrl
			+ "\n\tchannelList=" + TextUtils.join("\n\t", channels)
			+ "\n\t}";
	}

	public CardInfo findChannelByName(String channel) {
		for (CardInfo ci : channels) {
			if (ci.channelId.equals(channel)) {
				return ci;
			}
		}
		return null;
	}

	/**
	 * The last-used channel is given rank 0 so it sorts first; every other channel gets its
	 * own rank back. The list is sorted in place and returned.
	 */
	public List<CardInfo> sortChannels() {
		String dark = ChannelPref.getLatestChannel(null);
		// 匹配的渠道排前面
		for (CardInfo ci : channels) {
			if (ci.channelId.equals(dark)) {
				ci.currentRank = 0;
			} else {
				// Each call resets currentRank from rank, so a channel promoted by an earlier call
				// loses that promotion once another channel becomes the latest.
				ci.currentRank = ci.rank;
			}
		}
		Collections.sort(channels);
		return channels;
	}

	/**
	 * @param channelId A channel sign value
	 * @return Returns channel or {@code null}
	 */
	public CardInfo findChannel(String channelId) {
		for (CardInfo ci : channels) {
			if (ci.channelId.equals(channelId)) {
				return ci;
			}
		}
		return null;
	}
}
