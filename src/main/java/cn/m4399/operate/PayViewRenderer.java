/*
 * Fills payment screen widgets from coupon, VIP tip and VIP card data, looking up every widget by
 * resource name through ResUtils. Values come from the passed objects or from RechargeManager's
 * current order and status record, so those must be loaded before binding. bindVipCard also writes
 * the VIP level and score back into the current user's vipInfo. The VIP panels report a click
 * event whose code depends on the upgrade flag or the card type.
 */
package cn.m4399.operate;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Render pay views.
 */
public class PayViewRenderer {

    public void bindCoupon(ViewGroup container, Coupon coupon) {
        // A null coupon leaves the views untouched.
        if (coupon == null) {
            return;
        }

        final TextView icon = container.findViewById(ResUtils.id("m4399_ope_pay_retain_coupon_tv_icon"));
        final TextView money = container.findViewById(ResUtils.id("m4399_ope_pay_retain_coupon_tv_money"));
        final TextView condition = container.findViewById(ResUtils.id("m4399_ope_pay_retain_coupon_tv_min_recharge"));
        final TextView name = container.findViewById(ResUtils.id("m4399_ope_pay_retain_coupon_tv_name"));
        final TextView availableTime = container.findViewById(ResUtils.id("m4399_ope_pay_retain_coupon_tv_period"));

        final int iconType = coupon.iconType;
        // iconType 0 hides the badge; 1 uses the exclusive background, and any other value uses
        // the VIP one.
        icon.setVisibility(iconType == 0 ? View.GONE : View.VISIBLE);
        icon.setText(coupon.iconTitle);
        icon.setBackgroundResource(iconType == 1
                ? ResUtils.drawable("m4399_ope_coupon_shape_icon_available_exclusive")
                : ResUtils.drawable("m4399_ope_coupon_shape_icon_available_vip"));

        money.setText(String.valueOf(coupon.quota));

        // A minimum of 0 shows the no-threshold text; otherwise the minimum fills the condition
        // format.
        if (coupon.minRecharge == 0) {
            condition.setText(
                    ResUtils.getString(ResUtils.stringId("m4399_ope_pay_retain_coupon_no_threshold"))
            );
        } else {
            condition.setText(
                    ResUtils.format(ResUtils.string("m4399_ope_message_pay_success_condition"),
                            coupon.minRecharge)
            );
        }

        // The coupon name is parsed as HTML, so markup in it becomes styled text.
        name.setText(Html.fromHtml(coupon.name));
        availableTime.setText(
                ResUtils.format(ResUtils.string("m4399_ope_message_coupon_period"), coupon.expireTime));
    }

    public void bindPayInfo(ViewGroup container, OrderResponse.Detail detail) {
        // A null detail passes a null tip, which bindVipTip treats the same as a disabled tip.
        bindVipTip(container, detail == null ? null : detail.vipTip);
    }

