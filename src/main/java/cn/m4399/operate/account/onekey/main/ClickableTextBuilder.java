/*
 * Turns a privacy agreement title into styled, clickable text for an auth page. buildSpannableText
 * formats the title with the names of the PrivacyInfo items, then finds each name in the result to
 * color it and, for PrivacyLink items, to attach a click span. A click looks up its Activity
 * through the subclass's getActivity and passes the link to onLinkClick only when that Activity
 * passes ActivityChecker.
 */
package cn.m4399.operate.account.onekey.main;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.m4399.operate.AuthPageBuilder;
import cn.m4399.operate.PrivacyInfo;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.ResUtils;

public abstract class ClickableTextBuilder {

    public SpannableStringBuilder buildSpannableText(AuthPageBuilder builder) {
        PrivacyInfo privacyInfo = builder.getPrivacyInfo();
        String text = buildText(privacyInfo);
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        try {
            PrivacyInfo.PrivacyItem[] privacyItems = privacyInfo.getPrivacyItems();
            for (final PrivacyInfo.PrivacyItem privacyItem : privacyItems) {
                final String name = privacyItem.getName();
                // Only the first occurrence of each name is styled. If a name is absent, index is
                // -1, setSpan throws, and the catch below ends the loop, so later items get no
                // spans.
                final int index = text.indexOf(name);

                if (privacyItem.getNameResId() != 0) {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ResUtils.getColor(privacyItem.getNameResId()));
                    spanText.setSpan(fcs, index, index + name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                // Plain PrivacyItems are only colored; only PrivacyLink items become clickable.
                if (!(privacyItem instanceof PrivacyInfo.PrivacyLink)) {
                    continue;
                }

                final PrivacyInfo.PrivacyLink link = (PrivacyInfo.PrivacyLink) privacyItem;
                UnderlinedClickSpan clickSpan = createClickSpan(link);
                spanText.setSpan(clickSpan, index, index + name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spanText;
    }

    public abstract Activity getActivity(View v);

    /**
     * A click whose Activity fails ActivityChecker is ignored, and an exception from onLinkClick
     * is printed rather than passed on.
     */
    private UnderlinedClickSpan createClickSpan(final PrivacyInfo.PrivacyLink link) {
        return new UnderlinedClickSpan() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity(v);
                if (!ActivityChecker.isValid(activity)) {
                    return;
                }
                try {
                    onLinkClick(activity, link);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Item names become format arguments in array order: title "Read %s and %s" with names A and B
     * gives "Read A and B". A non-null title string takes precedence over the title resource id.
     */
    private String buildText(PrivacyInfo privacyInfo) {
        final PrivacyInfo.PrivacyItem[] privacyItems = privacyInfo.getPrivacyItems();
        String[] paramArray = new String[privacyItems.length];

        for (int i = 0; i < privacyItems.length; i++) {
            paramArray[i] = privacyItems[i].getName();
        }
        if (privacyInfo.getTitle() != null) {
            return String.format(privacyInfo.getTitle(), paramArray);
        } else {
            return ResUtils.formatString(privacyInfo.getTitleResId(), paramArray);
        }
    }

    /**
     * Skipping super in updateDrawState removes both the underline and ClickableSpan's default
     * link color, so a link's color comes only from the ForegroundColorSpan.
     */
    private static abstract class UnderlinedClickSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * 点击链接的处理
     */
    protected abstract void onLinkClick(Activity activity, PrivacyInfo.PrivacyLink link);

}
