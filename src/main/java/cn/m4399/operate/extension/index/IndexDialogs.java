/*
 * Pads the index panel container so its content sits within the panel area, and sends and matches
 * the broadcast that closes the HTML dialog along with the user-center and vice panels. The
 * padding values are measured on the first call that applies padding and are kept in static fields
 * for all later calls. show closes the open panels first, then shows a dialog that cannot be
 * cancelled and whose positive button quits the game.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Helpers for index dialog layout and broadcasts.
 */
public class IndexDialogs {

    /**
     * Landscape right padding: the horizontal screen side minus the panel width from getDimension.
     */
    private static int sideOffset;
    /**
     * Portrait top padding: 3/16 of the vertical screen side. Both values are computed only while
     * topPadding is 0.
     */
    private static int topPadding;

    public static void applyLayoutPadding(final Activity activity, View container, boolean transparent) {
        CornerLinearLayout mLlContainer
                = container.findViewById(ResUtils.id("m4399_ope_id_ll_container"));
        // The empty click listener makes the container clickable, so taps on it are consumed there
        // and do not reach its parents.
        mLlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mLlContainer.setTransparent(transparent);
        if (!transparent && ActivityChecker.isAlive(activity)) {
            boolean portrait = OperateCenter.getInstance().getConfig().isPortrait();
            if (topPadding == 0) {
                int width = ResUtils.screenWidth();
                int height = ResUtils.screenHeight();
                // In portrait, w is the shorter screen side and h the longer; in landscape the
                // other way round. For example, a 1080x2400 screen in portrait gives topPadding
                // 2400 * 3 / 16 = 450.
                int w = portrait ? Math.min(width, height) : Math.max(width, height);
                int h = portrait ? Math.max(width, height) : Math.min(width, height);
                // The stored values are reused by every later call, whatever the orientation is
                // then.
                sideOffset = w - DialogWindowHelper.getDimension(activity.getWindow(), "viceWidth");
                topPadding = h * 3 / 16;
            }
            // Portrait pads only the top and landscape pads only the right.
            container.setPadding(
                    0,
                    portrait ? topPadding : 0,
                    portrait ? 0 : sideOffset,
                    0
            );
        }
    }

    // Broadcast action for closing HTML dialog.
    private static final String closeHtmlAction =
            "close.user.center.html.dialog" + OperateCenter.getInstance().getConfig().getGameKey();

    public static void sendCloseHtmlBroadcast(Activity activity) {
        // Closes the HTML dialog first, then both panels through DialogWindowHelper.
        activity.sendBroadcast(new Intent(closeHtmlAction));
        DialogWindowHelper.sendCloseBroadcasts(activity);
    }

    public static IntentFilter buildCloseHtmlFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(closeHtmlAction);
        return intentFilter;
    }

    public static IntentFilter cancelFilter() {
        // Same filter as buildCloseHtmlFilter.
        return buildCloseHtmlFilter();
    }

    /** Closes every user-center window (the forced logout). */
    public static void clear(Activity activity) {
        sendCloseHtmlBroadcast(activity);
    }

    /**
     * After a logout forced from the user center (account cancelled, face verification's exit,
     * real name refused) the player can only leave the game: a dialog that cannot be cancelled.
     */
    public static void show(final Activity activity) {
        // A dead activity gets neither the broadcasts nor the dialog.
        if (!ActivityChecker.isAlive(activity)) {
            return;
        }
        // The panels are closed before the exit dialog appears.
        DialogWindowHelper.sendCloseBroadcasts(activity);
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .cancelable(false)
                .title(ResUtils.getString("m4399_ope_uc_exit_title"))
                .message(ResUtils.getString("m4399_ope_uc_exit_msg"))
                .positive(ResUtils.getString("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AccountNavigator.quit(activity);
                    }
                })).show();
    }

    public static void showExitDialog(Activity activity) {
        show(activity);
    }
}
