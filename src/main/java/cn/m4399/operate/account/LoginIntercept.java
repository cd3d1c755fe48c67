/*
 * Shows a blocking prompt asking the user to log in when the account config's interceptLogin flag
 * is set. showIfNeeded fetches the prompt text from the label-index endpoint and shows
 * InterceptDialog whatever the fetch result, using local string resources when it fails. The
 * dialog's button starts AccountActions.loginOrShow with TYPE_LOGIN and ignores the result.
 * Instead the dialog observes LoginManager and dismisses itself once a valid UserModel is
 * published or the intercept is disabled.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginIntercept {
    private static final String LABEL_INDEX_URL = "https://m.sdkapi.example/openapiv2/label-index.html";


    public static void intercept(Context context) {
        // Same behaviour as showIfNeeded.
        showIfNeeded(context);
    }

    /**
     * 拉取拦截信息
     */
    public static void showIfNeeded(Context context) {
        // Shown on the game's activity when the context given is not one.
        final Activity activity = context instanceof Activity ? (Activity) context : AccountManager.getInstance().getActivity();
        // Read at call time; the config and its account section must be present.
        final boolean loginRequired = AccountManager.getInstance().getConfig().account.interceptLogin;
        if (loginRequired) {
            fetchInfo(new ResultCallback<InterceptInfo>() {
                @Override
                public void onResult(AlResult<InterceptInfo> result) {
                    // The result decides only the dialog's text; a failed fetch still shows the
                    // dialog.
                    new InterceptDialog(activity, result).show();
                }
            });
        }
    }

    private static void loginAndRefresh(final Activity activity) {
        // The login result is ignored here; InterceptDialog learns of success through its
        // LoginManager observer instead.
        AccountActions.loginOrShow(activity, AccountActions.TYPE_LOGIN, new ResultCallback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> result) {
            }
        });
    }

    private static void fetchInfo(ResultCallback<InterceptInfo> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDevice());
        // Sends the current user's state value with the device id.
        params.put("state", AccountManager.getInstance().getUser().state);
        //标识：登录拦截弹窗
        params.put("key", "sdk_login_popup");
        NetworkClient2.newRequest()
                .url(LABEL_INDEX_URL)
                .params(params)
                .execute(InterceptInfo.class, callback);
    }

    /**
     * Only the first button is read; a missing array or a non-object first entry leaves name and
     * func null.
     */
    private static class InterceptInfo implements ResponseParser {
        String title;
        String content;
        String buttonName;
        String buttonFunc;

        @Override
        public boolean isSuccess(int statusCode, JSONObject data) {
            return new JsonChecker()
                    .expect(200, "code")
                    .resultKey("result")
                    .check(data);
        }

        @Override
        public void parse(JSONObject data) {
            content = data.optString("content");
            title = data.optString("title");
            JSONArray buttons = data.optJSONArray("buttons");
            if (buttons != null) {
                JSONObject button = buttons.optJSONObject(0);
                if (button != null) {
                    buttonName = button.optString("name");
                    buttonFunc = button.optString("func");
                }
            }
        }
    }

    /**
     * Stays registered as a LoginManager observer from construction until dismiss.
     */
    private static class InterceptDialog extends ConfirmDialog implements Observer {

        private InterceptDialog(Activity activity, AlResult<InterceptInfo> result) {
            super(activity, new AbsDialog.Builder()
                    .title(result.success() ? result.data().title : ResUtils.getString(ResUtils.stringId("m4399_ope_account_intercept_dialog_title")))
                    .primaryButton(result.success() ? result.data().buttonName
                                    : ResUtils.getString(ResUtils.stringId("m4399_ope_account_intercept_dialog_action")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Offline taps only show a toast, and the dialog stays open.
                                    if (ActivityChecker.isNetworkAvailable()) {
                                        loginAndRefresh(activity);
                                    } else {
                                        ToastUtils.showRes(ResUtils.stringId("m4399_network_error_no_connection"));
                                    }
                                }
                            }),
                    result.success() ? result.data().content
                            : ResUtils.getString(ResUtils.stringId("m4399_ope_account_intercept_dialog_content")));
            // Registered at construction so login results published while the dialog is up reach
            // update.
            LoginManager.getInstance().addObserver(this);
        }

        @Override
        public void dismiss() {
            // no need to update dialog content.
            LoginManager.getInstance().deleteObserver(this);
            // Unregistering comes first so no further updates arrive; exceptions from
            // super.dismiss, such as when the window is already detached, are swallowed.
            try {
                super.dismiss();
            } catch (Throwable ignore) {
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // Only UserModel notifications matter; null and other payloads are ignored.
            if (!(arg instanceof UserModel)) {
                return;
            }
            final UserModel user = (UserModel) arg;

            // Dismiss when the user is valid or the intercept is disabled.
            if (user.isValid() || AccountManager.getInstance().getConfig().account.interceptDisabled) {
                // dismiss also unregisters this observer, so the dialog stops listening.
                dismiss();
            }
        }
    }
}
