/*
 * Sits between HeartbeatController and the main thread. The controller reports through
 * HeartbeatCallbacks, and this class schedules the next beat on a main-looper Handler. It measures
 * the seconds between requests for DurationStore and turns prompts into toasts, AgaDialog,
 * face-verify dialogs or bubbles. A beat is scheduled only while the account is valid. stop and
 * reset cancel the pending beat and clear the last-beat time. Prompt answers re-run the login and
 * then dispatch whatever the controller held back.
 */
package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OperateDialogs;
import cn.m4399.operate.PendingInfo;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.account.AccountChecks;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.fv.FVBubbleHelper;
import cn.m4399.operate.fv.FVBubbleInfo;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;

/**
 * Owns the heartbeat: beats at the interval while a player is logged in, counts the played time
 * and shows the anti-addiction prompts the answers carry.
 */
public class AntiAddictionSession implements HeartbeatCallbacks {
    private final HeartbeatController mController = new HeartbeatController(this);
    /**
     * A main-looper handler, so beats are posted to and run on the UI thread whichever thread
     * schedules them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mBeat = new Runnable() {
        @Override
        public void run() {
            // A beat posted before a logout does not go out for the player gone.
            if (AccountManager.getInstance().isValid()) {
                mController.start();
            }
        }
    };
    /**
     * Elapsed-realtime of the last request; 0 means none since start or since the last stop.
     */
    private long mLastBeat;
    /**
     * Seconds counted by the latest request, returned by duration().
     */
    private int mDuration;
    /**
     * The one AgaDialog currently up, if any; a new prompt replaces it rather than stacking on it.
     */
    private Dialog mDialog;

    public void setPending(boolean pending) {
        mController.actionPending = pending;
    }

    public void start(UserModel user, ResultCallback<LoginResult> callback) {
        // The controller is told of the new user before the login starts.
        mController.uidChanged();
        login(user, true, false, callback);
    }

    public void login(UserModel user, boolean useToken, boolean resume, ResultCallback<LoginResult> callback) {
        mController.startFor(user, useToken, resume, callback);
    }

    public void sync(UserModel user, boolean useToken, boolean resume, ResultCallback<LoginResult> callback) {
        login(user, useToken, resume, callback);
    }

    public void refresh() {
        continueHeartbeat();
    }

    public void refreshUser(UserModel user, boolean useToken, boolean resume, ResultCallback<LoginResult> callback) {
        login(user, useToken, resume, callback);
    }

    public void logout() {
        reset();
    }

    public void stop() {
        mHandler.removeCallbacks(mBeat);
        // Zeroing mLastBeat makes the next onRequest record no elapsed time, so a stopped period
        // is never counted.
        mLastBeat = 0;
    }

    public void finish() {
        stop();
    }

    /** The player quits the game: no more beats. */
    public void onQuitGame() {
        stop();
    }

    public void reset() {
        stop();
        mController.reset();
    }

    public void onAntiDialogClosed() {
        // An empty map is passed, so the held-back items get no extras from here.
        mController.dispatchPending(new HashMap<String, Object>());
    }

    public void release() {
        onAntiDialogClosed();
    }

    // HeartbeatCallbacks
    @Override
    public void continueHeartbeat() {
        // Removing the beat first keeps at most one beat queued.
        mHandler.removeCallbacks(mBeat);
        if (AccountManager.getInstance().isValid()) {
            // The interval is in seconds. The 1000L makes the product a long, so an interval of 60
            // becomes 60000 ms.
            mHandler.postDelayed(mBeat, mController.heartbeatInterval * 1000L);
        }
    }

    /** The time since the last beat is kept until the server has it (see DurationStore). */
    @Override
    public void onRequest(boolean reset) {
        mHandler.removeCallbacks(mBeat);
        long now = SystemClock.elapsedRealtime();
        // Elapsed time in whole seconds, truncated: a last beat at 10000 ms and now at 75500 ms
        // gives 65. A reset or a first request gives 0.
        mDuration = reset || mLastBeat == 0 ? 0 : (int) ((now - mLastBeat) / 1000);
        mLastBeat = now;
        String uid = mController.getLastUidText();
        // The seconds are added to what DurationStore already holds for the uid, so unsent time
        // accumulates across requests.
        DurationStore.write(uid, DurationStore.read(uid) + mDuration);
    }

