/*
 * Decides after login whether the user must bind a phone, and shows the bind page if so.
 * parseConnects reads the login response into static fields. startBindPhone later reads those
 * fields and stores the caller's callback, and the BindPhoneFragment it opens reports through that
 * stored callback when it is destroyed. The page talks back through the JavaScript object
 * bindPhoneCallback. The fragment also closes when AccountManager notifies it of a UserModel.
 * Because this state is static, each parseConnects call replaces the previous redirect decision.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.main.bindphone.BindPhoneLauncher;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.DialogTitleBinder;
import cn.m4399.operate.support.app.HtmlFragment;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class LoginBindPhone {
    private static String title;
    private static String redirectUrl;
    private static boolean phoneRedirect;
    private static boolean allowSkip;
    /**
     * Set by startBindPhone before the page opens, and read by BindPhoneFragment.onDestroy, which
     * expects it to be set.
     */
    private static ResultCallback<Void> resultCallback;

    public static void parseConnects(JSONObject resp) {
        JSONObject connects = resp.optJSONObject("connects");
        if (connects == null) {
            phoneRedirect = false;
            return;
        }

        JSONObject jsonObject = connects.optJSONObject("event");
        if (jsonObject == null || !jsonObject.optString("type").equals("redirect")) {
            phoneRedirect = false;
            return;
        }
        // From here phoneRedirect stays false unless event.url is an object whose type is phone;
        // in that case title, allowSkip and redirectUrl keep their old values.
        phoneRedirect = false;
        JSONObject param = jsonObject.optJSONObject("url");
        if (param != null) {
            if (param.optString("type").equals("phone")) {
                // Skipping is allowed only when the event carries a btn_skip object; its contents
                // are not read.
                allowSkip = jsonObject.optJSONObject("btn_skip") != null;
                title = jsonObject.optString("title");
                phoneRedirect = true;

                String url = param.optString("value");
                String[] strings = url.split("#");
                redirectUrl = strings.length > 1 ? strings[0] + "?isHideTop=1#" + strings[1] : url;
            }
        }
    }

    public static void show(Activity activity, ResultCallback<Void> callback) {
        startBindPhone(activity, callback);
    }

    public static void startBindPhone(final Activity activity, final ResultCallback<Void> callback) {
        // A dead activity returns at once, and the callback is never called.
        if (!ActivityChecker.isAlive(activity)) return;

        // With no phone redirect, or with an empty url, the callback gets OK straight away.
        if (phoneRedirect && !TextUtils.isEmpty(redirectUrl)) {
            // Stored statically so the fragment, which the page builder creates later, can report
            // back.
            resultCallback = callback;

            BindPhoneLauncher.start(new OpeResultListener() {
                @Override
                public void onResult(int state, String message) {
                    // The bind page opens only when the launcher returns state 0; a phone already
                    // bound lets the login carry on.
                    if (state == 0) {
                        HtmlFragment.builder()
                                .fragment(BindPhoneFragment.class)
                                .title(title)
                                .url(redirectUrl)
                                .mode(0)
                                .start(activity, OperateActivity.class);
                    } else {
                        callback.onResult(AlResult.OK);
                    }
                }
            });
        } else {
            callback.onResult(AlResult.OK);
        }
    }

    public static class BindPhoneFragment extends HtmlFullScreenFragment implements Observer {
        private static final int STATE_BOUND = 1;
        private static final int STATE_FINISHED_BY_USER = 2;
        private int resultCode;
        private String resultMessage;

        @Override
        protected void initView() {
            super.initView();

            if (ActivityChecker.isAlive(getActivity())) {
                setCancelable(allowSkip);
                // Registered here and unregistered in onDestroy; update closes the page when a
                // UserModel is published.
                AccountManager.getInstance().register(this);
                webView.addJsInterface(this,"bindPhoneCallback");

                new DialogTitleBinder(findView(ResUtils.viewId("m4399_navigation_bar")))
                        .bind(ResUtils.layoutId("m4399_ope_extension_nav_tools_single_text"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        close();
                                    }
                                });

                // With skipping allowed, the right nav item becomes a skip button and the return
                // button is hidden; otherwise the right item is hidden.
                if (allowSkip) {
                    TextView right = (TextView) findView(ResUtils.viewId("m4399_operate_nav_right"));
                    right.setText(ResUtils.getString(ResUtils.stringId("m4399_ope_account_bind_skip")));
                    right.setTextSize(14);
                    right.setTextColor(ResUtils.getColor(ResUtils.colorId("m4399_ope_color_bind_skip")));
                    setViewVisible(ResUtils.viewId("m4399_nav_return"), false);

                } else {
                    setViewVisible(ResUtils.viewId("m4399_operate_nav_right"), false);
                }
            }
        }

        @Override
        public boolean onBackPressed() {
            // Reports the back press as handled exactly when skipping is not allowed.
            return !allowSkip;
        }

        @Override
        public void onDestroy() {
            // Bound (1), closed by the page (2), or any close when skipping is allowed counts as
            // success. Anything else, including the default 0 when the page never reported,
            // disables logging and returns code 1.
            if (resultCode == STATE_BOUND || resultCode == STATE_FINISHED_BY_USER || allowSkip) {
                resultCallback.onResult(new AlResult<Void>(AlResult.CODE_OK, true, resultMessage));

            } else {
                AccountActions.setLogEnabled(false);
                resultCallback.onResult(new AlResult<Void>(1,
                        false, resultMessage));
            }

            AccountManager.getInstance().unregister(this);
            super.onDestroy();
        }

        @JavascriptInterface
        public void onResult(int resultCode, String response){
            // Records the page's outcome for onDestroy, then closes the page.
            this.resultCode = resultCode;
            this.resultMessage = response;
            close();
        }

        @JavascriptInterface
        public void result(int resultCode, String response) {
            // Records progress without closing; once bound (1), the skip button is hidden.
            this.resultCode = resultCode;
            this.resultMessage = response;
            if (resultCode == STATE_BOUND) {
                setViewVisible(ResUtils.viewId("m4399_operate_nav_right"), false);
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // Closes only on a UserModel notification; other arguments are ignored.
            if (arg instanceof UserModel) {
                close();
            }
        }

        @Override
        protected void onCloseClicked() {
            close();
        }
    }
}
