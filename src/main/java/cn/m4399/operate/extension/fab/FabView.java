/*
 * Draws the floating ball as a fixed square icon that can slide partly off a screen edge while
 * rotating, with an optional red badge dot. A Builder turns density-scaled metrics and a
 * two-drawable icon set into a FabStyle, and build hands that style to FloatBall. The alpha,
 * highlight and dot setters invalidate only when the value changes. updateProgress feeds the
 * rotation and slide fraction that onDraw turns into canvas transforms.
 */
package cn.m4399.operate.extension.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.support.ResUtils;

class FabView extends View {

    /**
     * cos 45 degrees, used to place the red dot on the circle's diagonal.
     */
    private static final float COS_45 = 0.70710678118654752440084436210485f;

    static final float MIN_FRACTION = 0f;

    /**
     * Direction values are distinct codes from 1 to 4 and are compared only for equality;
     * DIRECTION_RIGHT is 2.
     */
    static final int DIRECTION_LEFT = 1;
    static final int DIRECTION_RIGHT = 1 << 1;
    static final int DIRECTION_UP = 3;
    static final int DIRECTION_DOWN = 4;

    final FabStyle style;
    private final Paint paint;
    int direction = DIRECTION_LEFT;

    private int alpha = 255;
    private float progress;
    private int rotation;


    // Whether the red dot follows the rotation; cleared whenever the progress changes.
    private boolean mirrored;
    private boolean showRedDot;
    private boolean highlighted;


    FabView(Context context, FabStyle style) {
        super(context);
        this.style = style;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(style.metrics.textSize);
    }

    static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidate();
        }
    }

    void setHighlighted(boolean highlighted) {
        if (highlighted != this.highlighted) {
            this.highlighted = highlighted;
            invalidate();
        }
    }

    void setShowRedDot(boolean showRedDot) {
        if (this.showRedDot != showRedDot) {
            this.showRedDot = showRedDot;
            invalidate();
        }
    }

    public int getDiameter() {
        return style.metrics.diameter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int d = style.metrics.diameter;
        final int r = d / 2;

        // Rotate around the edge and slide out in the current direction.
        if (this.progress > FabView.MIN_FRACTION) {
            // The rotation pivot moves from the centre at progress 0 to the matching edge at
            // progress 1, and the canvas shifts by up to half the diameter. For example, d=120,
            // r=60, progress 0.5 and LEFT rotate about (30, 60) and shift 30 px left. DOWN only
            // shifts, with no rotation.
            if (direction == DIRECTION_UP) {
                canvas.rotate(rotation, r, (1 - progress) * r);
                canvas.translate(0, -r * progress);
            } else if (direction == DIRECTION_LEFT) {
                canvas.rotate(rotation, (1 - progress) * r, r);
                canvas.translate(-r * progress, 0);
            } else if (direction == DIRECTION_RIGHT) {
                canvas.rotate(rotation, (1 + progress) * r, r);
                canvas.translate(r * progress, 0);
            } else {
                canvas.translate(0, r * progress);
            }
        }


        // Index 1 is the highlighted icon, so every icon set needs two drawables. Bounds and alpha
        // are set on every draw, so the latest alpha always applies.
        Drawable p = this.style.icons.drawables[highlighted ? 1 : 0];
        p.setBounds(0, 0, d, d);
        p.setAlpha(alpha);
        p.draw(canvas);

        // The red dot sits at 45 degrees up-left of the centre, one dot radius inside the edge.
        if (showRedDot) {
            final int radius = style.metrics.margin;
            paint.setColor(Color.RED);

            float x;
            float y;

            // Example: r=60 and radius=8 give x = y = 60 - 0.7071*52 ≈ 23.2.
            x = y = r - COS_45 * (r - radius);
            // As progress runs from 0 to 1, the mirrored coordinate moves from r - COS_45*(r -
            // radius) to r + COS_45*(r - radius), which is 23.2 to 96.8 for r=60 and radius=8,
            // flipping the dot across the centre.
            if (mirrored &&
                    this.direction == DIRECTION_LEFT) {
                // Moves the dot horizontally along with the progress.
                x = r + COS_45 * (radius - r + progress * (r - radius) * 2);
            } else if (mirrored &&
                    this.direction == DIRECTION_UP) {
                // Moves the dot vertically along with the progress.
                y = r + COS_45 * (radius - r + progress * (r - radius) * 2);
            }
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int d = style.metrics.diameter;
        // The view is always measured as a d by d square, whatever specs the parent passes.
        setMeasuredDimension(d, d);
    }

    void updateProgress(int updatedRotation, float updatedFraction) {
        // Rotation is taken only when the fraction differs, so a call with the same fraction and a
        // new rotation is ignored.
        if (updatedFraction != this.progress) {
            // When progress has changed, we will not show RedDot mirror animation.
            mirrored = false;
            this.progress = updatedFraction;
            if (updatedRotation != this.rotation) {
                this.rotation = updatedRotation;
            }
            // Negative fractions are stored without redrawing.
            if (updatedFraction >= FabView.MIN_FRACTION) {
                invalidate();
            }
        }
    }


    static class FabStyle {
        final Metrics metrics = new Metrics();
        final Icons icons = new Icons();

        class Metrics {
            int diameter;
            int margin;
            int textSize;
            int color;
        }

        class Icons {
            Drawable[] drawables;
        }
    }

    static class Builder {
        private final Context context;
        private final FabStyle style;

        private Builder(Context context) {
            this.context = context;
            this.style = new FabStyle();
            applyDefaults();
        }

        private void applyDefaults() {
            // density and scaledDensity are pixels per dp and per sp. With both at 3, the defaults
            // come to a diameter of 180, a margin of 12 and a text size of 27 px.
            final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            final float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());

            style.metrics.diameter = (int) (60 * density);
            style.metrics.textSize = (int) (9 * scaledDensity);
            style.metrics.margin = (int) (4 * density);
            style.metrics.color = Color.WHITE;

            // Both default slots hold the same drawable, so highlighting has no visible effect
            // until a logo variant is chosen.
            Drawable[] logos = new Drawable[]{
                    ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_pop_logo_one_normal")),
                    ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_pop_logo_one_normal"))};
            style.icons.drawables = logos;
        }

        /** The first position: 0 left, 1 bottom, 2 right, 3 top (see ShowMode). */
        Builder position(int position) {
            // Writes to ShowMode.current instead of this builder's style.
            ShowMode.current.position = position;
            return this;
        }

        Builder logoStyle(OperateConfig.PopLogoStyle logoStyle) {
            // The enum's ordinal selects the variant, so reordering the PopLogoStyle constants
            // changes which icons are used.
            return setLogoVariant(logoStyle.ordinal());
        }

        Builder setColor(int color) {
            style.metrics.color = color;
            return this;
        }

        public FloatBall build() {
            return new FloatBall(context, style);
        }

        Builder setLogoVariant(int variation) {
            Drawable[] logos;
            if (variation == 1) {
                logos = new Drawable[]{
                        ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_pop_logo_two_normal")),
                        ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_pop_logo_two_hide"))};
            } else if (variation == 2) {
                logos = new Drawable[]{
                        ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_pop_logo_three_normal")),
                        ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_pop_logo_two_hide"))};
            } else if (variation == 3) {
                logos = new Drawable[]{
                        ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_pop_logo_four_normal")),
                        ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_pop_logo_one_hide"))};
            } else {
                // Variant 0 and any unknown value keep the current icons, which are the defaults
                // unless a variant was set earlier.
                logos = style.icons.drawables;
            }

            style.icons.drawables = logos;
            return this;
        }
    }
}
