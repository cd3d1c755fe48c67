/*
 * Draws a close target for the floating ball in its own window: a full-width strip, one ball tall,
 * placed above the screen bottom. updateCloseArea turns ball positions into the inCloseArea flag,
 * and a change redraws the strip with the active label, icon and accent colour; isInCloseArea lets
 * the caller read the result. The attached and visible flags track the window: show adds it once,
 * hide keeps it attached but GONE and transparent, and detach removes it. updateScreenSize
 * relayouts only while the strip is shown.
 */
package cn.m4399.operate.extension.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import cn.m4399.operate.support.ResUtils;

/**
 * Overlay strip at the bottom of the screen. It shows the close label and icon and reports whether
 * a point falls inside the close area.
 */
class FabCloseArea extends View {

    /**
     * Shared by addView and every updateViewLayout call; x, y and alpha are rewritten in place
     * before each call.
     */
    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF rect = new RectF();
    /**
     * Filled once by applyTheme in the constructor; onDraw, onMeasure and updateCloseArea all read
     * these pixel sizes.
     */
    private final Theme theme = new Theme();

    /**
     * Last result of updateCloseArea; onDraw uses it to choose the active or normal label, icon
     * and text colour.
     */
    private boolean inCloseArea;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set once the view has been handed to addView and cleared in detach; show, updateScreenSize
     * and attachOrUpdate branch on it.
     */
    private boolean attached;
    /**
     * Whether the strip is meant to be seen; hide returns early when it is already false.
     */
    private boolean visible;

    FabCloseArea(Context context) {
        super(context);
        // Runs before the paint setup below, which needs theme.sizes.textSize.
        applyTheme();

        layoutParams = WindowHelper.createLayoutParams(context);
        // The strip never takes touches, so drags on the floating ball reach the ball's own
        // window.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Starting size only; updateScreenSize replaces it when the layout changes.
        final Pair<Integer, Integer> screenSize = WindowHelper.getUsableSize(context);
        screenWidth = screenSize.first;
        screenHeight = screenSize.second;

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(theme.sizes.textSize);
    }

    private void applyTheme() {
        // These are pixels per dp and per sp. For example, a density of 3 gives ballSize 180,
        // areaWidth 840, bottomMargin 69 and inset 90.
        final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        final float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                getResources().getDisplayMetrics());

        theme.colors.background = Color.WHITE;
        // Used for the label text while the ball is inside the area.
        theme.colors.accent = ResUtils.getColor(ResUtils.colorId("m4399_color_primary"));

        theme.sizes.ballSize = (int) (60 * density);
        theme.sizes.areaWidth = (int) (280 * density);
        theme.sizes.bottomMargin = (int) (23 * density);
        theme.sizes.textSize = (int) (14 * scaledDensity);
        theme.sizes.inset = (int) (30 * density);

