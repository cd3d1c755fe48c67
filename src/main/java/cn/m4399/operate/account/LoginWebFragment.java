/*
 * Hosts the web login page and turns its final redirect into an SDK login result. Navigation to
 * the OAuth callback address is caught and fetched as an OauthModel. A result that needs
 * verification opens a verify dialog and repeats the request with the captcha. Each outcome except
 * a cancelled verification reaches LoginManager.handleOauth, and the fragment closes. The page can
 * also start game-box OAuth and query download state through the javaWechatLoginSupport bridge,
 * and GameBoxDownloader handles the downloads it triggers. The progress dialog created for each
 * callback fetch is shared by the later steps, which dismiss it.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.DownloadTaskManager;
import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.account.verify.RetValue;
import cn.m4399.operate.account.verify.VerifyDialogLauncher;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.component.webview.PageListener;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.support.network.NetworkClient2;

import java.io.File;

/**
 * Login by a web page
 */
public class LoginWebFragment extends HtmlFragment {
    /**
     * Matched as a prefix, so any query string the page appends still counts as the callback.
     */
    private static final String CALLBACK_URL =
            "https://m.4399api.com/openapi/oauth-callback.html";

    private GameBoxLogin oauthHelper;
    /**
     * Intent action for game-box OAuth, read from the arguments in onInit; getArguments() must not
     * be null there.
     */
    private String oauthAction;
    /**
     * Created in loginWithUrl and dismissed by finishLogin, by reportLoginError or by a cancelled
     * verification; loginWithCaptcha reuses the same dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected boolean onInit() {
        oauthAction = getArguments().getString("LoginRelayFragment.KEY_ACTION_OAUTH",
                "com.m4399.gamecenter.action.OAUTH");
        oauthHelper = new GameBoxLogin();
        return super.onInit();
    }

    @Override
    public boolean onBackPressed() {
        // When the web view does not navigate back, the page closes and login is reported
        // cancelled with code 18; back is always consumed.
        if (!webView.navigateBack(url)) {
            close();
            LoginManager.getInstance().handleOauth(new AlResult<OauthModel>(18, false,
                    ResUtils.stringId("m4399_ope_account_login_user_cancelled")));
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        oauthHelper.onGameBoxResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView.addJsInterface(new WechatSupport(), "javaWechatLoginSupport");
        webView.setDownloader(new GameBoxDownloader());

        // Loads url with error reporting and two interceptors; the same call reloads the page
        // after a cancelled verification.
        setupWebView();

        NotchCompat.adjustActivityWindow(getActivity());
    }

    private void setupWebView() {
        webView.load(url, new PageListener() {
                    @Override
                    public void onError(String pageUrl, String error) {
                        // Runs the base class's load-error handling, then reports the url, user
                        // agent and error text.
                        LoginWebFragment.super.onLoadError(pageUrl, error);
                        new ErrorReporter()
                                .event("login.web.load_url")
                                .url(pageUrl)
                                .userAgent(webView.getUserAgent())
                                .message(error)
                                .send();
                    }
                },
                new UrlInterceptor[]{
                new UrlInterceptor() {
                    @Override
                    public boolean shouldIntercept(String url) {
                        return url.startsWith(CALLBACK_URL);
                    }

                    @Override
                    public boolean intercept(WebView view, String url) {
                        loginWithUrl(url);
                        return true;
                    }
                }, new UrlInterceptor() {
                    @Override
                    public boolean shouldIntercept(String url) {
                        return url.contains("sdk_54kf");
                    }

                    @Override
                    public boolean intercept(WebView view, String url) {
                        // Any url containing sdk_54kf opens in a separate full-screen page.
                        HtmlFullScreenFragment54.newBuilder()
                                .url(url)
                                .start(getActivity(), OperateActivity.class);
                        return false;
                    }
                }
        });
    }

    private void loginWithUrl(final String url) {

        // A fresh dialog for each callback; it stays up through verification until the flow ends
        // or verification is cancelled.
        progressDialog = new ProgressDialog(getActivity(),
                ResUtils.stringId("m4399_ope_loading"));
        progressDialog.show();

        NetworkClient2.newRequest().url(url).execute(OauthModel.class,
                new ResultCallback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> result) {
                // Codes that OauthModel.isSuccess accepts, including the verify and sync codes,
                // arrive here as success.
                if (result.success()) {
                    handleOauthResult(url, result);

                } else {
                    reportLoginError(url, result);
                }
            }
        });
    }

    private void loginWithCaptcha(final String url, RetValue retValue) {
        // Repeats the same callback url, with the verify dialog's answer as the captcha parameter.
        // Its outcome goes through the same handling as the first request, so another verification
        // can follow.
        NetworkClient2.newRequest().url(url)
                .param("captcha", retValue.jsonfy())
                .execute(OauthModel.class, new ResultCallback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> result) {
                if (result.success()) {
                    handleOauthResult(url, result);

                } else {
                    reportLoginError(url, result);
                }
            }
        });
    }


    private void handleOauthResult(final String url, final AlResult<OauthModel> result) {
        final OauthModel model = result.data();
        // Codes 101, 103 and 104 need a verify step before the result is final.
        if (model.needVerify()) {
            if (ActivityChecker.isAlive(getActivity())) {
                new VerifyDialogLauncher().showVerifyDialog(getActivity(), model.verifyModel,
                        "",
                        new ResultCallback<RetValue>() {
                            @Override
                            public void onResult(AlResult<RetValue> retResult) {
                                if (retResult.success()) {
                                    loginWithCaptcha(url, retResult.data());

                                } else {
                                    String cancelled = ResUtils.getString(ResUtils.stringId(
                                            "m4399_ope_verify_cancelled"));
                                    // Only a failure whose message equals the localized cancelled
                                    // text reloads the login page and dismisses the dialog; any
                                    // other failure ends login with that failure.
                                    if (cancelled.equals(retResult.message())) {
                                        setupWebView();
                                        progressDialog.dismiss();
                                    } else {
                                        finishLogin(new AlResult<OauthModel>(retResult));
                                    }
                                }
                            }
                        });
            } else {
                // With the activity gone no dialog can be shown, so the unverified result is
                // wrapped in a new AlResult and delivered.
                finishLogin(new AlResult<OauthModel>(result));
            }
        } else {
            finishLogin(result);
            // Quick login is turned off only after a login that needed no verification.
            LoginManager.getInstance().disableQuickLogin();
        }
    }

    private void finishLogin(final AlResult<OauthModel> result) {
        progressDialog.dismiss();

        // Stores the returned account type under key_login_type when a user model came back.
        if (result.data() != null) {
            UserModel um = result.data().userModel;
            if (um != null) {
                PrefsStore.putString("key_login_type", um.accountType);
            }
        }
        // The fragment closes before LoginManager hears the result; reportLoginError does the same
        // two steps in the opposite order.
        close();
        LoginManager.getInstance().handleOauth(result);
    }

    private void reportLoginError(String url, AlResult<OauthModel> result) {
        progressDialog.dismiss();

        // Failed callbacks are reported with the url, result code and message, then passed on to
        // LoginManager unchanged.
        new ErrorReporter()
                .event("login.web.calllback")
                .url(url)
                .code(result.code())
                .message(result.message())
                .send();
        LoginManager.getInstance().handleOauth(result);
        close();
    }

    /**
     * Wechat support
     */
    public class WechatSupport {
        @JavascriptInterface
        public void doOauthLogin() {
            // Called from page script; the result returns through onActivityResult to the same
            // oauthHelper.
            oauthHelper.startGameBoxOauth(LoginWebFragment.this, oauthAction);
        }

