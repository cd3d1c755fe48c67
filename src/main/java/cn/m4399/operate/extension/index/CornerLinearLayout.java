/*
 * When corners are enabled, clips the children to a rectangle whose top corners are rounded by
 * 8dp, rebuilding the path from the current size on every draw. setTransparent switches the
 * background between transparent and white.
 */
package cn.m4399.operate.extension.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.m4399.operate.support.ResUtils;

/**
 * The container of a user-center page: its top corners are round when enabled, and a transparent
 * one draws no background.
 */
public class CornerLinearLayout extends LinearLayout {
    private final Path mPath = new Path();
    private boolean mCornerEnabled;

    public CornerLinearLayout(Context context) {
        super(context);
    }

    public CornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerEnabled(boolean enabled) {
        mCornerEnabled = enabled;
        // invalidate forces a redraw so the new clip takes effect at once.
        invalidate();
    }

    public void setTransparent(boolean transparent) {
        setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mCornerEnabled) {
            float r = ResUtils.dpToPx(8f);
            mPath.reset();
            mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                    new float[]{r, r, r, r, 0, 0, 0, 0}, Path.Direction.CW);
            canvas.clipPath(mPath);
        }
        super.dispatchDraw(canvas);
    }
}
