/*
 * Builds a confirm dialog for the game box from the shared AppDownloader info. Its OK button
 * either opens the landing page with a view intent, or starts the given task and shows a pending
 * toast.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Asks to get the game box: forwarding opens its landing page in the browser, otherwise the
 * download starts here. The prompt is the download's source text, unless that is an address.
 */
class DownloadDialog extends ConfirmDialog {
    DownloadDialog(final Activity activity, final DownloadTask task, final boolean forwarding) {
        super(activity, new AbsDialog.Builder()
                .title(ResUtils.getString("m4399_ope_game_box_down_title"))
                .negative(ResUtils.getString("m4399_ope_game_box_down_cancel"), null)
                .positive(ResUtils.getString("m4399_ope_game_box_down_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (forwarding) {
                            // The landing URL is read when the button is clicked, not when the
                            // dialog is built.
                            ToastUtils.startActivity(activity, new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(AppDownloader.getAppInfo().landingUrl)));
                        } else {
                            task.start();
                            ToastUtils.show(ResUtils.getString("m4399_download_toast_pending"));
                        }
                    }
                }), prompt(AppDownloader.getAppInfo().extra.sourceUrl));
    }

    /**
     * Lets callers supply their own buttons and prompt.
     */
    DownloadDialog(Activity activity, AbsDialog.Builder builder, String prompt) {
        super(activity, builder, prompt);
    }

    private static String prompt(String source) {
        // A source starting with "http" is an address, so the fixed message is shown instead. Any
        // other text is shown as the prompt itself.
        return source.startsWith("http")
                ? ResUtils.getString("m4399_ope_game_box_down_msg") : source;
    }
}
