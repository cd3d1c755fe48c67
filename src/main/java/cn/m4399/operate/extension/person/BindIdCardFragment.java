/*
 * Opens an identity-verification web page as a corner-styled fragment, but only after an OAuth
 * check on the current account, and reports the outcome to one callback supplied by the caller.
 * launch stores its arguments in static fields: the callback, the request code, the theme and the
 * nav style. The fragment instance reads these later in onViewCreated, so each launch overwrites
 * the settings of the one before. The page answers through send, which sets realNameDone. On
 * destroy, a set flag refreshes the user and syncs the session before reporting OK, and an unset
 * flag reports BAD.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.account.AccountChecks;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.extension.index.BaseCornerFragment;
import cn.m4399.operate.extension.index.IndexDialogs;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.app.ViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIdCardFragment extends BaseCornerFragment {
  /**
   * Set only from send, and read in onDestroy to choose between submitIdCard and a BAD report.
   */
  private boolean realNameDone;

  /**
   * Static so the instance created by open can reach the callback passed to launch; it is nulled
   * after each call so a later path does not report again.
   */
  private static ResultCallback<Void> pendingCallback;

  /**
   * Read in onViewCreated. Only launchWithFlag changes it, so the last value set carries over to
   * later plain launch calls.
   */
  private static boolean enableNavTools = true;
  // 0: 添加导航按钮, 1: 不添加
  private static int navStyle;
  // 窗口的风格
  private static int themeId;
  /**
   * Stays -1 until launch stores the caller's code; onViewCreated hands it to setRequestCode.
   */
  private static int requestCode = -1;

  /**
   * Same as launch, then records whether onViewCreated may add the close nav button.
   */
  public static void launchWithFlag(
      Activity owner,
      boolean isFullScreen,
      int requestCode,
      String title,
      String url,
      boolean enableTools,
      ResultCallback<Void> callback) {
    launch(owner, isFullScreen, requestCode, title, url, callback);
    enableNavTools = enableTools;
  }

  public static void launch(
      Activity owner,
      boolean isFullScreen,
      int requestCode,
      String title,
      String url,
      ResultCallback<Void> callback) {
    // Written to the base class's static field rather than passed to open.
    BaseCornerFragment.fullScreen = isFullScreen;
    pendingCallback = callback;
    BindIdCardFragment.requestCode = requestCode;

    // Full screen uses the platform's no-title fullscreen theme. Otherwise a translucent activity
    // style is looked up by name, and onViewCreated compares against that style again.
    if (isFullScreen) {
      themeId = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
    } else {
      themeId = ResUtils.style("m4399.Operate.Theme.Activity.Translucent");
    }
    // A null title gives style 1, with no nav button. Any title, even an empty one, gives 0, so
    // addNavButton adds the button.
    navStyle = title == null ? 1 : 0;

    final ProgressDialog progress =
        new ProgressDialog(owner, ResUtils.string("m4399_ope_loading"));
    OauthRequest.requestOauth(
        new ResultCallback<OauthModel>() {
          @Override
          public void onResult(AlResult<OauthModel> result) {
            // Dismissed before any branch, so the loading dialog closes on success and on failure
            // alike.
            progress.dismiss();

            if (result.success()) {
              OauthModel oauth = result.data();
              // The page opens when the reply marks the user valid or as needing verification. A
              // successful reply that matches neither, or that carries null data, goes to
              // exitOnError without calling the callback.
              if ((oauth != null && oauth.userValid())
                  || (oauth != null && oauth.needVerify())) {
                open(owner, BindIdCardFragment.class, navStyle, themeId, title, url);
                return;
              }

              AccountActions.exitOnError(
                  AccountManager.instance().topActivity(), result.code(), result.message());
              return;
            }
            // A failed request never opens the page; its code and message are wrapped and passed
            // to the caller.
            pendingCallback.onResult(new AlResult<Void>(result));
            pendingCallback = null;
          }
        });
  }

  /**
   * Fetches the latest user after verification and syncs the session with it. OK is reported right
   * after sync is called, and that report does not depend on the sync callback's outcome. A failed
   * fetch takes the path below.
   */
  private void submitIdCard() {
    AccountManager.instance()
        .fetchUser(
            new ResultCallback<UserModel>() {
              @Override
              public void onResult(AlResult<UserModel> result) {
                if (result.success()) {
                  AccountManager.instance()
                      .session()
                      .sync(
                          result.data(),
                          false,
                          true,
                          new ResultCallback<LoginResult>() {
                            @Override
                            public void onResult(AlResult<LoginResult> result) {
                              if (AccountChecks.isLoginFailed(result)) {
                                ToastUtils.show(result.message());
                                return;
                              }

                              // Only a full login success reloads the user; the session is
                              // refreshed for every result that is not a failure.
                              if (AccountChecks.isLoginOk(result)) {
                                AccountChecks.reloadUser();
                              }
                              AccountManager.instance().session().refresh();
                            }
                          });

                  // The callback may already have been used and cleared, so it is checked before
                  // use.
                  if (pendingCallback != null) {
                    pendingCallback.onResult(AlResult.OK);
                    pendingCallback = null;
                  }
                  return;
                }

                // A failed fetch shows a toast and reports the failure to the caller.
                ToastUtils.show(result.message());
                if (pendingCallback != null) {
                  pendingCallback.onResult(new AlResult<Void>(result));
                  pendingCallback = null;
                }
              }
            });
  }

  private void addNavButton() {
    // Style 0 means launch was given a non-null title.
    if (navStyle == 0) {
      new ViewHelper(findView(ResUtils.id("m4399_ope_id_ll_container")))
          .setTextAndClick(
              ResUtils.layout("m4399_ope_extension_nav_tools_single_text"),
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Goes through onCloseClick, so closing with this button also reopens the index
                  // dialogs.
                  BindIdCardFragment.this.onCloseClick();
                }
              });
    }
  }

  @Override
  public void onDestroy() {
    // Destruction is where the outcome gets reported. A verified page triggers submitIdCard;
    // otherwise BAD is sent if the callback is still held.
    if (realNameDone) {
      submitIdCard();
    } else if (pendingCallback != null) {
      pendingCallback.onResult(AlResult.BAD);
      pendingCallback = null;
    }
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Exposes send to the page's script under the name AppBridge.
    webView.addJsInterface(this, "AppBridge");
    // 半透明主题在 API 26 上不设置请求码
    if (!(themeId == ResUtils.style("m4399.Operate.Theme.Activity.Translucent")
        && Build.VERSION.SDK_INT == 26)) {
      // Full-screen launches still set the code on API 26. The test compares the resolved style id
      // again rather than using a stored flag.
      setRequestCode(requestCode);
    }

    super.onViewCreated(view, savedInstanceState);
    // Runs after super.onViewCreated. The button appears only if tools are enabled and launch was
    // given a title.
    if (enableNavTools) {
      addNavButton();
    }
  }

  @Override
  protected void onCloseClick() {
    // getActivity can be null once the fragment is detached; then only dismissSelf runs.
    if (getActivity() != null) {
      IndexDialogs.show(getActivity());
    }
    dismissSelf();
  }

  /**
   * Called by page script. Any of three named events marks verification done but keeps the page
   * open. Otherwise a params.ok of "1" marks it done and closes the fragment. Malformed JSON is
   * only logged.
   */
  @JavascriptInterface
  public void send(String message) {
    try {
      JSONObject messagejson = new JSONObject(message);
      JSONObject params = messagejson.optJSONObject("params");
      // A missing name becomes "", which matches none of the events.
      String action = messagejson.optString("name", "");
      if ("sec:abroad/realname/success".equals(action)
          || "sec:guardian/updated".equals(action)
          || "sec:realname/updated".equals(action)) {
        realNameDone = true;
        return;
      }

      // params may be absent, and optString gives "" for a missing key, so only an exact "1"
      // passes.
      if (params != null && "1".equals(params.optString("ok"))) {
        realNameDone = true;

        dismissSelf();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
