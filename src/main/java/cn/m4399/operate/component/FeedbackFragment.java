/*
 * Opens the feedback page as a FeedbackFragment inside OperateActivity, with its title taken from
 * resources and a fixed page url.
 */
package cn.m4399.operate.component;

import android.app.Activity;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The feedback page; full screen it shows without the title bar.
 */
public class FeedbackFragment extends HtmlFullScreenFragment {
    private static final String FEEDBACK_URL = "https://m.sdkapi.example/openapiv2/feedback-index.html";

    public static void open(Activity activity, boolean fullscreen) {
        // Full screen picks navigation mode 1; otherwise mode 0 is used.
        HtmlFragment.builder()
                .fragment(FeedbackFragment.class)
                .title(ResUtils.getString("m4399_ope_feedback_title"))
                .navigation(fullscreen ? 1 : 0)
                .url(FEEDBACK_URL)
                .launch(activity, OperateActivity.class);
    }
}
