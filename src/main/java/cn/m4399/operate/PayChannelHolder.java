/*
 * Binds one pay channel row: icon, name, radio and a state label area. Unavailable channels are
 * drawn at half opacity. The channel with id "0" shows its name together with the current balance,
 * styled as two spans and merged through a format string resource. PayChannelStateView fills the
 * label area from a PayChannelState built from the same data.
 */
package cn.m4399.operate;

import android.graphics.Color;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.TextChecks;
import cn.m4399.operate.support.network.NetworkImageView;

class PayChannelHolder extends ItemViewBinder<CardInfo> {
    NetworkImageView icon;
    FrameLayout labelContainer;
    TextView nameText;
    ImageView radioView;
    /**
     * Created once per holder and reused for every bind.
     */
    PayChannelStateView labelBinder;

    /**
     * Converts sp to pixels with the current display metrics; for example, 14sp at a scaled
     * density of 2.0 gives 28px, and any fraction is truncated.
     */
    private static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                ResUtils.resources().getDisplayMetrics());
    }

    @Override
    protected void bindView(View view) {
        icon = view.findViewById(ResUtils.id("m4399_ope_pay_channel_ico"));
        nameText = view.findViewById(ResUtils.id("m4399_ope_pay_channel_name"));
        labelContainer = view.findViewById(ResUtils.id("m4399_ope_pay_channel_label_container"));
        radioView = view.findViewById(ResUtils.id("m4399_ope_pay_channel_radio"));

        labelBinder = new PayChannelStateView();
    }

    @Override
    protected void bindData(int position, CardInfo data) {
        // Available or not?
        boolean available = data.isAvailable();
        // Alpha 0.5 dims the icon, name and radio; the label area is left to the state view.
        final float opaque = available ? 1.0F : 0.5F;
        icon.setAlpha(opaque);
        nameText.setAlpha(opaque);
        radioView.setAlpha(opaque);
        // Data
        icon.load(data.iconUrl);
        // Only channel id "0" shows a balance; every other channel shows its short name as it is.
        CharSequence nameFormatted = data.channelId.equals("0") ?
                buildNameText(data.shortName) : data.shortName;
        nameText.setText(nameFormatted);
        // State view.
        labelBinder.updateStateView(labelContainer, new PayChannelState(data));
    }

    private CharSequence buildNameText(String title) {
        CharSequence nameFormatted = title;
        // The balance is truncated to an int; a value below 0 keeps the plain title.
        int youb = (int) RechargeManager.getInstance().getBalance();
        // A known balance is shown next to the channel name.
        if (youb > -1) {
            // The balance number is formatted into its own text first, so it can be styled apart
            // from the title.
            String nameStyled = ResUtils.format(
                    ResUtils.stringId("m4399_ope_pay_channel_youbi_value_formatter"),
                    youb);
            // The title uses a more opaque black at 14sp and the balance a lighter one at 12sp;
            // the name formatter resource decides how the two pieces are joined.
            Pair nameSection = new Pair<>(title, new CharacterStyle[]{
                    new ForegroundColorSpan(Color.parseColor("#de000000")),
                    new AbsoluteSizeSpan(spToPx(14))
            });
            Pair countSection = new Pair<>(nameStyled, new CharacterStyle[]{
                    new ForegroundColorSpan(Color.parseColor("#66000000")),
                    new AbsoluteSizeSpan(spToPx(12))
            });
            nameFormatted = TextChecks.formatStyled(
                    ResUtils.stringId("m4399_ope_pay_channel_youbi_name_formatter"),
                    nameSection, countSection);
        }
        return nameFormatted;
    }
}
