/*
 * Sizes and places the user-center side panels, whether hosted in an activity or a dialog, and
 * wires their close controls to broadcasts. getDimension does the shared measuring. It caches a
 * content width and height in static fields and refreshes them when the cache is empty, while
 * isOrientationChanged's last answer was true, or after setForceRefresh(true). From these it
 * derives the left, right, width and height values. The layout methods read those values, give the
 * close buttons a fixed dp size and route close taps to sendCloseBroadcasts. That method's two
 * actions are matched by the filters that registerCloseReceiver installs to finish an activity or
 * cancel a dialog. The notch width comes from getNotchHeight, which keeps the first cutout size it
 * reads.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

import java.util.List;

/**
 * Utility helper for dialogs that show a floating close button.
 */
public class DialogWindowHelper {
    /**
     * Cached content width in pixels. Zero means it has not been measured yet, which forces
     * getDimension to measure. A new measurement only replaces it when the two differ by more than
     * 50 dp.
     */
    private static int contentWidth;
    /**
     * Cached content height, taken from the screen height. Like contentWidth, it is only replaced
     * when the new value differs by more than 50 dp, and it is swapped with contentWidth in cloud
     * portrait mode.
     */
    private static int contentHeight;
    /**
     * Written only by isOrientationChanged. While it is true, every getDimension call re-measures,
     * because getDimension never clears it.
     */
    private static boolean orientationChanged;
    /**
     * One-shot request to re-measure. getDimension clears it after measuring.
     */
    private static boolean forceRefresh = false;

    /**
     * Time of the last ACTION_DOWN on either parent view in layoutDialog. Both touch listeners
     * share it to detect presses shorter than 200 ms.
     */
    private static long touchDownTime;

    // Broadcast actions for closing user-center and dialog windows.
    private static final String userCenterCloseAction =
            "new.handler.close.user.center" + OperateCenter.getInstance().getConfig().getGameKey();
    /**
     * The game key is appended to both actions, and buildCloseFilter matches these exact strings.
     * Both are built when the class is initialised, so OperateCenter and its config must already
     * be available the first time this class is used.
     */
    private static final String viceCloseAction =
            "new.handler.close.vice" + OperateCenter.getInstance().getConfig().getGameKey();

    /**
     * Starts at -1, so the first isOrientationChanged call reports a change unless getOrientation
     * returns -1.
     */
    private static int lastOrientation = -1;

