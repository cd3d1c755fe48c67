/*
 * Popup built either from a server PopupConfig or from payment order parameters; both constructors
 * copy the same texts, countdown settings and dim amount into fields. initContent renders the
 * title and content, replacing the %before_start% token with a formatted countdown. It can also
 * show a remaining-time block and a detail link, and it starts countdown tasks on one shared
 * TimeMachine. When a task's elapsed time reaches its threshold, the timer is released and a
 * re-login runs, after which the dialog dismisses and notifies the account flow. Link spans in
 * button texts and link labels in the title and content are routed through ProtocolViewer.
 */
package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.LinkConfig;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.account.AccountChecks;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.TimeMachine;
import cn.m4399.operate.recharge.order.post.OrderPostParams;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

/**
 * Dialog of Anti-Addiction.
 */
public class AgaDialog extends ActionDialog implements ResultCallback<String> {
    /**
     * Kept only to decide whether each button exists. An empty text skips link handling for that
     * button, and when both are empty initContent pads the bottom of the layout.
     */
    private final CharSequence negativeText;
    private final CharSequence positiveText;
    private final View.OnClickListener detailListener;
    private final float dimAmount;
    private final String content;
    private final String detailText;
    public String title;
    /**
     * Seconds until the start time. It seeds every countdown and decides whether any countdown or
     * remaining-time block appears at all.
     */
    public long startSeconds;


    /**
     * One TimeMachine is shared by all countdowns started in initContent. timeTask remembers only
     * the most recently added task, which is the one releaseTimer removes.
     */
    private TimeMachine timeMachine;
    private TimeMachine.CountdownTask timeTask;

    /**
     * Length in seconds of the final phase. Once fewer seconds than this remain, the
     * remaining-time block switches from the start template to the ended template.
     */
    public long totalSeconds;
    public String countdownTemplate;
    public String endedTemplate;
    public String remainingTitle;
    public String finishTip;
    public String remainingTime;

    /**
     * The wider dialog width is chosen whenever the config carries tips text. The two
     * DialogInterface listeners serve the buttons, and detailListener serves the detail row.
     */
    AgaDialog(Activity activity, PopupConfig config, View.OnClickListener detailListener, DialogInterface.OnClickListener negativeListener,
              DialogInterface.OnClickListener positiveListener) {
        super(activity, new AbsDialog.DialogBuilder()
                .layout(ResUtils.layout("m4399_ope_aga_dialog"))
                .width(ResUtils.dimen(!TextUtils.isEmpty(config.tips)
                        ? "m4399_ope_dialog_width_big"
                        : "m4399_dialog_width_normal"))
                .negative(config.getNegativeText(), negativeListener)
                .positive(config.getPositiveText(), positiveListener));

        setCanceledOnTouchOutside(false);
        setOwnerActivity(activity);

        negativeText = config.getNegativeText();
        positiveText = config.getPositiveText();

        title = config.content;
        content = config.tips;

        LinkConfig config1 = config.link;
        // With no link the detail text stays empty, and initContent leaves the detail row hidden.
        detailText = config1 == null ? "" : config1.text;
        this.detailListener = detailListener;

        startSeconds = config.beforeStart;
        totalSeconds = config.beforeStartCountdown;
        countdownTemplate = config.beforeStartFormat;
        endedTemplate = config.beforeStartCountdownFormat;
        remainingTitle = config.beforeStartTitle;
        finishTip = config.beforeStartCountdownTitle;
        remainingTime = config.beforeStartText;

        dimAmount = config.transparency;
    }

    /**
     * Re-logs in the current user. A failed result only shows a toast and keeps the dialog open.
     * An OK result reloads the user before closing. A result that is neither failed nor OK still
     * dismisses the dialog and notifies the account flow.
     */
    private void submitAndDismiss() {
        AccountManager.get().getAccountFlow().login(AccountManager.get().getUser(), true, false, new ResultCallback<LoginResult>() {
            @Override
            public void onResult(AlResult<LoginResult> result) {
                if (AccountChecks.isLoginFailed(result)) {
                    ToastUtils.show(result.message());
                    return;
                }

                if (AccountChecks.isLoginOk(result)) {
                    AccountChecks.reloadUser();
                }
                dismiss();
                AccountManager.get().getAccountFlow().onAntiDialogClosed();
            }
        });
    }

