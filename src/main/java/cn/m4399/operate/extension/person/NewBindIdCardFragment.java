/*
 * Hosts a newer identity-verification page as an HtmlFragment inside OperateActivity with a dialog
 * theme. launch keeps the callback in a static field and starts the activity. onViewCreated runs
 * the OAuth check, registers AppBridge and a close receiver, and lays out the window differently
 * for landscape and portrait. The page reports through send, which sets realNameDone; onDestroy
 * then fetches and syncs the user and reports to the callback. Unlike BindIdCardFragment, leaving
 * without verification does not call the callback.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.account.AccountChecks;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.CornerLinearLayout;
import cn.m4399.operate.extension.index.DialogWindowHelper;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.component.progress.ProgressHelper;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBindIdCardFragment extends HtmlFragment {
  /**
   * Set from send and read only in onDestroy.
   */
  private boolean realNameDone;
  /**
   * Static so launch can hand the callback to the instance the activity creates; it is cleared
   * after each call.
   */
  private static ResultCallback<Void> pendingCallback;

  /**
   * Returned by registerCloseReceiver in onViewCreated and released in onDestroy.
   */
  private BroadcastReceiver receiver;

  public static void launch(
      Activity owner, String url, String title, ResultCallback<Void> callback) {
    pendingCallback = callback;
    // The fragment class, URL, zero flags and title go into the builder, which starts
    // OperateActivity with the dialog theme.
    builder()
        .fragment(NewBindIdCardFragment.class)
        .url(url)
        .flags(0)
        .title(title)
        .launch(
            owner,
            ResUtils.style("m4399.Operate.ViceDialog.Theme"),
            OperateActivity.class);
  }

  /**
   * Fetches the user and syncs the session, then reports OK whatever the sync callback later
   * decides. A failed fetch shows a toast and forwards the error.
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

                ToastUtils.show(result.message());
                if (pendingCallback != null) {
                  pendingCallback.onResult(new AlResult<Void>(result));
                  pendingCallback = null;
                }
              }
            });
  }

  @Override
  protected int getLayoutId() {
    return ResUtils.layout("m4399_ope_uc_new_bind_id_layout");
  }

  @Override
  protected void initViews() {
    super.initViews();
    // Once the page has loaded, the window is set to lay out in screen and inset the decor, so the
    // layout covers the whole screen.
    addLoadCallback(
        new ResultCallback<Void>() {
          @Override
          public void onResult(AlResult<Void> result) {
            if (getActivity() != null) {
              getActivity()
                  .getWindow()
                  .setFlags(
                      WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                          | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                      WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                          | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            }
          }
        });
  }

  @Override
  public void onLeave() {
    super.onLeave();
    if (getActivity() != null) {
      // Zero animation resources turn off the transition when leaving.
      getActivity().overridePendingTransition(0, 0);
    }
  }

  @Override
  public void onDestroy() {
    // There is no else branch, so leaving without verification reports nothing to the callback.
    if (realNameDone) {
      submitIdCard();
    }
    super.onDestroy();
    // Releases the close receiver registered in onViewCreated.
    DialogWindowHelper.unregisterCloseReceiver(getActivity(), receiver);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (getActivity() != null) {
      // Turns off the entry transition in the same way as onLeave.
      getActivity().overridePendingTransition(0, 0);
    }

    // Has an effect only on API 26; other levels return at once.
    setTranslucent(getActivity());

    OauthRequest.requestOauth(
        new ResultCallback<OauthModel>() {
          @Override
          public void onResult(AlResult<OauthModel> result) {
            OauthModel oauth = result.data();
            // A valid user keeps the page. Otherwise the fragment closes, then codes 606 to 609 go
            // to exitOnError and other codes only show a toast.
            if (oauth != null && oauth.userValid()) {
              return;
            }

            NewBindIdCardFragment.this.dismissSelf();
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
    // Registered before super.onViewCreated, under the same name the page uses for send.
    webView.addJsInterface(this, "AppBridge");
    super.onViewCreated(view, savedInstanceState);
    // Lets close broadcasts end this page; the handle is kept so onDestroy can unregister it.
    receiver =
        DialogWindowHelper.registerCloseReceiver(
            getActivity(),
            null,
            "vice");
    // Landscape hides both close buttons, enables rounded corners on the top containers and sets
    // the window attributes to full size. Portrait lets DialogWindowHelper lay out the activity.
    if (!OperateCenter.getInstance().getConfig().isPortrait()) {
      // 隐藏关闭按钮
      findView(ResUtils.id("m4399_ope_id_iv_close")).setVisibility(View.GONE);
      findView(ResUtils.id("m4399_ope_id_iv_placeholder_close")).setVisibility(View.GONE);

      // 实名顶部需要在横屏模式下进行圆角处理
      ((CornerLinearLayout)findView(ResUtils.id("m4399_ope_id_cl_placeholder_container"))).setCornerEnabled(true);
      ((CornerLinearLayout)findView(ResUtils.id("m4399_ope_id_cl_container"))).setCornerEnabled(true);

      if (getActivity() != null) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
      }
    } else {
      DialogWindowHelper.layoutActivity(getActivity());
    }

    // Starts the progress animation on the spinner image with the grey color resource.
    ImageView progressImg = (ImageView) findView(ResUtils.id("m4399_id_iv_cpb"));
    ProgressHelper.start(
        progressImg,
        ResUtils.colorValue(ResUtils.colorId("m4399_ope_color_c6c6c6")),
        1);
  }

  @JavascriptInterface
  public void send(String message) {
    try {
      JSONObject messagejson = new JSONObject(message);
      JSONObject params = messagejson.optJSONObject("params");
      String action = messagejson.optString("name", "");
      // These events only mark verification done; the page stays open.
      if ("sec:abroad/realname/success".equals(action)
          || "sec:guardian/updated".equals(action)
          || "sec:realname/updated".equals(action)) {
        realNameDone = true;
        return;
      }

      // params may be absent, and optString gives "" for a missing key, so only an exact "1" marks
      // success and closes the fragment.
      if (params != null && "1".equals(params.optString("ok"))) {
        realNameDone = true;

        dismissSelf();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 透明化 Activity
   */
  private void setTranslucent(Activity activity) {
    // Applies only on API 26 (VERSION_CODES.O).
    if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
      return;
    }

    try {
      // Clears the window and decor backgrounds so the window can show through once it is
      // converted.
      activity.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      activity.getWindow().getDecorView().setBackground(null);
      // getActivityOptions and convertToTranslucent are non-public Activity methods, reached
      // through reflection with setAccessible.
      Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
      getActivityOptions.setAccessible(true);
      Object options = getActivityOptions.invoke(activity);
      Class<?>[] classes = Activity.class.getDeclaredClasses();
      Class<?> translucentConversionListenerClazz = null;
      // Looks up the nested listener type by matching its simple name; if several match, the last
      // one is used.
      for (Class clazz : classes) {
        if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
          translucentConversionListenerClazz = clazz;
        }
      }
      Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
              translucentConversionListenerClazz, ActivityOptions.class);
      convertToTranslucent.setAccessible(true);
      // Passes the activity's own options back, with a null listener, so no conversion callback is
      // received.
      convertToTranslucent.invoke(activity, null, options);
    } catch (Throwable t) {
      // Any failure, including members missing on this platform build, is only logged, and the
      // window keeps the backgrounds set above.
      t.printStackTrace();
    }
  }
}
