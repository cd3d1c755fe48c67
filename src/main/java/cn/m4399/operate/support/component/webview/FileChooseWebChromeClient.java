/*
 * Extends the progress chrome client so that file inputs in the page open a picker started from
 * HtmlFragment, which must forward onActivityResult here. onShowFileChooser keeps the page's
 * multi-file callback and launches the intent from FileChooserParams under request code 100.
 * openFileChooser keeps a single-file callback and launches an image-only chooser under code 2.
 * onActivityResult answers the matching callback once and then clears it.
 */
package cn.m4399.operate.support.component.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.HtmlFragment;

public class FileChooseWebChromeClient extends AlWebView.ProgressChromeClient {
    private static final int FILE_CHOOSER_RESULT_CODE = 2;
    private static final int REQUEST_SELECT_FILE = 100;
    private final HtmlFragment htmlFragment;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;

    public FileChooseWebChromeClient(HtmlFragment htmlFragment, AlWebView alWebView) {
        super(alWebView);
        this.htmlFragment = htmlFragment;
    }

    /**
     * Targets the com.android.fileexplorer package for images under the same code as
     * onShowFileChooser, so its result answers uploadMessageArray. Any exception thrown while
     * launching gives false.
     */
    private boolean tryMiuiFileChooser(Intent intent) {
        try {
            intent.setPackage("com.android.fileexplorer");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            htmlFragment.startActivityForResult(intent, REQUEST_SELECT_FILE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {

        // A request still pending gets null first, so the page's earlier file input is finished
        // before its callback is replaced.
        if (this.uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }

        uploadMessageArray = filePathCallback;

        try {
            htmlFragment.startActivityForResult(
                    fileChooserParams.createIntent(), REQUEST_SELECT_FILE);
        } catch (ActivityNotFoundException e) {
            // On failure the callback is dropped, and false tells WebView the chooser was not
            // shown.
            uploadMessageArray = null;
            ToastUtils.showToast(
                    ResUtils.stringId("m4399_webview_show_file_chooser_failed"));
            return false;
        }
        return true;
    }

    /**
     * Single-file path. Only image types are offered, and the result comes back under
     * FILE_CHOOSER_RESULT_CODE.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadMessage = uploadFile;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        htmlFragment.startActivityForResult(
                Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_RESULT_CODE);
    }

    protected void openFileChooser(ValueCallback<Uri> uploadFile) {
        uploadMessage = uploadFile;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        htmlFragment.startActivityForResult(
                Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseResult gives null when the picker was cancelled, which still completes the page's
        // request.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessageArray == null) {
                return;
            }

            uploadMessageArray.onReceiveValue(
                    FileChooserParams.parseResult(resultCode, intent));
            uploadMessageArray = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (uploadMessage == null) {
                return;
            }

            // A cancelled or empty result becomes null.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }
}
