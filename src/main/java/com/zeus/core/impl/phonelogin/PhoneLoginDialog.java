/*
 * Shows a phone-number-and-SMS-code login or bind dialog, with optional WeChat, guest and close
 * actions, and reports the outcome through a PhoneLoginListener. onCreate inflates the layout by
 * resource name, wires input filters that limit what can be typed, and attaches click handlers
 * that validate input before calling PhoneLoginRequest or the WeChat login manager. Code requests
 * start a once-per-second countdown run by CountdownHandler messages, which is cancelled when the
 * dialog is dismissed or a bind switch is cancelled. A successful phone login goes through
 * loginByPhone, which may first ask for confirmation through AccountSwitchDialog when binding
 * lands on a different account.
 */
package com.zeus.core.impl.phonelogin;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.ui.dialog.LoadingDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneLoginDialog extends BaseDialog {

    private static final String TAG = "com.zeus.core.impl.F0.a";
    /**
     * Drawable ids found by name at runtime; getIdentifier returns 0 when a name is missing. The
     * first marks the code button as usable, the second as counting down.
     */
    private int yellowBgRes, grayBgRes;
    /**
     * Button label restored whenever the countdown ends or is reset.
     */
    private String codeGetText;
    /**
     * Zero means a plain login; any other value switches the title and button to bind wording, and
     * a positive value enables the different-account check in loginByPhone.
     */
    private long bindUserId;
    /**
     * fromAutoAuth and accountSwitch hide the guest and other-login entries and show the close
     * icon; accountSwitch also takes priority over bind wording for the title and button.
     */
    private boolean fromAutoAuth, accountSwitch; //二次切换弹出框
    private EditText phoneField, codeField;
    private LoadingDialog loadingDialog;
    private AccountSwitchDialog accountSwitchDialog;
    private TextView loginButton, codeGetButton;
    private CountdownHandler countdownHandler;
    private com.zeus.core.impl.protocol.ProtocolDialog protocolDialog;
    private PhoneLoginListener listener;

    /**
     * Creates the helper dialogs and the countdown handler up front, so they exist before any
     * click handler in onCreate can use them.
     */
    public PhoneLoginDialog(Context context,
                            long bindUserId,
                            boolean fromAutoAuth,
                            boolean accountSwitch) {
        super(context, false);
        this.protocolDialog = new com.zeus.core.impl.protocol.ProtocolDialog(context);
        this.bindUserId = bindUserId;
        this.fromAutoAuth = fromAutoAuth;
        this.accountSwitch = accountSwitch;
        this.loadingDialog = new LoadingDialog(context, "正在登录...");
        this.accountSwitchDialog = new AccountSwitchDialog(context);
        this.countdownHandler = new CountdownHandler();
        // Clearing the handler's queue on dismiss stops pending countdown ticks from touching the
        // button after the dialog is gone.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                LogUtils.d(TAG, "[PhoneLoginDialog onDismiss] ");
                countdownHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Sizes the window after content is set. In landscape the width is the smaller of height*1.08
     * and width*0.8; for a 1920x1080 landscape screen that is min(1166.4, 1536), giving 1166. In
     * portrait it is 90% of the width, so 1080 wide gives 972.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (mLandscape) {
                params.width = (int) Math.min(mContext.getResources().getDisplayMetrics().heightPixels * 0.9 * 1.2, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
            } else {
                params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
            }
            window.setAttributes(params);
        }
    }

    /**
     * Builds the whole UI. Every view and string is looked up by resource name, so the layout must
     * contain these ids or findViewById returns null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(mContext).
                inflate(mContext.getResources().getIdentifier("zeus_dialog_phone_login", "layout", mContext.getPackageName()), null, false);
        setContentView(contentView);
        View checkboxItemView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_checkbox_item", "id", mContext.getPackageName()));
        CheckBox checkBox = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_checkbox", "id", mContext.getPackageName()));
        checkBox.setOnClickListener(v -> {
        });
        checkboxItemView.setVisibility(View.VISIBLE);
        // The checkbox stays visible when the key was never stored; it is hidden only when the
        // stored flag exists and is false.
        if (ZeusStorageManager.getInstance().containsKey("login_privacy_policy_check_box_show") &&
                !ZeusStorageManager.getInstance().getBoolean("login_privacy_policy_check_box_show")) {
            // 不显示协议勾选项时默认视为已勾选
            checkboxItemView.setVisibility(View.GONE);
            checkBox.setChecked(true);
        } else {
            checkboxItemView.setVisibility(View.VISIBLE);
        }
        // These two names are searched for inside the tips text so that only those substrings
        // become styled, clickable links.
        final String userProtocol = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_user", "string", mContext.getPackageName()));
        final String privacyPolicy = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy", "string", mContext.getPackageName()));
        final int lightColor = Color.parseColor("#FFCC03");
        TextView tipsTextView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_tips", "id", mContext.getPackageName()));
        String tips = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_tips2", "string", mContext.getPackageName()));
        tipsTextView.setOnClickListener(v -> {
        });
        // A transparent highlight avoids a colored flash when a link is pressed, and
        // LinkMovementMethod is what lets ClickableSpan receive taps.
        tipsTextView.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        tipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannable = new SpannableStringBuilder(tips);
        int start = tips.indexOf(userProtocol);
        // indexOf returns -1 when the tips text does not contain the name, and then no span is
        // added for it.
        if (start >= 0) {
            //粗体文本
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + userProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置颜色
            spannable.setSpan(new ForegroundColorSpan(lightColor), start, start + userProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置点击事件
            ClickableSpan protocolClick = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String url = ZeusSDK.getInstance().getUserProtocolUrl();
                    showProtocol(url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(lightColor);
                    ds.setUnderlineText(false);
                }
            };
            spannable.setSpan(protocolClick, start, start + userProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Same styling and click handling as the user agreement, but opening the privacy policy
        // URL.
        start = tips.indexOf(privacyPolicy);
        if (start >= 0) {
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + privacyPolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(lightColor), start, start + privacyPolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan protocolClick = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String url = ZeusSDK.getInstance().getPrivacyPolicyUrl();
                    showProtocol(url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(lightColor);
                    ds.setUnderlineText(false);
                }
            };
            spannable.setSpan(protocolClick, start, start + privacyPolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tipsTextView.setText(spannable);
        TextView titleTextView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_title", "id", mContext.getPackageName()));
        // accountSwitch is checked first, so a dialog that is both switching and binding shows the
        // switch title.
        if (accountSwitch) {
            titleTextView.setText(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_account_switch_title", "string", mContext.getPackageName())));
        } else if (bindUserId != 0) {
            titleTextView.setText(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_phone_bind_title", "string", mContext.getPackageName())));
        }
        View thirdPartLoginLayoutView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_layout", "id", mContext.getPackageName()));
        thirdPartLoginLayoutView.setVisibility(View.GONE);
        TextView thirdPartLoginTitleView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_other_title", "id", mContext.getPackageName()));
        thirdPartLoginTitleView.setText("选择登录方式");
        // The third-party section and its title default to hidden and the choose-a-method title;
        // LoginConfig can turn on the section with the other-login title.
        boolean showOtherLogin = com.zeus.core.impl.login.LoginConfig.isOtherLoginEnabled();
        if (showOtherLogin) {
            thirdPartLoginLayoutView.setVisibility(View.VISIBLE);
            thirdPartLoginTitleView.setText("其他登录方式");
        }
        phoneField = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_number", "id", mContext.getPackageName()));
        // Runs on each insertion into the phone field. A leading +86 is stripped, anything
        // non-digit is refused, the first character must be 1, and the total is capped at 11.
        // Pasting +8613800000000 into an empty field inserts 13800000000; with 138 already
        // present, a 10-digit paste is refused because 10 > 11 - 3.
        InputFilter phoneLengthFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String numberString = source.toString();
                // Deletions arrive with an empty source, and returning an empty string lets them
                // go through.
                if (TextUtils.isEmpty(numberString)) {
                    return "";
                }
                if (numberString.startsWith("+86")) {
                    numberString = numberString.replace("+86", "");
                }
                Pattern pattern = Pattern.compile("[0-9]+");
                Matcher matcher = pattern.matcher(numberString);
                if (!matcher.matches()) {
                    return "";
                }
                String destString = dest.toString();
                if (!TextUtils.isEmpty(destString)) {
                    int last = destString.length();
                    if (numberString.length() > 11 - last) {
                        return "";
                    }
                } else {
                    if (!numberString.startsWith("1")) {
                        return "";
                    }
                }
                return numberString;
            }
        };
        phoneField.setFilters(new InputFilter[]{phoneLengthFilter});
        codeField = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_code", "id", mContext.getPackageName()));
        // Logs in automatically once the code reaches 4 or 6 digits, but only with network, the
        // checkbox ticked and no login already in progress. The loading check keeps the 5th and
        // 6th digits from sending a second request while the 4-digit attempt is still running.
        codeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String numberString = s.toString();
                if (TextUtils.isEmpty(numberString)) {
                    return;
                }
                Pattern pattern = Pattern.compile("[0-9]+");
                Matcher matcher = pattern.matcher(numberString);
                if (matcher.matches()) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        if (!checkBox.isChecked()) return;
                        if (loadingDialog.isShowing()) return;
                        if (numberString.length() == 4 || numberString.length() == 6) {
                            String phoneString = phoneField.getText().toString();
                            if (!TextUtils.isEmpty(phoneString)) {
                                loginByPhone(phoneString, numberString);
                            }
                        }
                    }
                }
            }
        });
        // Accepts digits only and caps the code at 6 characters. Returning null keeps the typed
        // text unchanged; with 4 digits present, a 3-digit paste is refused because 3 > 6 - 4.
        InputFilter codeLengthFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String codeString = source.toString();
                if (TextUtils.isEmpty(codeString)) {
                    return "";
                }
                Pattern pattern = Pattern.compile("[0-9]+");
                Matcher matcher = pattern.matcher(codeString);
                if (!matcher.matches()) {
                    return "";
                }
                String destString = dest.toString();
                if (!TextUtils.isEmpty(destString)) {
                    int last = destString.length();
                    if (codeString.length() > 6 - last) {
                        return "";
                    }
                }
                return null;
            }
        };
        codeField.setFilters(new InputFilter[]{codeLengthFilter});
        yellowBgRes = mContext.getResources().getIdentifier("zeus_shape_yellow_bg_4", "drawable", mContext.getPackageName());
        grayBgRes = mContext.getResources().getIdentifier("zeus_shape_black_bg_4", "drawable", mContext.getPackageName());
        codeGetText = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_phone_login_code_get", "string", mContext.getPackageName()));
        codeGetButton = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_code_get", "id", mContext.getPackageName()));
        codeGetButton.setBackgroundResource(yellowBgRes);
        codeGetButton.setText(codeGetText);
        codeGetButton.setEnabled(true);
        // Checks are made in order: empty, then digits-only and exactly 11 characters, then
        // network. Each failure shows a toast and sends nothing.
        codeGetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneString = phoneField.getText().toString();
                if (TextUtils.isEmpty(phoneString)) {
                    ToastUtils.showToast("请填写手机号码");
                    return;
                }
                Pattern pattern = Pattern.compile("[0-9]+");
                Matcher matcher = pattern.matcher(phoneString);
                if (!matcher.matches() || phoneString.length() != 11) {
                    ToastUtils.showToast("手机号码不正确");
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showToast("网络异常，请检查网络连接");
                    return;
                }
                // The button is disabled and shows 60s at once, and the first message, carrying
                // 59, arrives one second later, so about sixty seconds pass before it is usable
                // again. The countdown starts before the request returns and keeps running
                // whatever the request's result is.
                codeGetButton.setBackgroundResource(grayBgRes);
                int countdown = 60;
                codeGetButton.setText(String.format("%1$ss", countdown));
                codeGetButton.setEnabled(false);
                startCountdown(countdown - 1);
                PhoneLoginRequest.sendVerifyCode(phoneString, new Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // On success focus moves to the code field so the user can type the SMS
                        // code straight away.
                        if (codeField != null) {
                            codeField.setFocusable(true);
                            codeField.requestFocus();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {

                    }
                });
            }
        });
        loginButton = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_enter", "id", mContext.getPackageName()));
        // Same priority as the title: switch wording wins over bind wording, and otherwise the
        // layout's own text stays.
        if (accountSwitch) {
            loginButton.setText("登录");
        } else if (bindUserId != 0) {
            loginButton.setText("绑定");
        }
        // Manual submit with the same phone rules as the code button, plus a non-empty code and
        // the checkbox. Unlike auto-submit, it does not require a 4- or 6-digit code.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneString = phoneField.getText().toString();
                String codeString = codeField.getText().toString();
                if (TextUtils.isEmpty(phoneString)) {
                    ToastUtils.showToast("请填写手机号码");
                    return;
                }
                if (TextUtils.isEmpty(codeString)) {
                    ToastUtils.showToast("请填写短信验证码");
                    return;
                }
                Pattern pattern = Pattern.compile("[0-9]+");
                Matcher matcher = pattern.matcher(phoneString);
                if (!matcher.matches() || phoneString.length() != 11) {
                    ToastUtils.showToast("手机号码不正确");
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showToast("网络异常，请检查网络连接");
                    return;
                }
                if (!checkBox.isChecked()) {
                    Toast.makeText(mContext, "阅读并同意底部相关协议，即可登录游戏", Toast.LENGTH_LONG).show();
                    return;
                }
                loginByPhone(phoneString, codeString);
            }
        });
        View otherLayoutView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_other_layout", "id", mContext.getPackageName()));
        otherLayoutView.setVisibility(View.GONE);
        final boolean isWxLoginSupported = com.zeus.core.impl.login.LoginConfig.isWxLoginSupported();
        // The other-login area is shown if guest login applies (auto auth supported, not
        // fromAutoAuth, not switching) or if WeChat is supported and not fromAutoAuth.
        if ((ZeusSDK.getInstance().isSupportAutoAuth() && !fromAutoAuth && !accountSwitch) || (isWxLoginSupported && !fromAutoAuth)) {
            otherLayoutView.setVisibility(View.VISIBLE);
        }
        TextView loginWxView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_wx", "id", mContext.getPackageName()));
        loginWxView.setVisibility(View.GONE);
        if (isWxLoginSupported) {
            loginWxView.setVisibility(View.VISIBLE);
        }
        // The loading dialog covers the WeChat round trip. On failure only the loading dialog
        // closes and the error is logged, so the user stays here and can pick another method.
        loginWxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBox.isChecked()) {
                    Toast.makeText(mContext, "阅读并同意底部相关协议，即可登录游戏", Toast.LENGTH_LONG).show();
                    return;
                }
                loadingDialog.show();
                LogUtils.d(TAG, "[start wx login] ");
                com.zeus.analytics.impl.ifc.ZeusAnalyticsManager.onEvent("wx_login");
                com.zeus.core.impl.wechat.WxLoginManager.getInstance().login(new OnChannelLoginListener() {
                    @Override
                    public void onLoginSuccess(ChannelUserInfo channelUserInfo) {
                        loadingDialog.dismiss();
                        com.zeus.analytics.impl.ifc.ZeusAnalyticsManager.onEvent("wx_login_success");
                        LogUtils.d(TAG, "[wx login success] " + channelUserInfo);
                        dismiss();
                        if (listener != null) {
                            listener.onChannelLogin(channelUserInfo);
                        }
                    }

                    @Override
                    public void onLoginFailed(int i, String s) {
                        loadingDialog.dismiss();
                        LogUtils.e(TAG, "[wx login failed] code=" + i + ",msg=" + s);
                    }
                });
            }
        });
        TextView visitorLoginView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_guest", "id", mContext.getPackageName()));
        visitorLoginView.setVisibility(View.GONE);
        if (ZeusSDK.getInstance().isSupportAutoAuth() && !fromAutoAuth && !accountSwitch) {
            visitorLoginView.setVisibility(View.VISIBLE);
        }
        // Guest login needs only the checkbox: the dialog closes and the listener decides what
        // guest login means.
        visitorLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBox.isChecked()) {
                    Toast.makeText(mContext, "阅读并同意底部相关协议，即可登录游戏", Toast.LENGTH_LONG).show();
                    return;
                }
                dismiss();
                if (listener != null) {
                    listener.onGuestLogin();
                }
            }
        });
        ImageView closeButtonIcon = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_phone_login_close", "id", mContext.getPackageName()));
        closeButtonIcon.setVisibility(View.GONE);
        // The close icon appears only for auto-auth or account-switch dialogs, so the plain first
        // login offers no close action here.
        if (fromAutoAuth || accountSwitch) {
            closeButtonIcon.setVisibility(View.VISIBLE);
        }
        closeButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onDialogClose();
                }
            }
        });
    }

    /**
     * Shared by manual and automatic submit. It shows the loading dialog, then on success either
     * finishes directly or, when binding returned another user id, asks for confirmation first. On
     * failure it shows a toast with the server message and keeps the dialog open for another try.
     */
    private void loginByPhone(String phoneString, String codeString) {
        loadingDialog.show();
        PhoneLoginRequest.login(phoneString, codeString, bindUserId, new Callback<com.zeus.user.api.entity.UserInfo>() {
            @Override
            public void onSuccess(com.zeus.user.api.entity.UserInfo userInfo) {
                loadingDialog.dismiss();
                // 绑定时登录到了另一个账号，先让用户确认是否切换
                if (bindUserId > 0 && bindUserId != userInfo.getUserId()) {
                    accountSwitchDialog.setOnSwitchListener(new AccountSwitchDialog.OnSwitchListener() {
                        @Override
                        public void onConfirm() {
                            accountSwitchDialog.dismiss();
                            dismiss();
                            if (listener != null) {
                                listener.onAccountLogin(userInfo);
                            }
                        }

                        // Cancelling resets the form to its initial state, clearing both fields
                        // and stopping the countdown, and gives the code button back its label and
                        // background so a new code can be requested at once.
                        @Override
                        public void onCancel() {
                            accountSwitchDialog.dismiss();
                            phoneField.setText("");
                            phoneField.setFocusable(true);
                            phoneField.requestFocus();
                            codeField.setText("");
                            countdownHandler.removeCallbacksAndMessages(null);
                            codeGetButton.setBackgroundResource(yellowBgRes);
                            codeGetButton.setText(codeGetText);
                            codeGetButton.setEnabled(true);
                        }
                    }).show();
                    return;
                }
                dismiss();
                if (listener != null) {
                    listener.onAccountLogin(userInfo);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                loadingDialog.dismiss();
                ToastUtils.showToast("登陆失败:" + msg);
            }
        });
    }

    /**
     * Reuses the single ProtocolDialog made in the constructor, pointing it at the given URL
     * before showing it again.
     */
    protected void showProtocol(String url) {
        if (protocolDialog != null) {
            protocolDialog.dismiss();
            protocolDialog.loadUrl(url);
            protocolDialog.show();
        }
    }

    /**
     * Posts one tick one second from now. Each tick carries the number to display, and the handler
     * queues the next one, so only one message is pending at a time.
     */
    private void startCountdown(int countdown) {
        if (countdownHandler != null) {
            Message msg = Message.obtain();
            msg.what = 101;
            msg.obj = countdown;
            countdownHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Runs on the thread that built the dialog, because the no-argument Handler constructor binds
     * to that thread's Looper. For a value n it shows ns. If n is above 0 it schedules n-1; at 0
     * it restores the enabled button and its label in the same call, so 0s is never seen. Messages
     * with other what values are ignored.
     */
    public class CountdownHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                Integer countdown = (Integer) msg.obj;
                if (codeGetButton != null) {
                    codeGetButton.setText(String.format("%1$ss", countdown));
                }
                if (countdown > 0) {
                    countdown = countdown - 1;
                    startCountdown(countdown);
                    return;
                }
                if (codeGetButton != null) {
                    codeGetButton.setBackgroundResource(yellowBgRes);
                    codeGetButton.setText(codeGetText);
                    codeGetButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Returns this so it can be chained after the constructor. A null listener is allowed because
     * each callback site checks for null.
     */
    public PhoneLoginDialog setLoginListener(PhoneLoginListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each callback is made only after this dialog has been dismissed: a phone login or confirmed
     * bind switch, guest choice, successful WeChat login, or the close icon.
     */
    public interface PhoneLoginListener {

        void onAccountLogin(com.zeus.user.api.entity.UserInfo userInfo);

        void onGuestLogin();

        void onChannelLogin(ChannelUserInfo channelUserInfo);

        void onDialogClose();

    }
}
