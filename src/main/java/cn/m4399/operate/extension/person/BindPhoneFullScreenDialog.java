/*
 * Full-screen variant of the phone-binding page. It uses the same bridge name and result codes,
 * but runs no OAuth check before the page is used.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;

public class BindPhoneFullScreenDialog extends HtmlFullScreenDialog {
  public static final int RESULT_BOUND = 1;
  public static final int RESULT_CLOSED = 2;

  /**
   * Stays -2 until the page calls onResult or result.
   */
  public int result = -2;

  public BindPhoneFullScreenDialog(Activity owner, String url) {
    super(
        owner,
        url,
        2,
        new AbsDialog.Builder()
            .fullScreen(true)
            .width(ViewGroup.LayoutParams.MATCH_PARENT)
            .layout(ResUtils.layout("m4399_ope_support_fragment_html"))
            .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen));
  }

  @Override
  protected void setupViews() {
    super.setupViews();
    webView.addJsInterface(this, "bindPhoneCallback");
  }

  /**
   * onResult stores the code and dismisses the dialog; result only stores the code.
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
