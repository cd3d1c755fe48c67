/*
 * Holds up to three text parts of a commodity and joins them with plus signs, either as a plain
 * string or as text parsed by Html.fromHtml. The package-private setters return this, so a caller
 * can chain the optional parts after the constructor. getName, title and toString all go through
 * toPlainText.
 */
package cn.m4399.operate;

import android.text.Html;
import android.text.TextUtils;

/**
 * The commodity info.
 */
public class Commodity {
    private final String primary;
    private String secondary;
    private String tertiary;

    Commodity(String primary) {
        this.primary = primary;
    }

    Commodity setTertiary(String tertiary) {
        this.tertiary = tertiary;
        return this;
    }

    Commodity setSecondary(String secondary) {
        this.secondary = secondary;
        return this;
    }

    public String getName() {
        return toPlainText();
    }

    public String title() {
        return toPlainText();
    }

    /**
     * Empty or null optional parts are skipped, so primary "A" with secondary "B" and no tertiary
     * gives "A+B".
     */
    public String toPlainText() {
        String plainText = primary;
        if (!TextUtils.isEmpty(secondary)) {
            plainText += "+" + secondary;
        }
        if (!TextUtils.isEmpty(tertiary)) {
            plainText += "+" + tertiary;
        }
        return plainText;
    }

    /**
     * Unlike toPlainText, this puts spaces around each plus sign and passes the result through
     * Html.fromHtml, so markup in any part is rendered rather than shown literally.
     */
    @SuppressWarnings("deprecation")
    public CharSequence toHtmlText() {
        String html = primary;
        if (!TextUtils.isEmpty(secondary)) {
            html = html + " + " + secondary;
        }
        if (!TextUtils.isEmpty(tertiary)) {
            html = html + " + " + tertiary;
        }
        return Html.fromHtml(html);
    }

    @Override
    public String toString() {
        return "Commodity{" +
                "value='" + toPlainText() + '\'' +
                ", text='" + toHtmlText() + '\'' +
                '}';
    }
}
