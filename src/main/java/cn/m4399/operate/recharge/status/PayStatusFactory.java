/*
 * Picks and fills the page shown after a recharge, keyed on the code of the last status held by
 * the shared RechargeManager. createStatusFragment returns one of five StatusFragment subclasses,
 * and each page fills its view in bindContent, which in every subclass binds the title bar (and
 * through it the subclass's bindActions) before the page body. Some pages report back through
 * StatusCallback.onDone once a status query returns. Success pages show the status header and VIP
 * notice, and the complex one adds coupon lists, a public coupon entry, a VIP card and a
 * recommended activity; abnormal pages show order details, tips and contact links. The static
 * activityRef is set while coupon sections bind and is read later by coupon button clicks.
 */
package cn.m4399.operate.recharge.status;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.ClickEventReporter;
import cn.m4399.operate.GameBoxRouter;
import cn.m4399.operate.ItemViewBinder;
import cn.m4399.operate.ListAdapter;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayViewRenderer;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.coupon.VipNoticeManager;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.faq.FaqFragment;
import cn.m4399.operate.recharge.faq.ServiceHotline;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.TextChecks;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.app.TitleBar;
import cn.m4399.operate.support.component.progress.ProgressAnimator;
import cn.m4399.operate.support.network.ImageLoader;
import cn.m4399.operate.support.network.NetworkImageView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay status page of the SDK, chosen by the last recharge status:
 * <ul>
 *     <li>sketchy, basic or complex (with coupons) success;</li>
 *     <li>abnormal with order info and customer service info, plus FAQ or order history.</li>
 * </ul>
 */
class PayStatusFactory {
    /**
     * Single shared manager; pages read the last status, status record, order, channel record and
     * pay config from it at bind time.
     */
    private static final RechargeManager recharge = RechargeManager.getInstance();
    /**
     * Weak so a coupon click listener does not keep a finished activity reachable; written in
     * bindCouponSections and shared by all coupon item holders, so the most recently bound complex
     * page is the one clicks act on.
     */
    private static WeakReference<AbsActivity> activityRef;

