package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONObject;

/**
 * The server's view of an order amount on the pay page: its VIP tip.
 */
public class OrderResponse implements ResponseParser {
    public Detail detail = new Detail();

    public static class Detail {
        public VipPanel.VipTip vipTip;
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json != null && json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        detail.vipTip = VipPanel.VipTip.parse(json.optJSONObject("vip_tip"));
    }
}