    /**
     * Chooses at most one tip string and hides the VIP container when none is chosen. It returns
     * before touching any view when the tip is null or disabled, so in that case the container
     * keeps its earlier visibility.
     */
    public void bindVipTip(ViewGroup container, final VipPanel.VipTip tip) {
        if (tip == null || !tip.enabled) {
            return;
        }

        String tipStr = null;

        // currentLevel must be empty, the text "null", or an integer string; anything else makes
        // parseInt throw. An empty level leaves tipStr null.
        if (!TextUtils.isEmpty(tip.currentLevel) && !tip.currentLevel.equals("null")) {
            int level = Integer.parseInt(tip.currentLevel);

            // Level 0 shows the default text, and a level equal to the number of level entries
            // shows the max-level text.
            if (level == 0) {
                tipStr = tip.defaultText;
            } else if (level == tip.levels.length()) {
                tipStr = tip.maxLevelText;
            } else {
                // The loop walks the level entries keyed from level+1 upward and stops at the
                // first missing entry or the first whose score exceeds cost. Each level it reaches
                // overwrites tipStr, so the highest reachable level wins. Example: level 1,
                // payable 50, ratio 2 and offset 10 give cost 110. With score 100 at "2" and 300
                // at "3", level 2 is formatted and the loop breaks at 3. If level 2 needed 120,
                // tipStr would stay null.
                int cost = RechargeManager.getInstance().getOrder().getPayableMoney() * tip.ratio + tip.offset;
                for (int i = level + 1; i <= tip.levels.length(); i++) {
                    JSONObject json = tip.levels.optJSONObject(String.valueOf(i));
                    if (json == null || cost < json.optInt("score")) {
                        break;
                    }

                    // tip.keys names the fields of the level entry that fill tip.format: the first
                    // two when there are several keys, otherwise only the first. A missing field
                    // formats as 0.
                    if (tip.keys.length() > 1) {
                        tipStr = String.format(tip.format,
                                json.optInt(tip.keys.optString(0)),
                                json.optInt(tip.keys.optString(1)));
                    } else {
                        tipStr = String.format(tip.format, json.optInt(tip.keys.optString(0)));
                    }
                }
            }
        }

        LinearLayout container2 = container.findViewById(ResUtils.id("m4399_ope_pay_vip_container_ll"));
        container2.setVisibility(tipStr == null ? View.GONE : View.VISIBLE);

        if (tipStr != null) {
            TextView levelView = container.findViewById(ResUtils.id("m4399_ope_pay_vip_level"));
            String levelName = tip.levelName;
            if ("vivo".equals(Build.BRAND)) {
                // vivo 机型在等级名称后追加一个空格
                levelName = String.format("%s ", tip.levelName);
            }
            levelView.setText(levelName);

            TextView desc = container.findViewById(ResUtils.id("m4399_ope_pay_vip_desc"));
            desc.setText(tipStr);

            //设置点击事件
            container2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickEventReporter.report(tip.upgraded ? 141 : 140);
                }
            });
        }
    }

    public void bindVipCard(final ViewGroup container) {
        // Reads the VIP block from the latest pay status record, so the record must already hold a
        // result.
        final PayStatusInfo.Vip vip = RechargeManager.getInstance().getStatusRecord().getResult().vip;
        // Missing VIP data or an empty title hides the whole card.
        if (vip == null || TextUtils.isEmpty(vip.title)) {
            View vipRl = container.findViewById(ResUtils.id("m4399_ope_pay_vip_rl"));
            vipRl.setVisibility(View.GONE);
        } else {
            // 手动缓存 vip card 数据
            saveVipInfo(vip);

            TextView levelView = container.findViewById(ResUtils.id("m4399_ope_pay_vip_level"));

            // 类型 2 显示升级图标
            if (vip.type == 2) {
                View vipUp = container.findViewById(ResUtils.id("m4399_ope_pay_vip_upgrade_icon_iv"));
                vipUp.setVisibility(View.VISIBLE);

                // This bold 15sp size survives bindVipCardView, which only changes the level text
                // size when needResizeForLand is false.
                levelView.setTextSize(15f);
                levelView.setTypeface(Typeface.DEFAULT_BOLD);
            }

            bindVipCardView(container, vip, true);
        }
    }

    /**
     * Stores a JSON string with "level" from the pay router and "score" from the status record on
     * the current user, replacing any earlier value. A JSONException is rethrown unchecked.
     */
    private void saveVipInfo(PayStatusInfo.Vip vip) {
        // 更新用户的 vip 信息
        try {
            AccountManager.getInstance().getUser().vipInfo = new JSONStringer().object().key("level")
                    .value(RechargeManager.getInstance().getPayRouter().getVipInfo().level).key("score")
                    .value(vip.score).endObject().toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * When needResizeForLand is true, the full card is shown with the content text and a click
     * report. When it is false, the compact card is shown with vip.text, smaller fonts, and
     * tighter margins and padding.
     */
    void bindVipCardView(final ViewGroup container, final PayStatusInfo.Vip vip, boolean needResizeForLand) {
        TextView levelView = container.findViewById(ResUtils.id("m4399_ope_pay_vip_level"));
        levelView.setText(String.format("%s ", vip.title));

        TextView content = container.findViewById(ResUtils.id("m4399_ope_pay_vip_level_integral"));

        TextView scoreView = container.findViewById(ResUtils.id("m4399_ope_pay_vip_level_integral_score"));
        scoreView.setText(String.valueOf(vip.score));

        TextView needScore = container.findViewById(ResUtils.id("m4399_ope_pay_vip_level_integral_need_score"));
        needScore.setText(
                ResUtils.format(ResUtils.string("m4399_ope_pay_vip_info_score_prop"), vip.nextScore));

        if (needResizeForLand) {
            content.setText(vip.content);
            container.findViewById(ResUtils.id("m4399_ope_pay_vip_rl")).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ClickEventReporter.report(vip.type == 2 ? 143 : 142);
                }
            });
        } else {
            content.setText(vip.text);
            levelView.setTextSize(24f);
            content.setTextSize(10f);
            scoreView.setTextSize(10f);
            needScore.setTextSize(10f);

            LinearLayout integralView = container.findViewById(ResUtils.id("m4399_ope_pay_vip_card_integral_ll"));
            LinearLayout.LayoutParams paramsIntegral = (LinearLayout.LayoutParams) integralView.getLayoutParams();
            paramsIntegral.topMargin = ResUtils.dp2px(10f);
            paramsIntegral.bottomMargin = ResUtils.dp2px(6f);
            integralView.setLayoutParams(paramsIntegral);

            LinearLayout cardContainer = container.findViewById(ResUtils.id("m4399_ope_pay_vip_container_inner"));
            cardContainer.setPadding(cardContainer.getPaddingLeft(), ResUtils.dp2px(6f),
                    cardContainer.getPaddingRight(), ResUtils.dp2px(10f));
        }

        ProgressBar progressBar = container.findViewById(ResUtils.id("m4399_ope_upd_progress"));
        // Progress is score as a percentage of nextScore, truncated: a score of 150 out of 600
        // gives 25.
        progressBar.setProgress((int) (vip.score * 1.0 / vip.nextScore * 100));

        // 切割 vip card view
        boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait();
        // The portrait background is used in portrait orientation and for every compact card; only
        // the landscape full card uses the wide image. Its corners are rounded to 8dp.
        boolean simpleCard = isPortrait || !needResizeForLand;
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(ResUtils.resources(),
                BitmapFactory.decodeResource(ResUtils.resources(),
                        ResUtils.drawable(simpleCard ? "m4399_ope_pay_vip_card_bg_port"
                                : "m4399_ope_pay_vip_card_bg")));
        drawable.setCornerRadius(ResUtils.dp2px(8f));
        ((ImageView) container.findViewById(ResUtils.id("m4399_ope_pay_vip_iv_card")))
                .setBackground(drawable);
    }
}
