/*
 * Dialog showing privacy text with clickable links and cancel and confirm buttons, with its layout
 * taken from AuthPageBuilder.privacyDialogLayout. Subclasses supply onConfirm, run when confirm is
 * tapped before the dialog closes, and onPrivacyClick, which receives the owner activity and the
 * tapped link.
 */
package cn.m4399.operate.account.onekey.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.AuthPageBuilder;
import cn.m4399.operate.PrivacyInfo;
import cn.m4399.operate.support.ResUtils;

public abstract class PrivacyPromptDialog extends Dialog {
    private final int contentLayoutId;
    private final AuthPageBuilder authPageBuilder;

    public PrivacyPromptDialog(Activity activity, AuthPageBuilder params) {
        super(activity, ResUtils.styleId("ct_account_dialog_theme"));
        contentLayoutId = params.privacyDialogLayout();
        authPageBuilder = params;
        // Link clicks are handed getOwnerActivity(), so the owner activity is set here before any
        // link can be tapped.
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the cancel, confirm and privacy view ids looked up below,
        // otherwise those lookups return null and setup fails.
        setContentView(contentLayoutId);
        findViewById(ResUtils.viewId("ct_account_dialog_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        findViewById(ResUtils.viewId("ct_account_dialog_confirm"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onConfirm runs before dismiss, so it still sees the dialog showing.
                        onConfirm();
                        dismiss();
                    }
                });

        TextView privacyView = (TextView) findViewById(ResUtils.viewId("ct_account_dialog_privacy"));
        // LinkMovementMethod makes the link spans clickable, and the transparent highlight color
        // hides the tap highlight on them.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyView.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        privacyView.setText(new PrivacyTextBuilder() {
            @Override
            public Activity getActivity(View widget) {
                return PrivacyPromptDialog.this.getOwnerActivity();
            }

            @Override
            protected void onLinkClick(Activity a, PrivacyInfo.PrivacyLink info) {
                PrivacyPromptDialog.this.onPrivacyClick(a, info);
            }
        }.build(authPageBuilder));
    }

    public abstract void onConfirm();

    public abstract void onPrivacyClick(Activity page, PrivacyInfo.PrivacyLink info);
}
