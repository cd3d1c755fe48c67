/*
 * Drives a three-step check screen: network connected, game box installed at a minimum version,
 * and game purchased. Each step is a row of int data (step number, title string id, action label
 * id, state) kept in the static items array. refreshItemStates recomputes the rows on every
 * resume. updateItemView redraws a row, and the first time a row enters the spinning state it
 * launches the external paid-check activity. The answer comes back in onActivityResult, which
 * either shows an error row with an action or, on result 3, starts the heartbeat and a closing
 * animation that reports OK to the launcher's callback.
 */
package cn.m4399.operate.flavor.pad;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.AppDownloader;
import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsFragment;

public class CheckFragment extends AbsFragment {
    /**
     * Each row is {step, title string id, action text id or 0, state}. State NO_RESULT greys the
     * title, 0 marks done, 3 shows a red error with its action, and any other value (2 here) shows
     * the spinner. The array is static, so setupItems in a new instance replaces it.
     */
    private static int[][] items;
    private NetworkCheck networkReceiver;
    /**
     * Code from the last paid-check return. It decides what a click on the third row's action
     * does, and it blocks refreshItemStates from starting another check while it holds a result.
     */
    private int lastResult = PadFlowLauncher.NO_RESULT;
    /**
     * Prevents a second paid-check launch while the spinner runs; cleared whenever an activity
     * result arrives.
     */
    private boolean spinnerStarted;

