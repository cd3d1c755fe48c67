/*
 * Drives the QuickLogin one-key login and turns its outcomes into oauth results for LoginManager.
 * fetchOneKeyInfo and checkThirdLoginEnabled each gate initQuickLogin, which initializes the SDK
 * and then checks support. showQuickLogin starts the login with an auth page built from the shared
 * labels provider's label and privacy entries. A successful login stores quick as the login type
 * and exchanges the returned token through AccountManager. A reply that needs verification runs
 * CaptchaVerifier and retries the refresh url with the captcha. Failures, cancellations and
 * finished authorizations go to LoginManager.handleOauth.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.AuthPageBuilder;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.OneKeyDialogListener;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.PrivacyInfo;
import cn.m4399.operate.QuickAccount;
import cn.m4399.operate.QuickLogin;
import cn.m4399.operate.QuickLoginCallback;
import cn.m4399.operate.QuickLoginConfig;
import cn.m4399.operate.QuickLoginListener;
import cn.m4399.operate.QuickLoginOptions;
import cn.m4399.operate.QuickLoginResult;
import cn.m4399.operate.account.onekey.main.LoginLabelsProvider;
import cn.m4399.operate.account.onekey.main.OneKeyContext;
import cn.m4399.operate.account.verify.CaptchaVerifier;
import cn.m4399.operate.account.verify.RetValue;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class QuickLoginFlow {

    /**
     * Also used for the captcha retry in refreshWithCaptcha, where the refresh token is sent again
     * together with the captcha.
     */
    public static final String refreshUrl = "https://m.api.example/openapiv2/oauth-getinfobyrefresh.html";
    private static final String labelIndexUrl = "https://m.api.example/openapiv2/label-index.html";
    /**
     * A login failure with this code also disables quick login before the failure is passed on.
     */
    private static final int quickLoginResetCode = 102;
    /**
     * Result code given when the switch lookup returns code 200 without the switch turned on.
     */
    private static final int thirdLoginClosedCode = 188;

    /**
     * The init outcome is only logged. The support check runs regardless and alone decides the
     * result: code 0 is success, and the long code is cast to int for AlResult.
     */
    private void initQuickLogin(final ResultCallback<Void> callback) {
        QuickLogin.init(
                new QuickLoginOptions().debug(false).context(AppContextHolder.getContext()),
                new QuickLoginConfig().appId(AccountManager.getInstance().getConfig().quickLogin.appId),
                new QuickLoginCallback() {
                    @Override
                    public void onComplete(final long result, String error) {
                        Logger.debug("QuickLogin init: %s, %s", result, error);
                        QuickLogin.checkSupport(new QuickLoginCallback() {
                            @Override
                            public void onComplete(long code, String message) {
                                Logger.info("QuickLogin canSupport?:" + code);
                                callback.onResult(new AlResult<Void>((int) code, 0 == code, message));
                            }
                        });
                    }
                });
    }

    void fetchOneKeyInfo(final ResultCallback<LoginLabelsProvider.Entry> callback) {
        OneKeyContext.getInstance().getLabelsProvider()
                .load(new ResultCallback<LoginLabelsProvider.Entry>() {
                    @Override
                    public void onResult(final AlResult<LoginLabelsProvider.Entry> result) {
                        // QuickLogin is initialized only after the labels load, and a load failure
                        // is passed on unchanged with init skipped. On success, the result is
                        // built from the init result plus the loaded entry.
                        if (result.success()) {
                            initQuickLogin(new ResultCallback<Void>() {
                                @Override
                                public void onResult(AlResult<Void> initResult) {
                                    callback.onResult(new AlResult<>(initResult, result.data()));
                                }
                            });
                        } else {
                            callback.onResult(result);
                        }
                    }
                });
    }

    // 外接功能开关获取与检测
    void checkThirdLoginEnabled(final ResultCallback<Void> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", AccountManager.getInstance().getUser().state);
        params.put("device", AccountManager.getInstance().getDeviceToken());
        params.put("key", "sdk_third_login_swith");
        NetworkClient2.api().url(labelIndexUrl)
                .params(params)
                .request(ActivationReport.class, new ResultCallback<ActivationReport>() {
                    @Override
                    public void onResult(AlResult<ActivationReport> result) {
                        // Only a successful reply whose JSON has func_switch equal to 1 goes on to
                        // initialize; optInt reads a missing field as 0.
                        if (result.success()) {
                            JSONObject details = result.data().getJson();
                            int onOff = details.optInt("func_switch");
                            if (1 == onOff) {
                                initQuickLogin(callback);
                                return;
                            }
                        }

                        // In every other case, code 200 becomes thirdLoginClosedCode with the
                        // server message, so func_switch 0 with code 200 yields 188. Any other
                        // code yields BAD.
                        if (result.code() == 200) {
                            callback.onResult(new AlResult<Void>(thirdLoginClosedCode, false, result.message()));
                        } else {
                            callback.onResult(AlResult.BAD);
                        }
                    }
                });
    }

    /**
     * loginListener and regListener become the left and right extra buttons of the auth page; the
     * account picker dialog is shown when onShowAccounts is called.
     */
    void showQuickLogin(final Activity activity, View.OnClickListener loginListener,
                        View.OnClickListener regListener) {

        QuickLogin.login(activity, new QuickLoginListener() {
            @Override
            public void onLogin(long code, String token, QuickLoginResult result) {
                if (code == 0L) {
                    // Stored so that requestOauth later sends quick as its source. The token and
                    // suffix come from the result, not from the token argument.
                    PrefsStore.putString("key_login_type", "quick");
                    requestAuthorization(activity, result.getToken(), result.getSuffix());
                } else {
                    if (code == quickLoginResetCode) {
                        getPresenter().disableQuickLogin();
                    }

                    // 80200 maps to error 1 and any other failure to 22, with the token argument
                    // passed as the message. For example, code 102 first disables quick login,
                    // then reports 22.
                    int errCode = (code == 80200L) ? 1 : 22;

                    getPresenter().handleOauth(new AlResult<OauthModel>(errCode, false, token));
                }
            }
        }, new OneKeyDialogListener() {
            @Override
            public void onShowAccounts(String userName, List<QuickAccount> accounts) {

                // Cancelling the picker, for example through its close view, reports code 18 with
                // a cancelled message; picking an account dismisses without this.
                Dialog dialog = new QuickAuthDialog(activity, userName, accounts);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getPresenter().handleOauth(new AlResult<OauthModel>(
                                18, false,
                                ResUtils.getString("m4399_ope_account_login_user_cancelled")));
                    }
                });
                dialog.show();
            }
        }, buildAuthPage(loginListener, regListener));
    }

    /**
     * Builds the privacy text as positional format placeholders matching the items array, then
     * attaches the label and the two extra buttons.
     */
    private AuthPageBuilder buildAuthPage(View.OnClickListener loginListener,
                                          View.OnClickListener regListener) {

        LoginLabelsProvider labelAcquirer = OneKeyContext.getInstance().getLabelsProvider();

        JSONArray privacies = labelAcquirer.getPrivacies();
        int count = privacies.length();
        StringBuilder privacyStr = new StringBuilder(ResUtils.escape(
                ResUtils.getString("m4399_login_account_privacy_basic")));
        // Slot 0 always holds the operator privacy, so the array has one more slot than there are
        // entries.
        PrivacyInfo.PrivacyItem[] privacy = new PrivacyInfo.PrivacyItem[1 + count];
        privacy[0] = new PrivacyInfo.OperatorPrivacy(ResUtils.getColorId("m4399_ope_color_666666"));
        if (count > 0) {
            privacyStr.append(ResUtils.escape(ResUtils.getString("m4399_ope_quick_auth_and")));
        }

        int i;
        JSONObject item;
        // With two entries the text becomes the basic text, the and text, then 《%2$s》、《%3$s》,
        // matching items 1 and 2. A null entry adds no placeholder and no item.
        for (i = 0; i < count; i++) {
            item = privacies.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Positional placeholders, the first argument is the operator's privacy.
            if (i == 0) {
                privacyStr.append("《%").append(i + 2).append("$s》");
            } else {
                privacyStr.append("、《%").append(i + 2).append("$s》");
            }

            privacy[i + 1] = new PrivacyInfo.PrivacyLink(item.optString("name"),
                    ResUtils.getColorId("m4399_ope_color_666666"),
                    item.optString("url"));
        }

        AuthPageBuilder authPage = new AuthPageBuilder().label(labelAcquirer.getLabel())
                .privacy(new PrivacyInfo(privacyStr.toString(), privacy));

        AuthPageBuilder.ExtraButton[] extras =
                new AuthPageBuilder.ExtraButton[]{new AuthPageBuilder.ExtraButton(ResUtils.getId("m4399_ope_extra_login_left"), loginListener),
                        new AuthPageBuilder.ExtraButton(ResUtils.getId("m4399_ope_extra_login_right"), regListener)};

        return authPage.extras(extras);
    }

    private void requestAuthorization(final Activity activity, final String token,
                                      final String suffix) {
        // The token and suffix from QuickLogin are exchanged here. A failure is reported before it
        // reaches the presenter, and a success may still need verification.
        AccountManager.getInstance().oauthByRefreshToken(token, suffix, new ResultCallback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> result) {
                if (result.success()) {
                    handleOauthResult(activity, result, token, suffix);
                } else {
                    handleFailure(activity, result);
                }
            }
        });
    }

    private void handleOauthResult(final Activity activity, AlResult<OauthModel> result,
                                   final String token, final String suffix) {
        OauthModel model = result.data();
        // When verification is needed, a passed captcha retries the refresh and comes back here,
        // so several rounds can run. A failed captcha disables quick login and is passed on
        // without being reported.
        if (model.needVerify()) {
            new CaptchaVerifier().verify(activity, model.verifyModel, suffix, new ResultCallback<RetValue>() {
                @Override
                public void onResult(AlResult<RetValue> result) {
                    if (result.success()) {
                        refreshWithCaptcha(activity, token, suffix, result.data());
                    } else {
                        getPresenter().disableQuickLogin();
                        getPresenter().handleOauth(new AlResult<OauthModel>(result));
                    }
                }
            });
        } else {
            getPresenter().handleOauth(result);
        }
    }

    private void refreshWithCaptcha(final Activity activity, final String token,
                                    final String suffix, RetValue validateData) {
        // The captcha result is sent as JSON with the same refresh token, and the device token is
        // the one tied to the suffix.
        ChainedMap params = new ChainedMap<>()
                .chain("captcha", validateData.jsonfy())
                .chain("refresh_token", token)
                .chain("device", AccountManager.getInstance().getDeviceTokenFor(suffix));
        NetworkClient2.api().url(refreshUrl)
                .params(params)
                .request(OauthModel.class, new ResultCallback<OauthModel>() {
                    @Override
                    public void onResult(AlResult<OauthModel> result) {
                        if (result.success()) {
                            handleOauthResult(activity, result, token, suffix);
                        } else {
                            handleFailure(activity, result);
                        }
                    }
                });
    }

    /**
     * Reports the failure with the activity under the refresh tag, then passes the same result on
     * to the presenter.
     */
    private void handleFailure(final Activity activity, AlResult<OauthModel> result) {
        new ErrorReporter()
                .tag("login.auth.refresh_token")
                .activity(activity)
                .code(result.code())
                .message(result.message())
                .report();

        getPresenter().handleOauth(result);
    }

    /**
     * The LoginManager singleton is fetched on each call, so this flow holds no presenter of its
     * own.
     */
    private LoginManager getPresenter() {
        return LoginManager.getInstance();
    }
}
