/*
 * Shows the payment status screen and hands layout and view binding to a StatusFragment helper
 * that PayStatusFactory chooses from the KEY_NEED_REFRESH argument. onPrepare must run before
 * getLayoutId because the helper is created there. As the helper's StatusCallback, the fragment
 * reports the final result to RechargeManager in onFinish. In onDone it swaps itself for a fresh
 * instance that has no arguments. With refresh requested and a history-type helper, each resume
 * starts a new order inquiry.
 */
package cn.m4399.operate.recharge.status;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;

public class PayStatusFragment extends OperateFragment implements StatusCallback {
  public static final String KEY_NEED_REFRESH = "PayStatusFragment.KEY_NEED_REFRESH";
  private boolean needRefresh;
  StatusFragment statusHelper;

  @Override
  protected int getLayoutId() {
    // Depends on statusHelper having been created by onPrepare.
    return statusHelper.layoutId;
  }

  @Override
  protected boolean onPrepare() {
    // Returns before the helper is created, so statusHelper stays null when the recharge manager
    // needs reinitialising.
    if (RechargeManager.getInstance().needsReinit()) return false;

    Bundle args = getArguments();
    // Missing arguments or a missing key both mean no refresh.
    needRefresh = args != null && args.getBoolean(KEY_NEED_REFRESH, false);

    // Create the suitable controller.
    statusHelper = PayStatusFactory.createStatusFragment(needRefresh);

    return super.onPrepare();
  }

  @Override
  protected void loadStatus() {
    statusHelper.bindContent((AbsActivity) getActivity(), rootView, this);
  }

  @Override
  public void onFinish() {
    RechargeManager.getInstance().notifyResult();
  }

  @Override
  public void onDone() {
    AbsActivity activity = (AbsActivity) getActivity();
    if (activity != null) {
      activity.getSupportFragmentManager()
          .beginTransaction()
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
          .replace(ResUtils.id("m4399_id_fragment_container"), new PayStatusFragment())
          .commitAllowingStateLoss();
    }
  }

  @Override
  public boolean onBackPressed() {
    // Back presses are always consumed and close the screen.
    close();
    return true;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    // Reuses an already-built rootView so that recreating the view does not inflate the layout
    // again.
    View v = this.rootView;
    return v == null ? super.onCreateView(inflater, container, savedState) : v;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, not just the first, so the inquiry restarts each time the fragment
    // returns to the foreground.
    if (needRefresh && ((statusHelper instanceof PayStatusFactory.HistoryStatusFragment))) {
      ((PayStatusFactory.HistoryStatusFragment) statusHelper).startInquiry(getActivity(), this);
    }
  }
}
