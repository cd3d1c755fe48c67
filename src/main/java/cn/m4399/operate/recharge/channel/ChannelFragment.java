package cn.m4399.operate.recharge.channel;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.CardInfo;
import cn.m4399.operate.CardPayBase;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.ChannelPref;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.order.post.OrderPoster;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils2;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.app.TitleBar;

import java.util.HashMap;

/**
 * The pay page: the order's commodity and amount and the channels that take it. Paying posts the
 * order (OrderPoster) through the chosen channel, keeps it in the history and opens the status
 * page, which polls the order until it is settled.
 */
public class ChannelFragment extends OperateFragment implements ChannelSelectListener {
    private boolean submitting;

    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_ope_pay_channel_fragment");
    }

    @Override
    protected boolean onPrepare() {
        return !RechargeManager.getInstance().checkBrokenState(getActivity());
    }

    @Override
    protected void loadStatus() {
        final RechargeManager manager = RechargeManager.getInstance();
        RechargeOrder order = manager.getOrder();
        new TitleBar(rootView).setTitle(ResUtils.stringId("m4399_ope_pay_action_4399"))
                .setOnBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
        ((TextView) findView(ResUtils.id("m4399_ope_pay_order_commodity"))).setText(order.getCommodity().getName());
        RadioGroup group = (RadioGroup) findView(ResUtils.id("m4399_ope_pay_channel_group"));
        for (CardInfo card : manager.getPayConfig().sortChannels()) {
            if (order.supportsChannel(card.channelId)) {
                RadioButton button = new RadioButton(getActivity());
                button.setId(View.generateViewId());
                button.setTag(card.channelId);
                button.setText(card.shortName);
                group.addView(button);
                button.setChecked(card.channelId.equals(order.getChannel()));
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                onSelected((String) g.findViewById(checkedId).getTag(), false);
            }
        });
        showPayable();
        setClickListener(ResUtils.id("m4399_ope_pay_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onSelected(String channelId, boolean expanded) {
        RechargeOrder order = RechargeManager.getInstance().getOrder();
        order.setChannel(channelId);
        order.setCoupon(RechargeManager.getInstance().getCouponIdFor(channelId));
        showPayable();
    }

    private void showPayable() {
        ((TextView) findView(ResUtils.id("m4399_ope_pay_order_payable")))
                .setText(String.valueOf(RechargeManager.getInstance().getOrder().getPayableMoney()));
    }

    private void submit() {
        final RechargeOrder order = RechargeManager.getInstance().getOrder();
        if (submitting || RechargeManager.getInstance().checkBrokenState(getActivity())) {
            return;
        }
        submitting = true;
        final ProgressDialog loading = ProgressDialog.create(getActivity(), ResUtils.stringId("m4399_ope_loading"));
        CardPayBase channel = CardPayBase.create(order);
        if (channel != null) {
            channel.start(getActivity(), order, new ResultCallback<PayStatus>() {
                @Override
                public void onResult(AlResult<PayStatus> result) {
                    submitting = false;
                    loading.dismiss();
                    if (isAdded()) {
                        onOrderCreated(order, result.code(), result.message());
                    }
                }
            });
            return;
        }
        new OrderPoster().submit(getActivity(), order, new HashMap<String, String>(), new ResultCallback<ActivationReport>() {
            @Override
            public void onResult(AlResult<ActivationReport> result) {
                submitting = false;
                loading.dismiss();
                if (!isAdded()) {
                    return;
                }
                if (result.success()) {
                    order.setOrderId(result.data().getJson().optString("porder"));
                    onOrderCreated(order, 2, ResUtils.getString(ResUtils.stringId("m4399_ope_pay_status_processing_details")));
                } else if (result.code() == 41) {
                    showStatus(41, result.message());
                } else {
                    ToastUtils2.show(result.message());
                }
            }
        });
    }

    /** The order was posted (a channel may have paid it): it is kept, and its status shown (polled while 2). */
    private void onOrderCreated(RechargeOrder order, int code, String details) {
        order.getStatus().code = code;
        ChannelPref.saveLatestChannel(order.getChannel());
        if (RechargeManager.getInstance().getOrderHistoryManager() != null) {
            RechargeManager.getInstance().getOrderHistoryManager().addOrder(order);
        }
        showStatus(code, details);
    }

    private void showStatus(int code, String details) {
        RechargeManager.getInstance().getLastStatus().applyCode(code).setDetails(details);
        PayStatusFragment page = new PayStatusFragment();
        Bundle args = new Bundle();
        args.putBoolean(PayStatusFragment.KEY_NEED_REFRESH, code == 2);
        page.setArguments(args);
        ((AbsActivity) getActivity()).addFragment(page, false);
    }
}
