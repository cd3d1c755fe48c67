/*
 * Shows the one-key authorization page for a Wo pre-login: the masked phone number from the
 * launching intent, a login button gated by a privacy checkbox, an other-login-way link and a back
 * action, all laid out by the AuthPageBuilder that WoOneKeyLogin stored before launching it.
 * readIntent must run before setContentView because the layout id comes from that config. Every
 * user outcome goes through onLoginResult, which restores the button, passes the stored login
 * callback either the pre-login access code (code 0) or an error, and decides whether to close.
 * Pressing login contacts no server in this class; startLogin reports AlResult.OK directly.
 */
package cn.m4399.operate.account.onekey.wo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.AuthPageBuilder;
import cn.m4399.operate.ExtendViewBinder;
import cn.m4399.operate.PrivacyInfo;
import cn.m4399.operate.account.onekey.main.ClickableTextBuilder;
import cn.m4399.operate.account.onekey.main.MNC;
import cn.m4399.operate.account.onekey.main.OneKeyContext;
import cn.m4399.operate.account.onekey.main.PrivacyPromptDialog;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;

public class WoLoginActivity extends FragmentActivity {

    /**
     * Success code; onLoginResult compares against it both to send the access code and to close
     * the page.
     */
    private static final int defaultResult = 0;
    /**
     * Reported when the user backs out; onLoginResult always closes the page for it.
     */
    private static final int cancelCode = 80200;
    /**
     * Extra keys shared with WoOneKeyLogin.startWoLogin, which fills them from the pre-login
     * manager.
     */
    static final String desensitisedPhoneNoKey = "WoLoginActivity.KEY_DESENSITISED_PHONE_NO";
    static final String desensitisedAccessCodeKey = "WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE";

    private AuthPageBuilder authConfig;
    private ResultCallback<String> loginListener;
    /**
     * Never empty after readIntent, which falls back to a default label string.
     */
    private String desensitisedPhoneNo;
    private String accessCode;
    /**
     * Time in ms of the last accepted login tap; it starts at 0, so the first tap passes the 500
     * ms check.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView: authConfig, which supplies the layout id, is only set by
        // readIntent.
        readIntent();
        setContentView(authConfig.getLayoutId());

        initViews();
    }

    private void initViews() {
        // 1. Navigation return
        setClickListener(ResUtils.id("ct_account_nav_return"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 2. Other login way
        setClickListener(ResUtils.id("ct_account_other_login_way"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports code 80201; onLoginResult treats it like cancel and closes the page.
                onLoginResult(new AlResult<Void>(80201, false, ResUtils.string("unicom_message_80201")));
            }
        });

        // 3. App logo
        ImageView ivAppLogo = findViewById(ResUtils.id("ct_account_app_logo"));
        // A configured logo id of 0 means none: the layout's own drawable is then kept, and only a
        // layout without one gets the carrier default from MNC.
        if (authConfig.getAppLogo() != 0) {
            ivAppLogo.setImageResource(authConfig.getAppLogo());
        } else if (ivAppLogo.getDrawable() == null) {
            ivAppLogo.setImageResource(MNC.current().defaultAppLogo());
        }

        // 4. Desensitised phone number
        TextView insensitivePhoneNumber = findViewById(ResUtils.id("ct_account_insensitive_phone"));
        insensitivePhoneNumber.setText(desensitisedPhoneNo);

        // 5. Service provider label and brand logo
        TextView brandViewIndex = findViewById(ResUtils.id("ct_account_brand_view"));
        brandViewIndex.setText(ResUtils.string("unicom_label_service_provider"));
        Drawable brandLogo = getResources().getDrawable(ResUtils.drawable("unicom_account_brand_logo"));
        brandViewIndex.setCompoundDrawablesWithIntrinsicBounds(brandLogo, null, null, null);

        // 6. Login button
        setClickListener(ResUtils.id("ct_account_login_btn"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox privacyCheckBox = findViewById(ResUtils.id("ct_auth_privacy_checkbox"));
                // With consent already given, login starts at once; otherwise the prompt dialog
                // starts login on confirm and ticks the box, so later taps skip the prompt.
                if (privacyCheckBox.isChecked()) {
                    startLogin();
                } else {
                    new PrivacyPromptDialog(WoLoginActivity.this, authConfig) {
                        @Override
                        public void onConfirm() {
                            startLogin();
                            privacyCheckBox.setChecked(true);
                        }

                        @Override
                        public void onPrivacyClick(Activity activity, PrivacyInfo.PrivacyLink link) {
                            showHtmlDialog(link);
                        }
                    }.show();
                }
            }
        });

        // 7. Privacy detail text
        setupPrivacyText();

        // 8. Extend view
        ExtendViewBinder.bind(findViewById(ResUtils.id("ct_account_extend_view_container")), authConfig.getExtendViews());

        // 9. Initial state of the privacy checkbox from the config
        ((CheckBox) findViewById(ResUtils.id("ct_auth_privacy_checkbox"))).setChecked(authConfig.isPrivacyChecked());

        // Registers this activity with the shared OneKeyContext negotiator once all views are set
        // up.
        OneKeyContext.getInstance().getNegotiator().bind(this);
    }

    /**
     * findViewById returns null for an id missing from the layout, so every id passed here must
     * exist or setClickable throws NullPointerException.
     */
    private void setClickListener(int viewId, View.OnClickListener listener) {
        final View view = findViewById(viewId);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(listener);
    }

