package cn.m4399.operate.recharge;

import android.os.Bundle;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.app.AbsActivity;

/**
 * 充值界面的容器 Activity
 * <ul>
 * 该 Activity 负责控制充值流程, 但是充值界面本身由 {@link
 * cn.m4399.operate.recharge.channel.ChannelFragment} 负责。
 * </ul>
 */
public class RechargeActivity extends AbsActivity {

    /**
     * Keeps cancelRecharge from running twice for one activity instance.
     */
    private boolean cancelled;

    private void cancelOnDestroy() {
        if (!cancelled) {
            RechargeManager.getInstance().cancelRecharge();
            cancelled = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup page orientation.
        if (OperateCenter.getInstance().getConfig() != null) {
            // Orientation is requested before super.onCreate; without a config the default
            // orientation is kept.
            setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        }

        super.onCreate(savedInstanceState);

        // Resets the status code on each creation, which clears the processing code the launch
        // timeout looks for.
        RechargeManager.getInstance().getLastStatus().applyCode(RechargeManager.STATUS_DEFAULT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A recharge still going on when the activity is destroyed is reported as cancelled.
        cancelOnDestroy();
    }
}
