/*
 * Turns an AuthPageBuilder into the two configuration objects the carrier one-tap login SDK takes.
 * The view config holds the logo, the clickable privacy text and the click handling. The page
 * config maps the layout ids and view ids for the login page, the privacy dialog and the privacy
 * webview. buildAuthViewConfig inflates the login layout once to read the logo's size and drawable
 * and whether the other-login-way view is visible, which it records in hasOtherLoginWay. Privacy
 * links from the text and from the prompt dialog both open PrivacyWebviewActivity through
 * openPrivacyWebview.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.inter.OnViewClickListener;
import cn.com.chinatelecom.account.sdk.inter.UiHandler;
import cn.com.chinatelecom.account.sdk.ui.PrivacyWebviewActivity;
import cn.m4399.operate.account.onekey.main.ClickableTextBuilder;
import cn.m4399.operate.account.onekey.main.MNC;
import cn.m4399.operate.account.onekey.main.PrivacyPromptDialog;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.ResUtils;

import java.util.ArrayList;
import java.util.List;

/** Builds CTCC's AuthViewConfig and AuthPageConfig. */
class AuthConfigBuilder {

    private final LayoutInflater inflater;
    /**
     * Set to true by buildAuthViewConfig when the inflated layout shows the other-login-way view;
     * nothing here resets it, so once true it stays true for this builder.
     */
    boolean hasOtherLoginWay;
    /**
     * Cached result of MNC.current(), filled on first use by getCarrier.
     */
    private MNC carrier;

    AuthConfigBuilder(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Inflates the auth layout with no parent only to inspect it: the logo's layout params and
     * drawable feed setLogo, and the other-login-way visibility feeds hasOtherLoginWay. The
     * inflated tree itself is not passed to the SDK builder, which gets resource ids, the privacy
     * text and the click listener instead.
     */
    public AuthViewConfig buildAuthViewConfig(final AuthPageBuilder pageBuilder) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(pageBuilder.getAuthLayoutId(), null);

        final AuthViewConfig.Builder builder = new AuthViewConfig.Builder();
        setLogo(builder, pageBuilder, rootView);
        setPrivacyText(builder, pageBuilder);
        setClickListeners(builder, pageBuilder);

        // Record whether CTCC's other login way is shown.
        View otherLoginWay = rootView.findViewById(ResUtils.id("ct_account_other_login_way"));
        // A missing view, or one that is GONE or INVISIBLE, leaves the flag as it was.
        if (otherLoginWay != null && otherLoginWay.getVisibility() == View.VISIBLE) {
            hasOtherLoginWay = true;
        }

        return builder.build();
    }

    /**
     * Create CTCC's AuthPageConfig.
     *
     * @return CTCC's AuthPageConfig.
     */
    AuthPageConfig buildAuthPageConfig(AuthPageBuilder pageBuilder) {
        // The view ids are positional arguments, so their order must match the parameter order of
        // each set...ViewIds call; the auth layout id is the same one buildAuthViewConfig
        // inflates.
        AuthPageConfig.Builder builder =
                new AuthPageConfig.Builder()
                        .setAuthActivityLayoutId(pageBuilder.getAuthLayoutId())
                        .setAuthActivityViewIds(
                                ResUtils.id("ct_account_nav_return"),
                                ResUtils.id("ct_account_insensitive_phone"),
                                ResUtils.id("ct_account_brand_view"),
                                ResUtils.id("ct_account_login_btn"),
                                ResUtils.id("ct_account_login_loading"),
                                ResUtils.id("ct_account_login_text"),
                                ResUtils.id("ct_account_other_login_way"),
                                ResUtils.id("ct_auth_privacy_checkbox"),
                                ResUtils.id("ct_auth_privacy_text"))
                        .setPrivacyDialogLayoutId(pageBuilder.getPrivacyDialogLayoutId())
                        .setPrivacyDialogViewIds(
                                ResUtils.id("ct_account_dialog_privacy"),
                                ResUtils.id("ct_account_dialog_cancel"),
                                ResUtils.id("ct_account_dialog_confirm"))
                        .setWebviewActivityLayoutId(pageBuilder.getWebviewLayoutId())
                        .setWebviewActivityViewIds(
                                ResUtils.id("ct_account_webview_return"),
                                ResUtils.id("ct_account_progressbar_gradient"),
                                ResUtils.id("ct_account_webview"));
        builder
                .setStartActivityTransition(
                        pageBuilder.getStartEnterAnim(),
                        pageBuilder.getStartExitAnim()) // Activity's translate animation when start
                // PrivacyWebviewActivity
                .setFinishActivityTransition(
                        pageBuilder.getFinishEnterAnim(),
                        pageBuilder.getFinishExitAnim()); // Activity's translate animation when finish
        // PrivacyWebviewActivity
        return builder.build();
    }

    /**
     * Builds the privacy sentence with ClickableTextBuilder; a link tap takes the Activity from
     * the tapped view's context and opens that link in PrivacyWebviewActivity. When the context is
     * not an Activity, getActivity yields null.
     */
    private void setPrivacyText(AuthViewConfig.Builder builder, AuthPageBuilder pageBuilder) {
        SpannableStringBuilder spannableStringBuilder =
                new ClickableTextBuilder() {
                    @Override
                    public Activity getActivity(View v) {
                        if (v.getContext() instanceof Activity) {
                            return ((Activity) v.getContext());
                        } else {
                            return null;
                        }
                    }

                    @Override
                    protected void onLinkClick(
                            Activity activity, PrivacyInfo.PrivacyLink privacyLink) {
                        AuthConfigBuilder.this.openPrivacyWebview(activity, privacyLink);
                    }
                }.buildSpannableText(pageBuilder);
        builder.setPrivacyTextView(ResUtils.id("ct_auth_privacy_text"), spannableStringBuilder);
        builder.setPrivacyWebviewActivity(
                ResUtils.id("ct_account_webview_nav_layout"),
                ResUtils.id("ct_account_webview_title"));
    }

