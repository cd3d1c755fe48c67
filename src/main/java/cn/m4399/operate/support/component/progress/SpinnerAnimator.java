/*
 * Turns an image view into a spinner by drawing an open arc as its image and rotating the whole
 * view without end. The animator is kept on the view as a tag, so stop, which start also calls
 * first, can find it and cancel it.
 */
package cn.m4399.operate.support.component.progress;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.m4399.operate.support.ResUtils;

/**
 * Turns an ImageView into a spinning arc of the given colour; style 1 draws a thinner arc.
 */
public class SpinnerAnimator {
    /**
     * The tag key under which each view holds its running animator.
     */
    private static final int TAG_KEY = 0x7f4399a1;

    public static void start(ImageView view, int color, int style) {
        if (view == null) {
            return;
        }
        // Stopping first keeps a restarted view from running two rotations at once.
        stop(view);
        // Style 1 gives a 2dp stroke and any other style 3dp.
        view.setImageDrawable(new ArcDrawable(color, ResUtils.dpToPx(style == 1 ? 2 : 3)));
        // One full turn every second at constant speed, repeated until stop cancels it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        view.setTag(TAG_KEY, animator);
    }

    public static void start(ImageView view) {
        start(view, ResUtils.color("m4399_color_progress"), 0);
    }

    public static void stop(ImageView view) {
        if (view == null) {
            return;
        }
        Object animator = view.getTag(TAG_KEY);
        if (animator instanceof ValueAnimator) {
            ((ValueAnimator) animator).cancel();
        }
        // Clearing the tag drops the view's reference to the cancelled animator.
        view.setTag(TAG_KEY, null);
    }

    static class ArcDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        ArcDrawable(int color, float stroke) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(stroke);
        }

        @Override
        public void draw(Canvas canvas) {
            // Insetting the oval by half the stroke width keeps the whole stroke inside the
            // drawable's bounds.
            float half = paint.getStrokeWidth() / 2;
            oval.set(getBounds());
            oval.inset(half, half);
            // The arc starts at the top (-90 degrees) and sweeps 270 degrees clockwise, leaving a
            // quarter gap that shows the turning.
            canvas.drawArc(oval, -90, 270, false, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, because most of the area around the arc is left undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
