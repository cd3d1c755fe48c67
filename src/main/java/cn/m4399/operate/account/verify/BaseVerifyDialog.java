/*
 * Base for full-screen account verification dialogs. It forces the width and theme for every
 * subclass and sets the owner activity. In initContent it adapts the window to display notches and
 * makes the title bar's back button close the dialog and report a cancellation through the shared
 * callback. Subclasses supply their own content and use the same callback field.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogTitleBinder;

abstract class BaseVerifyDialog extends AbsDialog {
    protected final ResultCallback<RetValue> callback;

    public BaseVerifyDialog(Activity activity, AbsDialog.DialogBuilder builder, ResultCallback<RetValue> cb) {
        // Width -1 with a full-screen, no-title theme makes every verify dialog fill the screen,
        // whatever the caller's builder held.
        super(activity, builder
                .width(-1)
                .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen));

        callback = cb;
        setOwnerActivity(activity);
    }

    @Override
    protected void initButtons() {
    }

    @Override
    protected void initContent() {
        NotchCompat.adjustDialogWindow(this);

        final DialogTitleBinder title = new DialogTitleBinder(findViewById(
                ResUtils.id("m4399_ope_fragment_container")));
        title.setTitle(ResUtils.string("m4399_ope_verify_dialog_title"))
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Do not call dismiss() here.
                        BaseVerifyDialog.super.dismiss();
                        // Code 3 with success false is the cancellation result. Dismissal comes
                        // first, so the dialog is already closing when the callback runs.
                        callback.onResult(
                                new AlResult<>(3, false, ResUtils.string("m4399_ope_verify_cancelled")));
                    }
                });
    }
}