    /**
     * Record events of coupon
     *
     * @param action Display text of button.
     * @param goTo   Action to go when click the button.
     */
    private static void reportCouponEvent(String couponId, String action, String goTo) {
        // Builds a JSON payload with the button text, destination, coupon id, game key, SDK
        // version and current order id, then sends it as click event 110; a JSONException is only
        // printed, so a failed payload sends no report.
        try {
            JSONObject json = new JSONObject();
            json.put("text", action);
            json.put("goto", goTo);
            json.put("coupon_id", couponId);
            json.put("gamekey", OperateCenter.getInstance().getConfig().getGameKey());
            json.put("sdk_version", AccountManager.getSdkVersion());
            json.put("orderid", RechargeManager.getInstance().getOrder().getOrderId());
            ClickEventReporter.reportWithData(110, String.valueOf(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the page from the last status code and, for codes 41 and 0, sets cloud pay first.
     * Traces: 41 gives the basic success page whatever the flag; 0 gives the sketch page when
     * shouldUseSketchFragment is true, else basic when the status record has no follow-up, else
     * complex; 2 gives the history page; any other code, such as 5, gives the FAQ page.
     */
    static StatusFragment createStatusFragment(boolean shouldUseSketchFragment) {
        // Read once so every branch below tests the same code.
        final int status = recharge.getLastStatus().code;

        if (status == 41) {
            recharge.setCloudPay(true);
            return new BasicSuccessFragment();
        } else if (status == 0) {
            recharge.setCloudPay(true);
            if (shouldUseSketchFragment) {
                return new SketchSuccessFragment();
            } else if (!recharge.getStatusRecord().hasFollowUp()) {
                return new BasicSuccessFragment();
            } else {
                return new ComplexSuccessFragment();
            }
        } else if (status == 2) {
            return new HistoryStatusFragment();
        } else {
            return new FaqStatusFragment();
        }
    }

    /**
     * Success page with a progress indicator, done when the local status query returns.
     */
    private static class SketchSuccessFragment extends StatusFragment {

        /**
         * Each concrete page picks its layout in its constructor through the package-visible
         * layoutId field.
         */
        public SketchSuccessFragment() {
            layoutId = ResUtils.layoutId("m4399_ope_pay_status_success_fragment_sketch");
        }

        @Override
        void bindContent(final AbsActivity host, View frag, final StatusCallback callback) {
            // This override does not call super.bindContent, so only the title bar is bound here
            // and the confirm button is not.
            bindTitleBar(host, frag);
            new VipNoticeManager().showNotice(host);
            // Starts the progress animation on the circle image in the progress colour.
            ProgressAnimator.start((ImageView) frag.findViewById(ResUtils.id("m4399_progress_circle")),
                    ResUtils.color(ResUtils.colorId("m4399_color_progress")), 0);
            // onDone fires for any code or message the local query returns, so the caller moves on
            // once the query finishes, whether it succeeded or not.
            new RechargeStatusChecker.LocalStatusQuery().query(new OpeResultListener() {
                @Override
                public void onResult(int code, String message) {
                    callback.onDone();
                }
            });
        }

        /**
         * Adds no title-bar actions.
         */
        @Override
        void bindActions(AbsActivity activity, TitleBar titleBar) {
        }
    }

    /**
     * Single {@link ItemViewBinder} of coupon item.
     */
    private static class CouponItemHolder extends ItemViewBinder<PayStatusInfo.Coupon> {

        /**
         * Views looked up once per item view in bindView and reused by bindData for each position
         * bound to it.
         */
        private TextView tvIcon;
        private TextView tvMoney;
        private TextView tvMinRecharge, tvName, tvPeriod, tvRange, tvOperation;

        @Override
        protected void bindView(View convertView) {
            // Every id must exist in the coupon item layout, since bindData calls setters on these
            // views without null checks.
            tvIcon = (TextView) convertView.findViewById(ResUtils.id(
                    "m4399_ope_pay_success_coupon_tv_icon"));
            tvMoney = (TextView) convertView.findViewById(ResUtils.id(
                    "m4399_ope_pay_success_coupon_tv_money"));
            tvMinRecharge = (TextView) convertView.findViewById(ResUtils.id(
                    "m4399_ope_pay_success_coupon_tv_min_recharge"));
            tvName = (TextView) convertView.findViewById(ResUtils.id(
                    "m4399_ope_pay_success_coupon_tv_name"));
            tvOperation = (TextView) convertView.findViewById(ResUtils.id(
                    "m4399_ope_pay_success_coupon_tv_operation"));
            tvPeriod = (TextView) convertView.findViewById(ResUtils.id(
                    "m4399_ope_pay_success_coupon_tv_period"));
            tvRange = (TextView) convertView.findViewById(ResUtils.id(
                    "m4399_ope_pay_success_coupon_tv_range"));
        }

        @Override
        protected void bindData(int position, final PayStatusInfo.Coupon coupon) {
            // iconType 0 hides the badge; 1 uses the exclusive background and any other value the
            // VIP background, e.g. 2 shows the badge with the VIP shape.
            int icon = coupon.iconType;
            // icon
            tvIcon.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
            tvIcon.setText(coupon.iconTitle);
            tvIcon.setBackgroundResource(icon == 1 ?
                    ResUtils.drawableId("m4399_ope_coupon_shape_icon_available_exclusive")
                    : ResUtils.drawableId("m4399_ope_coupon_shape_icon_available_vip"));
            // money
            tvMoney.setText(coupon.quota);
            // condition
            String condition = coupon.minRecharge;
            // An empty minimum leaves the condition text as it already was; "0" shows the
            // no-threshold string and any other value, such as "50", is formatted into the
            // condition string.
            if (!TextUtils.isEmpty(condition)) {
                tvMinRecharge.setText("0".equals(condition) ?
                        ResUtils.string(ResUtils.stringId("m4399_ope_pay_retain_coupon_no_threshold"))
                        : ResUtils.format(ResUtils.stringId("m4399_ope_message_pay_success_condition"), condition));
            }
            // name
            if (TextUtils.isEmpty(coupon.name)) {
                // INVISIBLE rather than GONE keeps the name's space in the card; the period and
                // range rows below use GONE and collapse.
                tvName.setVisibility(View.INVISIBLE);
            } else {
                tvName.setVisibility(View.VISIBLE);
                // The name may carry HTML markup, which fromHtml turns into styled text.
                tvName.setText(Html.fromHtml(coupon.name));
            }
            bindCouponAction(coupon);
            // period
            if (TextUtils.isEmpty(coupon.expireTime)) {
                tvPeriod.setVisibility(View.GONE);
            } else {
                tvPeriod.setVisibility(View.VISIBLE);
                tvPeriod.setText(ResUtils.format(ResUtils.stringId("m4399_ope_message_coupon_period"),
                        coupon.expireTime));
            }
            // range
            if (TextUtils.isEmpty(coupon.limitGames)) {
                tvRange.setVisibility(View.GONE);
            } else {
                tvRange.setVisibility(View.VISIBLE);
                tvRange.setText(ResUtils.format(ResUtils.stringId("m4399_ope_message_coupon_range"),
                        coupon.limitGames));
            }
        }

        // coupon operation: obtain or use
        private void bindCouponAction(final PayStatusInfo.Coupon coupon) {
            // An empty button name hides the button, though its colours, background and listener
            // are still set below.
            final String btnTitle = coupon.button.name;
            tvOperation.setText(btnTitle);
            tvOperation.setVisibility(TextUtils.isEmpty(btnTitle) ? View.GONE : View.VISIBLE);
            // The primary flag drives both the text colour and the background, so the two change
            // together.
            boolean isPrimary = coupon.button.primary;
            int fcColor = isPrimary ? ResUtils.colorId("m4399_ope_color_ffffff")
                    : ResUtils.colorId("m4399_ope_pay_orange_ffa92d");
            tvOperation.setTextColor(ResUtils.color(fcColor));
            // text color in 'obtain button' is white, while orange in use button.
            tvOperation.setBackgroundResource(isPrimary ?
                    ResUtils.drawableId("m4399_ope_ripple_pay_success_coupon_obtain")
                    : ResUtils.drawableId("m4399_ope_ripple_pay_success_coupon_use"));
            // click listener
            tvOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Destination recorded in the click report; it stays "sdk" for every func
                    // except "get_at_gamebox".
                    String goTo = "sdk";
                    switch (coupon.button.func) {
                        case "get_at_gamebox":
                            goTo = "box";
                            // Read from the shared weak reference; a null or finished activity
                            // means nothing is launched, but the click is still reported.
                            final AbsActivity activity = activityRef.get();
                            if (ActivityChecker.isAlive(activity)) {
                                new GameBoxRouter().toCoupon(coupon.id).launch(activity);
                            }
                            break;
                        case "get_at_sdk":
                            // Claims the coupon asynchronously; a failed request only shows its
                            // message and leaves the button as it was.
                            new PayStatusApi().fetchCouponDetail(coupon.id, new ResultCallback<ActivationReport>() {
                                @Override
                                public void onResult(AlResult<ActivationReport> result) {
                                    if (!result.success()) {
                                        ToastUtils.show(result.message());
                                        return;
                                    }
                                    // Code 200 switches the button text to the use label, sets the
                                    // orange use style and calls useDefault on the coupon's button
                                    // model.
                                    if (result.code() == 200) {
                                        tvOperation.setText(ResUtils.stringId("m4399_ope_coupon_use"));
                                        tvOperation.setTextColor(
                                                ResUtils.color(ResUtils.colorId("m4399_ope_pay_orange_ffa92d")));
                                        tvOperation.setBackgroundResource(
                                                ResUtils.drawableId("m4399_ope_ripple_pay_success_coupon_use"));
                                        coupon.button.useDefault();
                                    }
                                    // Shown for every successful request, whether or not the code
                                    // was 200.
                                    ToastUtils.show(result.message());
                                }
                            });
                            break;
                        case "exit":
                            AbsActivity activity2 = activityRef.get();
                            if (ActivityChecker.isAlive(activity2)) {
                                activity2.onBackPressed();
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs straight after the switch; if the claim result comes back later, this
                    // reports the button text from before it.
                    reportCouponEvent(coupon.id, String.valueOf(tvOperation.getText()), goTo);
                }
            });
        }
    }

    /**
     * Success page with coupons, vip card and recommended activity.
     */
    private static class ComplexSuccessFragment extends BasicSuccessFragment {

        /**
         * Complex layout replaces the basic one set by the super constructor, which runs first.
         */
        public ComplexSuccessFragment() {
            layoutId = ResUtils.layoutId("m4399_ope_pay_status_success_fragment_complex");
        }

        @Override
        void bindContent(final AbsActivity host, View frag, final StatusCallback callback) {
            // super binds the title bar, confirm button, VIP notice and status header; the calls
            // below fill the extra sections of the complex layout.
            super.bindContent(host, frag, callback);
            new VipNoticeManager().showNotice(host);
            bindCouponSections(host, frag);
            bindHeaderLayout(frag);
            bindRecommendActivities(host, frag);
        }

        /**
         * recommend activities
         */
        private void bindRecommendActivities(final AbsActivity host, View frag) {
            // A recommendation flagged as missing returns before the wrapper is made visible,
            // leaving it as the layout declares it.
            final PayStatusInfo.RecommendedActivity recommend = recharge.getStatusRecord().getResult().activity;
            if (recommend.missing) {
                return;
            }
            LinearLayout activityWrapper = (LinearLayout)
                    frag.findViewById(ResUtils.id("m4399_ope_pay_recommend_activities_ll"));
            activityWrapper.setVisibility(View.VISIBLE);
            RadioButton rbTitle = (RadioButton) frag.findViewById(ResUtils.id("m4399_ope_pay_recommend_activities_title"));
            // The title may carry HTML markup.
            rbTitle.setText(Html.fromHtml(recommend.title));

            NetworkImageView imageview = (NetworkImageView) frag.findViewById(ResUtils.id("m4399_ope_pay_recommend_activities_iv"));
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses the enter payload into a fresh action on every click, starts it from
                    // the host, then reports click event 111.
                    ActionRouter.ActionInfo item = new ActionRouter.ActionInfo();
                    item.parse(recommend.enter);
                    ActionRouter.startAction(host, item);
                    ClickEventReporter.report(111);
                }
            });
            ImageLoader.getInstance().load(recommend.url)
                    .withTransforms(new ImageLoader.ImageTransform[]{new ImageLoader.ImageTransform() {
                        @Override
                        public Drawable transform(BitmapDrawable source) {
                            Bitmap originBitmap = source.getBitmap();
                            RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(ResUtils.getResources(), originBitmap);
                            // Rounds the banner corners: 4dp in portrait, 8dp otherwise, converted
                            // to pixels by ResUtils.dip.
                            float cornerRadius = OperateCenter.getInstance().getConfig().isPortrait() ? 4F : 8F;
                            bitmapDrawable.setCornerRadius(ResUtils.dip(cornerRadius));
                            bitmapDrawable.setAntiAlias(true);
                            bitmapDrawable.setDither(true);
                            return bitmapDrawable;
                        }
                    }})
                    .into(imageview);
        }

        /**
         * Bind vip header layout
         */
        private void bindHeaderLayout(View frag) {
            new PayViewRenderer().bindVipCard((ViewGroup) frag);
        }

        /**
         * Coupon section: obtained coupons, coupons to continue for and the public coupon entry.
         */
        private void bindCouponSections(final AbsActivity activity, View frag) {
            // One status result is read here and passed to each helper below.
            final PayStatusInfo status = recharge.getStatusRecord().getResult();

            TextView couponTitle = (TextView) frag.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_tv_title_obtained"));
            LinearLayout couponProgress = (LinearLayout) frag.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_ll_progress"));
            LinearLayout couponTitleContainer = (LinearLayout) frag.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_ll_obtained_title_container"));
            LinearLayout continueTitleContainer = (LinearLayout) frag.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_ll_continue_title_container"));
            // Stores the host for coupon clicks, which run after this method returns.
            activityRef = new WeakReference<>(activity);

            // Order matters: bindCouponEntry may overwrite the obtained title text and visibility
            // set here.
            bindObtainedCoupons(frag, status, couponTitleContainer, couponTitle);
            bindContinueCoupons(frag, couponProgress, continueTitleContainer, status);
            bindProgressMargins(status, couponProgress, continueTitleContainer);
            bindCouponEntry(activity, frag, couponTitleContainer, status, couponTitle);
            // The whole coupon block shows only when hasCoupons is true; the inner parts are set
            // either way.
            frag.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_ll_parent")).setVisibility(
                    status.hasCoupons() ? View.VISIBLE : View.GONE
            );
        }