    private void releaseTimer() {
        // Acts only when both fields are set. Nulling them makes later calls do nothing and lets
        // the next startCountdown create a fresh TimeMachine.
        if (timeMachine != null && timeTask != null) {
            timeMachine.stop();
            timeMachine.remove(timeTask);
            timeMachine = null;
            timeTask = null;
        }
    }

    @Override
    public void dismiss() {
        // Dismissal is postponed 800 ms on a Handler bound to the calling thread's Looper. The
        // timer is released at that moment, and any Throwable from the real dismiss is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseTimer();
                try {
                    AgaDialog.super.dismiss();
                } catch (Throwable ignored) {
                }
            }
        }, 800);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        if (!TextUtils.isEmpty(negativeText)) {
            linkifyUrls((TextView) findViewById(ResUtils.id("m4399_id_tv_negative")));
        }
        if (!TextUtils.isEmpty(positiveText)) {
            linkifyUrls((TextView) findViewById(ResUtils.id("m4399_id_tv_positive")));
        }
    }

    @Override
    protected void initContent() {
        if (TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText)) {
            View v = findViewById(ResUtils.id("m4399_ope_id_fll_aga_parent"));
            v.setPadding(0, 0, 0, ResUtils.dpToPx(20f));
        }

        AlignTextView titleView = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_title"));
        // The token is filled once with the full startSeconds value, so the first frame shows a
        // time before any tick. replaceAll treats the token as a regex, which matches literally
        // because it holds no metacharacters.
        String newTitle = !TextUtils.isEmpty(title) && title.contains("%before_start%") ?
                title.replaceAll("%before_start%", formatCountdown(startSeconds, countdownTemplate)) : title;
        titleView.setAlignText(newTitle, ResUtils.color("m4399_ope_color_666666"), 4, 15);
        // A countdown task starts only when time is left and the token is present; otherwise the
        // text stays as first drawn.
        if (startSeconds > 0 && !TextUtils.isEmpty(title) && title.contains("%before_start%")) {
            startCountdown(null, titleView, startSeconds, title, "%before_start%");
        }
        AlignTextView contentView = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_content"));
        String newContent = !TextUtils.isEmpty(content) && content.contains("%before_start%") ?
                content.replaceAll("%before_start%", formatCountdown(startSeconds, countdownTemplate)) : content;
        contentView.setAlignText(newContent, ResUtils.color("m4399_ope_color_888888"), 3, 12);
        if (startSeconds > 0 && !TextUtils.isEmpty(content) && content.contains("%before_start%")) {
            startCountdown(null, contentView, startSeconds, content, "%before_start%");
        }

        // The dialog itself is the label-click callback, and onResult routes the clicked label's
        // data through ProtocolViewer.
        titleView.setOnALabelClick(this);
        contentView.setOnALabelClick(this);

        if (startSeconds > 0 && totalSeconds > 0) {
            TextView titleRemainingView = (TextView) findViewById(ResUtils.id("m4399_ope_id_tv_remaining_title"));
            TextView timeRemainingView = (TextView) findViewById(ResUtils.id("m4399_ope_id_tv_remaining_time"));
            // Chooses the phase the block starts in. With startSeconds 120 and totalSeconds 60,
            // remainingTitle is shown and the title view goes to the countdown so it can switch to
            // finishTip at 59 s left. With startSeconds 30, finishTip is shown at once and null is
            // passed, so ticks keep filling remainingTime with the start template.
            boolean isStartTitle = startSeconds >= totalSeconds;

            String newRemainingTitle = isStartTitle ? remainingTitle : finishTip;
            titleRemainingView.setVisibility(!TextUtils.isEmpty(newRemainingTitle) ? View.VISIBLE : View.GONE);
            titleRemainingView.setText(Html.fromHtml(newRemainingTitle));

            timeRemainingView.setVisibility(!TextUtils.isEmpty(remainingTime) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(remainingTime)) {
                String newRemainingTime = remainingTime.contains("%before_start%") ? remainingTime.replaceAll("%before_start%",
                        formatCountdown(startSeconds, countdownTemplate)) : remainingTime;
                timeRemainingView.setText(Html.fromHtml(newRemainingTime));

                startCountdown(isStartTitle ? titleRemainingView : null, timeRemainingView, startSeconds, remainingTime,
                        "%before_start%");
            }

            findViewById(ResUtils.id("m4399_ope_id_ll_remaining")).setVisibility(
                    titleRemainingView.getVisibility() == View.VISIBLE ||
                            timeRemainingView.getVisibility() == View.VISIBLE ?
                            View.VISIBLE : View.GONE);
        }

        TextView detail = (TextView) findViewById(ResUtils.id("m4399_ope_id_tv_detail"));
        if (!TextUtils.isEmpty(detailText)) {
            detail.setText(detailText);
            View v = findViewById(ResUtils.id("m4399_ope_id_ll_detail"));
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(detailListener);
        }

        setDimAmount(dimAmount);
        AccountManager.get().getFabController().onSourceHidden(FabController.ShowSource.ANTI);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AccountManager.get().getFabController().onTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onResult(AlResult<String> it) {
        // Receives the data of a clicked link label in the title or content and opens it through
        // ProtocolViewer, passing this dialog along.
        ProtocolViewer.route(getOwnerActivity(), this, it.data());
    }

    private void setDimAmount(float dimAmount) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        window.setAttributes(params);
    }

    /**
     * Replace url label with touchable clickable text span.
     */
    private void linkifyUrls(TextView view) {
        // Copies the text into a SpannableStringBuilder, swaps each URLSpan for a custom clickable
        // span and enables LinkMovementMethod so taps reach the spans. A transparent highlight
        // hides the press colour. Text without URL spans is left untouched, click listener
        // included.
        CharSequence text = view.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        URLSpan[] urlSpans = builder.getSpans(0, text.length(), URLSpan.class);

        if (urlSpans.length > 0) {
            for (URLSpan span : urlSpans) {
                replaceUrlSpan(builder, span);
            }
            view.setText(builder);
            view.setHighlightColor(ResUtils.getColor(android.R.color.transparent));
            view.setMovementMethod(LinkMovementMethod.getInstance());
            // Clears the view's own click listener, so the view has no click action of its own and
            // taps act through the link span.
            view.setOnClickListener(null);
        }
    }

    private void replaceUrlSpan(SpannableStringBuilder builder, final URLSpan span) {
        // The replacement reuses the original's flags but covers the whole text, not just the
        // original URL range, so a tap anywhere on the text routes to that URL. Underlining is
        // turned off.
        int flags = builder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                ProtocolViewer.route(getOwnerActivity(), this, span.getURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(clickable, 0, builder.length(), flags);
        builder.removeSpan(span);
    }

    /**
     * Payment variant: the negative button always just cancels the dialog and the width is always
     * the normal one. HTML in the order's button texts is rendered both for the builder and for
     * the stored copies.
     */
    public AgaDialog(Activity activity, OrderPostParams params, String tipsTitle, View.OnClickListener detailListener,
                     DialogInterface.OnClickListener positiveListener) {
        super(activity, new AbsDialog.DialogBuilder()
                .layout(ResUtils.layout("m4399_ope_aga_dialog"))
                .width(ResUtils.dimen("m4399_dialog_width_normal"))
                .negative(Html.fromHtml(params.cancelText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .positive(Html.fromHtml(params.confirmText), positiveListener));

        setCanceledOnTouchOutside(false);
        setOwnerActivity(activity);

        negativeText = Html.fromHtml(params.cancelText);
        positiveText = Html.fromHtml(params.confirmText);

        title = tipsTitle;
        content = params.content;
        // The detail row text comes from a resource string and is present only when the order has
        // a link.
        detailText = TextUtils.isEmpty(params.link) ? "" : ResUtils.getString(ResUtils.string("m4399_ope_remain_time_check_detail"));
        this.detailListener = detailListener;

        startSeconds = params.beforeStart;
        totalSeconds = params.beforeStartCountdown;
        countdownTemplate = params.beforeStartFormat;
        endedTemplate = params.beforeStartCountdownFormat;
        remainingTitle = params.beforeStartTitle;
        finishTip = params.beforeStartCountdownTitle;
        remainingTime = params.beforeStartText;

        dimAmount = params.transparency;
    }

    /**
     * Splits sec into days, hours, minutes and seconds, each taken modulo the next larger unit,
     * and fills only the tokens present in the template, without zero padding. For example, 90061
     * with "%day%d %hour%:%min%:%sec%" gives "1d 1:1:1". Units missing from the template are
     * dropped, not folded down: 3700 with "%min%:%sec%" gives "1:40", not "61:40".
     */
    private String formatCountdown(long sec, String countdown) {
        long day = sec / 86400;
        long hour = (sec % 86400) / 3600;
        long min = (sec % 3600) / 60;
        long second = sec % 60;

        // A null or empty template yields an empty string. A template without any token is
        // returned unchanged.
        if (TextUtils.isEmpty(countdown)) return "";

        if (!(countdown.contains("%day%") || countdown.contains("%hour%") || countdown.contains("%min%")
                || countdown.contains("%sec%"))) return countdown;

        // result stays empty until the first token is replaced. Each later step builds on result,
        // or on the template if no earlier token matched.
        String result = "";
        if (countdown.contains("%day%")) {
            result = countdown.replace("%day%", day + "");
        }
        if (countdown.contains("%hour%")) {
            if (result.isEmpty()) {
                result = countdown.replace("%hour%", hour + "");
            } else {
                result = result.replace("%hour%", hour + "");
            }
        }
        if (countdown.contains("%min%")) {
            if (result.isEmpty()) {
                result = countdown.replace("%min%", min + "");
            } else {
                result = result.replace("%min%", min + "");
            }
        }
        if (countdown.contains("%sec%")) {
            if (result.isEmpty()) {
                result = countdown.replace("%sec%", second + "");
            } else {
                result = result.replace("%sec%", second + "");
            }
        }
        return result;
    }

    /**
     * Adds a new CountdownTask for timerCount to the shared TimeMachine, creating the machine on
     * first use, and starts it. remainingTitleView is non-null only for the remaining-time block
     * in its start phase. The type of view picks the update path: AlignTextView for title and
     * content, plain TextView for remaining time.
     */
    private void startCountdown(final TextView remainingTitleView, final View view, long timerCount,
                                final String text, final String placeHolder) {
        if (timeMachine == null) {
            timeMachine = new TimeMachine(1);
        }
        timeTask = new TimeMachine.CountdownTask(timerCount) {
            @Override
            public void onTick(boolean canceled, long constant, long interval, long now) {
                Logger.e("====== AbsoluteConditionTask %s: Do task when threshold(%s sec) reached, now sleepSec: %s sec", this.hashCode(), threshold,
                        interval);
                // Reaching the threshold stops and clears the timer before the re-login. This tick
                // still goes on to draw the text, with the countdown clamped to 0.
                if (interval >= threshold) {
                    releaseTimer();
                    submitAndDismiss();
                }

                long countdown = threshold - interval;
                if (view instanceof AlignTextView) {
                    if (text.contains(placeHolder)) {
                        AlignTextView realContent = (AlignTextView) view;
                        realContent.updateAlignText(text.replaceAll(placeHolder, formatCountdown(countdown < 0 ? 0 : countdown,
                                        countdownTemplate)),
                                ResUtils.color("m4399_ope_color_666666"), 4, 14);
                    }
                } else if (view instanceof TextView) {
                    TextView newRemainingTime = (TextView) view;
                    if (remainingTitleView != null) {
                        // The equality check flips the title once: with totalSeconds 60 it happens
                        // when 59 remain, and if ticks skip that value the title is not switched.
                        // Until fewer than totalSeconds remain, this path leaves the time text as
                        // initContent set it.
                        if (countdown == totalSeconds - 1) {
                            remainingTitleView.setText(finishTip);
                        }
                        if (countdown < totalSeconds) {
                            newRemainingTime.setText(Html.fromHtml(formatCountdown(countdown < 0 ? 0 : countdown,
                                    endedTemplate)));
                        }
                    } else {
                        if (text.contains(placeHolder)) {
                            newRemainingTime.setText(Html.fromHtml(text.replaceAll(placeHolder, formatCountdown
                                    (countdown < 0 ? 0 : countdown,
                                            countdownTemplate))));
                        }
                    }

                }
            }
        };

        timeMachine.add(timeTask);
        timeMachine.start();
    }
}