    /**
     * Picks the logo in three steps: a non-zero logo id from pageBuilder wins; otherwise a
     * drawable already set in the layout XML is kept and no logo is configured; otherwise the
     * current carrier's default logo is used. Both configured cases reuse the width and height
     * from the inflated logo's layout params, so the layout must contain ct_account_app_logo.
     */
    private void setLogo(
            AuthViewConfig.Builder builder, AuthPageBuilder pageBuilder, ViewGroup rootView) {
        final ImageView logo = (ImageView) rootView.findViewById(ResUtils.id("ct_account_app_logo"));
        ViewGroup.LayoutParams lp = logo.getLayoutParams();

        if (pageBuilder.getLogoId() != 0) {
            // Logo set by the developer.
            builder.setLogoView(
                    ResUtils.id("ct_account_app_logo"),
                    pageBuilder.getLogoId(),
                    lp.width,
                    lp.height,
                    false,
                    0);
        } else if (logo.getDrawable() == null) {
            // Not set logo by xml, use carrier's default logo.
            builder.setLogoView(
                    ResUtils.id("ct_account_app_logo"),
                    getCarrier().defaultAppLogo(),
                    lp.width,
                    lp.height,
                    false,
                    0);
        }
    }

    /**
     * MNC.current() runs once per builder, on the first call, unless it returns null; later calls
     * return the cached value.
     */
    private MNC getCarrier() {
        if (this.carrier == null) {
            carrier = MNC.current();
        }

        return carrier;
    }

    /**
     * Starts the SDK's PrivacyWebviewActivity from the given activity with the link's URL and
     * title as the privacyProtocolUrl and privacyProtocolTitle extras; activity must be non-null.
     */
    private void openPrivacyWebview(Activity activity, PrivacyInfo.PrivacyLink privacyLink) {
        final Intent intent = new Intent(activity, PrivacyWebviewActivity.class);
        intent.putExtra("privacyProtocolUrl", privacyLink.getUrl());
        intent.putExtra("privacyProtocolTitle", privacyLink.getTitle());
        activity.startActivity(intent);
    }

    /**
     * Registers one listener for the login button plus up to three custom buttons, taken from the
     * first three array slots with null slots skipped. For example, five custom buttons with slot
     * 1 null register the login id and the ids of slots 0 and 2.
     */
    private void setClickListeners(
            AuthViewConfig.Builder builder, final AuthPageBuilder pageBuilder) {
        final AuthPageBuilder.CustomButton[] customButtons = pageBuilder.getCustomButtons();
        List<Integer> buttonIds = new ArrayList<>();
        buttonIds.add(ResUtils.id("ct_account_login_btn"));
        if (customButtons != null) {
            for (int i = 0; i < 3 && i < customButtons.length; i++) {
                AuthPageBuilder.CustomButton custom = customButtons[i];
                if (custom != null) {
                    buttonIds.add(custom.viewId);
                }
            }
        }

        builder.setViewClickListener(
                buttonIds,
                new OnViewClickListener() {
                    @Override
                    public void onClick(final View view, final UiHandler uiHandler) {
                        // One listener serves every registered id, so the view id picks the
                        // branch.
                        final int id = view.getId();
                        if (id == ResUtils.id("ct_account_login_btn")) {
                            // Tap login button
                            final CheckBox checkBox =
                                    (CheckBox)
                                            uiHandler.findViewById(
                                                    ResUtils.id("ct_auth_privacy_checkbox"));
                            // A ticked privacy box lets the SDK go on with login straight away.
                            if (checkBox.isChecked()) {
                                // checked
                                uiHandler.continueExecution();
                                return;
                            }

                            // Show privacy dialog while not checked
                            Activity ctx = (Activity) view.getContext();
                            // If the activity is no longer active, no dialog is shown and
                            // continueExecution is not called, so the tap has no effect.
                            if (ActivityChecker.isActive(ctx)) {
                                new PrivacyPromptDialog(ctx, pageBuilder) {
                                    @Override
                                    public void onPrivacyClick(
                                            Activity activity,
                                            PrivacyInfo.PrivacyLink privacyLink) {
                                        AuthConfigBuilder.this.openPrivacyWebview(
                                                activity, privacyLink);
                                    }

                                    // Agreeing both resumes the SDK and ticks the box, so a later
                                    // tap on login goes straight through.
                                    @Override
                                    public void onConfirm() {
                                        // Tap AGREE button on the dialog.
                                        uiHandler.continueExecution();
                                        checkBox.setChecked(true);
                                    }
                                }.show();
                            }

                        } else if (customButtons != null) {
                            // Tap custom buttons
                            for (AuthPageBuilder.CustomButton custom : customButtons) {
                                // Matching stops at the first custom button with this id, so with
                                // duplicate ids only the earlier listener runs.
                                if (custom != null && id == custom.viewId) {
                                    custom.listener.onClick(view);
                                    break;
                                }
                            }
                        }
                    }
                });
    }
}
