/*
 * Builds the full-screen user settings dialog with policy links, a personalization switch, account
 * actions, and help or feedback entries. The Activity used by sub-dialogs and viewers is chosen in
 * the constructor. onCreate finds each row by resource name, hides it, and then shows it again
 * only when the matching SDK flag, login state or stored setting allows. Common questions are
 * fetched in the background into the shared questions list, which CommonQuestionDialog receives
 * when the user taps that row.
 */
package com.zeus.core.impl.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account.AccountBinder;
import com.zeus.core.impl.account.UserSession;
import com.zeus.core.impl.accountmanage.AccountHelper;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.faq.FaqRequest;
import com.zeus.core.impl.faqui.CommonQuestionDialog;
import com.zeus.core.impl.feedback.SubmitQuestionDialog;
import com.zeus.core.impl.policy.PolicyViewer;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingsDialog extends BaseDialog {

    /**
     * This is the context given to PolicyViewer, AccountBinder, AccountHelper and the help
     * dialogs. It is the passed-in context when that is an Activity, and otherwise the activity
     * from ZeusPlatform.
     */
    private final Activity activity;

    /**
     * A raw list filled by the FAQ fetch callback. The same list object is handed to
     * CommonQuestionDialog, so a tap made before the fetch finishes passes the list in its
     * current, possibly empty, state.
     */
    private List questions = new ArrayList<>();

    public SettingsDialog(Context context) {
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme", "style", context.getPackageName()), true);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = ZeusPlatform.getInstance().getActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup root = (ViewGroup) LayoutInflater.from(mContext).
                inflate(mContext.getResources().getIdentifier("zeus_dialog_settings", "layout", mContext.getPackageName()),
                        null, false);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

        root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_close", "id", mContext.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dismiss and cancel are called on the close tap.
                dismiss();
                cancel();
            }
        });

        //隐私政策
        View privacyUser = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_policy_user", "id", mContext.getPackageName()));
        // The user protocol row, and the two policy rows below it, are hidden with no condition.
        // Their click listeners are still attached, but they cannot fire while the rows stay GONE.
        privacyUser.setVisibility(View.GONE);
        privacyUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyViewer.showUserProtocol(activity);
            }
        });

        View policy = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_policy", "id", mContext.getPackageName()));
        policy.setVisibility(View.GONE);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyViewer.showPrivacyPolicy(activity);
            }
        });

        View thirdSdk = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_third_sdk", "id", mContext.getPackageName()));
        thirdSdk.setVisibility(View.GONE);
        thirdSdk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyViewer.showThirdPartySdkList(activity);
            }
        });

        //个性化开关
        View personalized = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_personalized", "id", mContext.getPackageName()));
        // The row is hidden only when the key exists and is false. If the key is missing, the row
        // stays visible.
        if (ZeusStorageManager.getInstance().containsKey("personalized_switch") && !ZeusStorageManager.getInstance().getBoolean("personalized_switch")) {
            personalized.setVisibility(View.GONE);
        }
        TextView personalized_text = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_personalized_text", "id", mContext.getPackageName()));
        personalized_text.setText(ZeusStorageManager.getInstance().getString("personalized_text"));

        final ImageView personalized_switch = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_personalized_switch", "id", mContext.getPackageName()));
        // The icon is set once at creation so it matches the stored state before the first tap.
        PersonalizedSwitch.refreshIcon(personalized_switch);
        personalized_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is toggled first and the icon refreshed after, so the icon always
                // shows the value toggle just set.
                PersonalizedSwitch.toggle();
                PersonalizedSwitch.refreshIcon(personalized_switch);
            }
        });

        //账号相关
        View accountItem = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_account_item", "id", mContext.getPackageName()));
        // The account group header is shown when isYunbu is true. It is hidden again further down
        // if none of its three rows turn out to be visible.
        accountItem.setVisibility(View.GONE);
        if (ZeusSDK.getInstance().isYunbu()) {
            accountItem.setVisibility(View.VISIBLE);
        }

        // Each flag records whether its row ended up visible. Only these flags decide whether the
        // account group stays shown.
        boolean bindAccountFlag = false;
        View bindAccount = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_bind_account", "id", mContext.getPackageName()));
        bindAccount.setVisibility(View.GONE);
        if (AccountBinder.needsBind()) {
            bindAccount.setVisibility(View.VISIBLE);
            bindAccountFlag = true;
        }
        bindAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks are empty. The settings dialog stays open and shows no result
                // whether binding succeeds or fails.
                AccountBinder.bind(activity, new OnLoginListener() {

                    @Override
                    public void onLoginSuccess(UserInfo userInfo) {
                    }

                    @Override
                    public void onLoginFailed(int i, String msg) {
                    }
                });
            }
        });

        boolean accountSwitchFlag = false;
        View accountSwitch = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_account_switch", "id", mContext.getPackageName()));
        accountSwitch.setVisibility(View.GONE);
        // The switch row needs a logged-in user and AccountBinder.isSwitchEnabled() to both be
        // true.
        if (UserSession.isLogin()) {
            if (AccountBinder.isSwitchEnabled()) {
                accountSwitch.setVisibility(View.VISIBLE);
                accountSwitchFlag = true;
            }
        }
        accountSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHelper.switchAccount(activity, true, new OnLoginListener() {

                    @Override
                    public void onLoginSuccess(UserInfo userInfo) {
                        // Only a successful switch closes the settings dialog. A failure leaves it
                        // open.
                        dismiss();
                    }

                    @Override
                    public void onLoginFailed(int i, String msg) {
                    }
                });
            }
        });

        boolean accountDestroyFlag = false;
        View accountDestroy = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_account_destroy", "id", mContext.getPackageName()));
        accountDestroy.setVisibility(View.GONE);
        // Three conditions must all hold: logged in, isYunbu true, and the stored
        // show_account_destroy flag true.
        if (UserSession.isLogin() && ZeusSDK.getInstance().isYunbu()) {
            if (ZeusStorageManager.getInstance().getBoolean("show_account_destroy")) {
                accountDestroy.setVisibility(View.VISIBLE);
                accountDestroyFlag = true;
            }
        }
        accountDestroy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHelper.destroyAccount(activity);
            }
        });

        // For example, with isYunbu true but no bind needed, no login and therefore no switch or
        // destroy row, all three flags are false. The header that was shown above is then hidden.
        if (!(bindAccountFlag || accountSwitchFlag || accountDestroyFlag)) {
            accountItem.setVisibility(View.GONE);
        }

        //客服相关
        View kefuItem = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_kefu_item", "id", mContext.getPackageName()));
        // Unlike the account group, this header is never hidden again once shown, even if the
        // submit row stays hidden.
        kefuItem.setVisibility(View.GONE);
        if (ZeusSDK.getInstance().isYunbu()) {
            kefuItem.setVisibility(View.VISIBLE);
        }

        View commonQuestion = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_common_question", "id", mContext.getPackageName()));
        commonQuestion.setVisibility(View.GONE);
        if (ZeusSDK.getInstance().isYunbu()) {
            commonQuestion.setVisibility(View.VISIBLE);
            // The fetch starts on every onCreate, and only when isYunbu is true.
            FaqRequest.fetchCommonQuestions(new Callback<List>() {
                @Override
                public void onSuccess(List beans) {
                    // A null or empty result, or a failed fetch, leaves the previous contents of
                    // questions unchanged instead of clearing them.
                    if (beans != null && beans.size() > 0) {
                        questions.clear();
                        questions.addAll(beans);
                    }
                }

                @Override
                public void onFailed(int restCode, String restMessage) {
                }
            });
        }
        commonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZeusAnalyticsManager.onEvent("click_common_question_item");
                // A new CommonQuestionDialog is made on every tap, using the questions list as it
                // stands at that moment.
                CommonQuestionDialog problemDialog = new CommonQuestionDialog(activity, questions);
                problemDialog.show();
            }
        });

        View submitQuestion = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_submit_question", "id", mContext.getPackageName()));
        submitQuestion.setVisibility(View.GONE);
        if (ZeusSDK.getInstance().isYunbu()) {
            // The submit row needs isYunbu to be true and the stored kefu_submit_question flag to
            // be true.
            if (ZeusStorageManager.getInstance().getBoolean("kefu_submit_question")) {
                submitQuestion.setVisibility(View.VISIBLE);
            }
        }
        submitQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZeusAnalyticsManager.onEvent("click_submit_question_item");
                SubmitQuestionDialog submitProblemDialog = new SubmitQuestionDialog(activity);
                submitProblemDialog.show();
            }
        });

        View qqChannel = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_qq_channel", "id", mContext.getPackageName()));
        // This row is always hidden and has no click listener.
        qqChannel.setVisibility(View.GONE);
    }
}
