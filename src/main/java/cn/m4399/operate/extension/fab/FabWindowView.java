/*
 * Shows prompts in a floating window beside an anchor square, queuing items that arrive while one
 * is on screen. show prepares an item's text, then either makes it current at once when no hide
 * countdown runs or appends it to a first-in, first-out queue. place picks the anchor's nearest
 * screen edge, positions the bubble beside it, and adds or updates the window. Five seconds
 * passing, a tap on the hint or a tap on the icon advance the queue through onShown, which
 * detaches the window once the queue is empty.
 */
package cn.m4399.operate.extension.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.WindowManager;

import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.extension.fab.PopWindowFactory.ClickListener;
import cn.m4399.operate.extension.fab.PopWindowFactory.FabContent;
import cn.m4399.operate.provider.AccountManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FabWindowView extends FabPromptView implements ActivityWatcher.SizeListener {
    /**
     * Extra pixels added to the anchor size when testing whether the anchor touches an edge.
     */
    private static final int edgeMargin = 5;

    private final HideTimer hideTimer;
    private final List<Pending> pending;
    private final WindowManager.LayoutParams params;
    private final WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;
    private boolean attached;

    private int lastX;
    private int lastY;
    /**
     * The last anchor given to place, reused by onShown so the next item appears at the same spot.
     */
    private int lastSize;

    FabWindowView(Context context) {
        super(context, newBuilder(context).getStyle());
        pending = new ArrayList<>();
        hideTimer = new HideTimer();
        params = WindowHelper.createLayoutParams(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Pair<Integer, Integer> usableSize = WindowHelper.getUsableSize(context);
        screenWidth = usableSize.first;
        screenHeight = usableSize.second;
    }

    @Override
    int getPendingCount() {
        int pendingCount = 0;
        // Counts by iterating, which gives the queue size.
        for (@SuppressWarnings("unused") Pending p : pending) {
            pendingCount++;
        }
        return pendingCount;
    }

    @Override
    void onShown(boolean isClicked) {
        super.onShown(isClicked);

        // The head of the queue becomes the current item with its listener. It is placed again
        // because its height can differ, and it gets a fresh five-second countdown.
        if (!pending.isEmpty()) {
            // Take the next item:
            Pending p = pending.get(0);
            pending.remove(0);
            content = p.item;
            setListener(p.listener);

            // Keep the initial position and re-measure the view size:
            place(lastX, lastY, lastSize);

            hideTimer.stopTimer();
            hideTimer.startTimer();
            invalidate();
        } else {
            // The view will hide, clear the resources.
            detach();
        }
    }

    @Override
    boolean hasPending() {
        return getPendingCount() > 0;
    }

    @Override
    public void onSizeChanged(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    boolean isCompact() {
        // The prompt is compact, without the hint row, unless the current item is grouped and more
        // items wait; content must be non-null here.
        return !content.grouped || !hasPending();
    }

    /**
     * Drops the current item and the queue and stops the countdown, but unlike detach it leaves
     * the window attached.
     */
    void clearItem() {
        this.content = null;
        this.hideTimer.stopTimer();
        pending.clear();
    }

    void detach() {
        this.content = null;
        this.hideTimer.stopTimer();
        pending.clear();
        if (attached) {
            attached = false;
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    void onPressed(boolean isClicked) {
        super.onPressed(isClicked);
        // Tapping the icon on an ungrouped item just advances. On a grouped item it first drops
        // every queued ungrouped item, so only grouped ones follow.
        if (!content.grouped) {
            onShown(false);
            return;
        }

        // Drop the pending items that are not grouped.
        Iterator<Pending> it = pending.iterator();
        while (it.hasNext()) {
            if (!it.next().item.grouped) {
                it.remove();
            }
        }
        onShown(false);
    }

    // Adsorb the edges of the screen according to the coordinates: 1 left, 2 right, 3 top, 4 bottom.
    private int edgeOf(int x, int y, int margin) {
        // Top is tested first, then bottom, then right, with left as the fallback, so a corner
        // counts as top or bottom. With screen height 1000 and margin 55, y = 40 is top even when
        // x is at the right edge.
        if (y <= margin) {
            return 3;
        } else if (y >= (screenHeight - margin)) {
            return 4;
        } else if (x >= (screenWidth - margin)) {
            return 2;
        } else {
            return 1;
        }
    }

    void place(int x, int y, int size) {
        if (content == null) {
            return;
        }

        int statusHeight = 0;
        // The notch inset is applied only when the configuration is not portrait, and it then
        // shifts the bubble horizontally.
        if (NotchCompat.getNotchHeight() != 0 && !OperateCenter.getInstance().getConfig().isPortrait()) {
            statusHeight = NotchCompat.getStatusBarHeight(AccountManager.getInstance().getActivity());
        }
        lastX = x;
        lastY = y;
        lastSize = size;

        // The bubble is always maxWidth wide, so placement uses that width.
        int diameter = style.dimens.maxWidth;
        int adsorb = edgeOf(x, y, size + edgeMargin);
        // On a side edge the bubble sits beside the anchor, vertically centred on it, and pivot
        // 0.5 points the arrow at the middle of that side.
        if (adsorb == 2) {
            placement.setPivot(0.5f, 0.5f);
            params.x = x - diameter;
            params.y = y + size / 2 - measureHeight() / 2;
        } else if (adsorb == 1) {
            placement.setPivot(0.5f, 0.5f);
            params.x = x + size;
            params.y = y + size / 2 - measureHeight() / 2;
        } else if (adsorb == 3) {
            // Below a top anchor the bubble is centred on the anchor's x and clamped to the
            // screen, and pivotX moves the arrow to keep it pointing at the anchor. With width
            // 200, no inset and cx 60, the bubble starts at 0 with pivotX 0.3. On a 1080 screen,
            // cx 1030 puts it at 880 with pivotX 0.75, and the arrow stays at least one and a half
            // corner radii from the left end.
            int cx = x + size / 2, cy = y + size;
            if (cx < (diameter / 2 + statusHeight)) {
                float ix = cx - statusHeight;
                float min = (style.dimens.cornerRadius * 3) / 2.0f;
                if (ix < min) {
                    placement.setPivot(min / diameter, 0);
                } else {
                    placement.setPivot(1 * ix / diameter, 0);
                }
                params.x = 0;
                params.y = cy;
            } else if (cx > (screenWidth - diameter / 2)) {
                float ix = 1 - (screenWidth - cx) * 1.0f / diameter;
                placement.setPivot(ix, ix);
                params.x = screenWidth - diameter;
                params.y = cy;
            } else {
                placement.setPivot(0.5f, 0.5f);
                params.x = cx - diameter / 2;
                params.y = cy;
            }
        } else {
            // Above a bottom anchor the same horizontal rules apply, and the bubble's bottom meets
            // the anchor's top.
            int cx = x + size / 2, cy = y;
            if (cx < (diameter / 2 + statusHeight)) {
                float ix = cx - statusHeight;
                float min = (style.dimens.cornerRadius * 3) / 2.0f;
                if (ix < min) {
                    placement.setPivot(min / diameter, 0);
                } else {
                    placement.setPivot(1 * ix / diameter, 0);
                }
                params.x = 0;
                params.y = cy - measureHeight();
            } else if (cx > (screenWidth - diameter / 2)) {
                float ix = 1 - (screenWidth - cx) * 1.0f / diameter;
                placement.setPivot(ix, ix);
                params.x = screenWidth - diameter;
                params.y = cy - measureHeight();
            } else {
                placement.setPivot(0.5f, 0.5f);
                params.x = cx - diameter / 2;
                params.y = cy - measureHeight();
            }
        }

        // The inset equals cornerRadius, so the arrow base drawn in drawBackground lands on the
        // body edge.
        placement.setSide(adsorb, style.dimens.cornerRadius);

        if (params.x < statusHeight) {
            params.x = statusHeight;
        }

        requestLayout();

        // The first placement adds the window and later ones update its layout; the window
        // manager's failures are printed and ignored.
        if (!attached) {
            attached = true;
            try {
                windowManager.addView(this, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                windowManager.updateViewLayout(this, params);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    void show(FabContent content, ClickListener listener) {
        if (content == null) {
            return;
        }

        Pending pending = new Pending(content, listener);

        // Update the title offset size:
        setTitlePaint();
        updateTitleOffset(content, style.dimens);

        // Wrap text and update the text line number:
        setTextPaint();
        prepareText(content, paint, style.dimens);

        // With no countdown running, the item replaces the current one and starts the timer,
        // though show itself never attaches or places the window. Otherwise the item waits in the
        // queue.
        if (hideTimer.isWaiting()) {
            setListener(pending.listener);
            this.content = pending.item;
            hideTimer.startTimer();
        } else {
            this.pending.add(pending);
        }
    }

    final class Pending {
        FabContent item;
        ClickListener listener;

        Pending(FabContent item, ClickListener listener) {
            this.item = item;
            this.listener = listener;
        }
    }

    private class HideTimer extends CountDownTimer {
        /**
         * True while no countdown runs, which is what lets show display an item directly.
         */
        private boolean hiding = true;

        HideTimer() {
            super(5000, 1000);
        }

        void startTimer() {
            hiding = false;
            start();
        }

        void stopTimer() {
            hiding = true;
            cancel();
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // After five seconds the queue advances as if the item had been dismissed; the
            // one-second ticks do nothing.
            this.hiding = true;
            onShown(false);
        }

        boolean isWaiting() {
            return this.hiding;
        }
    }
}