    /**
     * Layout an activity containing the close button and container.
     */
    public static void layoutActivity(final Activity activity) {
        // A null activity is ignored. Otherwise the layout must contain the four ids looked up
        // below, because their views are used without checks.
        if (activity == null) {
            return;
        }
        View container = activity.findViewById(ResUtils.id("m4399_ope_id_container"));
        View iv_close = activity.findViewById(ResUtils.id("m4399_ope_id_iv_close"));
        View placeholder_container = activity.findViewById(ResUtils.id("m4399_ope_id_placeholder_container"));
        View iv_placeholder_close = activity.findViewById(ResUtils.id("m4399_ope_id_iv_placeholder_close"));

        // Landscape side margins, computed from the visible frame of the host activity. In
        // portrait, getDimension returns 0 for both.
        int left = getDimension(activity.getWindow(), "left");
        int right = getDimension(activity.getWindow(), "right");
        boolean portrait = OperateCenter.getInstance().getConfig().isPortrait();
        // Portrait: the window is anchored to the bottom, a tap on the parent view closes the
        // panels, and the container height is 13/16 of the cached height plus 20 dp. For example,
        // contentHeight 1600 px gives 1300 px plus 20 dp.
        if (portrait) {
            Window window = activity.getWindow();
            activity.findViewById(ResUtils.id("m4399_ope_id_parent")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCloseBroadcasts(activity);
                }
            });
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = getDimension(window, "height") + ResUtils.dpToPx(20);
            container.setLayoutParams(layoutParams);
        } else {
            // Landscape: both containers are padded so their content sits between the left margin
            // (11/32 of the width) and the right margin.
            container.setPadding(left, 0, right, 0);
            placeholder_container.setPadding(left, 0, right, 0);
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCloseBroadcasts(activity);
            }
        });
        activity.findViewById(ResUtils.id("m4399_ope_id_iv_placeholder_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCloseBroadcasts(activity);
            }
        });

        // Both close views get the single LayoutParams instance taken from the placeholder: 64x20
        // dp in portrait, 16x48 dp in landscape. Because the instance is shared, changing its
        // fields later resizes both views.
        ViewGroup.LayoutParams closeParams = iv_placeholder_close.getLayoutParams();
        closeParams.width = ResUtils.dpToPx(portrait ? 64 : 16);
        closeParams.height = ResUtils.dpToPx(portrait ? 20 : 48);
        iv_close.setLayoutParams(closeParams);
        iv_placeholder_close.setLayoutParams(closeParams);
    }

    /**
     * Returns whether orientation changed since the last call to this method.
     */
    public static boolean isOrientationChanged() {
        // Compares the configured orientation with the value seen on the previous call and stores
        // the answer in orientationChanged for getDimension. A second call with no change in
        // between clears the flag again.
        boolean isChanged = false;

        OperateCenter operateCenter = OperateCenter.getInstance();
        // Without an OperateCenter or a config there is nothing to compare, so lastOrientation and
        // orientationChanged keep their values.
        if (operateCenter == null) {
            return false;
        }
        OperateConfig operateConfig = operateCenter.getConfig();
        if (operateConfig == null) {
            return false;
        }

        int orientation = operateConfig.getOrientation();
        if (lastOrientation == orientation) {
        } else {
            lastOrientation = orientation;
            isChanged = true;
        }
        orientationChanged = isChanged;

        return isChanged;
    }

    /**
     * DisplayListener whose callbacks do nothing, so a caller can override only the callbacks it
     * needs and pass the instance to registerDisplayListener or unregisterDisplayListener.
     */
    public static class DisplayListenerAdapter
            implements DisplayManager.DisplayListener {

        @Override
        public void onDisplayAdded(int i) {

        }

        @Override
        public void onDisplayRemoved(int i) {

        }

        @Override
        public void onDisplayChanged(int i) {

        }
    }

    /**
     * Null arguments are ignored here, but registerDisplayListener does not check for them.
     */
    public static void unregisterDisplayListener(Activity activity, DisplayListenerAdapter displayListener) {
        // Must be given the same instance that was registered, or the display manager has nothing
        // to remove.
        if (activity != null && displayListener != null) {
            final DisplayManager displayManager =
                    (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
            displayManager.unregisterDisplayListener(displayListener);
        }
    }

    /**
     * new Handler() binds the callbacks to the calling thread's Looper, so this must run on a
     * thread that has one, such as the main thread.
     */
    public static void registerDisplayListener(Activity activity, DisplayListenerAdapter displayListener) {
        final DisplayManager displayManager =
                (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(displayListener, new Handler());
    }

    /**
     * Show the placeholder parent with the given visibility.
     */
    public static void setPlaceholderParentVisibility(Dialog dialog, int visibility) {
        // A missing view is tolerated, so layouts without a placeholder parent are left unchanged.
        View placeholderParent = dialog.findViewById(ResUtils.id("m4399_ope_id_placeholder_parent"));
        if (placeholderParent != null) {
            placeholderParent.setVisibility(visibility);
        }
    }

    /**
     * Configure the dialog window layout (gravity, size, close button and background clicks).
     *
     * @param alertDialog dialog to configure
     * @param fullScreen  whether the window lets touches outside it pass through and is offset from the left
     * @param idShow      whether the close buttons are shown
     */
    public static void configureDialogWindow(final Dialog alertDialog, final boolean fullScreen, boolean idShow) {
        final Window window = alertDialog.getWindow();
        // Nothing is configured when the dialog has no window.
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            final boolean portrait = OperateCenter.getInstance().getConfig().isPortrait();

            // Portrait panels sit at the bottom edge and landscape panels at the left edge;
            // params.x below shifts landscape panels right.
            params.gravity = portrait ? Gravity.BOTTOM : Gravity.LEFT;

            final View iv_close = alertDialog.findViewById(ResUtils.id("m4399_ope_id_iv_close"));
            final View iv_placeholder_close = alertDialog.findViewById(ResUtils.id("m4399_ope_id_iv_placeholder_close"));

            // The callback runs at once with the cached notch size. On API 28+, while no size is
            // cached yet, it can run a second time after layout, so these attributes may be
            // applied twice.
            getNotchHeight(window, new ResultCallback<Integer>() {

                @Override
                public void onResult(AlResult<Integer> data) {

                    // The notch width is only added in landscape at rotation 90, the same case in
                    // which layoutNotchView shows its filler view.
                    int notchWidth = 0;
                    if (getRotation() == Surface.ROTATION_90 && !portrait) {
                        notchWidth = data.data();
                    }

                    // Full-screen: touches outside the window reach the windows below, and the
                    // window is told about outside touches. x shifts the panel right by the left
                    // margin plus the notch. For example, contentWidth 2400 px and a notch of 80
                    // px give x = 825 + 80 = 905.
                    if (fullScreen) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

                        params.x = getDimension(window, "left") + notchWidth;
                    } else {

                        // Not full-screen: both divider lines are hidden and both close icons are
                        // scrolled by 0.5 dp.
                        View view_line = alertDialog.findViewById(ResUtils.id("m4399_ope_id_line"));
                        if (view_line != null) {
                            view_line.setVisibility(View.GONE);
                        }

                        View view_placeholder_line = alertDialog.findViewById(ResUtils.id("m4399_ope_id_placeholder_line"));
                        if (view_placeholder_line != null) {
                            view_placeholder_line.setVisibility(View.GONE);
                        }


                        iv_close.scrollTo(ResUtils.dpToPx(0.5f), 0);
                        iv_placeholder_close.scrollTo(ResUtils.dpToPx(0.5f), 0);
                    }

                    // In landscape the width is the panel between both margins, plus 0.5 dp on API
                    // 26+. For example, contentWidth 2400 px gives 2400 - 825 - (600 - 16 dp) =
                    // 975 px + 16 dp. The portrait height matches layoutActivity's container.
                    params.width = portrait ? WindowManager.LayoutParams.MATCH_PARENT :
                            getDimension(window, "viceWidth") + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ResUtils.dpToPx(0.5f) : 0);
                    params.height = portrait ? getDimension(window, "height") + ResUtils.dpToPx(20) : WindowManager.LayoutParams.MATCH_PARENT;

                    // A failure to apply the attributes is swallowed, so the callback never throws
                    // to getNotchHeight.
                    try {
                        window.setAttributes(params);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });


            // Same shared 64x20 dp or 16x48 dp sizing as layoutActivity. This runs after the
            // callback's immediate run but before any posted run.
            ViewGroup.LayoutParams layoutParams = iv_placeholder_close.getLayoutParams();
            layoutParams.width = ResUtils.dpToPx(portrait ? 64 : 16);
            layoutParams.height = ResUtils.dpToPx(portrait ? 20 : 48);
            iv_close.setLayoutParams(layoutParams);
            iv_placeholder_close.setLayoutParams(layoutParams);

            // idShow hides the buttons only through alpha, so they stay laid out and still receive
            // clicks.
            iv_close.setAlpha(idShow ? 1.0f : 0.f);
            iv_placeholder_close.setAlpha(idShow ? 1.0f : 0.f);

            // The dialog's owner activity sends the broadcasts, so the dialog must have one.
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCloseBroadcasts(alertDialog.getOwnerActivity());
                }
            });

            View container = alertDialog.findViewById(ResUtils.id("m4399_ope_id_container"));
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCloseBroadcasts(alertDialog.getOwnerActivity());
                }
            });


            iv_placeholder_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCloseBroadcasts(alertDialog.getOwnerActivity());
                }
            });

        }
    }


    /**
     * Update visibility of the close button and placeholder based on dialog progress.
     *
     * @param alertDialog current dialog
     * @param progress    open progress
     */
    public static void updateCloseVisibility(Dialog alertDialog, int progress) {
        // Looks up the placeholder container, not the placeholder close button. At progress 100 or
        // more, the container is GONE and iv_close is VISIBLE. At 99 or less it is the other way
        // round, with iv_close INVISIBLE so it keeps its space.
        View iv_placeholder_close = alertDialog.findViewById(ResUtils.id("m4399_ope_id_placeholder_container"));
        if (iv_placeholder_close != null) {
            iv_placeholder_close.setVisibility(progress > 99 ? View.GONE : View.VISIBLE);
        }

        View iv_close = alertDialog.findViewById(ResUtils.id("m4399_ope_id_iv_close"));
        if (iv_close != null) {
            iv_close.setVisibility(progress > 99 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Compute margins and dimensions for the dialog/window based on the host Activity's visible display frame.
     *
     * @param mineWindow current window
     * @param key        dimension key
     * @return calculated dimension value
     */
    public static int getDimension(Window mineWindow, String key) {
        // Measures the activity currently tracked by AccountManager, not the owner of mineWindow.
        // If that activity, either window or the host's decor view is missing, every key yields 0.
        Activity currents = AccountManager.getInstance().getCurrentActivity();
        if (currents == null) return 0;
        if (mineWindow == null) return 0;
        Window win = currents.getWindow();
        if (win == null) return 0;
        View decordView = win.getDecorView();
        if (decordView == null) return 0;
        Rect rect = new Rect();
        decordView.getWindowVisibleDisplayFrame(rect);

        // Despite their names, contentTop holds the host frame's left edge and contentBottom its
        // right edge, so both are horizontal positions.
        int contentTop = rect.left;
        int contentBottom = rect.right;

        View mineDecorView = mineWindow.getDecorView();
        Rect mineRect = new Rect();
        mineDecorView.getWindowVisibleDisplayFrame(mineRect);
        int mineContentBottom = mineRect.right;
        // Re-measures when nothing is cached, after a reported orientation change, or on a forced
        // refresh; otherwise the cached values are reused.
        if (contentWidth == 0 || orientationChanged || forceRefresh) {
            // On API 28+, the host frame's right edge is taken as the width. On API 26 exactly, it
            // is this window's right edge minus the host's left edge. On all other levels it is
            // host right minus host left; for example, a frame spanning 120 to 2400 gives 2280.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // use the host's visible frame right edge as is
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                contentBottom = mineContentBottom;
                contentBottom = Math.abs(contentBottom) - contentTop;
            } else {
                contentBottom = Math.abs(contentBottom) - contentTop;
            }

            // The cached width only changes when the new value differs by more than 50 dp. For
            // example, if 50 dp is 100 px, a cached 2280 stays when the new value is 2340 but
            // becomes 2450 when that is measured.
            if (Math.abs(contentBottom - contentWidth) > ResUtils.dpToPx(50)) {
                contentWidth = contentBottom;
            }

            // The height comes from the screen height, not from the visible frame, with the same
            // 50 dp threshold.
            int width = ResUtils.screenHeight();
            if (Math.abs(width - contentHeight) > ResUtils.dpToPx(50)) {
                contentHeight = width;
            }

            // Only forceRefresh is cleared here. orientationChanged stays true until
            // isOrientationChanged runs again, so every call in the meantime re-measures.
            forceRefresh = false;
        }

        // In cloud mode with a portrait layout, keep the width as the shorter side.
        boolean portrait = OperateCenter.getInstance().getConfig().isPortrait();
        // The swap writes to the static cache, so later calls in every mode see the swapped
        // values. contentBottom serves as the temporary.
        if (OperateCenter.getInstance().getConfig().isForCloud() && portrait) {
            if (contentWidth > contentHeight) {
                contentBottom = contentWidth;
                contentWidth = contentHeight;
                contentHeight = contentBottom;
            }
        }

        // Landscape margins: left is 11/32 of the width, and right is a quarter of the width less
        // 16 dp. Portrait has no side margins. For example, a width of 2400 px gives left 825 and
        // right 600 px - 16 dp.
        int left = portrait ? 0 : ((contentWidth * 11) / 32);
        int right = portrait ? 0 : ((contentWidth / 4) - ResUtils.dpToPx(16));
        // Width is the area without the right margin, and height is 13/16 of contentHeight.
        // heightPadding is the remaining 3/16 less 20 dp, mainRight is width minus left minus 16
        // dp in landscape, and viceWidth is the panel between both margins. An unknown key returns
        // 0. For example, contentHeight 1600 gives height 1300 and heightPadding 300 px - 20 dp.
        switch (key) {
            case "width":
                return contentWidth - right;
            case "height":
                return (contentHeight * 13) / 16;
            case "left":
                return left;
            case "right":
                return right;
            case "mainRight":
                return portrait ? 0 : (contentWidth - left - ResUtils.dpToPx(16));
            case "viceWidth":
                return contentWidth - left - right;
            case "heightPadding":
                return (contentHeight * 3) / 16 - ResUtils.dpToPx(20);
            default:
                return 0;
        }
    }

    /**
     * Makes the next getDimension call re-measure; that call resets the flag.
     */
    public static void setForceRefresh(boolean forceRefresh) {
        DialogWindowHelper.forceRefresh = forceRefresh;
    }

    public static void sendViceCloseBroadcast(Activity activity) {
        // Closes only the receivers registered with the "vice" filter.
        activity.sendBroadcast(new Intent(viceCloseAction));
    }


    private static void sendUserCenterCloseBroadcast(Activity activity) {
        activity.sendBroadcast(new Intent(userCenterCloseAction));
    }

    /**
     * Send both the user-center and the vice close broadcasts.
     */
    public static void sendCloseBroadcasts(Activity activity) {
        // Sends the user-center action first, then the vice action, reaching receivers registered
        // through buildCloseFilter for either type.
        sendUserCenterCloseBroadcast(activity);
        sendViceCloseBroadcast(activity);
    }

    /**
     * Layout a dialog containing the close button and text container.
     */
    public static void layoutDialog(final Dialog parentDialog) {
        // Here both containers are as wide as the left margin plus 16 dp in landscape. In portrait
        // they take the full width and the same height as layoutActivity's container.
        final View container = parentDialog.findViewById(ResUtils.id("m4399_ope_id_container"));
        final View iv_close = parentDialog.findViewById(ResUtils.id("m4399_ope_id_iv_close"));

        final View placeholder_container = parentDialog.findViewById(ResUtils.id("m4399_ope_id_placeholder_container"));
        final View iv_placeholder_close = parentDialog.findViewById(ResUtils.id("m4399_ope_id_iv_placeholder_close"));

        boolean portrait = OperateCenter.getInstance().getConfig().isPortrait();

        final Window mineWindow = parentDialog.getWindow();
        if (container != null && placeholder_container != null) {
            // The casts require both containers to sit in a RelativeLayout parent; otherwise a
            // ClassCastException is thrown.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = portrait ? RelativeLayout.LayoutParams.MATCH_PARENT : (getDimension(mineWindow, "left") + ResUtils.dpToPx(16));
                layoutParams.height = portrait ? getDimension(mineWindow, "height") + ResUtils.dpToPx(20) : RelativeLayout.LayoutParams.MATCH_PARENT;
                container.setLayoutParams(layoutParams);


                RelativeLayout.LayoutParams placeholder_layoutParams = (RelativeLayout.LayoutParams) placeholder_container.getLayoutParams();
                if (placeholder_layoutParams != null) {
                    placeholder_layoutParams.width = portrait ? RelativeLayout.LayoutParams.MATCH_PARENT : (getDimension(mineWindow, "left") + ResUtils.dpToPx(16));
                    placeholder_layoutParams.height = portrait ? getDimension(mineWindow, "height") + ResUtils.dpToPx(20) : RelativeLayout.LayoutParams.MATCH_PARENT;
                    placeholder_container.setLayoutParams(placeholder_layoutParams);


                    // A press released within 200 ms closes the panels. For example, a down at
                    // t=1000 followed by an up at t=1150 closes them, while an up at t=1250 does
                    // not. Returning false leaves each event unconsumed, so the view's own touch
                    // handling still runs.
                    View parent = parentDialog.findViewById(ResUtils.id("m4399_ope_id_parent"));
                    parent.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            if (action == MotionEvent.ACTION_DOWN) {
                                touchDownTime = System.currentTimeMillis();
                            } else if (action == MotionEvent.ACTION_UP) {
                                if (System.currentTimeMillis() - touchDownTime < 200) {
                                    sendCloseBroadcasts(parentDialog.getOwnerActivity());
                                }
                            }
                            return false;
                        }
                    });


                    // Same tap rule on the placeholder parent, sharing touchDownTime; this view
                    // must exist in the layout as well.
                    parent = parentDialog.findViewById(ResUtils.id("m4399_ope_id_placeholder_parent"));
                    parent.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            if (action == MotionEvent.ACTION_DOWN) {
                                touchDownTime = System.currentTimeMillis();
                            } else if (action == MotionEvent.ACTION_UP) {
                                if (System.currentTimeMillis() - touchDownTime < 200) {
                                    sendCloseBroadcasts(parentDialog.getOwnerActivity());
                                }
                            }
                            return false;
                        }
                    });
                    // Same shared close-button sizing as layoutActivity and configureDialogWindow.
                    ViewGroup.LayoutParams sparams = iv_placeholder_close.getLayoutParams();
                    sparams.width = ResUtils.dpToPx(portrait ? 64 : 16);
                    sparams.height = ResUtils.dpToPx(portrait ? 20 : 48);
                    iv_close.setLayoutParams(sparams);
                    iv_placeholder_close.setLayoutParams(sparams);
                }
            }
        }
    }

    /**
     * Lay out the notch filler view of a landscape window beside the display cutout.
     */
    public static void layoutNotchView(final Window window) {
        if (window != null) {
            final View notch = window.findViewById(ResUtils.id("m4399_ope_id_notch"));
            if (notch != null) {
                boolean portrait = OperateCenter.getInstance().getConfig().isPortrait();
                // Only on API 28+ in landscape does the window extend into the short-edge cutout.
                // The notch view then fills the cutout width at rotation 90 and is hidden at the
                // other rotations.
                if (Build.VERSION.SDK_INT >= 28 && !portrait) {
                    try {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.layoutInDisplayCutoutMode =
                                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(attributes);
                    } catch (Exception e) {
                        // ignore
                    }
                    View decorView = window.getDecorView();
                    // At rotation 90, the layout is made stable and full-screen, and every other
                    // system UI flag is replaced. At other rotations only these two flags are
                    // cleared.
                    if (getRotation() == Surface.ROTATION_90) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                                & ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
                    }
                    notch.setVisibility(getRotation() == Surface.ROTATION_90 ? View.VISIBLE : View.GONE);
                    // The notch view's width follows the cutout size: first the cached value,
                    // which is 0 before any measurement, and again once the posted read succeeds.
                    getNotchHeight(window, new ResultCallback<Integer>() {
                        @Override
                        public void onResult(AlResult<Integer> data) {
                            ViewGroup.LayoutParams layoutParams = notch.getLayoutParams();
                            layoutParams.width = data.data();
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            notch.setLayoutParams(layoutParams);
                        }
                    });
                }
            }
        }
    }

    /**
     * Register a BroadcastReceiver to listen for close broadcasts (used to close dialogs/activities).
     */
    public static BroadcastReceiver registerCloseReceiver(final Activity activity,
                                                          final Dialog parent, String type) {
        // The receiver finishes the activity when no dialog is given and cancels the dialog
        // otherwise. Any failure is printed, not thrown.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (parent == null) {
                        activity.finish();
                    } else {
                        parent.cancel();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        };

        // Registered on the Application context, so the receiver stays registered after the
        // activity ends until unregisterCloseReceiver removes it. A type that builds an empty
        // filter gives a receiver that matches no broadcast.
        activity.getApplication().registerReceiver(broadcastReceiver, buildCloseFilter(type));
        return broadcastReceiver;
    }

    public static void unregisterCloseReceiver(Activity activity, BroadcastReceiver mBroadcastReceiver) {
        // Null arguments are ignored. An exception thrown while unregistering, such as for a
        // receiver that is not registered, is printed.
        if (activity == null || mBroadcastReceiver == null) {
            return;
        }
        try {
            activity
                    .getApplication()
                    .unregisterReceiver(mBroadcastReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Build an IntentFilter for close broadcasts of given type.
     */
    public static IntentFilter buildCloseFilter(String type) {
        IntentFilter intentFilter = new IntentFilter();
        // "vice" and "userCenter" each add one action. Any other type returns a filter with no
        // action, and a null type throws from the string switch.
        switch (type) {
            case "vice":
                intentFilter.addAction(viceCloseAction);
                break;
            case "userCenter":
                intentFilter.addAction(userCenterCloseAction);
                break;
        }
        return intentFilter;
    }

    /**
     * Cached cutout size in pixels. 0 means no size has been read yet, so getNotchHeight tries
     * again on later calls.
     */
    private static int notchHeight = 0;

    /**
     * Report the notch size right away and, on first use, again once the decor view has been laid out.
     *
     * @param window   the dialog/window to query
     * @param callback notch height callback
     */
    public static void getNotchHeight(Window window, final ResultCallback<Integer> callback) {
        // On API 28+ with no cached value, a read is posted to the decor view so that it runs
        // after layout, when root insets can be available. Meanwhile the callback gets 0 at once.
        // Once a value is cached, calls only get that value.
        if (supportsDisplayCutout() && window != null && notchHeight == 0) {
            final View decor = window.getDecorView();
            decor.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInsets = decor.getRootWindowInsets();
                    if (windowInsets == null) return;
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout == null) return;
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects == null || rects.size() <= 0) {
                        return;
                    }

                    // Portrait uses the first cutout rect's height and landscape its width. For
                    // example, a rect from left 0 to right 90 gives 90 in landscape.
                    notchHeight = OperateCenter.getInstance().getConfig().isPortrait() ?
                            (rects.get(0).bottom - rects.get(0).top) :
                            (rects.get(0).right - rects.get(0).left);
                    callback.onResult(new AlResult<>(AlResult.OK, notchHeight));
                }
            });

            callback.onResult(new AlResult<>(AlResult.OK, notchHeight));
        } else {
            callback.onResult(new AlResult<>(AlResult.OK, notchHeight));
        }
    }

    private static boolean supportsDisplayCutout() {
        boolean isSupported = false;

        int apiLevel = Build.VERSION.SDK_INT;
        // API 28 is the level that added DisplayCutout.
        if (apiLevel >= 28 /* P */) {
            isSupported = true;
        }

        return isSupported;
    }

    /**
     * Apply a full-screen / immersive flags to a window.
     */
    public static void applyImmersiveFlags(Window window) {
        if (window == null) {
            return;
        }

        boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait();
        int apiLevel = Build.VERSION.SDK_INT;

        // Landscape: the window draws the navigation bar itself and makes it transparent instead
        // of translucent.
        if (!isPortrait) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (!isPortrait) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // API 29+: the system no longer enforces contrast behind the status and navigation bars.
        if (apiLevel >= 29) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }
    }

    private static int getRotation() {
        // Rotation of the default display, read through the application context rather than any
        // given window. The notch logic compares it with Surface.ROTATION_90.
        WindowManager wm =
                (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }
}
