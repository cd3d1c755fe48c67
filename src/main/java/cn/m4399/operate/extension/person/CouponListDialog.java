/*
 * Shows a coupon list page with a native bridge registered as opeNativeApi. On every focus change,
 * it pushes the stored coupon data, with the current user's prefix removed, to the page.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

public class CouponListDialog extends ViceDialog {
  private final String couponSource;

  public CouponListDialog(
      Activity owner, String url, boolean fullScreen, String source, boolean cancelable) {
    super(owner, url, fullScreen, 2, cancelable);
    this.couponSource = source;
  }

  @Override
  protected void setupViews() {
    super.setupViews();
    webView.addJsInterface(
        new UserCenterJsInterface(
            getOwnerActivity(),
            webView,
            this,
            couponSource,
            new ResultCallback<Void>() {
              // Bridge results are ignored.
              @Override
              public void onResult(AlResult<Void> result) {}
            }),
        "opeNativeApi");
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Removes every "uid-" prefix of the current user from the data-store JSON. For uid 123, a key
    // "123-abc" becomes "abc". The string is used as a regular expression by replaceAll.
    String couponData =
        AccountManager.instance().dataStore().toJson().toString()
            .replaceAll(AccountManager.instance().currentUser().uid + "-", "");
    // When webView is null, the page call is skipped, but super still gets the focus change.
    if (webView != null) {
      webView.callJs("opeApi.couponRenderStatus", new Object[] {couponData});
    }
    super.onWindowFocusChanged(hasFocus);
  }
}
