/*
 * Everything is built once in onCreate from a layout and view ids found by name at runtime, with
 * each entry's text and visibility taken from remote switches read through ZeusStorageManager,
 * plus UserSession, AccountBinder and ZeusSDK. Each clickable entry is a TextView holding a
 * SpannableStringBuilder with a color span and a ClickableSpan over the same range. The click
 * handlers lead to other SDK parts, and those that open screens use the activity field chosen in
 * the constructor. The window width is set in onContentChanged, which runs when onCreate calls
 * setContentView.
 */
package com.zeus.core.impl.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.cdkey.api.OnUseCdKeyListener;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account.AccountBinder;
import com.zeus.core.impl.account.UserSession;
import com.zeus.core.impl.cdkey.CdKeyHelper;
import com.zeus.core.impl.policy.PolicyViewer;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.ZeusUtils;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;

/**
 * This is the user center dialog. It shows the user id, the app version, the support contacts
 * enabled by stored flags, the policy links, and entry points to settings, account binding and CD
 * key redemption.
 */
public class UserCenterDialog extends BaseDialog {

    /**
     * The Activity handed to AccountBinder, CdKeyHelper, PolicyViewer and SettingsDialog from the
     * click handlers; set once in the constructor and never reassigned.
     */
    private Activity activity;