        theme.labels.label = ResUtils.getString(ResUtils.stringId("m4399_ope_fab_close_area_content"));
        theme.labels.activeLabel = ResUtils.getString(ResUtils.stringId("m4399_ope_fab_close_area_content_in"));
        theme.labels.icon = ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_ball_rubbish"));
        theme.labels.activeIcon = ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_ball_rubbish_in"));
    }

    void show() {
        // Before the first attach, this adds the window. A call while already visible also lands
        // here, but attachOrUpdate returns without change once attached.
        if (!attached || visible) {
            setVisibility(VISIBLE);
            layoutParams.alpha = 1F;
            attachOrUpdate(false);
            visible = true;
            return;
        }
        // Attached but hidden: relayout so a size stored by updateScreenSize while hidden applies,
        // in the same update that restores the alpha.
        visible = true;
        setVisibility(VISIBLE);

        // Window alpha is set as well as view visibility, and both are restored together in
        // hide().
        layoutParams.alpha = 1F;
        attachOrUpdate(true);
    }

    /**
     * Relayout happens only while shown. A hidden or unattached strip picks up the new size on its
     * next show.
     */
    void updateScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;

        // An unattached strip is left alone here; show adds it at the latest size.
        if (attached && visible) {
            attachOrUpdate(true);
        }
    }

    /**
     * The window stays attached; it only goes transparent and GONE.
     */
    void hide() {
        if (!visible) {
            return;
        }
        // visible is cleared before the window update, so a failing update still leaves the strip
        // counted as hidden.
        visible = false;
        setVisibility(GONE);

        layoutParams.alpha = 0F;
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isInCloseArea() {
        return inCloseArea;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // background: area
        paint.setColor(ResUtils.getColor(ResUtils.colorId("m4399_ope_color_fab_gc_black")));
        // 179/255 is about 70% opacity for the backdrop.
        paint.setAlpha(179);
        // Corner radius is one eighth of the ball size, e.g. 180px gives 22.
        float cornerRadius = theme.sizes.ballSize >> 3;
        // areaWidth sets only the drawn rectangle; the view itself spans the screen width.
        float width = theme.sizes.areaWidth;
        // Centres the rounded rectangle horizontally across the full view height.
        rect.set((getWidth() - width) / 2, 0, (getWidth() + width) / 2, getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setAlpha(255);

        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Half of ascent plus descent, subtracted from the centre, puts the text's visual middle
        // on the view's middle.
        final float text_vertical_offset = (fontMetrics.descent + fontMetrics.ascent) / 2;
        // Text and icon share this vertical centre: the text through the font offset, the icon
        // through a 20dp box around it.
        final int center = getHeight() / 2;
        final int clue_icon_size = theme.sizes.textSize;
        final int text_vertical_y = (int) (center - text_vertical_offset);
        Drawable activeIcon = inCloseArea ? theme.labels.activeIcon : theme.labels.icon;

        String content = inCloseArea ? theme.labels.activeLabel : theme.labels.label;
        paint.setColor(inCloseArea ? theme.colors.accent : theme.colors.background);
        // The shift binds after the addition, so x = (width + icon size) / 2. For example, 1080 +
        // 42 gives 561, half the icon size right of centre.
        canvas.drawText(content, getWidth() + clue_icon_size >> 1, text_vertical_y,
                paint);

        // The icon sits just left of the centred text.
        int textWidth = (int) paint.measureText(content);
        // This uses the plain centre, not the shifted x used for drawing the text.
        int clueLeft = (getWidth() / 2) - (textWidth / 2);
        // The icon is 20dp square, ending at clueLeft and centred on the view's middle.
        activeIcon.setBounds(clueLeft - ResUtils.dpToPx(20f), center - ResUtils.dpToPx(10f),
                clueLeft, center + ResUtils.dpToPx(10f));
        activeIcon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Full screen width by one ball height, keeping the spec mode given for width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth, mode),
                MeasureSpec.makeMeasureSpec(theme.sizes.ballSize, mode));
    }

    /**
     * Removes the window for good; unlike after hide, a later show must add it again.
     */
    void detach() {
        if (!attached) {
            return;
        }
        // Cleared before removal, so a failed removal still counts as detached and a later show()
        // adds the view again.
        attached = false;

        try {
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with a 1080x2340 screen, density 3 and a strip height of 180: after adding the inset
     * of 90, x must lie in (120, 960) and y in (2091, 2271).
     */
    void updateCloseArea(int x, int y) {
        // Moves the test point inward by the inset, turning the ball's top-left into a point
        // inside the ball.
        x += theme.sizes.inset;
        y += theme.sizes.inset;

        // Inside means horizontally within the centred area width and vertically inside the strip
        // above the bottom margin. Borders count as outside.
        final boolean updatedInCloseArea = x > (screenWidth - theme.sizes.areaWidth) / 2
                && x < (screenWidth + theme.sizes.areaWidth) / 2
                && (y > screenHeight - getHeight() - theme.sizes.bottomMargin
                && y < screenHeight - theme.sizes.bottomMargin);
        // Redraws only on a change of state, so repeated moves inside or outside cost no
        // invalidate.
        if (updatedInCloseArea != inCloseArea) {
            this.inCloseArea = updatedInCloseArea;
            invalidate();
        }
    }

    /**
     * With shouldRelayout false, this only makes sure the window exists; with true, it also pushes
     * the current layoutParams to an attached window.
     */
    private void attachOrUpdate(boolean shouldRelayout) {
        if (attached && !shouldRelayout) {
            return;
        }
        // x is always 0 since the strip spans the full width. On a 2340px screen at density 3, y
        // below is 2340 - 180 - 69 = 2091.
        layoutParams.x = 0;
        // Keeps the strip bottomMargin above the screen bottom, matching the area tested in
        // updateCloseArea.
        layoutParams.y = screenHeight - theme.sizes.ballSize - theme.sizes.bottomMargin;

        if (!attached) {
            // Set before addView, so an add that throws is never retried here.
            attached = true;
            try {
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain holder for the values set in applyTheme; the inner classes only group them.
     */
    private static class Theme {
        final Colors colors = new Colors();
        final Sizes sizes = new Sizes();
        final Labels labels = new Labels();

        class Colors {
            int background;
            int accent;
        }

        /**
         * All sizes are in pixels; textSize is also the icon size used in the text x position in
         * onDraw.
         */
        class Sizes {
            int ballSize;
            int areaWidth;
            int inset;
            int textSize;
            int bottomMargin;
        }

        class Labels {
            String label;
            String activeLabel;
            Drawable icon;
            Drawable activeIcon;
        }
    }
}
