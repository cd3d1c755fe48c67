/*
 * Wraps TextUtils emptiness checks, Html and SpanFormatter formatting, and clipboard copying
 * through the app context.
 */
package cn.m4399.operate.support;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Pair;

/**
 * Small text helpers.
 */
public class TextChecks {
    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * An empty array gives true; a null array throws NullPointerException in the loop.
     */
    public static boolean allNotEmpty(CharSequence[] texts) {
        for (CharSequence text : texts) {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
        }
        return true;
    }

    /** Text with HTML marks shown as styled text. */
    @SuppressWarnings("deprecation")
    public static CharSequence formatText(String html) {
        // Uses the single-argument Html.fromHtml, deprecated on newer Android, hence the
        // suppression.
        return Html.fromHtml(html);
    }

    @SafeVarargs
    public static CharSequence formatStyled(int patternId, Pair<String, CharacterStyle[]>... args) {
        return SpanFormatter.format(patternId, args);
    }

    @SafeVarargs
    public static CharSequence applySpans(String pattern, Pair<String, CharacterStyle[]>... args) {
        return SpanFormatter.format(pattern, args);
    }

    public static void copy(String text) {
        // getSystemService may return null; then nothing is copied and no error is raised.
        ClipboardManager cm = (ClipboardManager) AppContextHolder.context()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip has a null label and replaces whatever is on the primary clipboard.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyToClipboard(String text) {
        copy(text);
    }
}
