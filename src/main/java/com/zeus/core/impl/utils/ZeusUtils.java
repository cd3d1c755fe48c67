/*
 * Opens a URL with a view intent started from the SDK context, and shows a toast when no app can
 * take it.
 */
package com.zeus.core.impl.utils;

import android.content.Intent;
import android.net.Uri;

import com.zeus.core.impl.ZeusSDK;

public class ZeusUtils {

    /**
     * Opens the address in the app that handles it (the browser for a web page).
     */
    public static void openURL(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed when the context is not an activity, since starting an activity from such a
            // context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ZeusSDK.getInstance().getContext().startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast("无法打开链接");
        }
    }
}
