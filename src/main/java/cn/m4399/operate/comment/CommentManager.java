/*
 * Decides when the comment prompt appears. checkComment asks the server whether a comment is still
 * needed, then fetches a prompt and shows CommentDialog at once. startAutoCheck fetches a prompt,
 * filters it against the day counters CommentDialog stores, and starts a TimeMachine countdown
 * that rechecks and shows the dialog when it ends. pendingEntity and dialogShown link the two
 * paths: a manually shown dialog holds back the automatic countdown until resumeTimer runs. As an
 * AccountManager observer, any UserModel notification tears the countdown down.
 */
package cn.m4399.operate.comment;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.TimeMachine;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class CommentManager implements Observer {

    private static final String commentCheckUrl = "https://api.example/openapiv2/comment-check.html";
    private static final String commentUrl = "https://api.example/openapiv2/comment.html";
    /**
     * The prompt whose countdown waits to run. startAutoCheck and startTimer set it, and it is
     * cleared once the countdown fires.
     */
    private CommentEntity pendingEntity;
    /**
     * Set when checkComment shows a dialog. While it is true, startAutoCheck only stores
     * pendingEntity; resumeTimer clears it.
     */
    private boolean dialogShown;
    private TimeMachine timeMachine;
    private TimeMachine.CountdownTask timeTask;

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof UserModel) {
            release();
        }
    }

    /**
     * The timer is stopped and dropped only when both the machine and the task exist, so repeated
     * calls just unregister again.
     */
    void release() {
        AccountManager.getInstance().unregisterObserver(this);
        if (timeMachine != null && timeTask != null) {
            timeMachine.stop();
            timeMachine.removeTask(timeTask);
            timeMachine = null;
            timeTask = null;
        }
    }

    /**
     * Skips when the user already declined today, or has declined on totalTimes or more days.
     * Example with totalTimes 2: 'earlier,1' shows the prompt and 'earlier,2' skips it.
     */
    private boolean shouldSkipPrompt(CommentEntity entity) {
        String record = PrefsStore.getString(CommentDialog.notPromptTimesKey, "");
        if (!TextUtils.isEmpty(record)) {
            String[] time = record.split(",");
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(new Date());
            if (time[0].equals(today)) return true;
            return Integer.parseInt(time[1]) >= entity.totalTimes;
        }
        return false;
    }

    public void checkComment(final Activity activity) {
        final ProgressDialog progressDialog = ProgressDialog.show(activity, ResUtils.string("m4399_ope_loading"));
        checkCommentState(new ResultCallback<Void>() {
            @Override
            public void onResult(final AlResult<Void> result) {
                // An unsuccessful check fetches the manual prompt (type '1'). A successful one
                // only dismisses the progress dialog and toasts the server's message.
                if (!result.success()) {
                    requestCommentEntity("1", new ResultCallback<CommentEntity>() {
                        @Override
                        public void onResult(final AlResult<CommentEntity> entity) {
                            progressDialog.dismiss();
                            if (!AccountManager.getInstance().getUser().isValid()) return;
                            if (entity.success()) {
                                // A manual prompt stops any running countdown. dialogShown then
                                // keeps startAutoCheck from starting a new one.
                                release();
                                dialogShown = true;
                                new CommentDialog(activity, entity.data()).show();
                            } else {
                                ToastUtils.show(entity.message());
                            }
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    ToastUtils.show(result.message());
                }
            }
        });
    }

    public void startAutoCheck() {
        if (!AccountManager.getInstance().getConfig().commentConfig.autoPrompt) return;
        checkCommentState(new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                if (!result.success()) {
                    requestCommentEntity("2", new ResultCallback<CommentEntity>() {
                        @Override
                        public void onResult(final AlResult<CommentEntity> result) {
                            // 未登录或请求失败则返回
                            if (!AccountManager.getInstance().getUser().isValid() || !result.success()) return;
                            final CommentEntity entity = result.data();
                            // 如果符合跳过条件不显示应用评价页返回
                            if (shouldSkipPrompt(entity) || isExperienceLimitReached(entity))
                                return;
                            // The prompt is stored even while a manual dialog is open, so
                            // resumeTimer can start its countdown later.
                            pendingEntity = entity;
                            if (!dialogShown) {
                                startTimer(entity);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * release drops any earlier countdown first, so each manager holds at most one. The task gets
     * entity.cycle as its length, on a TimeMachine built with 1L.
     */
    void startTimer(final CommentEntity entity) {
        release();
        AccountManager.getInstance().registerObserver(this);
        pendingEntity = entity;
        timeMachine = new TimeMachine(1L);
        timeTask = new TimeMachine.CountdownTask(entity.cycle) {
            @Override
            public void onTick(boolean finished,
                               long second,
                               long remining,
                               long elapsed) {
                if (!AccountManager.getInstance().getUser().isValid()) {
                    release();
                }
                // Ticks return early while remining is below period. The first tick past that
                // stops the timer and rechecks, then opens CommentDialog for the captured entity
                // on an unsuccessful result.
                if (remining < period) return;
                release();
                checkCommentState(new ResultCallback<Void>() {
                    @Override
                    public void onResult(AlResult<Void> result) {
                        if (!result.success()) {
                            new CommentDialog(AccountManager.getInstance().getActivity(), entity).show();
                        }
                    }
                });
                // Cleared right after checkCommentState is called, not when it answers. The dialog
                // uses the captured entity instead.
                pendingEntity = null;
            }
        };
        timeMachine.addTask(timeTask);
        timeMachine.start();
    }

    /**
     * True only for a record dated today whose count has reached entity.times. Example with times
     * 2: 'today,2' gives true, while 'today,1' or an older day gives false.
     */
    private boolean isExperienceLimitReached(CommentEntity entity) {
        if (entity == null) return false;
        String record = PrefsStore.getString(CommentDialog.experienceTimesKey, "");
        if (!TextUtils.isEmpty(record)) {
            String[] times = record.split(",");
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(new Date());
            return times[0].equals(today) && Integer.parseInt(times[1]) >= entity.times;
        }
        return false;
    }

    void resumeTimer() {
        // When today's limit is reached, this returns before dialogShown is cleared.
        if (isExperienceLimitReached(pendingEntity)) return;
        if (pendingEntity != null) {
            // pendingEntity is read again when the check answers, so the restart uses whatever is
            // pending at that moment.
            checkCommentState(new ResultCallback<Void>() {
                @Override
                public void onResult(AlResult<Void> result) {
                    if (!result.success()) {
                        startTimer(pendingEntity);
                    }
                }
            });
        }
        dialogShown = false;
    }

    /**
     * Both network outcomes reach the callback. A response becomes an AlResult built from its
     * code, result flag and message, and a failed request becomes AlResult.BAD.
     */
    void checkCommentState(final ResultCallback<Void> callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDevice());
        params.put("state", AccountManager.getInstance().getUser().state);
        NetworkClient2
                .create()
                .url(commentCheckUrl).params(params)
                .execute(new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                        if (result.success()) {
                            JSONObject object = result.data().json();
                            int code = object.optInt("code");
                            boolean result1 = object.optBoolean("result");
                            String msg = object.optString("message");
                            callback.onResult(new AlResult<>(code, result1, msg));
                        } else {
                            callback.onResult(AlResult.BAD);
                        }
                    }
                });
    }

    /**
     * type is '1' for the manual prompt and '2' for the automatic one. The response is parsed as a
     * CommentEntity and forwarded unchanged.
     */
    private void requestCommentEntity(String type, final ResultCallback<CommentEntity> callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDevice());
        params.put("state", AccountManager.getInstance().getUser().state);
        params.put("type", type);
        NetworkClient2
                .create()
                .url(commentUrl).params(params)
                .executeAs(CommentEntity.class, new ResultCallback<CommentEntity>() {
                    @Override
                    public void onResult(AlResult<CommentEntity> commentEntity) {
                        callback.onResult(commentEntity);
                    }

                });
    }
}
