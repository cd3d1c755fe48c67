package cn.m4399.operate.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;

/**
 * A banner shown over the game's activity for a while.
 */
public class BannerPopup {
    private View mView;
    private int mGravity;
    private int mAnimationStyle;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private long mDelay;

    public static BannerPopup create() {
        return new BannerPopup();
    }

    public BannerPopup view(View view) {
        mView = view;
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
        if (!ActivityChecker.isValid(activity)) {
            return;
        }
        final View anchor = activity.getWindow().getDecorView();
        final PopupWindow popup = new PopupWindow(mView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(mAnimationStyle);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ActivityChecker.isValid(activity)) {
                    return;
                }
                popup.showAtLocation(anchor, mGravity, 0, 0);
                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, duration);
            }
        }, mDelay);
    }
}
