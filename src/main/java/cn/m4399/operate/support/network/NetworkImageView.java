/*
 * Shows an image from a URL by handing this view to ImageLoader. It remembers the last URL it
 * loaded, so setImageUrl with the same value starts no new load.
 */
package cn.m4399.operate.support.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows an image from a URL.
 */
public class NetworkImageView extends ImageView {
    private String mUrl;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the image unless this URL is already shown. */
    public void setImageUrl(String url) {
        // A null URL never matches, so setImageUrl(null) always calls load.
        if (url != null && url.equals(mUrl)) {
            return;
        }
        load(url);
    }

    public void load(String url) {
        mUrl = url;
        ImageLoader.getInstance().load(url).into(this);
    }

    /** Drops the pending load; its image is not shown. */
    public void cancel() {
        ImageLoader.Request.cancel(this);
        // Clearing the URL lets a later setImageUrl with the same address load again.
        mUrl = null;
    }
}
