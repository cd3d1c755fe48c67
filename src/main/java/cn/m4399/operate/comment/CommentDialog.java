/*
 * Shows a prompt that asks the user to comment on the game, built from a CommentEntity, and
 * records how the user answered. The answers go into two 'day,count' records in PrefsStore, which
 * CommentManager also reads to decide whether to prompt again. The top button opens
 * CommentFragment, and its outcome comes back through the shared AccountManager.commentCallback
 * set in the constructor. The positive button may restart CommentManager's countdown, and dismiss
 * may resume it.
 */
package cn.m4399.operate.comment;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class CommentDialog extends AbsDialog
        implements ResultCallback<String>, View.OnClickListener, Observer {

    /**
     * Prefs key for 'day,count': the last day the user declined and on how many distinct days they
     * declined. The count stops growing once it reaches totalTimes.
     */
    static final String notPromptTimesKey = "key_comment_not_prompt_times";
    /**
     * Prefs key for 'day,count': how often on that day the dialog was closed, confirmed or
     * followed by a successful comment.
     */
    static final String experienceTimesKey = "key_comment_experience_again_times";
    private final CommentEntity entity;

    public CommentDialog(Activity activity, final CommentEntity entity) {
        super(activity, new DialogBuilder()
                .layout(ResUtils.layout("m4399_ope_comment_dialog"))
                .width(ResUtils.dimen("m4399_dialog_width_304")));
        setOwnerActivity(activity);
        this.entity = entity;
        // Each new dialog replaces the earlier callback, so only the newest one hears
        // CommentFragment's outcome. On success the dialog counts an experience and closes; a
        // toast shows either way.
        AccountManager.getInstance().commentCallback = new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                boolean isSuc = result.success();
                if (isSuc) {
                    updateExperienceTimes();
                    dismiss();
                }
                ToastUtils
                        .show(isSuc ? entity.commentSuccess : entity.unComment);
            }
        };
    }

    /**
     * Returns true once today's count has reached entity.times. Example with times 3: 'today,1'
     * becomes 'today,2' and returns false. The next call writes 'today,3', records a declined day
     * and returns true, and later calls only return true. An empty or older record is reset to
     * 'today,1' and returns false.
     */
    private boolean updateExperienceTimes() {
        String record = PrefsStore.getString(experienceTimesKey, "");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date());
        if (!TextUtils.isEmpty(record)) {
            String[] time = record.split(",");
            if (time[0].equals(today)) {
                if (Integer.parseInt(time[1]) < entity.times) {
                    int times = Integer.parseInt(time[1]) + 1;
                    PrefsStore.putString(experienceTimesKey, today + "," + times);
                    if (times < entity.times) {
                        return false;
                    } else {
                        updateNotPromptTimes();
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                PrefsStore.putString(experienceTimesKey, today + ",1");
            }
        } else {
            PrefsStore.putString(experienceTimesKey, today + ",1");
        }
        return false;
    }

    /**
     * Adds at most one declined day per calendar day, and only while the count is below
     * totalTimes. Example with totalTimes 2: 'earlier,1' becomes 'today,2', and later days leave
     * it unchanged.
     */
    private void updateNotPromptTimes() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date());
        String record = PrefsStore.getString(notPromptTimesKey, "");
        if (!TextUtils.isEmpty(record)) {
            String[] time = record.split(",");
            if (!time[0].equals(today)) {
                if (Integer.parseInt(time[1]) < entity.totalTimes) {
                    PrefsStore.putString(notPromptTimesKey, today + "," + (Integer.parseInt(time[1]) + 1));
                }
            }
        } else {
            PrefsStore.putString(notPromptTimesKey, today + ",1");
        }
    }

    @Override
    public void dismiss() {
        // Only entities with cycle 0 ask CommentManager to resume its pending countdown on close.
        if (entity != null && entity.cycle == 0){
            AccountManager.getInstance().commentManager.resumeTimer();
        }
        AccountManager.getInstance().unregisterObserver((Observer) this);
        super.dismiss();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // A null entity stops setup here, before any of its fields are read.
        if (entity == null) {
            ToastUtils.show(ResUtils.string("m4399_error_broken_state"));
            dismiss();
            return;
        }
        AccountManager.getInstance().registerObserver((Observer) this);
        ImageView mIvClose = (ImageView) findViewById(ResUtils.id("m4399_ope_id_iv_close"));
        mIvClose.setVisibility(entity.closeVisible ? View.VISIBLE : View.GONE);
        mIvClose.setOnClickListener(this);

        AlignTextView messageView = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_message"));
        messageView.setContent(entity.content, ResUtils.color("m4399_ope_color_333333"), 3.0F, 16);
        // Link clicks in the message arrive at onResult.
        messageView.setOnALabelClick(this);

        Button mBtTop = (Button) findViewById(ResUtils.id("m4399_ope_id_btn_top"));
        Button mBtNegative = (Button) findViewById(ResUtils.id("m4399_ope_id_btn_negative"));
        Button mBtPositive = (Button) findViewById(ResUtils.id("m4399_ope_id_btn_positive"));
        bindButton(mBtTop, entity.topButtonEntity.name);
        bindButton(mBtNegative, entity.negativeButtonEntity.name);
        bindButton(mBtPositive, entity.positiveButtonEntity.name);
        View lineView = findViewById(ResUtils.id("m4399_ope_id_line"));
        // The divider shows only when both bottom buttons are visible.
        lineView.setVisibility(mBtNegative.getVisibility() == View.VISIBLE && mBtPositive.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == ResUtils.id("m4399_ope_id_iv_close")) {

            updateExperienceTimes();
            dismiss();
            return;
        }

        // The dialog stays open while CommentFragment runs, and commentCallback closes it once the
        // comment is confirmed.
        if (vId == ResUtils.id("m4399_ope_id_btn_top")) {
            AbsActivity.with(getOwnerActivity(), OperateActivity.class)
                    .fragment(CommentFragment.class)
                    .theme(ResUtils.style("m4399.Operate.Theme.Activity.Translucent"))
                    .start();

        } else if (vId == ResUtils.id("m4399_ope_id_btn_negative")) {
            updateNotPromptTimes();
            dismiss();

        } else if (vId == ResUtils.id("m4399_ope_id_btn_positive")) {
            // dismiss runs first, so a cycle-0 resume is requested before this check. While
            // today's count stays below entity.times, the countdown restarts for this entity.
            dismiss();
            if (!updateExperienceTimes())
                AccountManager.getInstance().commentManager.startTimer(entity);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any Throwable from dismiss is ignored here.
        if (arg instanceof UserModel) {
            try {
                dismiss();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onResult(AlResult<String> result) {
        ProtocolViewer.route(AccountManager.getInstance().getActivity(), this, result.data());
    }

    private void bindButton(Button view, String label) {
        if (TextUtils.isEmpty(label)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(Html.fromHtml(label));
        view.setOnClickListener(this);
    }
}
