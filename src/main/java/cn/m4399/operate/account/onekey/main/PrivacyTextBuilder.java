/*
 * Public entry that returns the clickable text buildSpannableText makes from the page settings.
 */
package cn.m4399.operate.account.onekey.main;

import android.text.SpannableStringBuilder;

import cn.m4399.operate.AuthPageBuilder;

public abstract class PrivacyTextBuilder extends ClickableTextBuilder {
    public SpannableStringBuilder build(AuthPageBuilder builder) {
        return buildSpannableText(builder);
    }
}
