/*
 * Shows a change-password page after an OAuth check and inspects each page it loads. When a page
 * finishes, a script passes the body HTML to TimeoutCheck.checkResponse. The callback forwards the
 * result to the base handler and sends an error report, while a matcher looks for a success
 * marker. On a match, a confirm dialog appears whose button re-enables logging and broadcasts a
 * close to all dialogs. The constructor's title labels a clickable container that dismisses this
 * dialog.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.extension.index.DialogWindowHelper;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.ViewHelper;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.ResultMatcher;
import cn.m4399.operate.support.component.webview.ScriptCallback;

public class ChangePasswordDialog extends ViceDialog {
  /**
   * Holds the constructor's title; since the builder gets no title, this text is shown only
   * through the container in setupViews.
   */
  private final String actionText;

  public ChangePasswordDialog(Activity owner, String url, String title, boolean fullScreen) {
    // The title argument goes to actionText rather than to the builder.
    super(owner, url, new AbsDialog.Builder(), fullScreen);
    this.actionText = title;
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

            ChangePasswordDialog.this.dismiss();
            // The dialog is already closed here. Codes 606 to 609 exit through exitOnError, and
            // any other failure only shows a toast.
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

    // Installs a client whose onPageFinished runs the check script on every page that loads, not
    // only the first.
    webView.setWebViewClient(
        new AlWebViewClient(getContext(), webView) {
          @Override
          public void onPageFinished(WebView view, String url) {
            // Keeps the base client's page-finish handling before the check script is added.
            super.onPageFinished(view, url);
            ChangePasswordDialog.this.webView.evaluate(
                "javascript:window.TimeoutCheck.checkResponse"
                    + "(document.body.innerHTML);",
                new ScriptCallback() {
                  @Override
                  public void onResult(String html, String result) {
                    // super here refers to the dialog's superclass, so the base onScriptResult
                    // runs.
                    ChangePasswordDialog.super.onScriptResult(html, result);
                    // A report with the page HTML, the user agent and the script result is sent on
                    // every script callback.
                    new ErrorReporter()
                        .html(html)
                        .userAgent(ChangePasswordDialog.this.webView.getUserAgent())
                        .result(result)
                        .report();
                  }
                },
                new ResultMatcher[] {
                  new ResultMatcher() {
                    // Any page whose HTML contains result=success counts as a completed password
                    // change.
                    @Override
                    public boolean matches(String html) {
                      // 修改成功
                      return html.contains("result=success");
                    }

                    // Shows the warning dialog and returns true to mark the page as handled.
                    @Override
                    public boolean handle(WebView webView, String url) {
                      ConfirmDialog dialog =
                          new ConfirmDialog(
                              getOwnerActivity(),
                              new AbsDialog.Builder()
                                  .positive(
                                      ResUtils.string("m4399_ope_confirm"),
                                      new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                          // Logging is turned back on before the broadcast closes
                                          // every dialog listening for it.
                                          AccountActions.setLogEnabled(true);

                                          // 关闭所有的弹窗
                                          DialogWindowHelper.sendCloseBroadcasts(getOwnerActivity());
                                        }
                                      })
                                  .message(
                                      ResUtils.string("m4399_ope_uc_change_pwd_warning_msg")));
                      dialog.show();
                      return true;
                    }
                  }
                });
          }
        });

    // The container shows the title text and dismisses the dialog when tapped.
    new ViewHelper(findViewById(ResUtils.id("m4399_ope_id_container")))
        .setText(actionText)
        .setOnClick(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dismiss();
              }
            });
  }
}
