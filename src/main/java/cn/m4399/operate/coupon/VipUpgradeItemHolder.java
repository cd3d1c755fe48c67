/*
 * Binds one JSON item of a VIP upgrade list to its row: bindView looks up the icon, corner label
 * and description views once, and bindData fills them from the item's icon, corner_mark and title
 * keys.
 */
package cn.m4399.operate.coupon;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ItemViewBinder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.NetworkImageView;

import org.json.JSONObject;

class VipUpgradeItemHolder extends ItemViewBinder<JSONObject> {
    private NetworkImageView thumbnail;
    private TextView cornerText, descText;

    @Override
    protected void bindView(View view) {
        // icon
        thumbnail = view.findViewById(ResUtils.getId("m4399_ope_vip_upgrade_item_thumbnail"));
        // 角标
        cornerText = view.findViewById(ResUtils.getId("m4399_ope_vip_upgrade_item_tv_corner"));
        // 描述
        descText = view.findViewById(ResUtils.getId("m4399_ope_vip_upgrade_item_tv_desc"));
    }

    @Override
    protected void bindData(int position, JSONObject data) {
        thumbnail.setImageUrl(data.optString("icon"));
        // An absent or empty corner_mark hides the badge; VISIBLE is restored explicitly so a view
        // hidden for an earlier item shows again when bindData runs on it once more.
        if (TextUtils.isEmpty(data.optString("corner_mark"))) {
            cornerText.setVisibility(View.GONE);
        } else {
            cornerText.setVisibility(View.VISIBLE);
            cornerText.setText(data.optString("corner_mark"));
        }
        descText.setText(data.optString("title"));

    }
}
