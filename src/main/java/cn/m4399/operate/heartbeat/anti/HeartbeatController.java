/*
 * Sends heartbeat requests carrying the user's play duration to a server, checks the signature on
 * each reply, and turns the reply into login results, popups, tips, interval changes and retry
 * dialogs. Each request enters through start, startFor or restart, which all go through
 * sendHeartbeat. The reply then passes through signature checking to handleResponse, which feeds
 * both handleResult and handleCode. Token, last uid, retry count, the pending item and the current
 * dialog are kept as fields across requests. The HeartbeatCallbacks object is told when to keep
 * the heartbeat going and what to show.
 */
package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.PendingInfo;
import cn.m4399.operate.RetryCheck;
import cn.m4399.operate.SignHasher;
import cn.m4399.operate.account.AccountChecks;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds per-user heartbeat state between requests; its fields are read and written from the
 * network and dialog callbacks rather than from one call chain.
 */
public class HeartbeatController {
    private static final String heartbeatUrl = "https://apps.heartbeat.example/online/heartbeat";
    /**
     * True while a shown popup, alert, tip or fvInfo item has not yet been acted on; while it is
     * set, dispatchResult stores pendingInfo instead of showing it.
     */
    boolean actionPending;
    /**
     * Set true only by the retry dialog's show listener, and set false in handleCode when that
     * dialog is dismissed.
     */
    boolean dialogShowing;
    private PendingInfo pendingInfo;
    private boolean useToken;
    /**
     * Starts from the configured interval, is replaced by any different positive interval the
     * server returns, and goes back to the configured value after every error.
     */
    int heartbeatInterval = getProvider().getConfig().heartbeat.interval;
    /**
     * Empty means no server token yet; it is cleared when the uid changes, on reset and on code
     * 402.
     */
    private String token = "";
    /**
     * -1 until uidChanged sees a non-empty uid; its text form is the key for DurationStore.
     */
    private long lastUid = -1;
    /**
     * Counts consecutive failed heartbeats, capped at the configured maxRetries; any recognised
     * success code sets it back to 0.
     */
    private int retryCount;
    /**
     * The user, token flag and callback of the latest request are kept so the retry button can
     * resend the same request.
     */
    private UserModel user;
    private ResultCallback<LoginResult> callback;
    /**
     * Makes the reminder and dispatch for code 202 run only once until reset() clears it.
     */
    private boolean extraHandled;
    private DelayedDismissDialog dialog;
    private final HeartbeatCallbacks callbacks;

