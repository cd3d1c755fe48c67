/*
 * Hosts an account-cancellation web page after an OAuth check and exposes bridge methods under
 * AppBridge. finish closes either this dialog or, for relogin, every dialog through a close
 * broadcast. getLoginType reads the stored login type. logout re-enables logging and reopens the
 * index dialogs on the UI thread.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.extension.index.IndexDialogs;
import cn.m4399.operate.extension.index.DialogWindowHelper;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;

public class CancelAccountHtmlDialog extends ViceDialog {
  public CancelAccountHtmlDialog(Activity owner, String title, String url, boolean fullScreen) {
    super(owner, url, new AbsDialog.Builder().title(title), fullScreen);
  }

  @JavascriptInterface
  public void finish(boolean relogin) {
    // With relogin true, a close broadcast goes to the top activity instead of dismissing only
    // this dialog.
    if (relogin) {
      DialogWindowHelper.sendCloseBroadcasts(AccountManager.instance().topActivity());
    } else {
      dismiss();
    }
  }

  @JavascriptInterface
  public String getLoginType() {
    // Returns the default string when no login type has been stored.
    return PrefsStore.getString("key_login_type", "4399");
  }

  @Override
  protected void setupViews() {
    super.setupViews();

    OauthRequest.requestOauth(
        new ResultCallback<OauthModel>() {
          @Override
          public void onResult(AlResult<OauthModel> result) {
            OauthModel oauth = result.data();
            if (oauth != null && oauth.userValid()) {
              return;
            }

            CancelAccountHtmlDialog.this.dismiss();
            // The dialog is already closed here. Codes 606 to 609 leave through exitOnError, and
            // other failures only show a toast.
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
    webView.addJsInterface(this, "AppBridge");
  }

  @JavascriptInterface
  public void logout() {
    // Bridge calls come in off the UI thread, so the work is posted to the owner activity.
    getOwnerActivity()
        .runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                AccountActions.setLogEnabled(true);

                IndexDialogs.show(AccountManager.instance().topActivity());
              }
            });
  }
}
