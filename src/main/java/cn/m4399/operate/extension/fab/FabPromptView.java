/*
 * Draws a white rounded prompt bubble with a triangular arrow, a title, wrapped message lines, an
 * optional accent "look" link, a corner icon and a "next" hint, and turns taps on those areas into
 * callbacks. Builder fills a Style with density-scaled sizes, and Placement holds the arrow side
 * and the inset the body needs for it. Callers run updateTitleOffset and prepareText on a
 * FabContent before it is shown, so the heights that measureHeight sums and the lines that onDraw
 * paints are ready. onDraw moves a shared textY cursor down through title, content and hint, and
 * records the hit rectangles that onTouchEvent later tests. FabWindowView overrides the no-op
 * hooks for pending items, showing and pressing.
 */
package cn.m4399.operate.extension.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.extension.fab.PopWindowFactory.ClickListener;
import cn.m4399.operate.extension.fab.PopWindowFactory.FabContent;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.TextChecks;

import java.util.ArrayList;
import java.util.List;

class FabPromptView extends View {
    final Placement placement;
    final Style style;
    FabContent content;
    /**
     * One Paint serves every piece, and each draw step sets its color, alpha and size first, so a
     * measure or draw without the matching set call uses whatever the previous step left.
     */
    final Paint paint;
    /**
     * Static, so all instances share the labels and each constructor refreshes them; splitWithLook
     * reads lookLabel, so a view must be built before text is prepared.
     */
    private static String lookLabel;
    private static String nextLabel;

    private int textY;

    private final RectF bodyRect = new RectF();
    private final Path arrowPath = new Path();
    private final Rect iconRect = new Rect();
    /**
     * Hit areas are filled while drawing and read by onTouchEvent, so they stay empty until the
     * first draw.
     */
    private final Rect lookRect = new Rect();
    private final Rect nextRect = new Rect();

    private ClickListener listener;

    FabPromptView(Context context, Style style) {
        super(context);

        this.style = style;
        this.placement = new Placement();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        nextLabel = ResUtils.getString(ResUtils.stringId("m4399_ope_fab_next"));
        lookLabel = ResUtils.getString(ResUtils.stringId("m4399_ope_fab_click_look"));
    }

    private void resetPaintWhite() {
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
    }

    private void drawBackground(Canvas canvas) {
        resetPaintWhite();
        // The body is inset by the Placement offsets, which leaves a strip on the arrow side for
        // the triangle.
        bodyRect.set(placement.leftOffset, placement.topOffset, getWidth() - placement.rightOffset, getHeight() - placement.bottomOffset);

        canvas.drawRoundRect(bodyRect, style.dimens.cornerRadius, style.dimens.cornerRadius, paint);

        // The arrow is a triangle from the tip (start) to its two base corners.
        float startPx, startPy, firstPx, firstPy, secondPx, secondPy;
        // The pivot places the tip along its edge, and each branch then overwrites the coordinate
        // across the edge. Only pivotY matters for sides 1 and 2, and only pivotX for sides 3 and
        // 4.
        startPx = placement.pivotX * getWidth();
        startPy = placement.pivotY * getHeight();
        // The tip touches the view edge and the base lies cornerRadius inward, arrowSize wide. For
        // side 2 in a 200x100 view with pivotY 0.5, cornerRadius 8 and arrowSize 11, the tip is at
        // (200,50) and the base runs from (192,45) to (192,55).
        if (placement.side == 2) {
            startPx = getWidth();
            firstPx = secondPx = startPx - style.dimens.cornerRadius;
            firstPy = startPy - (style.dimens.arrowSize >> 1);
            secondPy = startPy + (style.dimens.arrowSize >> 1);
        } else if (placement.side == 1) {
            startPx = 0;
            firstPx = secondPx = startPx + style.dimens.cornerRadius;
            firstPy = startPy - (style.dimens.arrowSize >> 1);
            secondPy = startPy + (style.dimens.arrowSize >> 1);
        } else if (placement.side == 3) {
            startPy = 0;
            firstPy = secondPy = startPy + style.dimens.cornerRadius;
            firstPx = startPx - (style.dimens.arrowSize >> 1);
            secondPx = startPx + (style.dimens.arrowSize >> 1);
        } else {
            startPy = getHeight();
            firstPy = secondPy = startPy - style.dimens.cornerRadius;
            firstPx = startPx - (style.dimens.arrowSize >> 1);
            secondPx = startPx + (style.dimens.arrowSize >> 1);
        }
        arrowPath.reset();
        arrowPath.moveTo(startPx, startPy);
        arrowPath.lineTo(firstPx, firstPy);
        arrowPath.lineTo(secondPx, secondPy);
        arrowPath.close();
        canvas.drawPath(arrowPath, paint);
    }

