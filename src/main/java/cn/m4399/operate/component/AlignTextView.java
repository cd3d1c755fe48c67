/*
 * Text view that shows HTML justified and routes link taps to a listener. setContent() converts
 * the HTML and swaps every URLSpan for a ClickableSpan over the same range. It then applies the
 * colour, size, spacing and justification. setAlignText and updateAlignText do exactly the same
 * thing.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

/**
 * Justified text from HTML; a tap on one of its &lt;a&gt; labels hands the label's href to the
 * listener.
 */
public class AlignTextView extends TextView {
    private ResultCallback<String> mLabelListener;

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The line spacing is extra dp between lines, the size is in sp. */
    public void setContent(String html, int color, float lineSpacing, int textSize) {
        // Null HTML is shown as empty text.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // The listener is read at tap time, so it can be set before or after the content; with
            // no listener set, a tap does nothing.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mLabelListener != null) {
                        mLabelListener.onResult(new AlResult<>(AlResult.CODE_OK, true, "", span.getURL()));
                    }
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Removing the URLSpan stops the default link handling from opening the url on a tap.
            text.removeSpan(span);
        }
        setTextColor(color);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Multiplier 1 keeps normal spacing, and the extra dp become pixels; for example, 4 dp at
        // density 2 adds 8 px.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing,
                getResources().getDisplayMetrics()), 1f);
        // Older versions keep the platform's default alignment.
        if (Build.VERSION.SDK_INT >= 26) {
            setJustificationMode(1); // JUSTIFICATION_MODE_INTER_WORD
        }
        // Needed for ClickableSpan taps to reach onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(text);
    }

    public void setAlignText(String html, int color, float lineSpacing, int textSize) {
        setContent(html, color, lineSpacing, textSize);
    }

    public void updateAlignText(String html, int color, float lineSpacing, int textSize) {
        setContent(html, color, lineSpacing, textSize);
    }

    public void setOnALabelClick(ResultCallback<String> listener) {
        mLabelListener = listener;
    }
}
