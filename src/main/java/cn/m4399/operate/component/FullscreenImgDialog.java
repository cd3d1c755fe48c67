/*
 * Shows one image full screen in a dialog owned by the given activity: a black, fit-centred
 * ImageView that dismisses the dialog on a tap, filled by ImageLoader with the page URL sent as
 * the Referer header.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import cn.m4399.operate.support.network.ImageLoader;

/** A picture of a page (a QR code) shown full screen, fetched with the page as referrer; a tap closes it. */
public class FullscreenImgDialog extends Dialog {
    public FullscreenImgDialog(Activity activity, String pageUrl, String imgUrl) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Records the activity as owner so code holding the dialog can reach it through
        // getOwnerActivity.
        setOwnerActivity(activity);
        ImageView image = new ImageView(activity);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(image);
        ImageLoader.getInstance().load(imgUrl).header("Referer", pageUrl).into(image);
    }
}