    /**
     * The text block gets padding above and below. A block shorter than minHeight is stretched to
     * minHeight when there is a title, and otherwise gets one more padding. At density 1 (padding
     * 16, minHeight 85), an untitled 30-pixel block gives 62 + 16 = 78 and a titled one gives 85;
     * an arrow above or below adds 8.
     */
    int measureHeight() {
        if (content == null) {
            return 0;
        }

        float height = contentHeight();

        int contentHeight = (int) (height + style.dimens.padding * 2);
        if (contentHeight < style.dimens.minHeight) {
            if (TextChecks.isNotEmpty(content.title)) {
                contentHeight = style.dimens.minHeight;
            } else {
                contentHeight += style.dimens.padding;
            }
        }
        if ((placement.side == 3) || (placement.side == 4)) {
            contentHeight += style.dimens.cornerRadius;
        }
        return contentHeight;
    }

    static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Wraps greedily by character: from the start it shrinks the end until the span fits, emits
     * that span, then restarts with the end at full length. For "abcdef" where four characters
     * fit, len falls 6, 5, 4, "abcd" is emitted, pos becomes 4, and the next pass emits "ef". An
     * empty message yields no lines, and if one character at pos is wider than the width, len
     * falls to pos and the loop ends.
     */
    private static String[] wrapText(FabContent content, Paint textPaint,
                                     int wrappedWidth) {
        // Force wrapping
        List<String> lines = new ArrayList<>();
        int len = content.message.length();
        int pos = 0;
        for (; pos < len; len--) {
            if (textPaint.measureText(content.message, pos, len) <= wrappedWidth) {
                lines.add(content.message.substring(pos, len));
                // The end is set to length + 1 because len-- runs before the next test, so the
                // search restarts at the full length.
                int next = content.message.length() + 1;
                pos = len;
                len = next;
            }
        }

        String[] output = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            output[i] = lines.get(i);
        }
        lines.clear();
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (content == null) {
            return;
        }

        drawBackground(canvas);

        textY = placement.topOffset + style.dimens.padding;

