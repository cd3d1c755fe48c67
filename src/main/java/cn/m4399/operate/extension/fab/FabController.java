/*
 * Drives the floating ball for the logged-in user: it observes account changes, builds and tears
 * down the FabWindow, and opens the user-center dialog when the ball is clicked. On first login it
 * creates the window and preloads the user center hidden, and that preload's delayed dismissal
 * calls initWindow, which attaches the ball and starts the prompts. checkReward fires the red-dot
 * request and checkCoupon together; the coupon callback then calls checkMessage, whose callback
 * calls checkNotice. Three flags record which overlay (FV layer, user center, assist dialog) hides
 * the ball, and onSourceHidden brings it back only when no other overlay still holds it.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.ClickEventReporter;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.extension.index.IndexHelper;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.extension.index.UserCenterHtmlDialog;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.MessageProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.network.ImageResponse;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class FabController implements PopWindowFactory.PopWindowListener, Observer, AccountManager.FloatingButton {
    /**
     * Each of these three flags marks an overlay covering the ball; they are set in onSourceShown,
     * cleared one by one in onSourceHidden, and all cleared on logout.
     */
    private boolean userCenterShowing;
    private boolean fvShowing;
    private boolean assistShowing;
    private FabWindow popWindow;
    /**
     * Limits the delayed-coupon prompt to one per login; update resets it on first login.
     */
    private boolean couponChecked = false;
    /**
     * Limits the new-message prompt to one per login; also reset on first login.
     */
    private boolean msgPrompted = false;
    private UserCenterDialog userCenterDialog;
    /**
     * Account the current ball belongs to; null means no session yet, and releaseWindow clears it
     * so the next login counts as first.
     */
    private String uid;
    // 强制显示悬浮球
    private boolean forcedShow = false;
    // 用户中心关闭时间
    private long dismissTime;

    /**
     * Registers with the observable so account changes arrive in update.
     */
    public FabController(Observable observable) {
        observable.addObserver(this);
    }

    private void checkCoupon() {
        getProvider().getCouponProvider().request(new ResultCallback<ImageResponse>() {
            @Override
            public void onResult(AlResult<ImageResponse> result) {
                // The prompt is keyed on the raw JSON code field rather than on result.success().
                if (result.data() != null && result.data().getJson() != null) {
                    if (result.data().getJson().optInt("code", 0) == 200 && !couponChecked) {
                        couponChecked = true;
                        // 延时到账，此处显示具体时间
                        int time = getProvider().getCouponProvider().getDelay();
                        // couponChecked is set before this check, so when the window is gone the
                        // prompt is not retried during this login.
                        if (null == popWindow) return;

                        // The delay is treated as seconds: 90 gives 1 minute, 30 also gives 1
                        // because zero minutes is raised to 1, and 0 picks the received-at-once
                        // text instead.
                        int min = time / 60;
                        if (min == 0) {
                            min = 1;
                        }
                        String content;
                        if (time == 0) {
                            content = ResUtils.getString(ResUtils.getStringId("m4399_ope_fab_delay_coupon_receive"));
                        } else {
                            content = ResUtils.format(ResUtils.getStringId("m4399_ope_fab_delay_prompt"), new Object[]{min});
                        }
                        popWindow.showDialogWith(new PopWindowFactory.PromptBuilder().content(content).clickable(true).build(),
                                new PopWindowFactory.ClickListener() {
                                    @Override
                                    public void onClick() {
                                        new UserCenterDialog(
                                                getProvider().getActivity(),
                                                getProvider().getSettings().coupon.url,
                                                "",
                                                false, IndexHelper.isLandscape()
                                        ).show();
                                    }
                                });
                    }
                }
                // Runs whatever the coupon result was, carrying the prompt chain on to the message
                // check.
                checkMessage();
            }
        });

    }

    /**
     * 检测小红点与优惠券提示
     */
    private void checkReward() {

        // Runs alongside the coupon check started below; its result can only turn the dot on.
        new RedDotChecker().requestRedDot(new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                if (null == popWindow) return;

                if (result.success()) {
                    popWindow.setRedDotShown(true);
                }
            }
        });

        checkCoupon();
    }

    private void checkNotice() {
        new RecommendRequester().requestRecommend(new ResultCallback<ActivationReport>() {
            @Override
            public void onResult(AlResult<ActivationReport> result) {
                if (result.success()) {
                    final ActivationReport report = result.data();
                    final boolean checked = new FabPrefs().checkAndMarkPrompt(report.getJson().optString("time"));
                    if (null == popWindow || checked) return;

                    popWindow.showDialogWith(new PopWindowFactory.PromptBuilder()
                                    .title(report.getJson().optString("title"))
                                    .content(report.getJson().optString("content"))
                                    .clickable(!TextUtils.isEmpty(report.getJson().optString("url")))
                                    .dismissible(true)
                                    .build(),
                            new PopWindowFactory.ClickListener() {
                                @Override
                                public void onClick() {
                                    ClickEventReporter.report(4);
                                    // Opens the notice url with whatever app handles a VIEW
                                    // intent; nothing happens when there is no current activity.
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(report.getJson().optString("url")));
                                    Activity activity = getProvider().getActivity();
                                    if (activity != null) {
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                }
            }
        });
    }

    private void checkMessage() {
        new MessageProvider().requestMessage(new ResultCallback<ActivationReport>() {
            @Override
            public void onResult(AlResult<ActivationReport> result) {
                // Chained before the window test, so the notice check runs even when the window is
                // gone.
                checkNotice();

                if (null == popWindow) return;

                if (result.success()) {
                    final String msgId = result.data().getJson().optString("id");
                    //会话生命周期内提示一次，点击过客诉弹框不提示
                    if (!msgPrompted && !new FabPrefs().isNewMsgClicked(msgId)) {
                        popWindow.showDialogWith(new PopWindowFactory.PromptBuilder()
                                        .content(ResUtils.getString(ResUtils.getStringId("m4399_ope_fab_msg_prompt")))
                                        .clickable(true)
                                        .dismissible(true)
                                        .build(),
                                new PopWindowFactory.ClickListener() {
                                    @Override
                                    public void onClick() {
                                        ClickEventReporter.report(3);
                                        showComplaint(msgId);
                                    }
                                });
                        popWindow.setRedDotShown(true);
                        msgPrompted = true;
                    } else {
                        // When the message was already prompted or clicked, the dot is shown only
                        // while FabPrefs reports the ball as not yet clicked; markBallClicked runs
                        // on ball and complaint clicks.
                        if (new FabPrefs().hasNotClickedBall()) {
                            popWindow.setRedDotShown(true);
                        }
                    }
                }
            }
        });
    }

    private void showUserCenterPreview() {
        // Two 100 ms steps: build and show the user-center dialog with an invisible decor view so
        // it loads in the background, then dismiss it, make the decor visible again and run
        // initWindow.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 初始化dialog，隐藏后显示
                userCenterDialog = new UserCenterDialog(
                        getProvider().getActivity(),
                        getProvider().getSettings().userCenter.url,
                        "",
                        true, IndexHelper.isLandscape()
                );
                try {
                    //手动隐藏Dialog
                    userCenterDialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                    userCenterDialog.show();
                } catch (Throwable ignore) {
                } finally {
                    // In finally so the dismissal and initWindow still run when showing the hidden
                    // dialog throws.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With a dead activity initWindow is skipped, so the new ball is
                            // neither attached nor given its prompts here.
                            if (!ActivityChecker.isAlive(getProvider().getActivity()))
                                return;
                            if (userCenterDialog != null) {
                                try {
                                    userCenterDialog.dismiss();
                                    userCenterDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
                                    initWindow();
                                } catch (Throwable ignore) {
                                }
                            }
                        }
                    }, 100);
                }
            }
        }, 100);

    }

    private AccountManager getProvider() {
        return AccountManager.getInstance();
    }

    private void showPopWindow() {
        // Re-shows only when the ball isn't already visible and settings enable it;
        // onVisibilityChanged(false, false) ends any user-center timing in FabWindow and reports
        // it.
        if (!isWindowShowing() && getProvider().getSettings().userCenter.fabEnabled) {
            if (null != popWindow) {
                popWindow.attach();
                popWindow.restoreBall();
                popWindow.onVisibilityChanged(false, false);
            }
        }
    }

    private void showUserCenter() {
        // 统计点击
        ClickEventReporter.report(5);

        // In landscape the cached dialog is dropped so a new one is built on every open.
        boolean landscape = IndexHelper.isLandscape();
        if (landscape)
            userCenterDialog = null;

        // Otherwise the dialog preloaded by showUserCenterPreview is reused while it is still
        // valid.
        if (userCenterDialog == null || !userCenterDialog.isValid()) {
            userCenterDialog = new UserCenterDialog(
                    getProvider().getActivity(),
                    getProvider().getSettings().userCenter.url,
                    "",
                    false, landscape
            );
        }

        if (userCenterDialog.isShowing()) {
            userCenterDialog.dismiss();
        }

        // Cancelling records the close time and releases the user-center hold on the ball.
        userCenterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissTime = System.currentTimeMillis();
                onSourceHidden(ShowSource.USER_CENTER);
            }
        });

        userCenterDialog.setPreload(false);
        userCenterDialog.show();

        if (null != popWindow) {
            popWindow.setRedDotShown(false);
            // onSourceShown hides the ball while the user center is up, and markUserCenterOpen
            // lets FabWindow time the session.
            onSourceShown(ShowSource.USER_CENTER);
            popWindow.markUserCenterOpen();
        }

        //统计驻留时长
        if(dismissTime > 800){
            JSONObject duration = new JSONObject();
            try {
                duration.put("duration", String.valueOf(System.currentTimeMillis() - dismissTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ClickEventReporter.report(97, duration.toString());
        }
    }

    /**
     * Visible means the panel is showing and its visibility is VISIBLE; false while there is no
     * window.
     */
    public boolean isWindowShowing() {
        if (popWindow != null) {
            return popWindow.isBallVisible();
        }
        return false;
    }

    /** Whether the ball is up (not hidden by an overlay or the hide tip). */
    public boolean isOpened() {
        return isWindowShowing();
    }

    /** Brings the ball back: the source that hid it is gone. */
    public void open(ShowSource source) {
        onSourceHidden(source);
    }

    /**
     * Called from FabWindow.handleTouch for touches on the ball area; forcedShow then blocks
     * onVisibilityChanged(boolean) until the next ball click clears it.
     */
    public void openUserCenter() {
        if (!isWindowShowing())
            return;

        forcedShow = true;
        showUserCenter();
    }

    /**
     * Makes FabWindow add the next touch-driven visibility end to its running user-center duration
     * instead of reporting it.
     */
    public void pauseWindow() {
        if (popWindow != null) {
            popWindow.setPendingHide();
        }
    }

    /**
     * setBallPressed(false) turns off touch on the panel through setTouchEnabled.
     */
    public void updateWindow() {
        if (popWindow != null) {
            popWindow.setBallPressed(false);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only UserModel notifications are handled; anything else is ignored.
        if (arg instanceof UserModel) {
            UserModel user = (UserModel) arg;
            // 当前未登陆：删除悬浮球、退出用户中心
            if (TextUtils.isEmpty(user.uid)) {
                if (userCenterDialog != null) {
                    userCenterDialog.destroy();
                    userCenterDialog = null;
                }

                // releaseWindow also clears uid, so the next login goes through the first-login
                // branch.
                releaseWindow();

                fvShowing = false;
                userCenterShowing = false;
                assistShowing = false;
            }
            //首次登录：创建悬浮球并重置提示状态
            else if (uid == null) {
                uid = user.uid;
                createWindow();
                couponChecked = false;
                msgPrompted = false;
                // The preview step later calls initWindow, which attaches the ball and starts the
                // prompts.
                showUserCenterPreview();
            }
            //切换账号：更新用户中心
            else if (!TextUtils.equals(user.uid, uid)) {
                // Switching accounts keeps the existing ball and only refreshes the dialog
                // content.
                uid = user.uid;
                if (userCenterDialog != null)
                    userCenterDialog.refresh(false);
            }

            // Each user update ends with touch turned off on the ball.
            if (popWindow != null) popWindow.setBallPressed(false);
        }
    }

    private OperateConfig getConfig() {
        return OperateCenter.getInstance().getConfig();
    }

    /**
     * Creates a new window and runs the prompt setup at once, skipping the user-center preview.
     */
    private void rebuildWindow() {
        createWindow();
        initWindow();
    }

    /**
     * 创建悬浮球窗口
     */
    private void createWindow() {
        // With the ball disabled in settings, popWindow keeps its old value and this controller is
        // not registered as floating button.
        if (!getProvider().getSettings().userCenter.fabEnabled)
            return;

        // Detaching first so the previous ball's views don't stay attached once a new window
        // replaces it.
        if (popWindow != null) popWindow.detach();

        popWindow = new FabWindow(
                PopWindowFactory.with(getProvider().getActivity())
                        .position(OperateCenter.getInstance().getConfig().getPopWinPosition().ordinal())
                        .logoStyle(OperateCenter.getInstance().getConfig().getPopLogoStyle())
        );
        getProvider().setFloatingButton(this);
    }

    /** Other SDK windows (the recording control) put the ball back. */
    @Override
    public void show() {
        showPopWindow();
    }

    /** Other SDK windows (the recording control) hide the ball while they are up. */
    @Override
    public void hide() {
        if (null != popWindow) popWindow.hideBallView(false);
    }

    /**
     * 初始化悬浮球相关业务：提示、小红点等
     */
    private void initWindow() {
        // checkCloseTips and checkReward run even while the FV layer keeps the ball detached; any
        // exception here, including one from a null popWindow, is reported under the popwindow tag
        // instead of propagating.
        try {
            // FV页时，悬浮球不显示
            if (!fvShowing) popWindow.attach();
            popWindow.setWindowListener(this);

            checkCloseTips();
            checkReward();
        } catch (Exception e) {
            new ErrorReporter().tag("operate.popwindow.create").error(e).report();
            e.printStackTrace();
        }
    }

    public void resetWindow() {
        // While any overlay holds the ball, the window is rebuilt without attaching it or running
        // prompts; otherwise rebuildWindow attaches and runs them.
        if (fvShowing || userCenterShowing || assistShowing) {
            if (popWindow != null) {
                popWindow.detach();
                popWindow.setWindowListener(null);
            }
            popWindow = new FabWindow(
                    PopWindowFactory.with(getProvider().getActivity())
                            .position(OperateCenter.getInstance().getConfig().getPopWinPosition().ordinal())
                            .logoStyle(OperateCenter.getInstance().getConfig().getPopLogoStyle())
            );
            popWindow.setWindowListener(this);
        } else {
            rebuildWindow();
        }
    }

    public void releaseWindow() {
        // uid is cleared even when no window exists.
        uid = null;
        if (popWindow == null) return;
        popWindow.detach();
        popWindow.setWindowListener(null);
        popWindow = null;
    }

    private void checkCloseTips() {
        // FabPrefs decides whether this is the first creation; if so the close hint is shown
        // through showDialog, which drops it unless the ball is showing.
        if (new FabPrefs().consumeFirstCreate()) {
            final PopWindowFactory.FabContent prompt = new PopWindowFactory.PromptBuilder()
                    .title(ResUtils.getString(ResUtils.getStringId("m4399_ope_fab_close_prompt")))
                    .content(ResUtils.getString(ResUtils.getStringId("m4399_ope_fab_close_prompt_content")))
                    .build();

            popWindow.showDialog(prompt);
        }
    }

    public void onSourceHidden(ShowSource source) {
        switch (source) {
            case ANTI:
                // ANTI restores the ball only when the top task's activity has the same class as
                // the current account activity, read through getRunningTasks(1).
                ActivityManager activityManager = (ActivityManager) getProvider().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                ComponentName componentInfo = runningTasks.get(0).topActivity;

                if (componentInfo.getClassName().equals(getProvider().getActivity().getClass().getName())) {
                    // Touch is turned on before the ball is shown again.
                    if (null != popWindow) popWindow.setBallPressed(true);
                    showPopWindow();
                }
                break;
            case FV:
                fvShowing = false;
                // FV and USER_CENTER each clear their own flag and show the ball only when neither
                // other overlay holds it.
                if (!userCenterShowing && !assistShowing)
                    showPopWindow();
                break;
            case USER_CENTER:
                userCenterShowing = false;
                if (!fvShowing && !assistShowing)
                    showPopWindow();
                break;
            case ASSIST_HIDE_DIALOG:
                // The assist dialog's end calls hideBall, which in FabWindow saves the position,
                // hides the ball and then restores it.
                assistShowing = false;
                if (!fvShowing && !userCenterShowing) {
                    if (null != popWindow) popWindow.hideBall();
                }
                break;
            default:
                break;
        }
    }

    public void onSourceShown(ShowSource source) {
        switch (source) {
            case FV:
                fvShowing = true;
                // 隐藏悬浮球
                if (null != popWindow) popWindow.hideBallView(false);
                break;
            case USER_CENTER:
                userCenterShowing = true;
                if (null != popWindow) popWindow.hideBallView(false);
                break;
            case ASSIST_HIDE_DIALOG:
                assistShowing = true;
                // Passing true makes FabWindow save the ball position and start the GyroDetector
                // while the assist dialog is up.
                if (null != popWindow) popWindow.hideBallView(true);
                // 统计辅助界面点击
                ClickEventReporter.report(2);
                break;
            default:
                break;
        }
    }

    public void onVisibilityChanged(boolean show) {
        // Ignored while forcedShow is set after a touch-opened user center.
        if (null == popWindow || forcedShow) return;

        if (show) {
            // show=true only clears the hint items; show=false, sent by FabWindow.onRemoved, runs
            // the message check and its chain again.
            popWindow.destroy();
        } else {
            checkMessage();
        }
    }

    public void onTouch(MotionEvent event) {
        if (popWindow != null) popWindow.handleTouch(event);
    }

    @Override
    public void onWindowClick() {
        // A real ball click ends forced mode and records the click for the red-dot rule before
        // opening the user center.
        forcedShow = false;
        new FabPrefs().markBallClicked();
        showUserCenter();
    }

    /**
     * Sources passed to onSourceShown and onSourceHidden; ANTI is handled only on hide.
     */
    public enum ShowSource {
        ANTI,
        FV,           // FV浮层
        USER_CENTER,  // 用户中心
        ASSIST_HIDE_DIALOG,//辅助弹窗展示
    }

    private void showComplaint(final String msgId) {
        // On success opens the complaint list and marks both the ball and this message as clicked,
        // so the message prompt for msgId is not repeated; failure shows a network toast.
        new MessageProvider().requestUrl("complaintList", new ResultCallback<ActivationReport>() {
            @Override
            public void onResult(AlResult<ActivationReport> result) {
                if (result.success()) {
                    UserCenterHtmlDialog dialog = new UserCenterHtmlDialog(getProvider().getActivity(),
                            ResUtils.getString(ResUtils.getStringId("m4399_ope_uc_information_center")),
                            result.data().getJson().optString("url"));
                    dialog.show();
                    new FabPrefs().markBallClicked();
                    new FabPrefs().markNewMsgClicked(msgId);
                    if (popWindow != null) popWindow.setRedDotShown(false);
                } else {
                    ToastUtils.show(ResUtils.getStringId("m4399_ope_coupon_network_abnormal"));
                }
            }
        });
    }

    /**
     * Rebuilds the ball on the given activity unless the current ball was dragged into the close
     * area, in which case the old window is left as it is.
     */
    public void attach(Activity activity) {
        if (popWindow != null) {
            if (popWindow.isInCloseArea()) {
                Log.w(AccountManager.TAG, "user drag close ball, this time can't show");
                return;
            }
            popWindow.detach();
        }
        // 创建新窗口
        popWindow = new FabWindow(
                PopWindowFactory.with(activity)
                        .position(getConfig().getPopWinPosition().ordinal())
                        .logoStyle(getConfig().getPopLogoStyle())
        );
        // Unlike createWindow, this attaches at once and runs no prompts.
        popWindow.attach();
        popWindow.setWindowListener(this);
    }
}
