/*
 * Builds a SpannableStringBuilder by copying the pattern between placeholder matches and appending
 * each argument's text, styled over just its own range.
 */
package cn.m4399.operate.support;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the %s (or %1$s) places of a pattern with texts, each with its own styles.
 */
public class SpanFormatter {
    /**
     * Matches %s or %N$s; any other % sequence, such as %d or %%, is copied as plain text.
     */
    private static final Pattern PLACE = Pattern.compile("%(\\d+\\$)?s");

    @SafeVarargs
    public static CharSequence format(String pattern, Pair<String, CharacterStyle[]>... args) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        Matcher m = PLACE.matcher(pattern);
        int last = 0;
        int next = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            // Plain %s takes the next unnumbered argument, while %N$s takes argument N-1 and
            // leaves the counter alone, so with args (a, b) the pattern "%2$s then %s" gives "b
            // then a".
            int index = m.group(1) == null ? next++
                    : Integer.parseInt(m.group(1).substring(0, m.group(1).length() - 1)) - 1;
            // A missing or null argument drops the placeholder, leaving nothing in its place.
            if (index < args.length && args[index] != null) {
                Pair<String, CharacterStyle[]> arg = args[index];
                int start = out.length();
                out.append(String.valueOf(arg.first));
                if (arg.second != null) {
                    for (CharacterStyle style : arg.second) {
                        // wrap gives each range its own span object, so one style instance can be
                        // reused across arguments.
                        out.setSpan(CharacterStyle.wrap(style), start, out.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            last = m.end();
        }
        out.append(pattern, last, pattern.length());
        return out;
    }

    @SafeVarargs
    public static CharSequence format(int patternId, Pair<String, CharacterStyle[]>... args) {
        return format(ResUtils.getString(patternId), args);
    }
}
