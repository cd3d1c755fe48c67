/*
 * Shows a web page fragment over the whole screen with two additions. An orientation is read from
 * the arguments under KEY_ORIENTATION and applied during initView, and the title bar's back button
 * is wired to onCloseClicked. setCancelable only changes how onBackPressed answers, so the close
 * button works either way.
 */
package cn.m4399.operate.component;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.TitleBar;

/**
 * A web page over the whole screen. The title bar's back button closes the page
 * (onCloseClicked); the back key leaves it only when the page is cancelable.
 */
public class HtmlFullScreenFragment extends HtmlFragment {
    public static final String KEY_ORIENTATION = "HtmlFullScreenFragment.KEY_ORIENTATION";
    private boolean mCancelable = true;

    @Override
    protected void initView() {
        super.initView();
        Bundle args = getArguments();
        // Missing arguments pass null, which leaves the orientation unchanged.
        applyOrientation(args == null ? null : args.getString(KEY_ORIENTATION));
        View bar = findView(ResUtils.id("m4399_navigation_bar"));
        // A layout without the navigation bar view gets no back listener.
        if (bar != null) {
            new TitleBar(bar).setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClicked();
                }
            });
        }
    }

    /** "landscape" or "portrait" turns the page; any other value keeps the game's orientation. */
    protected void applyOrientation(String orientation) {
        if ("landscape".equals(orientation)) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    @Override
    public boolean onBackPressed() {
        // super runs first on every press, so its own handling comes before the cancelable check;
        // a non-cancelable page then reports the key as handled.
        return super.onBackPressed() || !mCancelable;
    }

    protected void onCloseClicked() {
        close();
    }
}