    public UserCenterDialog(Context context, boolean exitDialog) {
        // exitDialog is passed on as BaseDialog's cancelable flag: when true the back key closes
        // the dialog, and outside taps never do.
        super(context, exitDialog);
        // An Activity is needed for the bind, CD key and policy screens. If the dialog was built
        // with another context, the platform's current activity is used instead.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = ZeusPlatform.getInstance().getActivity();
        }
    }

    /**
     * The window width is sized here, on every content change, so it follows the current
     * orientation.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The window can be null before the dialog is attached, so the width is only applied once
        // a window exists.
        Window window = UserCenterDialog.this.getWindow();
        if (window != null) {
            // getAttributes gives the window's current params, which are edited in place below and
            // applied by setAttributes.
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // mLandscape comes from BaseDialog's constructor and the orientation at that moment,
            // while the screen sizes below are read afresh on every call.
            if (mLandscape) {
                // In landscape, the dialog's target width is 1.5 times 80% of the screen height,
                // capped at 80% of the screen width. For example, on a 2400x1080 screen: height =
                // 864, width = 1296, cap = 1920, so the width is 1296. On a nearly square screen,
                // the cap is what applies.
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.80);
                int width = (int) (height * 1.5);
                int maybeWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.80);
                windowParams.width = (int) Math.min(width, maybeWidth);
            } else {
                // In portrait, only the width is set, to 95% of the screen width; the height comes
                // from the layout.
                windowParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
            }
            // For example, in portrait on a 1080-pixel-wide screen the width set above is 1026.
            window.setAttributes(windowParams);
        }
    }

    /**
     * The layout and view ids are looked up by name at runtime through getIdentifier, so the
     * resource names must exist in the host package.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout's root must be a LinearLayout or the cast throws; inflating with a null
        // parent drops the root's own layout_ attributes, so the window sizing in onContentChanged
        // decides the width.
        @SuppressLint("InflateParams")
        LinearLayout dialog = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier(
                        "zeus_dialog_user_center", "layout",
                        mContext.getPackageName()), null, false);
        // setContentView triggers onContentChanged, so the width rules apply from this point.
        setContentView(dialog);

        // One color shared by every span below, both the color spans and the link drawing in
        // updateDrawState.
        int highlightColor = Color.parseColor("#FFCC03");
        // The "kefu" flag gates every customer-service row: the QQ group, QQ, phone, WeChat and
        // email rows.
        boolean isKeFuOpen = ZeusStorageManager.getInstance().getBoolean("kefu");
        // When set, the channel name is appended in parentheses after the user id.
        boolean isChannelAndUserIdOpen = ZeusStorageManager.getInstance().getBoolean("channelsign");

        // Like the layout, every view below is found by a resource name string, so renaming an id
        // in the layout means changing the matching string here.
        TextView mUserIdTv = dialog.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_user_center_id", "id",
                mContext.getPackageName()));

        StringBuilder sb = new StringBuilder();
        // The id is read once, when onCreate runs, and is not refreshed while this dialog instance
        // exists.
        sb.append(UserSession.getZeusUserId());
        if (isChannelAndUserIdOpen) {
            sb.append(String.format("(%s)", ZeusSDK.getInstance().getChannelName()));
        }
        // For example, user id 12345 with channel name demo shows "12345(demo)"; with channelsign
        // off it shows "12345".
        mUserIdTv.setText(sb.toString());

        TextView mVersionTv = dialog.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_user_center_version", "id",
                mContext.getPackageName()));
        // The version line has no switch and is always filled.
        mVersionTv.setText(AppUtils.getAppVersionName(getContext()));

        // Each contact row has two ids: the item, which is what gets hidden, and the inner
        // TextView, which carries the text and link.
        View qqGroupLayout = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_group_item", "id", mContext.getPackageName()));
        // Every contact row is first made visible and hidden only in its else branch, so its state
        // comes from the switches each time onCreate runs, whatever the layout sets.
        qqGroupLayout.setVisibility(View.VISIBLE);
        final TextView qqGroupNumberTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_group", "id", mContext.getPackageName()));
        // A transparent highlight stops the TextView from flashing a selection color when a link
        // is tapped.
        qqGroupNumberTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        // ClickableSpan only receives taps when LinkMovementMethod is set on the TextView.
        qqGroupNumberTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The TextView is forced visible too, so only the row item decides whether the number
        // shows.
        qqGroupNumberTv.setVisibility(View.VISIBLE);
        // The group number is only the displayed text; the key used for joining is read separately
        // on tap.
        String qqGroupNumber = ZeusStorageManager.getInstance().getString("qqgroup_number");
        if (!TextUtils.isEmpty(qqGroupNumber) && isKeFuOpen) {
            // A string's indexOf itself is always 0, so the spans cover the whole number.
            int start = qqGroupNumber.indexOf(qqGroupNumber);
            SpannableStringBuilder builder = new SpannableStringBuilder(qqGroupNumber);
            // The color span and the ClickableSpan cover the same range; INCLUSIVE_EXCLUSIVE only
            // affects text inserted at the edges later, which never happens here.
            builder.setSpan(new ForegroundColorSpan(highlightColor), start, start + qqGroupNumber.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod finds this span by the touch position, and its onClick runs on
            // the UI thread when the number is tapped.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The group key is read when tapped, not when the dialog is built, so a key
                    // stored later is still used. An empty key makes the tap do nothing.
                    String qqGroupKey = ZeusStorageManager.getInstance().getString("qqgroup_key");
                    if (!TextUtils.isEmpty(qqGroupKey)) {
                        // joinQQGroup receives the key, never the number shown in the text.
                        ZeusPlatform.getInstance().joinQQGroup(qqGroupKey);
                    }
                }

                // ClickableSpan's own drawing uses the theme's link color, so this override keeps
                // the highlight color with an underline instead.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(true);
                }

            }, start, start + qqGroupNumber.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // setText with the Spannable keeps its spans, which the movement method needs to find
            // the ClickableSpan.
            qqGroupNumberTv.setText(builder);
        } else {
            // With no number or with kefu off, the whole group row is hidden, not just its text.
            qqGroupLayout.setVisibility(View.GONE);
        }

        // The channel row uses the same item and TextView pair and the same show-then-hide pattern
        // as the group row.
        View channelLayout = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_channel_item", "id", mContext.getPackageName()));
        channelLayout.setVisibility(View.VISIBLE);
        final TextView channelTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_channel", "id", mContext.getPackageName()));
        channelTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        channelTv.setMovementMethod(LinkMovementMethod.getInstance());
        channelTv.setVisibility(View.VISIBLE);
        // The channel row has its own switch and does not depend on kefu.
        boolean isOpenChannel = ZeusStorageManager.getInstance().getBoolean("qq_channel_switch");
        // Captured by the click handler below, so it must stay effectively final; assigning it
        // again would not compile.
        String qq_channel_url = ZeusStorageManager.getInstance().getString("qq_channel_url");
        // Both a non-empty channel URL and the channel switch are needed; otherwise the whole
        // channel row is hidden.
        if (!TextUtils.isEmpty(qq_channel_url) && isOpenChannel) {
            // The channel row shows a fixed label rather than the URL, so the spans run from 0
            // over the label's length without an indexOf.
            String tips = "加入频道";
            SpannableStringBuilder builder = new SpannableStringBuilder(tips);
            builder.setSpan(new ForegroundColorSpan(highlightColor), 0, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The URL is opened exactly as stored.
                    ZeusUtils.openURL(qq_channel_url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(true);
                }

            }, 0, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            channelTv.setText(builder);
        } else {
            channelLayout.setVisibility(View.GONE);
        }

        View qqKefuLayout = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_kefu_item", "id", mContext.getPackageName()));
        qqKefuLayout.setVisibility(View.VISIBLE);
        final TextView kefuQQTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_kefu", "id", mContext.getPackageName()));
        kefuQQTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        kefuQQTv.setMovementMethod(LinkMovementMethod.getInstance());
        kefuQQTv.setVisibility(View.VISIBLE);
        // final because the click handler captures it; the number shown is the same one passed to
        // skipQQChat.
        final String kefuQQ = ZeusStorageManager.getInstance().getString("kefuqq");
        if (!TextUtils.isEmpty(kefuQQ) && isKeFuOpen) {
            // As with the group number, start is 0, so for a stored number of 9 digits both spans
            // run from 0 to 9.
            int start = kefuQQ.indexOf(kefuQQ);
            SpannableStringBuilder builder = new SpannableStringBuilder(kefuQQ);
            builder.setSpan(new ForegroundColorSpan(highlightColor), start, start + kefuQQ.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ZeusPlatform.getInstance().skipQQChat(kefuQQ);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(true);
                }

            }, start, start + kefuQQ.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            kefuQQTv.setText(builder);
        } else {
            // With no stored QQ number or with kefu off, the QQ row is hidden.
            qqKefuLayout.setVisibility(View.GONE);
        }

        View phoneKefuLayout = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_phone_kefu_item", "id", mContext.getPackageName()));
        phoneKefuLayout.setVisibility(View.VISIBLE);
        final TextView kefuPhoneTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_phone_kefu", "id", mContext.getPackageName()));
        kefuPhoneTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        kefuPhoneTv.setMovementMethod(LinkMovementMethod.getInstance());
        kefuPhoneTv.setVisibility(View.VISIBLE);
        String kefuPhone = ZeusStorageManager.getInstance().getString("kefutel");
        // An empty stored number is replaced by a fixed default, so the later emptiness check
        // always passes and the phone row depends only on the kefu flag.
        if (TextUtils.isEmpty(kefuPhone)) {
            kefuPhone = "000000000000";
        }
        if (!TextUtils.isEmpty(kefuPhone) && isKeFuOpen) {
            int start = kefuPhone.indexOf(kefuPhone);
            SpannableStringBuilder builder = new SpannableStringBuilder(kefuPhone);
            builder.setSpan(new ForegroundColorSpan(highlightColor), start, start + kefuPhone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // A final copy is needed because kefuPhone may be reassigned above, so the anonymous
            // class cannot capture it directly.
            final String phone = kefuPhone;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // callPhone receives the shown number, the default one when none is stored.
                    ZeusPlatform.getInstance().callPhone(phone);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(true);
                }

            }, start, start + kefuPhone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            kefuPhoneTv.setText(builder);
        } else {
            phoneKefuLayout.setVisibility(View.GONE);
        }

        // Unlike the other contact rows, this item is not set visible first, so when shown it
        // keeps whatever visibility the layout gives it.
        View wxKefuLayout = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_wx_kefu_item", "id", mContext.getPackageName()));
        final TextView kefuWxTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_wx_kefu", "id", mContext.getPackageName()));
        kefuWxTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        kefuWxTv.setMovementMethod(LinkMovementMethod.getInstance());
        kefuWxTv.setVisibility(View.VISIBLE);
        // final so the click handler can pass it to Uri.parse.
        final String kefuWX = ZeusStorageManager.getInstance().getString("kefuwx");
        // The stored value can be the literal string "false", which is treated the same as no
        // value, so no link is built from it.
        if (!TextUtils.isEmpty(kefuWX) && !kefuWX.equals("false") && isKeFuOpen) {
            // The link text is this fixed label, not the stored value, which is used only as the
            // Uri on tap.
            String tips = "联系客服";
            SpannableStringBuilder builder = new SpannableStringBuilder(tips);
            builder.setSpan(new ForegroundColorSpan(highlightColor), 0, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent();
                    // The widget's context may not be an Activity, and starting an activity from a
                    // non-Activity context needs NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    // The stored value is passed unchanged as the Uri, so whatever app handles
                    // that Uri is opened.
                    intent.setData(Uri.parse(kefuWX));
                    // The activity is started from the tapped widget's context, not from the
                    // activity field.
                    widget.getContext().startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(true);
                }

            }, 0, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            kefuWxTv.setText(builder);
        } else {
            wxKefuLayout.setVisibility(View.GONE);
        }

        View emailKefuLayout = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_email_kefu_item", "id", mContext.getPackageName()));
        emailKefuLayout.setVisibility(View.VISIBLE);
        final TextView kefuEmailTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_email_kefu", "id", mContext.getPackageName()));
        String kefuMail = ZeusStorageManager.getInstance().getString("kefumail");
        if (TextUtils.isEmpty(kefuMail)) {
            kefuMail = "service@support.example";
        }
        // Plain text with no span or movement method, so the address cannot be tapped.
        kefuEmailTv.setText(kefuMail);
        // The email text is always filled in; the flag only decides whether the row is shown.
        if (isKeFuOpen) {
            kefuEmailTv.setVisibility(View.VISIBLE);
        } else {
            emailKefuLayout.setVisibility(View.GONE);
        }

        View accountLayout = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_account_item", "id", mContext.getPackageName()));
        accountLayout.setVisibility(View.GONE);

        // The bind row stays hidden unless the account still needs binding.
        if (AccountBinder.needsBind()) {
            // Highlight, movement method and text of the bind TextView are set only in this
            // branch; otherwise it keeps the layout's defaults behind the hidden row.
            accountLayout.setVisibility(View.VISIBLE);
            TextView accountBindTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_account_bind", "id", mContext.getPackageName()));
            accountBindTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
            accountBindTv.setMovementMethod(LinkMovementMethod.getInstance());
            accountBindTv.setVisibility(View.VISIBLE);
            String tips = "建议尽快绑定";
            SpannableStringBuilder builder = new SpannableStringBuilder(tips);
            // The text "建议尽快绑定" is six characters, so the range 4 to 6 colors and links only its
            // last two characters; the first four stay plain. Changing the string means rechecking
            // both span ranges.
            builder.setSpan(new ForegroundColorSpan(highlightColor), 4, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The bind result is not handled here, so the row is not refreshed after a
                    // successful bind.
                    AccountBinder.bind(activity, new OnLoginListener() {
                        @Override
                        public void onLoginSuccess(UserInfo userInfo) {

                        }

                        @Override
                        public void onLoginFailed(int code, String error) {

                        }
                    });
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(true);
                }

            }, 4, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            accountBindTv.setText(builder);
        }

        // The four policy links below share one pattern: a string resource found by name as the
        // text, one span pair over all of it, and a PolicyViewer call on tap.
        TextView protocolTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_protocol", "id", mContext.getPackageName()));
        protocolTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Unlike the contact rows, these texts come from string resources, so they follow the host
        // app's resources and must exist under these names.
        String protocol = mContext.getResources().getString(mContext.getResources().getIdentifier(
                "zeus_settings_policy_user", "string", mContext.getPackageName()));
        // As above, start is 0 and the span covers the whole resource string. An empty string
        // gives a zero-length span and nothing clickable.
        int start = protocol.indexOf(protocol);
        // start and builder are declared at method level from here on, which is why later spans
        // use new names such as policyBuilder and builder3.
        SpannableStringBuilder builder = new SpannableStringBuilder(protocol);
        builder.setSpan(new ForegroundColorSpan(highlightColor), start, start + protocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the address from ZeusSDK's getUserProtocolUrl in a new ProtocolDialog on
                // top of this dialog.
                PolicyViewer.showUserProtocol(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(highlightColor);
                ds.setUnderlineText(true);
            }

        }, start, start + protocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolTv.setText(builder);

        TextView policyTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_policy", "id", mContext.getPackageName()));
        policyTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        policyTv.setMovementMethod(LinkMovementMethod.getInstance());
        String policyDesc = mContext.getResources().getString(mContext.getResources().getIdentifier(
                "zeus_settings_policy", "string", mContext.getPackageName()));
        // policyStart is always 0, as with start above.
        int policyStart = policyDesc.indexOf(policyDesc);
        SpannableStringBuilder policyBuilder = new SpannableStringBuilder(policyDesc);
        policyBuilder.setSpan(new ForegroundColorSpan(highlightColor), policyStart, policyStart + policyDesc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        policyBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens ZeusSDK's privacy policy address the same way; no switch hides this link
                // in code.
                PolicyViewer.showPrivacyPolicy(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(highlightColor);
                ds.setUnderlineText(true);
            }

        }, policyStart, policyStart + policyDesc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        policyTv.setText(policyBuilder);

        TextView thirdPartyTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_third_party", "id", mContext.getPackageName()));
        thirdPartyTv.setVisibility(View.GONE);
        // The third-party SDK list and user info list links are shown only when isYunbu is true,
        // but their text and spans are built in either case.
        if (ZeusSDK.getInstance().isYunbu()) {
            thirdPartyTv.setVisibility(View.VISIBLE);
        }
        thirdPartyTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        thirdPartyTv.setMovementMethod(LinkMovementMethod.getInstance());
        String thirdPartyDesc = mContext.getResources().getString(mContext.getResources().getIdentifier(
                "zeus_settings_third_sdk", "string", mContext.getPackageName()));
        int thirdPartyStart = thirdPartyDesc.indexOf(thirdPartyDesc);
        SpannableStringBuilder thirdPartyBuilder = new SpannableStringBuilder(thirdPartyDesc);
        thirdPartyBuilder.setSpan(new ForegroundColorSpan(highlightColor), thirdPartyStart, thirdPartyStart + thirdPartyDesc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        thirdPartyBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // PolicyViewer reads this address from the ThirdSdkListUrl SDK parameter.
                PolicyViewer.showThirdPartySdkList(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(highlightColor);
                ds.setUnderlineText(true);
            }

        }, thirdPartyStart, thirdPartyStart + thirdPartyDesc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        thirdPartyTv.setText(thirdPartyBuilder);

        // The info list link mirrors the third-party link: same isYunbu check and span pattern,
        // with a different resource and PolicyViewer method.
        TextView infoListTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_info_list", "id", mContext.getPackageName()));
        infoListTv.setVisibility(View.GONE);
        if (ZeusSDK.getInstance().isYunbu()) {
            infoListTv.setVisibility(View.VISIBLE);
        }
        infoListTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        infoListTv.setMovementMethod(LinkMovementMethod.getInstance());
        String infoListDesc = mContext.getResources().getString(mContext.getResources().getIdentifier(
                "zeus_settings_user_info_list", "string", mContext.getPackageName()));
        int infoListStart = infoListDesc.indexOf(infoListDesc);
        SpannableStringBuilder infoListBuilder = new SpannableStringBuilder(infoListDesc);
        infoListBuilder.setSpan(new ForegroundColorSpan(highlightColor), infoListStart, infoListStart + infoListDesc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        infoListBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The address comes from the UserInfoListUrl SDK parameter.
                PolicyViewer.showUserInfoList(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(highlightColor);
                ds.setUnderlineText(true);
            }

        }, infoListStart, infoListStart + infoListDesc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        infoListTv.setText(infoListBuilder);

        // The settings link is always set up and no switch in this method hides it.
        TextView settingsTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_settings", "id", mContext.getPackageName()));
        settingsTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        settingsTv.setMovementMethod(LinkMovementMethod.getInstance());

        String moreSetting = mContext.getResources().getString(mContext.getResources().getIdentifier(
                "zeus_user_center_more_settings", "string", mContext.getPackageName()));
        int moreSettingStart = moreSetting.indexOf(moreSetting);
        SpannableStringBuilder moreSettingBuilder = new SpannableStringBuilder(moreSetting);
        moreSettingBuilder.setSpan(new ForegroundColorSpan(highlightColor), moreSettingStart, moreSettingStart + moreSetting.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        moreSettingBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // click_settings is logged before the dismiss and show_settings after the settings
                // dialog is shown, so the two events bracket the switch between dialogs.
                ZeusAnalyticsManager.onEvent("click_settings");
                // The user center is dismissed before the settings dialog is shown, so the two are
                // never on screen together.
                dismiss();
                // SettingsDialog gets the activity field, not this dialog's context, so it still
                // has an Activity after this one is dismissed.
                new SettingsDialog(activity).show();
                ZeusAnalyticsManager.onEvent("show_settings");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(highlightColor);
                ds.setUnderlineText(true);
            }

        }, moreSettingStart, moreSettingStart + moreSetting.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        settingsTv.setText(moreSettingBuilder);

        TextView cdkeyTv = dialog.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_cdkey", "id", mContext.getPackageName()));
        cdkeyTv.setVisibility(View.GONE);
        cdkeyTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        cdkeyTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The CD key entry is hidden unless the stored switch is on. The redeem result callbacks
        // do nothing here.
        boolean isOpenCdKey = ZeusStorageManager.getInstance().getBoolean("userCenterCdKey");
        if (isOpenCdKey) {
            cdkeyTv.setVisibility(View.VISIBLE);
        }
        // tips is declared at method level here; the earlier tips variables lived only inside
        // their if blocks, so the name can be reused.
        String tips = "兑换码";
        SpannableStringBuilder builder3 = new SpannableStringBuilder(tips);
        // The three-character label is colored and linked over its full length, 0 to 3.
        builder3.setSpan(new ForegroundColorSpan(highlightColor), 0, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // CdKeyHelper gets the activity field, and this dialog stays open during
                // redemption since nothing dismisses it.
                CdKeyHelper.useCdKey(activity, new OnUseCdKeyListener() {
                    @Override
                    public void onSuccess(String orderId) {
                    }

                    @Override
                    public void onFailed(int errorCode, String error) {
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(highlightColor);
                ds.setUnderlineText(true);
            }

        }, 0, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        cdkeyTv.setText(builder3);

        // The close button only dismisses the dialog; nothing is reported.
        ImageView close = dialog.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_user_center_close", "id",
                mContext.getPackageName()));
        // dismiss works whatever the cancelable flag is, so this button is the only way to close
        // the dialog when exitDialog is false.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