    @Override
    public int duration() {
        return mDuration;
    }

    @Override
    public void showPending(PendingInfo info, Map<String, Object> extras) {
        if (!TextUtils.isEmpty(info.message)) {
            // The message is HTML and is toasted only when it is non-empty.
            ToastUtils.show(Html.fromHtml(info.message));
        }
    }

    @Override
    public void show(PendingInfo info, Map<String, Object> extras) {
        showPending(info, extras);
    }

    /** The anti-addiction prompt: the content is its title, the tips its text. */
    @Override
    public void show(final PopupConfig popup, Map<String, Object> extras) {
        final Activity activity = AccountManager.getInstance().getActivity();
        // Without a current activity, the prompt is dropped without a trace.
        if (activity == null) {
            return;
        }
        // Any earlier prompt is closed first, so only one shows at a time.
        dismissDialog();
        mDialog = new AgaDialog(activity, popup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolViewer.open(activity, this, popup.link.url);
            }
        }, onAction(popup.negativeAction), onAction(popup.positiveAction));
        // A mustShow prompt cannot be cancelled, so the player has to press one of its buttons.
        mDialog.setCancelable(!popup.mustShow);
        mDialog.show();
    }

    /**
     * A face-verify prompt from the beat: its buttons start the verification; once it is answered
     * the info held back for it follows.
     */
    @Override
    public void show(JSONObject fv, Map<String, Object> extras) {
        new OperateDialogs().showFvDialog(AccountManager.getInstance().getActivity(), fv, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                onAntiDialogClosed();
            }
        });
    }

    /** The face-verify bubble from the beat: up until the next beat. */
    @Override
    public void show(FVBubbleInfo bubble, Map<String, Object> extras) {
        // The bubble stays up for one heartbeat interval, converted to milliseconds, the same
        // delay the next beat waits.
        new FVBubbleHelper().createBubble(AccountManager.getInstance().getActivity(), bubble).showFor(mController.heartbeatInterval * 1000L);
    }

    @Override
    public void onIntervalChanged() {
        Logger.debug("heartbeat interval changes from %s", mController.heartbeatInterval);
        // The queued beat is cancelled, and nothing here schedules a new one.
        mHandler.removeCallbacks(mBeat);
    }

    /** A prompt that must be seen replaces whatever is up. */
    @Override
    public void onForcedPopup() {
        dismissDialog();
    }

    @Override
    public void showReminder(String reminder, Map<String, Object> extras, String action, String data) {
        PopupConfig popup = new PopupConfig();
        popup.tips = reminder;
        // The reminder becomes the tips, data the button text and action the button's action. The
        // negative action stays null, which onAction treats like any button other than
        // kill_process.
        popup.positiveText = data;
        popup.positiveAction = action;
        show(popup, extras);
    }

    /** The player may not play now: no beat until a prompt's answer starts one. */
    @Override
    public void onRestricted() {
        mHandler.removeCallbacks(mBeat);
    }

    private void dismissDialog() {
        // isShowing avoids dismissing a dialog that is already closed, and the field is cleared
        // either way.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * kill_process exits the game; any other button closes the prompt and checks again, and an
     * answer that lets the player play finishes the login held back by the prompt.
     */
    private DialogInterface.OnClickListener onAction(final String action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The prompt closes before anything else, so it never stays over the exit or the
                // new check.
                dialog.dismiss();
                if ("kill_process".equals(action)) {
                    // Beats stop before the exit, so none fires during shutdown.
                    stop();
                    AccountNavigator.exit(AccountManager.getInstance().getActivity());
                    return;
                }
                login(AccountManager.getInstance().getUser(), true, false, new ResultCallback<LoginResult>() {
                    @Override
                    public void onResult(AlResult<LoginResult> result) {
                        if (AccountChecks.isLoginOk(result)) {
                            AccountChecks.reloadUser();
                        }
                        // This runs whether or not the login succeeded, so the held-back info is
                        // always dispatched.
                        onAntiDialogClosed();
                    }
                });
            }
        };
    }
}
