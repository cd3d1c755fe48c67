/*
 * Wraps one floating ball on one activity: the ball panel, the hint bubble, the close area, an
 * ActivityWatcher for lifecycle events and a GyroDetector. FabController drives attach, detach and
 * the hide and restore helpers, while the panel's listener callbacks and the activity lifecycle
 * arrive here. It also times how long the user center stays open, from the ball click to the end
 * of visibility, adds up the time across pending-hide pauses and reports the total.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.ClickEventReporter;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.DeviceInfo;

import org.json.JSONObject;

// 整个类的方法用于显示生命周期管理，对外屏蔽
class FabWindow implements FabControl, ActivityWatcher.LifecycleListener, FloatBall.FloatBallListener {
    private ActivityWatcher ballView;
    private FabWindowView hintView;
    private FabCloseArea closeArea;
    private FloatBall panelView;
    private GyroDetector guideView;
    private PopWindowFactory.PopWindowListener windowListener;
    //悬浮球点击时间
    private long pressStartTime;
    //用户中心总时长
    private long totalDuration;
    //用户中心挂起模式
    private boolean pendingHide;
    //用户中心是否已经打开
    private boolean userCenterOpen;

    FabWindow(PopWindowFactory.PopWindowBuilder builder) {
        // Views are built only for a live activity; otherwise every view field stays null.
        if (ActivityChecker.isAlive(builder.activity)) {
            ballView = new ActivityWatcher(builder.activity);
            panelView = FabView.newBuilder(builder.activity)
                    .position(builder.position)
                    .logoStyle(builder.logoStyle).build();
            closeArea = new FabCloseArea(builder.activity);
            hintView = new FabWindowView(builder.activity);
        }
    }

    @Override
    public void detach() {
        // Ends any user-center timing before the views are released.
        onVisibilityChanged(false, false);

        if (panelView != null) {
            panelView.hide(false);
            // The position is saved only when the panel still reports showing after hide(false).
            if (panelView.isShowing()) {
                panelView.savePosition(false);
            }
            panelView.release();
        }
        closeArea.detach();
        hintView.detach();
        ballView.detach();
        // 停止监听
        if (guideView != null)
            guideView.stopListening();
        // 上报统计
        ClickEventReporter.report(130);
    }

    @Override
    public void attach() {
        // Showing means already attached, so a repeat call neither re-adds the panel nor creates
        // another detector.
        if (panelView.isShowing()) return;

        panelView.restorePosition();
        ballView.attach(this);
        panelView.setListener(this);
        panelView.show();
        // A new detector is created on each attach; the old one was stopped in detach().
        guideView = new GyroDetector();
        guideView.init(AccountManager.getInstance().getActivity());
    }

    @Override
    public void destroy() {
        // Only clears the hint items; the views stay attached.
        hintView.clearItem();
    }

    @Override
    public boolean isShowing() {
        return panelView.isShowing();
    }

    @Override
    public void onDragStart() {
        // Places the hint next to the ball using its drag coordinates and diameter; showDialogWith
        // reuses this after filling the hint.
        int x = panelView.getDragX();
        int y = panelView.getDragY();
        int size = panelView.getDiameter();
        hintView.place(x, y, size);
    }

    @Override
    public void onDragEnd() {
        // This callback acts as the ball click: it starts the press timer and forwards to
        // FabController.onWindowClick.
        if (windowListener != null) {
            onVisibilityChanged(true, false);
            windowListener.onWindowClick();
        }
    }

    @Override
    public void onDragged(int dx, int dy) {
        // Hide hint view if start dragging.
        hintView.detach();
        // Shows the close area and feeds it the drag delta, which isInCloseArea later reads.
        closeArea.show();
        closeArea.updateCloseArea(dx, dy);
    }

    @Override
    public void onRemoved() {
        // Tells the controller the ball was removed, which reruns its message check, then saves
        // the position.
        AccountManager.getInstance().getFabController().onVisibilityChanged(false);
        panelView.savePosition(false);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        hintView.onSizeChanged(width, height);
        panelView.onSizeChanged(width, height);
        closeArea.updateScreenSize(width, height);
    }

    @Override
    public void onClick() {
    }

    /**
     * Detaches all views when the activity is destroyed so none stay tied to its window.
     */
    @Override
    public void onDestroyed(Activity activity) {
        //关闭悬浮球父容器，防止窗口泄露
        FabWindow.this.detach();
    }

    @Override
    public void onStarted(Activity activity) {
        // Restarts detection when the activity starts again with the ball hidden.
        if (!isShowing()) {
            // guideView is set only by attach(), so this assumes attach() has already run.
            guideView.startListening();
        }
    }

    void hideBallView(boolean fromAssist) {
        if (panelView != null) {
            // fromAssist also saves the position before hiding and starts the detector afterwards.
            panelView.setVisibility(View.GONE);
            if (fromAssist) {
                panelView.savePosition(true);
            }
            panelView.hide(true);
            if (fromAssist) {
                guideView.startListening();
            }
        }
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStopped(Activity activity) {
        // Stops detection while the activity is stopped.
        if (guideView != null) guideView.stopListening();
    }

    @Override
    public void showDialog(PopWindowFactory.FabContent builder) {
        showDialogWith(builder, null);
    }

    @Override
    public void showDialogWith(PopWindowFactory.FabContent builder,
                               PopWindowFactory.ClickListener listener) {
        // Hints are dropped, not queued, while the ball isn't showing.
        if (!isShowing()) return;

        hintView.show(builder, listener);
        onDragStart();
    }

    @Override
    public void setRedDotShown(boolean shown) {
        if (!isShowing()) return;

        panelView.setShowRedDot(shown);
    }

    @Override
    public void setWindowListener(PopWindowFactory.PopWindowListener listener) {
        windowListener = listener;
    }

    void setBallPressed(boolean active) {
        if (panelView != null)
            panelView.setTouchEnabled(active);
    }

    boolean isBallVisible() {
        return isShowing() && panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * Read in onVisibilityChanged: the next touch-driven end adds to totalDuration instead of
     * reporting.
     */
    public void setPendingHide() {
        pendingHide = true;
    }

    /**
     * Saves the position, hides, restores the saved position and shows the ball again; restoreBall
     * resets touch and stops the detector.
     */
    void hideBall() {
        if (panelView != null) {
            panelView.savePosition(true);
            hideBallView(false);
            panelView.restorePosition();
            restoreBall();
        }
    }

    void restoreBall() {
        if (panelView != null) {
            panelView.setVisibility(View.VISIBLE);
            panelView.show();
            //重置Touch事件
            panelView.resetTouch();
            if (guideView != null) guideView.stopListening();
        }
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    void markUserCenterOpen() {
        userCenterOpen = true;
    }

    @Override
    public void onVisibilityChanged(boolean pressed, boolean touch) {
        if (pressed) {
            pressStartTime = System.currentTimeMillis();
        } else {
            // Example: opened at 1000 ms, a touch end at 4000 with pendingHide adds 3000 and
            // restarts the timer at 4000; a final end at 6000 reports 5000 under event 73, and 72
            // is skipped because totalDuration is positive.
            if (userCenterOpen) {
                long pressEndTime = System.currentTimeMillis();
                // 挂起模式下累计时长
                if (touch && pendingHide) {
                    totalDuration += pressEndTime - pressStartTime;
                    pressStartTime = System.currentTimeMillis();
                    pendingHide = false;
                    return;
                }

                JSONObject duration = new JSONObject();
                try {
                    duration.put("duration", String.valueOf((totalDuration + pressEndTime - pressStartTime)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ClickEventReporter.report(73, duration.toString());
                //非挂起模式且无累计时长
                if (!pendingHide && totalDuration <= 0) {
                    ClickEventReporter.report(72);
                }
                // Reset so the next open starts counting from zero.
                totalDuration = 0;
                userCenterOpen = false;
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean close) {
        // Ending a drag hides the close area; if the ball was released inside it and close is
        // false, the hide tip opens.
        closeArea.hide();
        // 拖到关闭区域时提示隐藏
        if (closeArea.isInCloseArea() && !close) {
            HideTipDialog.showHideTip();
        }
        ClickEventReporter.report(1);
    }

    void handleTouch(MotionEvent event) {
        // Every touch turns on ball touch, even outside the ball.
        setBallPressed(true);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            Pair<Integer, Integer> pair = getPosition();
            Integer left = pair.first;
            Integer top = pair.second;
            if (left == null) {
                left = 0;
            }
            if (top == null) {
                top = 0;
            }
            // A position of (0,0), or an unset one, is treated as none and skips the hit test.
            if (left != 0 || top != 0) {
                int BALL_SIZE = panelView.getDiameter();
                int offset = 0;
                // For the listed models, unless notch compatibility is on, the hit area is widened
                // to the right by the absolute left coordinate.
                if (
                        !OperateCenter.getInstance().getConfig().compatNotch() &&
                                (DeviceInfo.model.equals("SM-G9730") ||
                                        DeviceInfo.model.equals("ANE-TL00") ||
                                        DeviceInfo.model.equals("V2199A") ||
                                        DeviceInfo.model.contains("YAL-AL")
                                )) {
                    offset = Math.abs(left);
                }
                // A third of the diameter widens the hit area only to the left and up; diameter
                // 120 at (300,500) accepts x from 261 to 419 and y from 461 to 619.
                int buffer = BALL_SIZE / 3;
                boolean inRect = x > (left - buffer) && x < (left + BALL_SIZE + offset)
                        && y > (top - buffer) && y < (top + BALL_SIZE);
                //触摸点落在悬浮球范围内
                if (inRect) {
                    AccountManager.getInstance().getFabController().openUserCenter();
                }
            }
        }
    }

    Pair<Integer, Integer> getPosition() {
        return new Pair<>(panelView.getDragX(), panelView.getDragY());
    }

    /**
     * False when no close area was built.
     */
    boolean isInCloseArea() {
        return closeArea != null && closeArea.isInCloseArea();
    }
}
