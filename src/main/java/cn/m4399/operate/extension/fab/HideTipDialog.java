/*
 * Shows a dialog explaining how the floating ball can be hidden, with a GIF rendered in a web view
 * and a no-reminder checkbox. showHideTip is the entry point. If the gyro sensor is available and
 * the reminder flag is not stored, it shows the dialog and reports the ASSIST_HIDE_DIALOG source
 * to the FabController as shown or hidden, depending on the button pressed. Otherwise it reports
 * the source as shown right away.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.component.webview.AlWebView;

class HideTipDialog extends ActionDialog {

    /**
     * Preference key whose true value suppresses the dialog on later calls; it defaults to false,
     * so the dialog appears until the box is checked.
     */
    private static final String REMINDER_KEY = "key_FAB_REMINDER";

    HideTipDialog(Activity context, AbsDialog.Options params) {
        super(context, params.layout(ResUtils.layoutId("m4399_ope_fab_hide_dialog_layout"))
                .width(ResUtils.dimenId("m4399_ope_dialog_width_304")));
    }

    /**
     * Wraps a single image in a minimal HTML page at 100% width and height, so the GIF fills the
     * web view; the path goes into the src attribute as-is.
     */
    private String buildImageHtml(String assetPath) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>");
        sb.append("<html><head>");
        sb.append("    <meta charset=\"UTF-8\">");
        sb.append("    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");
        sb.append("    <title>img</title>");
        sb.append("</head>");
        sb.append("<body>");
        sb.append("    <img src=\"");
        sb.append(assetPath);
        sb.append("\" style=\"width: 100%;height: 100%;\"/>");
        sb.append("</body></html>");
        return sb.toString();
    }

    static void showHideTip() {
        if (GyroDetector.isSensorAvailable() && !PrefsStore.getBoolean(REMINDER_KEY, false)) {
            new HideTipDialog(AccountManager.getInstance().getActivity(), new AbsDialog.Options()
                    .positive(ResUtils.stringId("m4399_ope_fab_hide_positive"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming reports the source as shown, the same result as when the
                            // dialog is skipped.
                            AccountManager.getInstance().getFabController().onSourceShown(FabController.ShowSource.ASSIST_HIDE_DIALOG);
                            dialog.dismiss();
                        }
                    }).negative(ResUtils.stringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling is the only path here that reports the source as hidden.
                            AccountManager.getInstance().getFabController().onSourceHidden(FabController.ShowSource.ASSIST_HIDE_DIALOG);
                            dialog.dismiss();
                        }
                    })).show();
        } else {
            AccountManager.getInstance().getFabController().onSourceShown(FabController.ShowSource.ASSIST_HIDE_DIALOG);
        }
    }

    private void loadAnimation() {
        AlWebView animation = findViewById(ResUtils.viewId("m4399_fab_hide_webview_gif"));
        animation.setVisibility(View.VISIBLE);
        animation.prepare();
        // The page comes from a local asset, and the wrapper's own progress bar is hidden.
        animation.findViewById(ResUtils.viewId("m4399_smooth_progress_bar")).setVisibility(View.GONE);
        WebView webView = animation.findViewById(ResUtils.viewId("m4399_native_webview"));
        String content = buildImageHtml("file:///android_asset/m4399_ope_fab_hide_animation.gif");
        webView.loadDataWithBaseURL(null, content, null, null, null);
    }

    @Override
    protected void initView() {
        // Resets the scroll view to the top 100 ms after initView, on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollView scrollView = findViewById(ResUtils.viewId("m4399_ope_id_fab_hide_dialog_scroll"));
                scrollView.scrollTo(0, 0);
            }
        }, 100);

        CheckBox checkBox = findViewById(ResUtils.viewId("m4399_fab_hide_no_reminder"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle writes the flag, so unchecking the box again before closing
                // restores the reminder.
                PrefsStore.putBoolean(REMINDER_KEY, isChecked);
            }
        });
        loadAnimation();
    }
}
