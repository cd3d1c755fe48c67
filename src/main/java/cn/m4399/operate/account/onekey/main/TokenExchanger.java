/*
 * Exchanges a provider login token for an account on the server and finishes the login. Each
 * exchange builds a statistics record, sends the parameters through NetworkClient2 and parses the
 * reply as UserInfo. Code 100 reports the statistics and passes a QuickLoginResult to the
 * listener, while failures go through finishWithError, which ends the login in OneKeyContext and
 * sends an error report with the stored credentials. Call setLoginToken before an exchange,
 * because the statistics record reads the token when the request starts and error reports read it
 * when the response arrives.
 */
package cn.m4399.operate.account.onekey.main;

import java.util.Map;

import cn.m4399.operate.CmStatBuilder;
import cn.m4399.operate.ErrorReportBuilder;
import cn.m4399.operate.ErrorReportRequest;
import cn.m4399.operate.OneKeyDialogListener;
import cn.m4399.operate.QuickLoginListener;
import cn.m4399.operate.QuickLoginResult;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

public class TokenExchanger {
    private static final String LOGIN_TAG = "login";
    private static final String MULTI_LOGIN_TAG = "multi_login";

    private final String clientId;
    private final String clientKey;
    private final String clientSecret;

    /**
     * Both setLoginToken and setAppKey write this field.
     */
    private String loginToken;

    public TokenExchanger(String clientId, String clientKey, String clientSecret) {
        this.clientId = clientId;
        this.clientKey = clientKey;
        this.clientSecret = clientSecret;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setAppKey(String appKey) {
        setLoginToken(appKey);
    }

    public void exchange(String url, Map<String, String> params, QuickLoginListener loginListener,
            OneKeyDialogListener dialogListener) {
        exchangeToken(url, params, loginListener, dialogListener);
    }

    public void exchangeWithUser(String url, Map<String, String> params, QuickLoginListener loginListener) {
        exchangeMultiToken(url, params, loginListener);
    }

    /**
     * 交换登录 loginToken
     *
     * @param url           交换登录token请求地址
     * @param params        登录参数
     * @param loginListener 登录回调
     */
    public void exchangeToken(String url, Map<String, String> params,
            final QuickLoginListener loginListener,
            final OneKeyDialogListener dialogListener) {

        // Built before the request, so the record carries the token as it was at call time; it is
        // reported only for a valid user.
        final CmStatBuilder stat = buildLoginRequest();

        NetworkClient2.getInstance()
                .url(url)
                .params(params)
                .request(UserInfo.class, new ResultCallback<UserInfo>() {
                    @Override
                    public void onResult(AlResult<UserInfo> result) {
                        Logger.error("****** 4.0 Login-Exchange token: %s", result);
                        Logger.trace("====== 4.0 Login-Exchange token: %s", result.success());
                        if (result.success()) {
                            UserInfo userInfo = result.data();
                            // UserInfo.isSuccess accepts only codes 100 and 100001, so any other
                            // success here is the 100001 case, where parse filled in the phone and
                            // account list instead of tokens.
                            if (result.code() == 100) { // Valid user
                                stat.report();
                                loginListener.onResult(0L, result.message(),
                                        QuickLoginResult.fromUserInfo(userInfo));
                            } else { // No valid users
                                // The default negotiation listener has no account chooser, so this
                                // case ends as an error; any other listener receives the phone and
                                // the accounts to pick from.
                                if (dialogListener instanceof TouchTracker) {
                                    finishWithError(loginListener, result, LOGIN_TAG);
                                } else {
                                    dialogListener.onAccounts(userInfo.phone, userInfo.accounts);
                                }
                            }
                        } else {
                            finishWithError(loginListener, result, LOGIN_TAG);
                        }
                    }
                });

    }

    /**
     * 交换多账号 MultiLoginToken
     *
     * @param url           交换登录token请求地址
     * @param params        登录参数
     * @param loginListener 登录回调
     */
    public void exchangeMultiToken(String url, Map<String, String> params,
            final QuickLoginListener loginListener) {

        final CmStatBuilder stat = buildLoginRequest();

        NetworkClient2.getInstance()
                .url(url)
                .params(params)
                .request(UserInfo.class, new ResultCallback<UserInfo>() {
                    @Override
                    public void onResult(AlResult<UserInfo> result) {
                        Logger.error("****** 4.1 Login-Exchange token: %s", result);
                        Logger.trace("====== 4.1 Login-Exchange token: %s", result.success());
                        if (result.success()) {
                            UserInfo userInfo = result.data();
                            if (result.code() == 100) { // Valid user
                                stat.report();
                                loginListener.onResult(0L, result.message(),
                                        QuickLoginResult.fromUserInfo(userInfo));
                            } else { // No valid users
                                // The multi-account exchange has no chooser, so only code 100
                                // counts as a login.
                                finishWithError(loginListener, result, MULTI_LOGIN_TAG);
                            }
                        } else {
                            finishWithError(loginListener, result, MULTI_LOGIN_TAG);
                        }
                    }
                });
    }

    /**
     * The listener is finished before the report is built, so the report's result and credentials
     * do not change what the caller sees.
     */
    private void finishWithError(QuickLoginListener loginListener, AlResult<UserInfo> result,
            String tag) {
        OneKeyContext.notifyLoginFinished(loginListener, result.code(), result.message());
        ErrorReportRequest.reportErrors(new ErrorReportBuilder()
                .setTag(tag)
                .setResult(result)
                .setCredentials(clientId, clientKey, clientSecret, loginToken)
                .build());
    }

    /**
     * Uses LOGIN_TAG for both the single and the multi-account exchange.
     */
    private CmStatBuilder buildLoginRequest() {
        return new CmStatBuilder()
                .put(clientId, loginToken)
                .setAction(LOGIN_TAG)
                .build();
    }
}
