/*
 * Builds a popup banner with chained setters and shows it on the current activity held by the
 * account manager. showFor() wraps the view with an optional close button and waits out the show
 * delay. It then shows the popup at the set gravity and y offset, and dismisses it after the
 * duration. Both delayed steps are posted to the activity's decor view.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;

/**
 * A banner shown over the game's activity for a while.
 */
public class BannerPopup {
    private View mView;
    /**
     * Starts at 0, which Gravity treats as no gravity.
     */
    private int mGravity;
    private int mAnimationStyle;
    /**
     * The height is always WRAP_CONTENT; only the width can be set.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private long mDelay;
    private int mOffsetY;
    private boolean mCancelable;
    private String mCloseText;
    private long mCloseDelay;

    public static BannerPopup create() {
        return new BannerPopup();
    }

    /**
     * Must be set before showFor(), since the popup is built from it.
     */
    public BannerPopup view(View view) {
        mView = view;
        return this;
    }

    public BannerPopup content(View view) {
        return view(view);
    }

    public BannerPopup offsetY(int offsetY) {
        mOffsetY = offsetY;
        return this;
    }

    // A tap outside closes the banner
    public BannerPopup cancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    // A close button with this text, shown once the banner has been up for the delay
    public BannerPopup closeButton(String text, long delay) {
        mCloseText = text;
        mCloseDelay = delay;
        return this;
    }

    public BannerPopup gravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public BannerPopup animationStyle(int style) {
        mAnimationStyle = style;
        return this;
    }

    public BannerPopup width(int width) {
        mWidth = width;
        return this;
    }

    // Time to wait before the banner shows
    public BannerPopup delay(long delay) {
        mDelay = delay;
        return this;
    }

    public void showFor(final long duration) {
        final Activity activity = AccountManager.getInstance().getActivity();
        // With no valid activity, the banner is dropped without showing.
        if (!ActivityChecker.isValid(activity)) {
            return;
        }
        final View anchor = activity.getWindow().getDecorView();
        final PopupWindow popup = new PopupWindow(mView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(withCloseButton(activity, popup));
        popup.setAnimationStyle(mAnimationStyle);
        popup.setOutsideTouchable(mCancelable);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity may have ended during the show delay.
                if (!ActivityChecker.isValid(activity)) {
                    return;
                }
                popup.showAtLocation(anchor, mGravity, 0, mOffsetY);
                // The duration counts from showing, so delay 500 and duration 3000 keep the banner
                // up from 0.5 s to 3.5 s after the call.
                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, duration);
            }
        }, mDelay);
    }

    private View withCloseButton(Activity activity, final PopupWindow popup) {
        // Without close text, the bare view is used and no button is added.
        if (TextUtils.isEmpty(mCloseText)) {
            return mView;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mView);
        final TextView close = new TextView(activity);
        close.setText(mCloseText);
        close.setGravity(Gravity.CENTER);
        // INVISIBLE rather than GONE keeps the button's space, so the banner does not grow when
        // the button appears.
        close.setVisibility(mCloseDelay > 0 ? View.INVISIBLE : View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the banner before its duration ends.
                popup.dismiss();
            }
        });
        layout.addView(close);
        // Runs even with a zero delay, when the button is already visible.
        close.postDelayed(new Runnable() {
            @Override
            public void run() {
                close.setVisibility(View.VISIBLE);
            }
        }, mCloseDelay);
        return layout;
    }
}
