/*
 * Runs login through an external app and turns its reply into an OAuth result. startGameBoxOauth
 * builds an explicit intent carrying client, game, device, key, channel and uid extras, and starts
 * it from a fragment for a result. onGameBoxResult receives the reply, stores the udid and login
 * type, and exchanges the returned refresh token through AccountManager.refreshLogin. When the
 * returned model needs verification, a Verifier gathers a captcha and the token is exchanged
 * again, looping until no verification is needed or a step fails. After a reply with the matching
 * request code, each path ends by handing a result to the LoginManager singleton and finishing the
 * activity.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.StatEvent;
import cn.m4399.operate.account.verify.RetValue;
import cn.m4399.operate.account.verify.Verifier;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.network.NetworkClient2;

class GameBoxLogin {
    /**
     * Ties startActivityForResult to onGameBoxResult: a result carrying any other request code is
     * ignored there, with no login result and no finish.
     */
    private static final int REQUEST_CODE_GAME_BOX = 520;
    private static final String OAUTH_REFRESH_URL = "https://api.example/openapiv2/oauth-getinfobyrefresh.html";
    /**
     * LoginManager.startGameBoxAction passes the intent action to the hosting fragment under this
     * extra key.
     */
    static final String ACTION_OAUTH_KEY = "LoginRelayFragment.KEY_ACTION_OAUTH";

    /**
     * Shared by the first refresh-token exchange and the captcha retry. It records the failure
     * code and message under stage "refresh", then, like finishLogin, hands the failed result to
     * LoginManager and closes the activity.
     */
    private void reportRefreshFailure(Activity activity, AlResult<OauthModel> result) {
        new StatEvent().event("login.auth.refresh_token").activity(activity).code(result.code()).message(result.message())
                .param("game_box_version", AccountNavigator.gameBoxVersion()).param("stage", "refresh").send();
        LoginManager.getInstance().handleOauth(result);
        activity.finish();
    }

    /**
     * Start GameBox to complete the oauth process.
     *
     * @param fragment Fragment that receives the GameBox result.
     * @param action Action to be performed.
     */
    void startGameBoxOauth(Fragment fragment, String action) {
        Intent intent = new Intent(action);
        // The package makes the intent explicit, so only that one app can answer the action. If it
        // is not installed, the launch throws and the catch below runs.
        intent.setPackage("com.m4399.gamecenter");
        // Extra: client_id
        intent.putExtra("client_id", AccountManager.getInstance().config().client.clientId);
        // Extra: game_id
        intent.putExtra("game_id", AccountManager.getInstance().config().gameBox.gameId);
        // Extra: device_id
        intent.putExtra("device_id",
                AccountManager.getInstance().deviceId());
        // Extra: game_key
        intent.putExtra("game_key",
                OperateCenter.getInstance().getConfig().getGameKey());
        // Extra: channel
        intent.putExtra("channel",
                AccountManager.getInstance().channel());
        // Extra: uid
        intent.putExtra("uid",
                AccountManager.getInstance().user().uid);

        Activity activity = fragment.getActivity();
        Logger.debug("Use GameBox Intent, action=[%s], extra=[%s]",
                intent.getAction(), intent.getExtras());

        if (!ActivityChecker.isValid(activity)) {
            Logger.info("Use GameBox Intent, startGameBoxOauth activity invalid");
            return;
        }
        // Start GameBox to oauth, and get the result later.
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE_GAME_BOX);
            // Set transition anim
            AppContextHolder.Transitions notifier =
                    AppContextHolder.transitions();
            // Called right after starting the activity, because the pending transition applies to
            // the start that was just requested.
            activity.overridePendingTransition(
                    notifier.enter, notifier.exit);
        } catch (Exception e) {
            // Launch failures are caught here, so the caller sees a toast and a stat event. The
            // headless relay then ends the login as cancelled; the web login page stays open.
            ToastUtils.showRes(
                    ResUtils.stringId("m4399_ope_game_box_start_error"));
            e.printStackTrace();
            new StatEvent().event("operate.gamebox.launch_app")
                    .intent(intent).error(e)
                    .page(activity.getClass().getSimpleName()).send();
            // Uses the same code 18 that onGameBoxResult sends for a user cancel, so both end the
            // login the same way.
            if (fragment instanceof GameBoxFragment) {
                finishLogin(activity,
                        new AlResult<OauthModel>(
                                18, false,
                                ResUtils.stringId("m4399_ope_game_box_start_error")));
            }
        }
    }

    /**
     * Handle the result of oauth by GameBox APP.
     *
     * @param activity Current activity.
     * @param requestCode The request code.
     * @param resultCode The result from requester activity.
     * @param intent {@link android.content.Intent}
     */
    void onGameBoxResult(Activity activity, int requestCode, int resultCode,
                         Intent intent) {
        Logger.debug("After GameBox Oauth: requestCode: %s, resultCode: %s, Intent: %s",
                requestCode, resultCode, (intent == null) ? "empty intent" : String.valueOf(intent.getExtras()));

        if (requestCode == REQUEST_CODE_GAME_BOX) {
            // A RESULT_OK reply without an intent falls through to the final branch, is reported
            // and ends the login.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // The udid is stored on AccountManager before the token exchange starts, and even
                // if that exchange later fails.
                AccountManager.getInstance().setUdid(intent.getStringExtra("udid"));
                handleGameBoxIntent(activity, intent);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling in the other app gives a failed code 18 result with the
                // user-cancelled message.
                finishLogin(activity,
                        new AlResult<OauthModel>(
                                18, false,
                                ResUtils.stringId("m4399_ope_account_login_user_cancelled")));
            } else {
                // Any other result code is reported and the login ends as cancelled.
                new StatEvent().event("login.auth.refresh_token")
                        .intent(intent).code(resultCode)
                        .param("game_box_version", AccountNavigator.gameBoxVersion()).param("stage", "parse").send();
                finishLogin(activity,
                        new AlResult<OauthModel>(
                                18, false,
                                ResUtils.stringId("m4399_ope_account_login_user_cancelled")));
            }
        }
    }

    /**
     * Reads the uid, login type and refresh token from the reply. The uid stays "" when the extra
     * is absent. The stored login type is what LoginManager.shouldUseQuickLogin checks on later
     * logins: "phone" or "quick" makes it choose quick login.
     */
    private void handleGameBoxIntent(final Activity activity, Intent intent) {
        String uid = "";
        if (intent.hasExtra("uid")) {
            try {
                // The extra may be a String or a long; both are read as text.
                uid = String.valueOf(intent.getExtras().get("uid"));
            } catch (Exception e) {
                // The uid extra may be a long.
                uid = String.valueOf(intent.getLongExtra("uid", 0));
            }
        }
        String loginType = intent.getStringExtra("account_type");
        PrefsStore.putString("key_login_type", loginType);

        final String refreshToken = intent.getStringExtra("refresh_token");
        loginByRefreshToken(activity, refreshToken, uid);
    }

    /**
     * Passes verifyUid along so verification and any captcha retry use the device string of the
     * same account.
     */
    private void loginByRefreshToken(final Activity activity, final String refreshToken,
                                     final String verifyUid) {
        AccountManager.getInstance().refreshLogin(refreshToken, verifyUid,
                new ResultCallback<OauthModel>() {
                    @Override
                    public void onResult(AlResult<OauthModel> result) {
                        if (result.success()) {
                            handleOauthModel(activity, result, refreshToken, verifyUid);
                        } else {
                            reportRefreshFailure(activity, result);
                        }
                    }
                });
    }

    /**
     * Also re-entered from fetchOauthWithCaptcha, so each captcha round may demand another
     * verification. The chain stops only when needVerify is false or a step fails. Either way,
     * finishLogin or reportRefreshFailure closes the activity.
     */
    private void handleOauthModel(final Activity activity, AlResult<OauthModel> result,
                                  final String refreshToken, final String verifyUid) {
        OauthModel oauth = result.data();
        if (!oauth.needVerify()) {
            finishLogin(activity, result);
        } else {
            new Verifier().verify(
                    activity, oauth.verifyModel, verifyUid,
                    new ResultCallback<RetValue>() {
                        @Override
                        public void onResult(AlResult<RetValue> result) {
                            if (result.success()) {
                                fetchOauthWithCaptcha(activity, refreshToken, verifyUid,
                                        result.data());
                            } else {
                                // Something wrong or user canceled.
                                finishLogin(activity, new AlResult<OauthModel>(result));
                            }
                        }
                    });
        }
    }

    /**
     * Posts three parameters to the refresh endpoint: the captcha as JSON, the same refresh token,
     * and the device string for the uid. The reply is parsed into a fresh OauthModel, which goes
     * back through handleOauthModel.
     */
    private void fetchOauthWithCaptcha(final Activity activity, final String refreshToken,
                                       final String verifyUid,
                                       RetValue verify) {
        ChainedMap params = new ChainedMap<>()
                .chain("captcha", verify.jsonfy())
                .chain("refresh_token", refreshToken)
                .chain("device", AccountManager.getInstance().deviceFor(verifyUid));
        NetworkClient2.newRequest()
                .url(OAUTH_REFRESH_URL).params(params)
                .execute(OauthModel.class, new ResultCallback<OauthModel>() {
                    @Override
                    public void onResult(AlResult<OauthModel> result) {
                        if (result.success()) {
                            handleOauthModel(activity, result, refreshToken, verifyUid);
                        } else {
                            reportRefreshFailure(activity, result);
                        }
                    }
                });
    }

    /**
     * Reports to LoginManager first and then finishes, so the result is handled while the activity
     * still exists.
     */
    private void finishLogin(Activity activity, AlResult<OauthModel> result) {
        LoginManager.getInstance().handleOauth(result);
        activity.finish();
    }
}