    /**
     * Rows must be added in step order, because addItem and bindItemView find a row's view by
     * child index step - 1.
     */
    private void setupItems() {
        items = new int[][]{
                {1, ResUtils.stringId("m4399_pad_connect_network"), 0, PadFlowLauncher.NO_RESULT},
                {2, ResUtils.stringId("m4399_pad_install_game_box"), 0, PadFlowLauncher.NO_RESULT},
                {3, ResUtils.stringId("m4399_pad_purchased"), 0, PadFlowLauncher.NO_RESULT},
        };
        // add item
        addItem(items[0], new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkCheck.openSettings(getContext());
            }
        });
        addItem(items[1], new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDownloader downloader = new AppDownloader();
                // Passes true only when row 2 currently shows the upgrade label, which
                // refreshItemStates sets for an installed box below the minimum version.
                downloader.startDownload(getActivity(), items[1][2] == ResUtils.stringId("m4399_pad_upgrade_now"));
            }
        });
        addItem(items[2], new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With RETRY, setting state 2 makes updateItemView relaunch the check, since
                // onActivityResult already cleared spinnerStarted. Result 0 or 3 matches no
                // branch, so the click does nothing.
                if (ActivityChecker.isNetworkConnected()) {
                    if (lastResult == PadFlowLauncher.LOGIN_RESULT_CODE) {
                        PadFlowLauncher.openLoginRouter(getContext());
                    } else if (lastResult == PadFlowLauncher.PURCHASE_RESULT_CODE) {
                        PadFlowLauncher.openGameDetail(getContext());
                    } else if (lastResult == PadFlowLauncher.RETRY_RESULT_CODE) {
                        items[2][3] = 2;
                        updateItemView(items[2]);
                    }
                } else {
                    ToastUtils.show(ResUtils.stringId("m4399_network_error_no_connection"));
                }
            }
        });
    }

    /**
     * Shrinks the verify layout from its measured height to 74dp. When the fragment is detached, a
     * fixed factor replaces the screen density. For example, at density 3 the end height is
     * (int)(74 * 3 + 0.5) = 222 px.
     */
    private void playVerifySuccessAnimation() {
        final RelativeLayout layout = (RelativeLayout) findView(ResUtils.viewId("m4399_pad_verify_layout"));

        int startDialogHeight = layout.getMeasuredHeight();
        int endDialogHeight = (int) (74f * (isAdded() ? getResources().getDisplayMetrics().density : 2.162162f) + 0.5f);

        // start anim
        final ValueAnimator animator = ValueAnimator.ofInt(startDialogHeight,
                endDialogHeight);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setVisible(ResUtils.viewId("m4399_pad_verify_container"), false);
                setVisible(ResUtils.viewId("m4399_pad_success"), true);
                setVisible(ResUtils.viewId("m4399_pad_tv_verify_pass_tip"), true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Waits 800 ms after the shrink, then reports OK through the launcher's stored
                // callback and closes the screen.
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PadFlowLauncher.resultCallback.onResult(AlResult.OK);
                        finish();
                    }
                }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height into the layout params; setLayoutParams is
                // what makes the new height take effect.
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams param = layout.getLayoutParams();
                param.height = value;
                layout.setLayoutParams(param);
            }
        });
        animator.start();
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_pad_flow_fragment");
    }

    @Override
    protected void setupLayout() {
        RelativeLayout rl = (RelativeLayout) findView(ResUtils.viewId("m4399_pad_verify_layout"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        // Width is 308dp when the game config or the requested orientation is portrait, otherwise
        // 407dp. If the activity is not alive, the params are put back unchanged.
        if (ActivityChecker.isAlive(getActivity())) {
            params.width = ResUtils
                    .dpToPx(OperateCenter.getInstance().getConfig().isPortrait()
                            || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            ? 308f : 407f);
        }
        rl.setLayoutParams(params);

        setupItems();

        // Connectivity changes and package add, replace and remove broadcasts go to a NetworkCheck
        // bound to this fragment. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        networkReceiver = new NetworkCheck(this);
        if (ActivityChecker.isAlive(getActivity())) {
            getActivity().registerReceiver(networkReceiver, filter);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press and hands it to AccountNavigator with the account callback,
        // which startFlow set to the flow's result callback.
        AccountNavigator.notifyBack(AccountManager.getInstance().getCallback());
        return true;
    }

    /**
     * Checks the steps in order and stops at the first one that fails. With no network, only row 1
     * changes (to an error). With a missing or old box, row 2 becomes an error and row 3 is reset
     * to grey.
     */
    void refreshItemStates() {
        // connected to network
        if (!ActivityChecker.isNetworkConnected()) {
            items[0][1] = ResUtils.stringId("m4399_pad_un_connect_network");
            items[0][3] = 3;
            updateItemView(items[0]);
            return;
        }
        items[0][1] = ResUtils.stringId("m4399_pad_connected_network");
        items[0][3] = 0;
        updateItemView(items[0]);
        // check game box installed
        String ver = AccountNavigator.getGameBoxVersion();
        // Row 2 passes when the box reports a version that compareVersion ranks at or above
        // MIN_GAME_BOX_VERSION.
        if (!TextUtils.isEmpty(ver)
                && ActionRouter.compareVersion(ver, PadFlowLauncher.MIN_GAME_BOX_VERSION) >= 0) {
            items[1][1] = ResUtils.stringId("m4399_pad_installed_game_box");
            items[1][3] = 0;
            updateItemView(items[1]);

            // start the purchase check if no result is available
            if (lastResult == PadFlowLauncher.NO_RESULT) {
                items[2][3] = 2;
                updateItemView(items[2]);
            }
            return;
        }

        // An empty version means no box, which gives the install label. A non-empty but lower
        // version gives the upgrade label, and the row 2 click handler tests for that label.
        boolean neverInstalled = TextUtils.isEmpty(ver);
        items[1][1] = ResUtils.stringId(neverInstalled
                ? "m4399_pad_not_installed_game_box"
                : "m4399_pad_game_box_version_is_lower");
        items[1][2] = ResUtils.stringId(neverInstalled ? "m4399_pad_install_now" : "m4399_pad_upgrade_now");
        items[1][3] = 3;
        updateItemView(items[1]);
        // modify state of last item
        items[2][1] = ResUtils.stringId("m4399_pad_purchased");
        items[2][3] = PadFlowLauncher.NO_RESULT;
        updateItemView(items[2]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every request code, so the next time a row enters state 2 the check can be
        // launched again.
        spinnerStarted = false;
        if (requestCode != PadFlowLauncher.REQUEST_CHECK_PAID) {
            return;
        }

        // Row 3 defaults to a failure with a retry action. With no returned intent it keeps that
        // default, and lastResult becomes RETRY so a click restarts the check.
        items[2][1] = ResUtils.stringId("m4399_pad_failure");
        items[2][2] = ResUtils.stringId("m4399_pad_retry");
        items[2][3] = 3;
        if (data == null) {
            lastResult = PadFlowLauncher.RETRY_RESULT_CODE;
            updateItemView(items[2]);
            return;
        }

        // parse result from intent
        int result = data.getIntExtra("result", 0);
        lastResult = result;
        if (result == 3) {
            startPaidHeartbeat(data.getStringExtra("report_url"), data.getStringExtra("uid"));
            return;
        }

        // should login or purchase
        if (result == PadFlowLauncher.LOGIN_RESULT_CODE) {
            items[2][1] = ResUtils.stringId("m4399_pad_un_login");
            items[2][2] = ResUtils.stringId("m4399_pad_login_now");
        } else if (result == PadFlowLauncher.PURCHASE_RESULT_CODE) {
            items[2][1] = ResUtils.stringId("m4399_pad_un_purchase");
            items[2][2] = ResUtils.stringId("m4399_pad_purchase_now");
        }
        items[2][3] = 3;
        updateItemView(items[2]);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // A box that is installed but ranks below MIN_ROUTER_VERSION makes the fragment call
        // setOrientation(1) and apply the notch adjustment to the activity.
        if (!TextUtils.isEmpty(AccountNavigator.getGameBoxVersion())
                && ActionRouter.compareVersion(AccountNavigator.getGameBoxVersion(), PadFlowLauncher.MIN_ROUTER_VERSION) < 0) {
            setOrientation(1);
            NotchCompat.apply(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ActivityChecker.isAlive(getActivity())) {
            // Unregistered only while the activity is alive, mirroring the guarded registration in
            // setupLayout.
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // startActivityForResult pauses this fragment, and onActivityResult runs before the next
        // onResume, so a returned result survives into that refresh. Any other trip away starts a
        // fresh check on return.
        lastResult = PadFlowLauncher.NO_RESULT;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshItemStates();
    }

    /**
     * Marks row 3 as done right away. After 500 ms it starts the heartbeat and the success
     * animation together.
     */
    private void startPaidHeartbeat(String reportUrl, String uid) {
        final PaymentHeartbeat heartbeat = new PaymentHeartbeat();
        heartbeat.setReportUrl(reportUrl);
        heartbeat.setUid(uid);

        items[2][1] = ResUtils.stringId("m4399_pad_purchased_this_game");
        items[2][3] = 0;
        updateItemView(items[2]);

        final View sv = findView(ResUtils.viewId("m4399_pad_verify_layout"));
        sv.postDelayed(new Runnable() {
            @Override
            public void run() {
                heartbeat.startHeartbeat(getContext());
                playVerifySuccessAnimation();
            }
        }, 500);
    }

    /**
     * Appends a newly inflated row, binds it through its child index, and attaches the listener to
     * its action text. Only the last row (step equal to items.length, 3) hides its divider line.
     */
    private void addItem(int[] data, View.OnClickListener listener) {
        LinearLayout ll = (LinearLayout) findView(ResUtils.viewId("m4399_pad_id_ll_item"));
        ll.addView(AppContextHolder.inflate(ResUtils.layoutId("m4399_pad_flow_item")));
        View view = bindItemView(ll, data);
        View actions = view.findViewById(ResUtils.viewId("m4399_pad_tv_set_action"));
        actions.setOnClickListener(listener);

        int step = data[0];
        // hide the divider line of the last item
        if (step == items.length) {
            View line = ll.getChildAt(step - 1).findViewById(ResUtils.viewId("m4399_ope_id_view_line"));
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the step number and title into the row at index step - 1, and caps the title at 126dp
     * in portrait or 172dp otherwise. An action id of 0 keeps the label already on the view.
     */
    private View bindItemView(LinearLayout ll, int[] data) {
        // update step
        View item = ll.getChildAt(data[0] - 1);
        TextView stepView = (TextView) item.findViewById(ResUtils.viewId("m4399_pad_tv_step"));
        stepView.setText(String.valueOf(data[0]));

        // update title
        TextView title = (TextView) item.findViewById(ResUtils.viewId("m4399_pad_tv_title"));
        title.setMaxWidth(ResUtils
                .dpToPx(OperateCenter.getInstance().getConfig().isPortrait()
                        || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        ? 126f : 172f));
        title.setText(data[1]);

        // update action
        TextView actions = (TextView) item.findViewById(ResUtils.viewId("m4399_pad_tv_set_action"));
        if (data[2] != 0) {
            actions.setText(data[2]);
        }

        // The m4399_pad_line view is hidden for NO_RESULT rows and shown for any other state.
        if (data[3] == PadFlowLauncher.NO_RESULT) {
            ll.getChildAt(data[0] - 1).findViewById(ResUtils.viewId("m4399_pad_line")).setVisibility(View.GONE);
        } else {
            ll.getChildAt(data[0] - 1).findViewById(ResUtils.viewId("m4399_pad_line")).setVisibility(View.VISIBLE);
        }
        return item;
    }

    /**
     * Starts from the spinning defaults (grey step, black title, progress visible, action hidden),
     * then overrides them for states 3, 0 and NO_RESULT before rebinding the row.
     */
    private void updateItemView(int[] data) {
        int stepColorId = ResUtils.colorId("m4399_pad_color_white_dedede");
        int titleColorId = ResUtils.colorId("m4399_pad_color_black_000000");
        int opProgressVisible = View.VISIBLE;
        int ivOkVisible = View.VISIBLE;
        int actionVisible = View.GONE;
        if (data[3] == 3) {
            stepColorId = ResUtils.colorId("m4399_pad_color_red_ff5746");
            titleColorId = ResUtils.colorId("m4399_pad_color_red_ff5746");
            opProgressVisible = View.GONE;
            ivOkVisible = View.GONE;
            actionVisible = View.VISIBLE;
        } else if (data[3] == 0) {
            stepColorId = ResUtils.colorId("m4399_ope_color_primary");
            titleColorId = ResUtils.colorId("m4399_ope_color_primary");
            opProgressVisible = View.GONE;
        } else if (data[3] == PadFlowLauncher.NO_RESULT) {
            opProgressVisible = View.GONE;
            titleColorId = ResUtils.colorId("m4399_pad_color_gray_40000000");
        }

        // update item view
        LinearLayout ll = (LinearLayout) findView(ResUtils.viewId("m4399_pad_id_ll_item"));
        View item = bindItemView(ll, data);

        // update step view
        View tvStep = item.findViewById(ResUtils.viewId("m4399_pad_tv_step"));
        GradientDrawable bg = (GradientDrawable) tvStep.getBackground();
        bg.setColor(getResources().getColor(stepColorId));

        // update title view
        TextView title = (TextView) item.findViewById(ResUtils.viewId("m4399_pad_tv_title"));
        title.setTextColor(getResources().getColor(titleColorId));

        // update actions
        item.findViewById(ResUtils.viewId("m4399_pad_tv_set_action")).setVisibility(actionVisible);

        // start progressing
        View progress = item.findViewById(ResUtils.viewId("m4399_pad_progress"));
        progress.setVisibility(opProgressVisible);
        // NO_RESULT rows leave the ok icon and any running animation alone. When progress is
        // hidden, the animation is cleared and the ok icon follows the state: shown for 0, hidden
        // for 3.
        if (data[3] != PadFlowLauncher.NO_RESULT) {
            if (opProgressVisible == View.GONE) {
                item.findViewById(ResUtils.viewId("m4399_pad_iv_ok")).setVisibility(ivOkVisible);
                progress.clearAnimation();
            } else if (!spinnerStarted) {
                Animation animation = AnimationUtils.loadAnimation(
                        getContext(), ResUtils.animId("m4399_ope_rotate_refresh"));
                progress.startAnimation(animation);

                // The check launches together with the spinner, and its answer returns to this
                // fragment's onActivityResult under REQUEST_CHECK_PAID.
                PadFlowLauncher.startPaidCheck(this);
                spinnerStarted = true;
            }
        }
    }
}
