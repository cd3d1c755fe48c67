/*
 * Makes every URL given to the view start a load, including one it already shows.
 */
package cn.m4399.operate.support.network;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A network image view that loads again when given the URL it already shows.
 */
public class AllowSameURLNetworkImageView extends NetworkImageView {

    public AllowSameURLNetworkImageView(Context context) {
        super(context);
    }

    public AllowSameURLNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageUrl(String url) {
        load(url);
    }
}