        // The order matters because each step reads textY where the previous one left it, which
        // puts the hint row under the last content line.
        drawTitle(canvas);
        drawContent(canvas);
        drawIcon(canvas);
        drawNext(canvas);

    }

    private void drawTitle(Canvas canvas) {
        if (!TextChecks.isNotEmpty(content.title)) {
            return;
        }

        setTitlePaint();
        // The baseline sits titleSize below the cursor, and titleGap separates the title from the
        // first message line.
        float baseline = textY + style.dimens.titleSize;
        canvas.drawText(content.title, style.dimens.padding + placement.leftOffset, baseline, paint);
        textY = (int) baseline + style.dimens.titleGap;
    }

    private void drawContent(Canvas canvas) {
        // No title, make content in middle.
        if (!TextChecks.isNotEmpty(content.title)) {
            // Without a title the cursor moves half again lower, from 16 to 24 at density 1 with
            // no top offset, and the float result is truncated back to int.
            textY *= 1.5;
        }

        setTextPaint();
        // The loop draws every line but the last, which is handled apart because it may carry the
        // look link.
        int last = content.lines.length - 1;

        for (int i = 0; i < last; i++) {
            String line = content.lines[i];
            final float baseline = textY + style.dimens.textSize;
            canvas.drawText(line, style.dimens.padding + placement.leftOffset, baseline, paint);
            textY = (int) baseline + style.dimens.smallGap;
        }

        if (content.lines.length == 0) {
            return;
        }

        String line = content.lines[last];
        float baseline = textY + style.dimens.textSize;
        if (content.clickable) {
            // When clickable, the last four characters are cut from the line, the rest is drawn as
            // text, and lookLabel is drawn in accent right after the measured width. lookRect
            // spans from the row top to touchPadding below the baseline.
            line = line.substring(0, line.length() - 4);
            final float w = paint.measureText(line);
            setLookPaint();
            canvas.drawText(lookLabel, style.dimens.padding + w + placement.leftOffset, baseline, paint);
            int l = (int) (style.dimens.padding + w + placement.leftOffset), r = (int) (l + paint.measureText(lookLabel));
            lookRect.set(l - style.dimens.touchPadding, textY, r + style.dimens.touchPadding, (int) (baseline + style.dimens.touchPadding));
        }
        setTextPaint();
        canvas.drawText(line, style.dimens.padding + placement.leftOffset, baseline, paint);
        textY = (int) baseline + style.dimens.smallGap;
    }

    private void drawIcon(Canvas canvas) {
        // The icon is an edgeMargin-wide square set edgeMargin in from the body's top-right
        // corner. At density 1 in a 200-wide view with no right offset, it spans x 184 to 192 and
        // y 8 to 16 below the top offset, and its hit area grows by touchPadding on every side.
        int l = getWidth() - style.dimens.edgeMargin * 2 - placement.rightOffset;
        int t = style.dimens.edgeMargin + placement.topOffset;
        int r = getWidth() - style.dimens.edgeMargin - placement.rightOffset;
        int b = style.dimens.edgeMargin * 2 + placement.topOffset;
        Drawable drawable = style.icon.drawable;
        drawable.setBounds(l, t, r, b);
        iconRect.set(l - style.dimens.touchPadding, t - style.dimens.touchPadding, r + style.dimens.touchPadding, b + style.dimens.touchPadding);
        drawable.draw(canvas);
    }

    private void drawNext(Canvas canvas) {
        if (isCompact()) {
            return;
        }

        // The text is the nextLabel format filled with the pending count. Its x is measured back
        // from the body's right edge by nextWidth plus the width of the unformatted format.
        String label = String.format(nextLabel, getPendingCount());
        setNextPaint();
        int l = (int) (getWidth() - placement.rightOffset - style.dimens.nextWidth - paint.measureText(nextLabel));
        float baseline = textY + style.dimens.textSize;
        // At exactly minHeight the hint is pinned padding above the bottom rather than placed
        // under the text.
        if (getHeight() == style.dimens.minHeight) {
            baseline = getHeight() - style.dimens.padding;
        }
        canvas.drawText(label, l, baseline, paint);
        nextRect.set(l - style.dimens.touchPadding, textY, (int) (l + paint.measureText(label)) + style.dimens.touchPadding, (int) baseline + style.dimens.touchPadding);
    }

    private float contentHeight() {
        // A non-compact prompt reserves one more line height for the hint row.
        return (isCompact() ? (content.textHeight + content.titleHeight) : (content.textHeight + content.titleHeight + content.lineHeight));
    }

    int getPendingCount() {
        return 0;
    }

    void onShown(boolean isClicked) {

    }

    void onPressed(boolean isClicked) {

    }

    boolean hasPending() {
        return false;
    }

    boolean isCompact() {
        return false;
    }

    void setTitlePaint() {
        paint.setTextSize(style.dimens.titleSize);
        paint.setColor(style.colors.accent);
        paint.setAlpha(255);
    }

    void setTextPaint() {
        paint.setColor(style.colors.textColor);
        paint.setAlpha(128);
        paint.setTextSize(style.dimens.textSize);
    }

    void setNextPaint() {
        paint.setColor(style.colors.hintColor);
        paint.setAlpha(66);
        paint.setTextSize(style.dimens.textSize);
    }

    private void setLookPaint() {
        paint.setTextSize(style.dimens.textSize);
        paint.setColor(style.colors.accent);
        paint.setAlpha(255);
    }

    /**
     * The comparisons are strict, so a point on the border misses and an empty rectangle never
     * matches.
     */
    private boolean contains(Rect rect, float rx, float ry) {
        return (rx > rect.left) && (rx < rect.right) && (ry > rect.top) && (ry < rect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without content the view measures 0 by 0, using the parent's width mode for both
        // dimensions.
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        if (content == null) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, mode), MeasureSpec.makeMeasureSpec(0, mode));
            return;
        }

        // Width is always maxWidth and height the content's, whatever the parent's mode.
        super.onMeasure(MeasureSpec.makeMeasureSpec(style.dimens.maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measureHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (content == null) {
            return false;
        }

        // Only ACTION_DOWN is tested, checking the icon first, then the look link when clickable,
        // then the hint when items are pending. Returning true keeps the rest of the gesture
        // coming here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX(), y = event.getY();
            if (contains(iconRect, x, y)) {
                onPressed(true);
            } else if (content.clickable && contains(lookRect, x, y)) {
                notifyClick();
            } else if (hasPending() && contains(nextRect, x, y)) {
                onShown(true);
            }
        }

        return true;
    }

    void setListener(ClickListener listener) {
        this.listener = listener;
    }

    private void notifyClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    static class Placement {
        // The arrow side: 1 left, 2 right, 3 top, 4 bottom.
        int side;

        int leftOffset, topOffset, rightOffset, bottomOffset;
        float pivotX, pivotY;

        void setPivot(float x, float y) {
            pivotX = x;
            pivotY = y;
        }

        void setSide(int side, int arrowOffset) {
            this.side = side;
            // All offsets are cleared so that only the arrow side keeps arrowOffset; any side
            // other than 1, 3 or 4 insets the right.
            leftOffset = topOffset = rightOffset = bottomOffset = 0;
            if (side == 1) {
                leftOffset = arrowOffset;
            } else if (side == 3) {
                topOffset = arrowOffset;
            } else if (side == 4) {
                bottomOffset = arrowOffset;
            } else {
                rightOffset = arrowOffset;
            }
        }
    }

    static class Style {
        final Colors colors;
        final Dimens dimens;
        final IconStyle icon;

        Style() {
            this.colors = new Colors();
            this.dimens = new Dimens();
            this.icon = new IconStyle();
        }

        static class Colors {
            int textColor;
            int accent;
            int hintColor;
        }

        static class Dimens {
            int maxWidth;
            int padding;
            int titleGap;
            int smallGap;
            int edgeMargin;
            int nextWidth;
            int titleSize;
            int textSize;
            int cornerRadius;
            int arrowSize;
            int minHeight;
            int textWrapWidth;
            int touchPadding;
        }

        static class IconStyle {
            Drawable drawable;
        }
    }

    static class Builder {
        private final Style style;
        private final Context context;

        private Builder(Context context) {
            this.context = context;
            this.style = new Style();
            initStyle();
        }

        private void initStyle() {
            // These give pixels per dp and per sp; the sp sizes also follow the user's font scale.
            float scaleX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            float scaleSP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());

            Style.Dimens dimens = style.dimens;
            dimens.padding = (int) (16 * scaleX);
            dimens.titleGap = (int) (10.0f * scaleSP);
            dimens.smallGap = dimens.edgeMargin = (int) (8 * scaleX);
            dimens.nextWidth = (int) (22 * scaleX);
            dimens.titleSize = (int) (14 * scaleSP);
            dimens.textSize = (int) (12 * scaleSP);
            dimens.cornerRadius = dimens.smallGap;
            // This is smallGap times the square root of two, 11 pixels at density 1.
            dimens.arrowSize = (int) (dimens.smallGap * 1.4142135f);
            dimens.minHeight = (int) (85 * scaleX);
            dimens.maxWidth = (int) (200 * scaleX);
            // The wrap width leaves padding on both sides plus one smallGap: 200 - 32 - 8 = 160 at
            // density 1.
            dimens.textWrapWidth = dimens.maxWidth - (dimens.padding * 2) - dimens.smallGap;
            dimens.touchPadding = (int) (10 * scaleX);

            Style.Colors colors = style.colors;
            colors.accent = Color.parseColor("#ff9515");
            colors.textColor = Color.BLACK;
            colors.hintColor = Color.BLACK;

            style.icon.drawable = ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_ball_pop_delete"));
        }

        Style getStyle() {
            return style;
        }
    }

    /**
     * Wraps the message into content.lines, adding the look label when clickable, then stores the
     * line metrics. The caller sets the text paint first because widths depend on its size. Three
     * lines at density 1 give textHeight 3 x 12 + 2 x 8 = 52 and lineHeight 20.
     */
    static void prepareText(FabContent content, Paint textPaint, Style.Dimens dimens) {
        // wrap content:
        String[] wrapped = content.clickable ? splitWithLook(content, textPaint, dimens.textWrapWidth) :
                wrapText(content, textPaint, dimens.textWrapWidth);
        content.lines = wrapped;

        // Measure:
        int n = wrapped.length;
        content.lineHeight = dimens.textSize + dimens.smallGap;
        content.textHeight = dimens.textSize * n + dimens.smallGap * (n - 1);
    }

    static void updateTitleOffset(FabContent content, Style.Dimens dimens) {
        // At density 1 a titled content reserves 10 + 14 = 24 pixels, and an untitled one reserves
        // none.
        content.titleHeight = TextChecks.isNotEmpty(content.title) ? dimens.titleGap + dimens.titleSize : 0;
    }

    private static String[] splitWithLook(FabContent content, Paint textPaint, int wrapWidth) {
        String[] lines = wrapText(content, textPaint, wrapWidth);
        if (lines.length == 0) {
            return lines;
        }
        String last = lines[lines.length - 1];
        // The label joins the last line only when the combined width is strictly under the wrap
        // width; otherwise it becomes a line of its own.
        if (textPaint.measureText(last + lookLabel) < wrapWidth) {
            lines[lines.length - 1] = last + lookLabel;
        } else {
            String[] wrapped = new String[lines.length + 1];
            System.arraycopy(lines, 0, wrapped, 0, lines.length);
            wrapped[lines.length] = lookLabel;
            lines = wrapped;
        }

        return lines;
    }
}