    HeartbeatController(HeartbeatCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    String getLastUidText() {
        return String.valueOf(this.lastUid);
    }

    /**
     * Returns true only when a non-empty uid differs from the stored one; it then adopts that uid
     * and drops the token, so the next request starts without a token. An empty uid leaves the
     * state untouched and returns false.
     */
    boolean uidChanged() {
        String uid = getProvider().getUser().uid;
        Logger.debug("olduid=%s,newUID=%s", Long.valueOf(this.lastUid), uid);
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        long temp = Long.parseLong(uid);
        if (lastUid != temp) {
            lastUid = temp;
            token = "";
            return true;
        }
        return false;
    }

    private void notifyCallbacks() {
        this.callbacks.continueHeartbeat();
    }

    private AccountManager getProvider() {
        return AccountManager.getInstance();
    }

    /**
     * Clears the token, uid, pending item and 202 flag, but keeps retryCount and
     * heartbeatInterval.
     */
    void reset() {
        this.token = "";
        this.lastUid = -1;
        this.actionPending = false;
        this.pendingInfo = null;
        this.extraHandled = false;
    }

    /**
     * Regular heartbeat for the current user: sends the token, is neither a reset nor a resume,
     * and has no result callback.
     */
    void start() {
        sendHeartbeat(getProvider().getUser(), true, false, false, null);
    }

    void startFor(UserModel user, boolean useToken, boolean resume, ResultCallback<LoginResult> callback) {
        sendHeartbeat(user, useToken, false, resume, callback);
    }

    /**
     * Sends without the token and with both reset and resume set, so any failure shows the retry
     * dialog at once instead of waiting for maxRetries.
     */
    void restart(UserModel user, ResultCallback<LoginResult> callback) {
        sendHeartbeat(user, false, true, true, callback);
    }

    /**
     * Without an operate config no request is made, and the failure goes through the normal error
     * and retry path. Otherwise onRequest(reset) is called first, and the arguments are stored so
     * a retry can resend them.
     */
    private void sendHeartbeat(UserModel user, boolean useToken, boolean reset, boolean resume, ResultCallback<LoginResult> callback) {
        OperateConfig opConfig = OperateCenter.getInstance().getConfig();
        if (opConfig == null) {
            handleError(resume, reset, ResUtils.getStringId("m4399_ope_request_error"));
            return;
        }

        this.callbacks.onRequest(reset);
        this.user = user;
        this.useToken = useToken;
        this.callback = callback;
        // 心跳接口请求参数
        NetworkClient2.create().url(heartbeatUrl)
                .param("token", useToken ? this.token : "")
                .param("gid", opConfig.getGameKey())
                .param("uid", user.uid)
                .param("duration", this.callbacks.duration() + "")
                .param("version", "2")
                .param("sdk_version", AccountManager.getSdkVersion())
                .param("ptid", getProvider().getConfig().heartbeat.ptid)
                .param("rich_text_tip", "1")
                .param("device_model", AccountManager.getInstance().deviceModel())
                .param("access_token", user.accessToken)
                // 心跳接口返回参数
                .request(new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> response) {
                        // On an abnormal device the reply is ignored. A warning dialog whose only
                        // button exits the game is shown, the game session is stopped, and the
                        // failure is reported as an error.
                        if (DeviceInfo.isAbnormal()) {
                            ConfirmDialog warningDialog = new ConfirmDialog(getProvider().getActivity(), new AbsDialog.Builder().titleRes(ResUtils.getStringId("m4399_ope_warning")).negative(ResUtils.getStringId("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    AccountNavigator.exit(getProvider().getActivity());
                                }
                            }), ResUtils.getStringId("m4399_ope_anti_error"));
                            warningDialog.show();

                            getProvider().getGameSession().stop();
                            handleError(resume, reset, ResUtils.getStringId("m4399_ope_anti_error"));
                            return;
                        }
                        ImageResponse data = response.data();
                        if (data == null) {
                            handleSignFailure(resume, reset);
                            return;
                        }
                        JSONObject dataJson = data.json();
                        if (dataJson == null) {
                            handleSignFailure(resume, reset);
                            return;
                        }
                        String sign = dataJson.optString("sign");
                        // A reply with no sign field is accepted unverified only when the config
                        // does not require a signature.
                        if (TextUtils.isEmpty(sign)) {
                            if (getProvider().getConfig().heartbeat.signRequired) {
                                handleSignFailure(resume, reset);
                            } else {
                                handleResponse(response.success(), reset, dataJson);
                            }
                            return;
                        }

                        // The raw body, with newlines and tabs removed, is used because the
                        // signature covers the server's exact text rather than the parsed JSON.
                        String signStr = data.body();
                        signStr = signStr.replaceAll("\n", "").replaceAll("\t", "");
                        if (!signStr.startsWith("{\"sign") && !signStr.contains(",\"sign")) {
                            handleSignFailure(resume, reset);
                            return;
                        }

                        // 去掉 sign 字段后拼接密钥计算摘要，与返回的 sign 比对
                        String startStr = signStr.startsWith("{\"sign") ? "" : ",\"sign";
                        int index1 = signStr.indexOf(startStr);
                        int index2 = signStr.indexOf(sign + "\"") + (sign + "\"").length();

                        String remove = SignHasher.hash(signStr.replace(signStr.substring(index1, index2), "") + getProvider().getConfig().heartbeat.signKey);
                        if (sign.equals(remove)) {
                            handleResponse(response.success(), reset, dataJson);
                            return;
                        }
                        handleSignFailure(resume, reset);
                    }
                });
    }

    /**
     * A missing code is treated as 3, which is not a recognised success code. A reply with no
     * result object only reaches the callback; it skips handleResult and handleCode, so no retry
     * happens and the retry count stays as it was.
     */
    private void handleResponse(boolean success, boolean reset, JSONObject result) {
        LoginResult loginResult = new LoginResult();
        JSONObject resultObj = result.optJSONObject("result");
        String message = result.optString("message", "success");
        int code = result.optInt("code", 3);

        AlResult response;

        if (resultObj != null) {
            loginResult.parse(resultObj);
            // The outer result wraps the code, success flag and message together with the parsed
            // LoginResult as its data.
            response = new AlResult(new AlResult(code, success, message), loginResult);
            if (this.callback != null) {
                this.callback.onResult(response);
            }

            handleResult(response);
            // The parsed skipRetry flag is passed in handleCode's success position, so a true
            // value makes handleRetry return before counting the failure.
            handleCode(loginResult.skipRetry, false, reset, code);
        } else {
            response = new AlResult<>(code, false, message);
            if (this.callback != null) {
                this.callback.onResult(response);
            }
        }
    }

    private void handleSignFailure(boolean resume, boolean reset) {
        handleError(resume, reset, ResUtils.getStringId("m4399_ope_anti_sign_validate_failure"));
    }

    /**
     * Every local failure is reported with code 3, and the interval goes back to the configured
     * value before the retry logic runs.
     */
    private void handleError(boolean resume, boolean reset, int contentStringId) {
        AlResult response = new AlResult<>(3, false, contentStringId);
        if (this.callback != null) {
            this.callback.onResult(response);
        }
        this.heartbeatInterval = getProvider().getConfig().heartbeat.interval;
        handleCode(false, resume, reset, response.code());
    }

    /**
     * Called once the shown item has been handled. It clears actionPending and shows any deferred
     * pendingInfo, together with the given params, exactly once.
     */
    void dispatchPending(Map<String, Object> params) {
        // 处理待发送信息
        this.actionPending = false;
        if (this.pendingInfo != null) {
            this.callbacks.showPending(this.pendingInfo, params);
        }
        this.pendingInfo = null;
    }

    /**
     * When there is something to show, plus a pendingInfo, and no token yet, only the first of
     * popup, alert, tip, fvInfo or followUp is shown and pendingInfo is kept for later. Otherwise
     * every present item is shown in that order.
     */
    private void dispatchResult(LoginResult result) {
        if ((result.popup != null || result.alert != null || result.tip != null || result.followUp != null || result.fvInfo != null)
                && result.pendingInfo != null && this.token.isEmpty()) {
            this.pendingInfo = result.pendingInfo;

            if (result.popup != null) {
                this.actionPending = true;
                this.callbacks.show(result.popup, result.extras);
            } else if (result.alert != null) {
                this.actionPending = true;
                this.callbacks.show(result.alert, result.extras);
            } else if (result.tip != null) {
                this.actionPending = true;
                this.callbacks.show(result.tip, result.extras);
            } else if (result.fvInfo != null) {
                this.actionPending = true;
                this.callbacks.show(result.fvInfo, result.extras);
            } else {
                this.callbacks.show(result.followUp, result.extras);
            }

            // In this branch the heartbeat continues only when followUp is null. If a followUp
            // exists but an earlier item was shown, neither the followUp is shown nor is
            // continueHeartbeat called.
            if (result.followUp == null) {
                notifyCallbacks();
                return;
            }
            return;
        }

        if (result.popup != null) {
            this.actionPending = true;
            this.callbacks.show(result.popup, result.extras);
        }
        if (result.alert != null) {
            this.actionPending = true;
            this.callbacks.show(result.alert, result.extras);
        }
        if (result.tip != null) {
            this.actionPending = true;
            this.callbacks.show(result.tip, result.extras);
        }
        if (result.fvInfo != null) {
            this.actionPending = true;
            this.callbacks.show(result.fvInfo, result.extras);
        }
        // The fvBubble is shown without setting actionPending, so it never holds back pendingInfo.
        if (result.fvBubble != null) {
            this.callbacks.show(result.fvBubble, result.extras);
        }
        if (result.followUp == null) {
            notifyCallbacks();
        } else {
            this.callbacks.show(result.followUp, result.extras);
        }
        // pendingInfo waits for dispatchPending when something still needs action; otherwise it is
        // shown right away.
        if (this.actionPending) {
            this.pendingInfo = result.pendingInfo;
        } else if (result.pendingInfo != null) {
            this.callbacks.show(result.pendingInfo, result.extras);
        }
    }

    /**
     * Sends a stored play duration from an earlier session. Whatever the reply, the stored
     * duration for the current uid is then set to 0, so it is not sent twice.
     */
    private void reportDuration(int duration) {
        OperateConfig opConfig = OperateCenter.getInstance().getConfig();
        if (opConfig == null) {
            return;
        }
        NetworkClient2.create().url(heartbeatUrl)
                .param("token", this.token)
                .param("gid", opConfig.getGameKey())
                .param("uid", this.user.uid)
                .param("duration", duration + "")
                .param("version", "2")
                .param("sdk_version", AccountManager.getSdkVersion())
                .param("ptid", getProvider().getConfig().heartbeat.ptid)
                .param("access_token", this.user.accessToken)
                .request(LoginResult.class,
                        new ResultCallback<LoginResult>() {
                            @Override
                            public void onResult(AlResult<LoginResult> response) {
                                DurationStore.write(getLastUidText(), 0);
                            }
                        });
    }

    /**
     * Order matters here: reportDuration runs before the new token is stored, so the report goes
     * out with an empty token. It happens only on the first token after a token-less state, and
     * only when a duration above 0 is stored.
     */
    private void handleResult(AlResult<LoginResult> r) {
        LoginResult ret = r.data();
        if (ret != null && !TextUtils.isEmpty(ret.token)) {
            int lastDuration = DurationStore.read(getLastUidText());
            if (TextUtils.isEmpty(this.token) && lastDuration > 0) {
                reportDuration(lastDuration);
            }
            this.token = ret.token;
        }
        // onIntervalChanged runs while heartbeatInterval still holds the old value; the new one is
        // stored after it.
        if (ret != null && ret.interval > 0 && ret.interval != this.heartbeatInterval) {
            Logger.debug("interval update =%s", Integer.valueOf(this.heartbeatInterval));
            this.callbacks.onIntervalChanged();
            this.heartbeatInterval = ret.interval;
        }
        // Codes 100 and 200 only continue the heartbeat, and 100 also refreshes the game session.
        // Codes 201, 202 and 203 show the server's items, and 203 also reports a restriction.
        switch (r.code()) {
            case 100:
                notifyCallbacks();
                getProvider().getGameSession().refresh();
                break;
            case 200:
                notifyCallbacks();
                break;
            case 201:
                // When there is no data, codes 201 and 203 return early, so the stored duration is
                // not set to 0.
                if (ret == null) {
                    notifyCallbacks();
                    return;
                } else {
                    dispatchResult(ret);
                    break;
                }
            case 202:
                if (ret == null) {
                    notifyCallbacks();
                    break;
                } else if (ret.popup != null && ret.popup.mustShow) {
                    this.callbacks.onForcedPopup();
                    this.callbacks.show(ret.popup, ret.extras);
                    this.actionPending = true;
                    notifyCallbacks();
                    break;
                } else {
                    if (!this.extraHandled) {
                        if (ret.reminder != null && ret.reminderAction != null) {
                            this.callbacks.showReminder(ret.reminder, ret.extras, ret.reminderAction, ret.reminderData);
                        }
                        dispatchResult(ret);
                        this.extraHandled = true;
                    }
                    break;
                }
            case 203:
                if (ret == null) {
                    notifyCallbacks();
                    return;
                } else {
                    dispatchResult(ret);
                    this.callbacks.onRestricted();
                    break;
                }
            case 402:
                // Code 402 drops the token, so the next request is sent without one; handleCode
                // then treats 402 as a failure and retries.
                this.token = "";
                break;
        }
        // The duration stored under the current uid is set to 0 after a handled reply, so the same
        // time is not reported again.
        DurationStore.write(getLastUidText(), 0);
    }

    /**
     * Any open retry dialog is dismissed first; its dismissal is delayed, but dialogShowing
     * becomes false right away.
     */
    private void handleCode(boolean success, boolean resume, boolean reset, int code) {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialogShowing = false;
        }
        if (code == 100 || code == 200 || code == 201 || code == 202 || code == 203) {
            this.retryCount = 0;
        } else {
            handleRetry(success, resume, reset);
        }
    }

    /**
     * When the retry popup is disabled, failures only reload the user. Example with maxRetries 3:
     * the first two failures only count, and the third shows the dialog. Later failures keep the
     * count at 3, so each one shows the dialog again until a success code resets it.
     */
    private void handleRetry(boolean success, boolean resume, boolean reset) {
        AppConfig.RetryPopup r = getProvider().getConfig().retryPopup;
        if (!r.enabled) {
            AccountChecks.reloadUser();
            return;
        }
        if (success) {
            return;
        }
        if (this.retryCount < getProvider().getConfig().retryPopup.maxRetries) {
            this.retryCount++;
        }
        if (resume || this.retryCount == r.maxRetries) {
            // With no button config, the dialog is built with null texts and actions. With an
            // empty button array, no dialog is shown at all.
            if (r.buttons == null) {
                showRetryDialog(resume, reset, null, null, null, null);
            } else if (r.buttons.length > 1) {
                AppConfig.RetryPopup.Button b1 = r.buttons[0];
                AppConfig.RetryPopup.Button b2 = r.buttons[1];
                String text1 = b1 != null ? b1.text : null;
                String action1 = b1 != null ? b1.action : null;
                String text2 = b2 != null ? b2.text : null;
                String action2 = b2 != null ? b2.action : null;
                showRetryDialog(resume, reset, text1, text2, action1, action2);
            } else if (r.buttons.length > 0) {
                AppConfig.RetryPopup.Button button = r.buttons[0];
                String text = button != null ? button.text : null;
                String action = button != null ? button.action : null;
                showRetryDialog(resume, reset, text, null, action, null);
            }
        }

    }

    private void showRetryDialog(final boolean resume, final boolean reset, String text1, String text2,
                                 final String action1, final String action2) {
        AppConfig.RetryPopup rm = getProvider().getConfig().retryPopup;
        // The first button maps to the positive button and the second to the negative one; each
        // carries its own action string to onDialogButton.
        this.dialog = new DelayedDismissDialog(getProvider().getActivity(), new AbsDialog.Builder().
                title(rm.title).
                positive(text1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        HeartbeatController.this.onDialogButton(resume, reset, action1, dialogInterface);
                    }
                }).
                negative(text2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        HeartbeatController.this.onDialogButton(resume, reset, action2, dialogInterface);
                    }
                }),
                rm.message);
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                HeartbeatController.this.dialogShowing = true;
            }
        });
        this.dialog.show();
    }

    /**
     * An exit_popup action just closes the dialog, while kill_process stops the session and exits
     * the activity. A retry action resends the stored request only after RetryCheck reports
     * success, and any other action does nothing.
     */
    private void onDialogButton(final boolean resume, final boolean reset, String action, DialogInterface dialog) {
        switch (action) {
            default:
                break;
            case "exit_popup":
                dialog.dismiss();
                break;
            case "kill_process":
                getProvider().getGameSession().stop();
                AccountNavigator.exit(getProvider().getActivity());
                break;
            case "retry":
                RetryCheck.check(new ResultCallback<Void>() {
                    @Override
                    public void onResult(AlResult<Void> response) {
                        if (response.success()) {
                            HeartbeatController.this.sendHeartbeat(HeartbeatController.this.user, HeartbeatController.this.useToken, reset, resume, HeartbeatController.this.callback);
                        }
                    }
                });
                break;
        }
    }

    /**
     * A ConfirmDialog whose dismiss waits 800 ms before it actually runs. Because the Handler is
     * created inside dismiss(), this must be called on a thread that has a Looper.
     */
    private static class DelayedDismissDialog extends ConfirmDialog {
        public DelayedDismissDialog(Activity host, AbsDialog.Builder builder, CharSequence content) {
            super(host, builder, content);
        }

        @Override
        public void dismiss() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DelayedDismissDialog.super.dismiss();
                }
            }, 800);
        }
    }
}