        /**
         * Shows the progress line only when both coupon lists have items,
         * and fits its margins to the height of the continue title.
         */
        private void bindProgressMargins(PayStatusInfo status, final LinearLayout couponProgress, LinearLayout continueTitleContainer) {
            // Example: 2 obtained and 0 continue coupons hides the line; 2 and 1 shows it.
            boolean showProgress = status.coupons.size() != 0 && status.extraCoupons.size() != 0;
            couponProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) couponProgress
                    .getLayoutParams();
            // Posted so the margin is computed after layout, when the continue title container has
            // a measured height.
            continueTitleContainer.post(new Runnable() {
                @Override
                public void run() {
                    // Bottom margin is the title height minus 14dp, e.g. a 120px title at density
                    // 3 (14dp = 42px) gives 78px; top is 6dp and right 12dp.
                    layoutParams.setMargins(0, ResUtils.dip(6.0F), ResUtils.dip(12.0F),
                            continueTitleContainer
                                    .getMeasuredHeight() - ResUtils.dip(14.0F));
                    // Changing the params object in place does not start a new layout by itself,
                    // so one is requested.
                    couponProgress.requestLayout();
                }
            });
        }

        /**
         * Bind obtained coupons list if must.
         */
        private void bindObtainedCoupons(View frag, PayStatusInfo status, LinearLayout couponTitleContainer, TextView couponTitle) {
            // Obtained coupons title
            couponTitle.setText(Html.fromHtml(status.couponTitle));
            // Hidden when the title is empty; the text is still set from fromHtml.
            couponTitleContainer.setVisibility(TextUtils.isEmpty(status.couponTitle) ? View.GONE
                    : View.VISIBLE);

            GridView obtainedCoupons = (GridView) frag
                    .findViewById(ResUtils.id("m4399_ope_pay_success_coupon_gv_obtained"));
            // Each coupon view is built by CouponItemHolder from the shared coupon item layout.
            ListAdapter couponAdapter = new ListAdapter(obtainedCoupons,
                    status.coupons, CouponItemHolder.class,
                    ResUtils.layoutId("m4399_ope_pay_status_success_coupon_item"));
            obtainedCoupons.setAdapter(couponAdapter);
            // Show obtained coupons or not
            obtainedCoupons.setVisibility(status.coupons.size() > 0 ? View.VISIBLE : View.GONE);

            // Top padding is 12dp only under a non-empty title; bottom is 16dp only when continue
            // coupons follow, e.g. a title and 3 extra coupons give 12dp top and 16dp bottom.
            obtainedCoupons.setPadding(
                    0,
                    TextUtils.isEmpty(status.couponTitle)
                            ? 0 : ResUtils.dip(12.0F), 0,
                    status.extraCoupons.size() > 0
                            ? ResUtils.dip(16.0F) : 0);
        }

        /**
         * Bind continue coupons list if must.
         */
        private void bindContinueCoupons(View frag, LinearLayout couponProgress, LinearLayout continueTitleContainer, PayStatusInfo status) {
            TextView continueTitle = (TextView) frag
                    .findViewById(ResUtils.id("m4399_ope_pay_success_coupon_tv_title_continue"));
            // The continue title may carry HTML markup; an empty title hides its container.
            continueTitle.setText(Html.fromHtml(status.extraCouponTitle));
            continueTitleContainer
                    .setVisibility(TextUtils.isEmpty(status.extraCouponTitle) ? View.GONE
                            : View.VISIBLE);

            GridView continueCoupons = (GridView) frag
                    .findViewById(ResUtils.id("m4399_ope_pay_success_coupon_gv_continue"));
            // Same holder and item layout as the obtained list, fed with the extra coupons.
            ListAdapter continueAdapter = new ListAdapter(continueCoupons,
                    status.extraCoupons, CouponItemHolder.class,
                    ResUtils.layoutId("m4399_ope_pay_status_success_coupon_item"));
            // Left padding is 20dp when the progress line is visible at this moment, top padding
            // 12dp when the continue title is visible.
            continueCoupons.setPadding(couponProgress.getVisibility() == View.VISIBLE
                    ? ResUtils.dip(20.0F) : 0, continueTitle.getVisibility() == View.VISIBLE
                    ? ResUtils.dip(12.0F) : 0, 0, 0);

            continueCoupons.setAdapter(continueAdapter);
            // Show continue coupons or not
            continueCoupons.setVisibility(status.extraCoupons.size() > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Bind public-coupon, only one call to action here.
         */
        private void bindCouponEntry(final AbsActivity activity, View frag, LinearLayout couponTitleContainer, PayStatusInfo status, TextView couponTitle) {
            RelativeLayout couponWrapper = (RelativeLayout) frag.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_rl_obtain"));

            // The public coupon entry appears only when both lists are empty: e.g. 0 obtained and
            // 1 continue coupon hides it, 0 and 0 goes on.
            int gotCoupons = status.coupons.size();
            int leftCoupons = status.extraCoupons.size();
            boolean shouldHideEntrance = gotCoupons > 0 || leftCoupons > 0;
            if (shouldHideEntrance) {
                // while there are coupons in the lists.
                couponWrapper.setVisibility(View.GONE);
                return;
            }

            final PayStatusInfo.CouponBox entry = status.couponBox;
            // Cannot to obtain a public coupon if button name is empty.
            if (TextUtils.isEmpty(entry.buttonName)) {
                couponWrapper.setVisibility(View.GONE);
                return;
            }
            // Reuses the obtained-coupons title view, replacing the text and visibility
            // bindObtainedCoupons set for the empty list.
            couponTitle.setText(Html.fromHtml(entry.title));
            couponTitleContainer.setVisibility(
                    (TextUtils.isEmpty(entry.title)) ? View.GONE : View.VISIBLE);

            TextView tvMoney = (TextView) frag.findViewById(
                    ResUtils.id("m4399_ope_pay_success_coupon_tv_money"));
            TextView tvMinRecharge = (TextView) frag.findViewById(
                    ResUtils.id("m4399_ope_pay_success_coupon_tv_min_recharge"));
            TextView tvButton = (TextView) frag.findViewById(
                    ResUtils.id("m4399_ope_pay_success_coupon_tv_obtain"));

            tvMoney.setText(entry.quota);

            String condition = entry.minRecharge;
            // Same rule as the coupon item: empty keeps the current text, "0" shows no threshold,
            // anything else is formatted as the condition.
            if (!TextUtils.isEmpty(condition)) {
                tvMinRecharge.setText("0".equals(condition) ?
                        ResUtils.string(ResUtils.stringId("m4399_ope_pay_retain_coupon_no_threshold"))
                        : ResUtils.format(ResUtils.stringId("m4399_ope_message_pay_success_condition"), condition));
            }
            tvButton.setText(entry.buttonName);

            couponWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the coupon route with an empty coupon id, without the liveness
                    // check the item buttons use.
                    new GameBoxRouter().toCoupon("").launch(activity);
                }
            });
        }
    }

    /**
     * Basic/Simple status page of success.
     */
    private static class BasicSuccessFragment extends StatusFragment {

        /**
         * Constructor runs before ComplexSuccessFragment's, which then replaces this layout id.
         */
        public BasicSuccessFragment() {
            layoutId = ResUtils.layoutId("m4399_ope_pay_status_success_fragment_basic");
        }

        @Override
        void bindContent(AbsActivity host, View frag, final StatusCallback callback) {
            // super binds the title bar and confirm button; ComplexSuccessFragment inherits this
            // and adds its sections after.
            super.bindContent(host, frag, callback);
            new VipNoticeManager().showNotice(host);
            bindStatusHeader(frag);
        }

        /**
         * No title-bar actions, also inherited by ComplexSuccessFragment.
         */
        @Override
        void bindActions(AbsActivity activity, TitleBar titleBar) {
        }
    }

    /**
     * Prompt fragment for abnormal status.
     */
    private abstract static class AbnormalFragment extends StatusFragment {

        /**
         * Both abnormal pages share this layout and differ in their title-bar action and the FAQ
         * page's tip refresh.
         */
        public AbnormalFragment() {
            layoutId = ResUtils.layoutId("m4399_ope_pay_status_abnormal_fragment");
        }

        /**
         * A null order skips all order rows; an empty order id hides only the id row, while the
         * commodity name is set whenever an order exists.
         */
        private void bindOrderInfo(View frag) {
            RechargeOrder order = getOrder();
            if (order == null) {
                return;
            }

            String pid = order.getOrderId();
            TextView tvPid = (TextView) frag.findViewById(ResUtils.id("m4399_ope_pay_status_order_pid"));
            if (!TextUtils.isEmpty(pid)) {
                tvPid.setText(pid);
            } else {
                frag.findViewById(ResUtils.id("m4399_ope_pay_pid_container")).setVisibility(View.GONE);
            }

            String commodity = order.getCommodity().getName();
            TextView tvCommodity = (TextView) frag.findViewById(ResUtils.id("m4399_ope_pay_order_commodity"));
            tvCommodity.setText(commodity);
        }

        @Override
        void bindContent(final AbsActivity activity, View frag, StatusCallback callback) {
            super.bindContent(activity, frag, callback);

            bindStatusHeader(frag);
            bindOrderInfo(frag);
            bindTips(frag);
            bindContactLinks(activity, frag);
        }

        /**
         * FaqStatusFragment calls this again after its query. Precedence: a non-empty channel tip,
         * run through TextChecks.formatText; else the remote tip as is; else the whole tips
         * container is hidden.
         */
        protected void bindTips(View frag) {
            String remoteTip = getStatusInfo().tip;
            String channelTip = recharge.getChannelRecord().getTips();

            if (!TextUtils.isEmpty(channelTip)) {
                TextView tips = (TextView) frag.findViewById(ResUtils.id("m4399_ope_pay_status_tips"));
                tips.setText(TextChecks.formatText(channelTip));
            } else if (!TextUtils.isEmpty(remoteTip)) {
                TextView tips = (TextView) frag.findViewById(ResUtils.id("m4399_ope_pay_status_tips"));
                tips.setText(remoteTip);
            } else {
                frag.findViewById(ResUtils.id("m4399_ope_pay_status_tips_container")).setVisibility(View.GONE);
            }
        }

        private void bindContactLinks(final AbsActivity activity, View frag) {
            // Shows the customer QQ from the pay config; a tap copies the shown text to the
            // clipboard and toasts.
            final TextView qq = (TextView) frag.findViewById(ResUtils.id("m4399_ope_pay_status_contact_qq"));
            qq.setText(recharge.getPayConfig().customerQq);
            qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextChecks.copyToClipboard(qq.getText().toString());
                    ToastUtils.showRes(ResUtils.stringId("m4399_ope_copy_qq_success"));
                }
            });

            TextView tel = (TextView) frag.findViewById(ResUtils.id("m4399_ope_pay_status_contact_tel"));
            // Shows the hotline number and dials it from the host activity on tap.
            tel.setText(ServiceHotline.getNumber());
            tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceHotline.dial(activity);
                }
            });
        }
    }

    /**
     * Abnormal page with a FAQ entry; tips are refreshed after the result query.
     */
    private static class FaqStatusFragment extends AbnormalFragment {

        @Override
        void bindContent(AbsActivity activity, final View frag, StatusCallback callback) {
            super.bindContent(activity, frag, callback);
            // Only a 0 result rebinds the tips, re-reading the channel and remote tips after the
            // query; other codes leave the page as it is.
            new RechargeStatusChecker.ResultStatusQuery().query(new OpeResultListener() {
                @Override
                public void onResult(int code, String message) {
                    if (code == 0) {
                        bindTips(frag);
                    }
                }
            });
        }

        @Override
        void bindActions(final AbsActivity activity, TitleBar titleBar) {
            // Adds the FAQ entry to the title bar; a tap opens FaqFragment from the host.
            titleBar.addAction(ResUtils.layoutId("m4399_ope_pay_faq_entry_long"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaqFragment.open(activity);
                }
            });
        }
    }

    /**
     * Abnormal page with an order history entry.
     */
    static class HistoryStatusFragment extends AbnormalFragment {
        /**
         * Guards against overlapping inquiries; set before the query starts and cleared in its
         * callback.
         */
        private boolean inquiring = false;

        /**
         * Queries the remote status of the order:
         * <ul>
         *     <li>ignore repeat inquiry</li>
         *     <li>ignore inquiry if need re-init</li>
         * </ul>
         */
        void startInquiry(final Activity activity, final StatusCallback callback) {
            // Returns with no dialog and no callback while an inquiry is running or the manager
            // needs re-init.
            if (inquiring || recharge.needsReinit()) {
                return;
            }
            inquiring = true;

            // Shown for the length of the query and dismissed in its callback.
            final ProgressDialog dialog = ProgressDialog.show(activity, ResUtils.stringId("m4399_ope_pay_inquiring"));
            new RechargeStatusChecker.CheckedStatusQuery().query(new OpeResultListener() {
                @Override
                public void onResult(int code, String message) {
                    inquiring = false;
                    dialog.dismiss();
                    // onDone fires only once the status has moved off code 2, e.g. to 0; if it is
                    // still 2 the page stays and a later startInquiry may try again.
                    if (recharge.getLastStatus().code != 2) {
                        callback.onDone();
                    }
                }
            });
        }

        @Override
        void bindActions(final AbsActivity activity, TitleBar titleBar) {
            // Adds the history entry; a tap pushes a new HistoryFragment through the host with
            // true as the second argument.
            titleBar.addAction(ResUtils.layoutId("m4399_ope_pay_hitory_entry"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.addFragment(new HistoryFragment(), true);
                }
            });
        }
    }
}