        @Deprecated
        @JavascriptInterface
        public void startDownloadGameBox() {
            if (ActivityChecker.isAlive(getActivity())) {
                // The download is started on the UI thread, since bridge methods are not called on
                // it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Downloads the game-box package from the url in the account config.
                        String url = AccountManager.getInstance().getConfig().gameBox.downloadUrl;

                        new DownloadTaskManager().startDownload(url, "com.m4399.gamecenter");
                    }
                });
            }
        }

        @Deprecated
        @JavascriptInterface
        public boolean isGameBoxInstalled() {
            return ActivityChecker.isGameBoxInstalled();
        }

        @Deprecated
        @JavascriptInterface
        public boolean isWechatInstalled() {
            return ActivityChecker.isWechatInstalled();
        }

        @JavascriptInterface
        public int getUrlStatus(String url) {
            // Returns the status of the task tracked for this url, creating one if none exists.
            return DownloadTaskManager.getOrCreateTask(url, "com.m4399.gamecenter").status();
        }
    }

    private static class GameBoxDownloader extends DownloadTaskManager {
        @Override
        protected void notifyTaskState(DownloadTask task) {
            // Status is read from the task registered for this url and package rather than from
            // the task passed in.
            DownloadTask task2 = DownloadTaskManager.getOrCreateTask(task.url(),
                                                                     "com.m4399.gamecenter");
            int status = task2.status();

            switch (status) {
                case DownloadTaskManager.STATE_COMPLETED:
                    // A completed task whose file still exists is opened; if the file is gone, the
                    // download is restarted.
                    if (new File(task.filePath()).exists()) {
                        if (AccountNavigator.openFile(task.filePath())) {
                            ToastUtils.show(ResUtils.stringId("m4399_download_toast_success"));
                        } else {
                            ToastUtils.show(ResUtils.stringId("m4399_download_toast_open_file"));
                        }

                    } else {
                        int toast = ResUtils.stringId("m4399_download_toast_pending");
                        ToastUtils.show(toast);

                        task.start();
                    }

                    break;

                case DownloadTaskManager.STATE_RUNNING:
                    ToastUtils.show(ResUtils.stringId("m4399_download_toast_running"));
                    break;
                // Already installed: nothing is done apart from logging.
                case DownloadTaskManager.STATE_INSTALLED:
                    Logger.info("game box already download and use it");
                    break;

                default:
                    // Any other state: start the download.
                    task.start();
                    ToastUtils.show(ResUtils.stringId("m4399_download_toast_pending"));
                    break;
            }
        }

        @Override
        public void startDownload(String uri) {
            // Every download through this manager is tagged with the game-box package name.
            super.startDownload(uri, "com.m4399.gamecenter");
        }
    }
}
