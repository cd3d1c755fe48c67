/*
 * Adds an orientation argument to the standard HTML fragment builder. It then launches
 * HtmlFullScreenFragment in OperateActivity with that argument.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;

import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * Opens a web page full screen in the orientation given ("landscape", "portrait", or the game's).
 */
public class HtmlOrientation {
    public static void open(Activity activity, CharSequence title, String url, String orientation) {
        new Builder().orientation(orientation)
                .fragment(HtmlFullScreenFragment.class)
                .title(title == null ? null : title.toString())
                .url(url)
                .launch(activity, OperateActivity.class);
    }

    private static class Builder extends HtmlFragment.Builder {
        Builder orientation(String orientation) {
            arguments.putString(HtmlFullScreenFragment.KEY_ORIENTATION, orientation);
            return this;
        }
    }
}
