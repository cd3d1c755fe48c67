/*
 * Renders and updates the pay detail screen: the pay info block, the original and discounted
 * price, the channel list, and the coupon row with its tip. show is the entry point; it stores the
 * caller's state, builds the title bar and channel list, and runs setupViews, which rebinds the
 * order, price and coupon views from the current RechargeOrder. Picking a channel, picking a
 * coupon or closing a coupon dialog rebuilds these views, and submitPay first reloads coupons and
 * the pay router. The shared fields manualCoupon and couponClickable decide whether default
 * coupons are applied and whether the coupon tip stays visible.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.extension.person.CouponListDialog;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.channel.ChannelSelectListener;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.recharge.coupon.CouponSelectorDialog;
import cn.m4399.operate.recharge.faq.FaqFragment;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ItemFilter;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsActivity;

public class PayDetailView extends PayBaseView {

    /**
     * Informed of every coupon change: the flag is true when submitPay applied the user's default
     * coupon and false when the user picked one in the selector.
     */
    CompletionCallback payCallback;
    /**
     * Whether the hidden channels are shown. It is passed to the channel listener on each
     * selection and flipped to true by the expander button.
     */
    private boolean channelExpanded;
    /**
     * Once true, default coupons are no longer applied to the order. show takes the first value
     * from the caller, and the coupon selector sets it when the user picks a different coupon.
     */
    boolean manualCoupon;
    /**
     * Set to true by showCouponReceiver and to false by showAutoCoupon. While false, a manual
     * coupon pick hides the tip.
     */
    boolean couponClickable;

    /**
     * The most recent selector dialog, kept so that choosing another channel can dismiss it while
     * it is still showing.
     */
    CouponSelectorDialog couponDialog;

    /**
     * Rebinds pay info, order fields, price and then the coupon row from the current order.
     * Callers decide the coupon tip after it returns.
     */
    final void setupViews(final Activity activity, final View container) {
        bindPayOrder(container);
        fillOrder(container);
        bindOrderPrice(container);
        setupCoupon(activity, container);
    }

    /**
     * Reloads the coupons and the pay data of the current order, then refreshes the views.
     *
     * @param activity  the Activity for the views.
     * @param container the view container to put updated views.
     */
    final void submitPay(final Activity activity, final View container) {
        final RechargeManager manager = RechargeManager.getInstance();
        // Nothing reloads without an order and its goods, because the goods price is the amount
        // both loads below are made for.
        if (getOrder() == null || getOrder().goods == null) {
            return;
        }

        final int money = getOrder().goods.money();
        // Coupons load first, so the default coupon id and the coupon row use the fresh list; the
        // load result itself is never inspected.
        manager.getCouponManager().load(money, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // If the coupon was not picked by the user, apply the default one first.
                final RechargeOrder order = getOrder();
                // The order is read again inside the callback, and the callback stops if the order
                // is gone by then.
                if (order == null) {
                    return;
                }

                // Without a manual pick, the user's default coupon for the current channel
                // replaces the order's coupon, and payCallback is told with true to mark the
                // change as automatic.
                if (!manualCoupon) {
                    String userDefaultCouponId = RechargeManager.getInstance().getCouponIdFor(
                            order.getChannel());
                    order.setCouponId(userDefaultCouponId);
                    payCallback.onCouponChanged(true, userDefaultCouponId);
                }

                // Then refresh the views.
                setupViews(activity, container);

                // The pay router is queried after the views are rebuilt, so the coupon tip is
                // decided from the router's fresh state.
                manager.getPayRouter().query(money, new ResultCallback<OrderResponse>() {
                    @Override
                    public void onResult(AlResult<OrderResponse> result) {
                        // An order without a status leaves the tip exactly as it was.
                        if (getOrder() == null || getOrder().getStatus() == null) {
                            return;
                        }

                        if (getOrder().getStatus().isBlocked()) {
                            // Hide coupon layout
                            couponLayout(container, View.GONE);
                            return;
                        }

                        // The tip shows the receiver when an offer can be received, the
                        // auto-selected tip when the user has not picked a coupon by hand, and is
                        // hidden once the user has chosen one.
                        if (manager.getPayRouter().canReceiveCoupon()) {
                            showCouponReceiver(activity, container);
                        } else if (!manualCoupon) {
                            showAutoCoupon(container);
                        } else {
                            couponLayout(container, View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the detail held by the pay router and has a new PayViewRenderer fill the container
     * with it.
     */
    private void bindPayOrder(View container) {
        OrderResponse.Detail payOrder =
                RechargeManager.getInstance().getPayRouter().getPayDetail();
        PayViewRenderer renderer = new PayViewRenderer();
        renderer.bindPayInfo((ViewGroup) container, payOrder);
    }

    /**
     * The saving is the goods price minus the payable amount. With price 100 and payable 80, diff
     * is 20: 100 is shown struck through, the discount line and bottom label show 20. With diff 0
     * or below, the price row and bottom discount are hidden and the payable text grows to 24.
     */
    private void bindOrderPrice(View container) {
        RechargeOrder order = getOrder();
        int total = order.goods.money();
        int diff = total - order.getPayable();

        if (diff > 0) {
            TextView orderOrigin = (TextView) container.findViewById(ResUtils
                    .getViewId("m4399_ope_pay_order_origin"));
            orderOrigin.setText(ResUtils.formatString(
                    ResUtils.getStringId("m4399_ope_pay_order_payable_short"), new Object[]{total}));

            TextPaint textPaint = orderOrigin.getPaint();
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // This call replaces the flags set by the line above, leaving the paint with both
            // strike-through and anti-aliasing.
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            TextView orderDiscount = (TextView) container.findViewById(ResUtils
                    .getViewId("m4399_ope_pay_order_discount"));
            orderDiscount.setText(ResUtils.formatString(
                    ResUtils.getStringId("m4399_ope_pay_order_discount_short"), new Object[]{diff}));
        }

        container.findViewById(ResUtils.getViewId("m4399_ope_pay_order_money_container"))
                .setVisibility((diff > 0 ? View.VISIBLE : View.GONE));

        TextView payableBottom = (TextView) container.findViewById(ResUtils
                .getViewId("m4399_ope_pay_order_payable_confirm"));
        payableBottom.setText(String.valueOf(order.getPayable()));

        TextView discountBottom = (TextView) container.findViewById(ResUtils
                .getViewId("m4399_ope_pay_order_discount_confirm"));

        if (diff > 0) {
            discountBottom.setVisibility(View.VISIBLE);
            discountBottom.setText(ResUtils.formatString(
                    ResUtils.getStringId("m4399_ope_pay_order_discount_short"), new Object[]{diff}));
        } else {
            discountBottom.setVisibility(View.GONE);
            // TextView.setTextSize with one argument uses scaled pixels, so this size is 24sp.
            payableBottom.setTextSize(24);
        }
    }

    /**
     * Opens a CouponSelectorDialog seeded with the order's current coupon id and the manualCoupon
     * flag. Only a result that differs from that id changes the order; TextUtils.equals makes the
     * comparison null-safe.
     */
    private View.OnClickListener couponClickListener(final Activity activity, final View container) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RechargeOrder order = getOrder();
                if (order == null) {
                    return;
                }

                ClickEventReporter.report(51);
                // Let the user pick a coupon for the order
                final String selectedCouponId = order.getCouponId();
                couponDialog = new CouponSelectorDialog(activity, selectedCouponId, manualCoupon,
                        new ResultCallback<String>() {
                            @Override
                            public void onResult(AlResult<String> result) {
                                final String couponId = result.data();
                                if (!TextUtils.equals(couponId, selectedCouponId)) {
                                    ClickEventReporter.report(53);
                                    order.setCouponId(couponId);
                                    // Marks the coupon as chosen by hand, so later reloads in
                                    // submitPay stop swapping in the default coupon.
                                    manualCoupon = true;
                                    payCallback.onCouponChanged(false, couponId);
                                    setupViews(activity, container);
                                    // If the auto-selected tip was showing, the tip is hidden
                                    // after a manual pick; a receiver tip stays visible.
                                    if (!couponClickable) {
                                        couponLayout(container, View.GONE);
                                    }
                                }
                            }
                        }, new ResultCallback<Void>() {
                    // The dialog's second callback reloads coupons and pay data through submitPay.
                    @Override
                    public void onResult(AlResult<Void> result) {
                        submitPay(activity, container);
                    }
                });

                couponDialog.show();
            }
        };
    }

    /**
     * Acts only when the order has a coupon; otherwise the tip is left untouched. It shows the tip
     * in orange with the m4399_ope_pay_finger_2 drawable, hides the arrow image, disables the tip
     * and clears couponClickable.
     */
    final void showAutoCoupon(View container) {
        if (getOrder().hasCoupon()) {
            LinearLayout couponTip = couponLayout(container, View.VISIBLE);
            TextView autoCouponTv = (TextView) container
                    .findViewById(ResUtils.getViewId("m4399_ope_pay_success_coupon_tv_tip"));
            ImageView autoCouponIv = (ImageView) container
                    .findViewById(ResUtils.getViewId("m4399_ope_pay_success_coupon_iv_tip"));
            autoCouponTv.setText(ResUtils.getString(
                    ResUtils.getStringId("m4399_ope_coupon_auto_selected")));
            autoCouponTv.setTextColor(ResUtils.getColor(
                    ResUtils.getColorId("m4399_ope_pay_orange_ffa92d")));
            Drawable orange_arrow = ResUtils
                    .getDrawable(ResUtils.getDrawableId("m4399_ope_pay_finger_2"));
            // setCompoundDrawables draws nothing for a drawable without bounds, so the drawable is
            // first given its minimum size.
            orange_arrow.setBounds(0, 0,
                    orange_arrow.getMinimumWidth(),
                    orange_arrow.getMinimumHeight());
            autoCouponTv.setCompoundDrawables(orange_arrow, null, null, null);
            autoCouponIv.setVisibility(View.GONE);
            couponTip.setEnabled(false);
            couponClickable = false;
        }
    }

    /**
     * The fields are stored before any view is built, because setupViews and the channel list read
     * them.
     */
    @Override
    public void show(final AbsActivity activity, View container, final boolean chargeChannelExpanded,
                     final boolean manualCoupon, final ChannelSelectListener channelListener,
                     final CompletionCallback payCallback) {
        channelExpanded = chargeChannelExpanded;
        this.manualCoupon = manualCoupon;
        this.payCallback = payCallback;

        createTitleBar(activity, container)
                .setTitle(Integer.valueOf(ResUtils.getStringId("m4399_ope_pay_action_4399")))
                .addAction(ResUtils.getLayoutId("m4399_ope_pay_faq_entry_short"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FaqFragment.open(activity);
                    }
                });
        setupChannelList(activity, container, channelListener);
        setupViews(activity, container);
        // On a blocked order the tip is left as it is. Otherwise showAutoCoupon runs first and
        // showCouponReceiver second, so a receivable offer overwrites the same tip views and sets
        // couponClickable back to true.
        if (!getOrder().getStatus().isBlocked()) {
            showAutoCoupon(container);
            if (RechargeManager.getInstance().getPayRouter().canReceiveCoupon()) {
                showCouponReceiver(activity, container);
            }
        }
    }

    private void setupChannelList(final Activity activity, final View container,
                                  final ChannelSelectListener channelListener) {
        // The model is built around the order's current channel, and
        // model.getItems(channelExpanded) decides which items are listed first.
        final ChannelListModel model = new ChannelListModel(getOrder().getChannel());
        final ListView listView = (ListView) container.findViewById(
                ResUtils.getViewId("m4399_ope_pay_channel_list"));
        final ListAdapter<CardInfo> adapter = new ListAdapter<>(listView,
                model.getItems(channelExpanded),
                PayChannelHolder.class,
                ResUtils.getLayoutId("m4399_ope_pay_channel_item"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardInfo item = adapter.getItem(position);
                // Tapping the channel already in use does nothing. Tapping any other channel
                // checks it, passes it to onChannelSelected and closes a coupon selector that is
                // still showing.
                if (!item.matches(getOrder().getChannel())) {
                    adapter.checkItem(position);
                    onChannelSelected(activity, container, item.getChannelId(), channelListener);
                    if (couponDialog != null && couponDialog.isShowing()) {
                        couponDialog.dismiss();
                    }
                }
            }
        });
        // The first item whose checked flag is set becomes the selected one.
        adapter.selectFirstMatch(new ItemFilter<CardInfo>() {
            @Override
            public boolean accept(CardInfo item) {
                return item.checked;
            }
        });
        adapter.setFilter(new ItemFilter<CardInfo>() {
            @Override
            public boolean accept(CardInfo item) {
                return item.isHighlighted();
            }
        });
        TextView expandBtn = (TextView) container.findViewById(ResUtils.getViewId(
                "m4399_ope_pay_channel_expander"));
        // The expander is hidden, and the list gets 6dp of bottom padding, when the list is
        // already expanded or the model has no hidden items. Otherwise a click on the expander
        // does the same, appends the hidden items and records the expansion.
        if (channelExpanded || model.hiddenItems.isEmpty()) {
            expandBtn.setVisibility(View.GONE);
            listView.setPadding(0, 0, 0, ResUtils.dpToPx(6));
        } else {
            setClickListener(container, ResUtils.getViewId("m4399_ope_pay_channel_expander"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setVisibility(View.GONE);
                            listView.setPadding(0, 0, 0, ResUtils.dpToPx(6));
                            adapter.addItems(model.hiddenItems);
                            channelExpanded = true;
                        }
                    });
        }
    }

    final void showCouponReceiver(final Activity activity, final View container) {
        // Whitelisted users never see the receiver; the tip is hidden for them instead.
        if (RechargeManager.getInstance().isWhiteListed()) {
            couponLayout(container, View.GONE);
            return;
        }
        LinearLayout couponTip = couponLayout(container, View.VISIBLE);
        // Marks the tip as clickable, so a later manual coupon pick leaves it visible.
        couponClickable = true;
        couponTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list dialog opens on the coupon list URL from the config, with the id of the
                // coupon currently offered by the pay router.
                CouponListDialog dialog = new CouponListDialog(activity,
                        AccountManager.getInstance().getConfig().coupon.listUrl,
                        true,
                        RechargeManager.getInstance().getPayRouter().getCouponOffer().coupon.id,
                        false);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Reload the order once the coupon list is closed.
                        submitPay(activity, container);
                    }
                });
                ClickEventReporter.report(107);
            }
        });
        couponTip.setEnabled(true);
        TextView couponTv = (TextView) container.findViewById(
                ResUtils.getViewId("m4399_ope_pay_success_coupon_tv_tip"));
        ImageView couponIv = (ImageView) container.findViewById(
                ResUtils.getViewId("m4399_ope_pay_success_coupon_iv_tip"));
        // The tip text carries the offered coupon's title and is drawn in red with the
        // m4399_ope_pay_finger_1 drawable. Unlike the auto-selected tip, the arrow image is shown.
        couponTv.setText(ResUtils.formatString(
                ResUtils.getStringId("m4399_ope_coupon_more_receiver"),
                new Object[]{RechargeManager.getInstance().getPayRouter().getCouponOffer().coupon.title}));
        couponTv.setTextColor(
                ResUtils.getColor(ResUtils.getColorId("m4399_ope_color_ff5b45")));
        Drawable red_arrow = ResUtils
                .getDrawable(ResUtils.getDrawableId("m4399_ope_pay_finger_1"));
        red_arrow.setBounds(0, 0,
                red_arrow.getMinimumWidth(),
                red_arrow.getMinimumHeight());
        couponTv.setCompoundDrawables(red_arrow, null, null, null);
        couponIv.setVisibility(View.VISIBLE);
    }

    private void setupCoupon(final Activity activity, final View container) {
        // Picks the status for updateCouponView. Whitelisted and blocked orders get status 5. With
        // coupons enabled, a coupon on the order gives 1 if it has an icon title and 2 if not;
        // otherwise the count of available coupons gives 3 (for example, three coupons fill the
        // format with 3) or 4 when the count is 0. A disabled coupon feature also gives 4.
        RechargeOrder order = getOrder();
        if (RechargeManager.getInstance().isWhiteListed()) {
            updateCouponView(5, null, container,
                    ResUtils.getString(ResUtils.getStringId("m4399_ope_pay_coupon_disabled_bz_mode")));
            // This early return also skips installing the selector click listener for whitelisted
            // users.
            return;
        }
        if (order.getStatus().isBlocked()) {
            updateCouponView(5, null, container,
                    ResUtils.getString(ResUtils.getStringId("m4399_ope_pay_coupon_money_unavailable")));
        } else {
            // If coupon function is enabled for user.
            if (getCoupon().isEnabled()) {
                if (order.hasCoupon()) {
                    Coupon orderCoupon = order.getCoupon();
                    updateCouponView(!TextUtils.isEmpty(orderCoupon.iconTitle) ? 1 : 2,
                            orderCoupon,
                            container,
                            ResUtils.formatString(
                                    ResUtils.getStringId("m4399_ope_pay_coupon_selected"),
                                    new Object[]{orderCoupon.quota}));
                } else {
                    int validCouponNum = getAvailableCoupons().size();
                    updateCouponView(validCouponNum > 0 ? 3 : 4, null, container,
                            validCouponNum > 0
                                    ? ResUtils.formatString(
                                    ResUtils.getStringId("m4399_ope_pay_coupon_available_fmt"),
                                    new Object[]{validCouponNum})
                                    : ResUtils.getString(
                                    ResUtils.getStringId("m4399_ope_pay_coupon_none_available")));
                }
            } else {
                // no valid coupon anyway!
                updateCouponView(4, null, container,
                        ResUtils.getString(ResUtils.getStringId("m4399_ope_pay_coupon_none_available")));
            }
        }

        View couponContainer = container
                .findViewById(ResUtils.getViewId("m4399_ope_pay_success_coupon_ll_container"));
        // The selector opens from the coupon row container; status 5 disables that container in
        // updateCouponView.
        couponContainer.setOnClickListener(couponClickListener(activity, container));
    }

    /**
     * Update coupon view to the given status.
     *
     * @param status    the status of coupon
     * @param coupon    the selected coupon, used for status 1
     * @param container the coupon container
     * @param desc      the desc of coupon's status
     */
    private void updateCouponView(int status, Coupon coupon, View container, String desc) {
        // Only status 1 dereferences coupon, reading iconTitle and iconType; the other statuses
        // pass null. An unknown status sets the text and nothing else.
        View couponContainer = container
                .findViewById(ResUtils.getViewId("m4399_ope_pay_success_coupon_ll_container"));
        TextView iconTv = (TextView) container
                .findViewById(ResUtils.getViewId("m4399_ope_pay_success_coupon_tv_icon"));
        TextView couponTv = (TextView) container
                .findViewById(ResUtils.getViewId("m4399_ope_pay_success_coupon_tv_desc"));
        TextView arrowTv = (TextView) container
                .findViewById(ResUtils.getViewId("m4399_ope_pay_success_coupon_tv_arrow"));

        // 1: selected coupon with an icon title
        // 2: selected coupon without an icon title
        // 3: selectable coupons
        // 4: none available coupon
        // 5: the coupon disabled
        couponTv.setText(desc);

        switch (status) {
            case 1:
                couponContainer.setEnabled(true);
                couponTv.setTextColor(ResUtils.getColor(
                        ResUtils.getColorId("m4399_ope_color_ffa92d")));
                couponTv.setBackground(null);
                arrowTv.setVisibility(View.VISIBLE);

                iconTv.setVisibility(View.VISIBLE);
                iconTv.setText(coupon.iconTitle);
                // iconType 1 gets the plain icon shape; any other value gets the vip shape.
                iconTv.setBackgroundResource(
                        coupon.iconType == 1
                                ? ResUtils.getDrawableId("m4399_ope_pay_coupon_shape_icon")
                                : ResUtils.getDrawableId("m4399_ope_pay_coupon_shape_icon_vip"));
                break;
            case 2:
                couponContainer.setEnabled(true);
                couponTv.setTextColor(ResUtils.getColor(
                        ResUtils.getColorId("m4399_ope_color_ffa92d")));
                couponTv.setBackground(null);
                arrowTv.setVisibility(View.VISIBLE);

                iconTv.setVisibility(View.GONE);
                break;
            case 3:
                couponContainer.setEnabled(true);
                couponTv.setTextColor(ResUtils.getColor(
                        ResUtils.getColorId("m4399_ope_color_ffffff")));
                couponTv.setBackgroundResource(ResUtils
                        .getDrawableId("m4399_ope_pay_coupon_tip_shape_icon"));
                arrowTv.setVisibility(View.VISIBLE);

                iconTv.setVisibility(View.GONE);
                break;
            case 4:
                couponContainer.setEnabled(true);
                couponTv.setTextColor(ResUtils.getColor(
                        ResUtils.getColorId("m4399_rec_color_disabled")));
                couponTv.setBackground(null);
                arrowTv.setVisibility(View.VISIBLE);

                iconTv.setVisibility(View.GONE);
                break;
            // Status 5 is the only one that disables the container and hides the arrow.
            case 5:
                couponContainer.setEnabled(false);
                couponTv.setTextColor(ResUtils.getColor(
                        ResUtils.getColorId("m4399_rec_color_disabled")));
                couponTv.setBackground(null);
                arrowTv.setVisibility(View.GONE);

                iconTv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the coupon tip layout and returns it, so callers can fill it in further.
     */
    private LinearLayout couponLayout(View container, int visibility) {
        LinearLayout couponTip = (LinearLayout) container
                .findViewById(ResUtils.getViewId("m4399_ope_pay_success_coupon_ll_tip"));
        couponTip.setVisibility(visibility);

        return couponTip;
    }

    private void onChannelSelected(Activity activity, final View container,
                                   final String channel, ChannelSelectListener channelSelectListener) {
        // The channel listener is told first, with the current expansion state, and the views are
        // rebuilt after it. The tip is hidden for a blocked order, shows the receiver for a
        // receivable offer, or shows the auto tip when there was no manual pick; after a manual
        // pick with no offer, the tip keeps its previous state.
        channelSelectListener.onSelected(channel, channelExpanded);
        setupViews(activity, container);

        if (getOrder().getStatus().isBlocked()) {
            couponLayout(container, View.GONE);
        } else if (RechargeManager.getInstance().getPayRouter().canReceiveCoupon()) {
            showCouponReceiver(activity, container);
        } else if (!manualCoupon) {
            showAutoCoupon(container);
        }
    }
}
