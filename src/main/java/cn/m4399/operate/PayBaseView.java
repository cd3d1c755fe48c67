/*
 * Serves as the base for payment screens. Subclasses implement show and reach shared state through
 * helpers that read the current order, coupons, pay config and user from the RechargeManager and
 * AccountManager singletons. The view helpers look up children by resource id and skip views that
 * are missing, while fillOrder expects its views to exist.
 */
package cn.m4399.operate;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.channel.ChannelSelectListener;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.recharge.coupon.CouponManager;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.TitleBar;

import java.util.List;

/**
 * The base class of pay view.
 */
public abstract class PayBaseView {

    public abstract void show(final AbsActivity activity,
                                View vContainer,
                                boolean needResizeForLand,
                                boolean hideBack,
                                ChannelSelectListener switcher,
                                CompletionCallback completion);

    /**
     * Pressing back in the title bar behaves like the system back key, because it calls
     * onBackPressed on the owning activity.
     */
    protected TitleBar createTitleBar(final AbsActivity activity, View vTitlebar) {
        return new TitleBar(vTitlebar).setBackListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    protected final CouponManager getCoupon() {
        return RechargeManager.getInstance().getCoupons();
    }

    protected final RechargeOrder getOrder() {
        return RechargeManager.getInstance().getOrder();
    }

    protected final List<Coupon> getAvailableCoupons() {
        return RechargeManager.getInstance().getAvailableCoupons();
    }

    /**
     * Returns the manager's used-coupon list, the same list PayChannelStateView checks when
     * deciding whether coupons apply.
     */
    protected final List<Coupon> getUnavailableCoupons() {
        return RechargeManager.getInstance().getUsedCoupons();
    }

    protected final UserModel getUser() {
        return AccountManager.getInstance().getUser();
    }

    protected final void setTextById(View root, @IdRes int id, @StringRes int strId) {
        TextView tv = root.findViewById(id);
        if (tv != null) {
            tv.setText(strId);
        }
    }

    protected final void setClickListener(View root, @IdRes int viewId, View.OnClickListener listener) {
        View view = root.findViewById(viewId);
        if (view != null) {
            // The view is made clickable and focusable explicitly, so views that are not buttons
            // in the layout still receive the click.
            view.setClickable(true);
            view.setFocusable(true);
            view.setOnClickListener(listener);
        }
    }

    protected void fillOrder(View root) {
        RechargeOrder order = getOrder();
        // calculate runs first so the payable amount reflects the current order. There is no null
        // check here, so both text views must be present in root.
        order.calculate();

        int payMoney = order.getPayableMoney();

        TextView commodityTxt = root.findViewById(ResUtils.id("m4399_ope_pay_order_commodity"));
        commodityTxt.setText(order.getCommodity().getName());

        TextView payMoneyTxt = root.findViewById(ResUtils.id("m4399_ope_pay_order_payable"));
        payMoneyTxt.setText(String.valueOf(payMoney));
    }

    protected final PayConfig getPayChannel() {
        return RechargeManager.getInstance().getPayConfig();
    }
}
