/*
 * Shows a phone-binding web page in a dialog and closes it when the OAuth check finds no valid
 * user. The page reports a code through the bindPhoneCallback bridge, and the code is stored in
 * result for the owner to read after the dialog closes.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;

public class BindPhoneDialog extends ViceDialog {
  public static final int RESULT_BOUND = 1;
  public static final int RESULT_CLOSED = 2;

  /**
   * Stays -2 until the page reports; callers compare it with RESULT_BOUND and RESULT_CLOSED.
   */
  public int result = -2;

  public BindPhoneDialog(Activity owner, String title, String url, boolean fullScreen) {
    super(owner, url, new AbsDialog.Builder().title(title), fullScreen);
  }

  @Override
  protected void setupViews() {
    super.setupViews();

    OauthRequest.requestOauth(
        new ResultCallback<OauthModel>() {
          @Override
          public void onResult(AlResult<OauthModel> result) {
            OauthModel oauth = result.data();
            // A valid user keeps the dialog open; any other reply, including null data, closes it
            // first.
            if (oauth != null && oauth.userValid()) {
              return;
            }

            BindPhoneDialog.this.dismiss();
            // Codes 606 to 609 go to exitOnError; every other code only shows a toast.
            if (result.code() != 606
                && result.code() != 607
                && result.code() != 608
                && result.code() != 609) {
              // 弹窗提示信息
              ToastUtils.show(result.message());
              return;
            }

            AccountActions.exitOnError(
                AccountManager.instance().topActivity(), result.code(), result.message());
          }
        });
    webView.addJsInterface(this, "bindPhoneCallback");
  }

  /**
   * Stores the code and closes the dialog, while result only stores it and leaves the page open.
   */
  @JavascriptInterface
  public void onResult(int code, String msg) {
    result = code;
    dismiss();
  }

  @JavascriptInterface
  public void result(int code, String msg) {
    result = code;
  }
}