    private void startLogin() {
        // Ignore repeated clicks within 500 ms
        long now = System.currentTimeMillis();
        // Example: a tap at 1000 ms is accepted; one at 1400 ms (400 later) is dropped without
        // updating lastClickTime; one at 1600 ms (600 after 1000) is accepted.
        if (now - lastClickTime <= 500) {
            return;
        }
        lastClickTime = now;

        // The spinner is undone again by onLoginResult right after, and the OK code makes that
        // call close the page.
        showLoading();
        onLoginResult(AlResult.OK);
    }

    /**
     * Must touch the same three view ids that step 1 of onLoginResult restores.
     */
    private void showLoading() {
        // 1. Disable button, hide text and show loading image
        findViewById(ResUtils.id("ct_account_login_btn")).setEnabled(false);
        findViewById(ResUtils.id("ct_account_login_text")).setVisibility(View.GONE);
        final ImageView loginImage = findViewById(ResUtils.id("ct_account_login_loading"));
        loginImage.setVisibility(View.VISIBLE);

        // 2. Start rotation animation
        Animation animation = AnimationUtils.loadAnimation(this,
                ResUtils.anim("ct_account_rotate_anim_iv"));
        loginImage.startAnimation(animation);
    }

    private void readIntent() {
        // Intent extras
        final Intent intent = getIntent();
        // A missing intent or phone extra falls back to the default label; accessCode stays null
        // in that case.
        if (intent != null) {
            desensitisedPhoneNo = intent.getStringExtra(desensitisedPhoneNoKey);
            accessCode = intent.getStringExtra(desensitisedAccessCodeKey);
        }
        if (TextUtils.isEmpty(desensitisedPhoneNo)) {
            desensitisedPhoneNo = getString(ResUtils.stringId(
                    "ct_account_label_desensitise_phone_no_default"));
        }

        // The auth config and login callback saved in login implementation
        final WoOneKeyLogin loginImpl = (WoOneKeyLogin) OneKeyContext.getInstance().getLoginImpl();
        // The cast requires the current LoginImpl to be WoOneKeyLogin; startWoLogin sets both
        // values before launching this activity.
        authConfig = loginImpl.getAuthConfig();
        loginListener = loginImpl.getLoginCallback();
    }

    private void setupPrivacyText() {
        final TextView tvPrivacyText = findViewById(ResUtils.id("ct_auth_privacy_text"));
        // Each privacy link span opens in an in-app HTML dialog; LinkMovementMethod lets the spans
        // receive taps, and the transparent highlight hides the tap flash.
        tvPrivacyText.setText(new ClickableTextBuilder() {
            @Override
            public Activity getActivity(View widget) {
                return WoLoginActivity.this;
            }

            @Override
            protected void onLinkClick(Activity widget, PrivacyInfo.PrivacyLink link) {
                showHtmlDialog(link);
            }
        }.buildSpannableText(authConfig));
        tvPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Shared by the privacy text and the prompt dialog: the link's URL opens full screen under the
     * link's title.
     */
    private void showHtmlDialog(PrivacyInfo.PrivacyLink link) {
        final AbsDialog.DialogBuilder builder = new AbsDialog.DialogBuilder()
                .title(link.getTitle());
        new HtmlFullScreenDialog(WoLoginActivity.this, link.getUrl(), builder).show();
    }

    @Override
    public void finish() {
        super.finish();

        // Called after super.finish so the configured transition replaces the default; authConfig
        // is set from onCreate onward.
        overridePendingTransition(authConfig.getFinishEnterAnim(), authConfig.getFinishExitAnim());
    }

    @Override
    public void onBackPressed() {
        // The cancel result is reported after the default back handling.
        super.onBackPressed();

        onLoginResult(new AlResult<Void>(cancelCode, false, ResUtils.string("unicom_message_80200")));
    }

    private void onLoginResult(AlResult<Void> result) {
        // 1. Restore button
        findViewById(ResUtils.id("ct_account_login_btn")).setEnabled(true);
        findViewById(ResUtils.id("ct_account_login_text")).setVisibility(View.VISIBLE);

        final ImageView loginImage = findViewById(ResUtils.id("ct_account_login_loading"));
        loginImage.clearAnimation();
        loginImage.setVisibility(View.GONE);

        // 2. Callback result
        final long code = result.code();
        // Without a listener the user only sees a toast, and the page still closes by the rules
        // below.
        if (loginListener == null) {
            Toast.makeText(this, ResUtils.string("m4399_login_error_no_login_listener"),
                    Toast.LENGTH_SHORT).show();
        } else {
            // On success the data is the access code read from the intent; any other code carries
            // the incoming message and an empty string.
            if (code == defaultResult) {
                loginListener.onResult(new AlResult<String>(result.code(), true, "success", accessCode));
            } else {
                loginListener.onResult(new AlResult<String>(result.code(), false, result.message(), ""));
            }
        }

        // 3. Close login activity on success, cancel or other login way, or on other failures
        //    when configured so and no other login way is shown.
        if (code == defaultResult || code == 80201 || code == cancelCode ||
                authConfig.isFinishOnFailure() && !isOtherLoginWayVisible()) {
            // && binds tighter than ||. Example: a failing code such as 80104 with
            // isFinishOnFailure true closes the page only if the other-login-way view is hidden;
            // while it is visible the page stays open so the user can switch.
            finish();
        }
    }

    /**
     * A missing view counts as hidden.
     */
    private boolean isOtherLoginWayVisible() {
        final View btnOtherWay = findViewById(ResUtils.id("ct_account_other_login_way"));
        return btnOtherWay != null && btnOtherWay.getVisibility() == View.VISIBLE;
    }
}
