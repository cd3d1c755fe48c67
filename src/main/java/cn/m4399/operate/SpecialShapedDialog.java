/*
 * Shows the queued startup ads in StartupAd.pendingAds one at a time inside an HTML dialog, always
 * working on the list's head. showImage loads a non-empty GIF into the web view or a cached PNG
 * into the image view, and otherwise skips to showNext. showNext drops the head and shows the next
 * ad, or on the last one clears the list and dismisses. A tap opens the ad's detail page and marks
 * it touched, so a later loss of window focus advances the queue.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * Show image for dialog.
 */

class SpecialShapedDialog extends HtmlDialog {

    /**
     * Set by a tap that launched an ad page and cleared by showNext, so only focus loss after such
     * a tap advances the queue.
     */
    private boolean touched;

    public SpecialShapedDialog(Activity context, String url, int orientation, AbsDialog.Options<?> listener) {
        super(context, url, orientation, listener);
        setOwnerActivity(context);
    }

    /**
     * Left empty, so a loaded URL and title produce no action here.
     */
    @Override
    public void onLoadUrl(String url, String title) {
        //重写不处理这个函数的响应
    }

    private void bindTouchListeners(int id) {
        setViewVisible(ResUtils.getId("m4399_ope_special_shaped_iv_close"), true);
        setClickListener(ResUtils.getId("m4399_ope_special_shaped_iv_close"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The event id is read from the head ad, so reporting must come before
                        // showNext removes it.
                        reportEvent(71);
                        showNext();
                    }
                });
        findViewById(id).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // With no ads left, a tap only moves on, which clears the list and dismisses.
                    if (StartupAd.pendingAds.size() == 0) {
                        showNext();
                    } else {
                        GameBoxRouter router = new GameBoxRouter();
                        // The head ad's activityId must be numeric text, or Integer.parseInt
                        // throws NumberFormatException.
                        router.setOrientationDialog(true)
                                .setHtmlUrl(StartupAd.pendingAds.get(0).linkUrl)
                                .setTitle(StartupAd.pendingAds.get(0).title)
                                .toActivityDetail(Integer.parseInt(StartupAd.pendingAds.get(0).activityId),
                                        StartupAd.pendingAds.get(0).linkUrl)
                                .launch(getOwnerActivity());

                        if (ActivityChecker.isLoggedIn()) {
                            reportEvent(69);
                        } else {
                            reportEvent(70);
                        }
                        touched = true;
                    }
                }
                // Returning false leaves the touch unconsumed, so the view still handles it.
                return false;
            }
        });
    }

    private void reportEvent(int type){
        JSONObject extra = new JSONObject();
        try {
            extra.put("id", StartupAd.pendingAds.get(0).adId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClickEventReporter.report(type, extra.toString());
    }

    private String buildHtml(String url) {
        String html =
                "<!DOCTYPE html><html><head>    <meta charset=\"UTF-8\">    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">    <title>img</title></head><body>    <img src=\""
                        + url + "\" style=\"width: 100%;height: 100%;\"/></body></html>";
        return html;
    }

    private void showImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        // A GIF whose file is missing or empty falls through to showNext, like any other extension
        // or an uncached PNG.
        if (imagePath.endsWith("gif")) {
            //加载 gif
            if (new File(imagePath).exists()) {
                if (new File(imagePath).length() > 0) {
                    // The GIF is wrapped in generated HTML as a file URL filling the page, and
                    // taps are then bound on the web view in place of the hidden image view.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.start();
                    loadingView.findViewById(ResUtils.getId("m4399_smooth_progress_bar")).setVisibility(View.GONE);
                    ((WebView)(loadingView.findViewById(ResUtils.getId("m4399_native_webview")))).loadDataWithBaseURL(null, buildHtml("file://" + imagePath), null, null, null);
                    findViewById(ResUtils.getId("m4399_ope_special_shaped_iv_pic")).setVisibility(View.GONE);
                    bindTouchListeners(ResUtils.getId("m4399_native_webview"));
                    return;
                }
            }
        } else if (imagePath.endsWith("png") && StartupAd.imageCache.getBitmap(imagePath) != null) {
            //加载 png
            loadingView.setVisibility(View.GONE);
            findViewById(ResUtils.getId("m4399_ope_special_shaped_iv_pic")).setVisibility(View.VISIBLE);
            ((ImageView)(findViewById(ResUtils.getId("m4399_ope_special_shaped_iv_pic")))).setImageBitmap(StartupAd.imageCache.getBitmap(imagePath));
            bindTouchListeners(ResUtils.getId("m4399_ope_special_shaped_iv_pic"));
            return;
        }

        showNext();
    }

    private void showNext() {
        touched = false;
        if (StartupAd.pendingAds.size() > 1) {
            // Example: with [A, B], showNext removes A and shows B; with only B left, the list is
            // cleared and the dialog dismissed.
            StartupAd.pendingAds.remove(0);
            showImage(StartupAd.pendingAds.get(0).localPath);
        } else {
            StartupAd.pendingAds.clear();
            // Dismiss is posted to the main looper, so it runs after the current click, touch or
            // focus callback has returned.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override public void run() {
                    dismiss();
                }
            });

        }
    }

    @Override protected void onDisplay() {
        super.onDisplay();

        // Expects at least one pending ad; an empty list makes get(0) throw.
        showImage(StartupAd.pendingAds.get(0).localPath);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus && touched) {
            showNext();
        }
    }
}
