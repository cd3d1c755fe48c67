/*
 * Shows and removes one floating recording window over the current activity, and turns the
 * window's button results into calls on the shared RecordContainer. show creates the window and
 * its hint, attaches them and registers for account changes. Later show calls only switch an
 * existing window between the recording and idle states. The window reports taps through onResult
 * as an action code and a string value, and touches through onTouched. detach removes the window
 * and clears the reference, so the next show builds a new one.
 */
package cn.m4399.operate.video.record.sus;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.RecordSender;
import cn.m4399.operate.extension.index.IndexDialogs;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.video.record.container.RecordContainer;

import java.util.Observable;
import java.util.Observer;

/**
 * Controls the floating recording window and handles the actions of its
 * buttons.
 */
public class SuspensionManager implements SuspensionWindow.SuspensionListener, Observer {
    /**
     * These action codes are compared against the code the window passes to onResult. For
     * ACTION_STOP the value tells whether to finish first, for ACTION_OPEN it is passed to
     * openRecord, and for ACTION_CONFIRM it is the saved file path.
     */
    static final int ACTION_STOP = 1;
    static final int ACTION_OPEN = 2;
    static final int ACTION_CONFIRM = 3;
    static final int ACTION_FINISH = 4;
    static final int ACTION_INTERRUPT = 5;

    private static final SuspensionManager INSTANCE = new SuspensionManager();

    /**
     * Non-null only while a window created by show is in use; detach sets it back to null, and
     * show, isShowing and onTouched branch on it.
     */
    private SuspensionWindow suspensionView;

    private SuspensionHint hint;
    /**
     * Remove floating view.
     */
    private void detach() {
        // This runs before the null check, so every detach call restores the app's floating button
        // when that button is enabled, even when no window exists.
        if (AccountManager.getInstance().isFloatingButtonEnabled()) {
            AccountManager.getInstance().getFloatingButton().show();
        }

        // hint is assigned together with suspensionView in show, so it is set here. Clearing the
        // listener first keeps a removed window from calling back into this manager.
        if (suspensionView != null) {
            suspensionView.setListener(null);
            suspensionView.detach();
            hint.hideHint();
            suspensionView = null;
        }
    }

    /**
     * Add floating view.
     */
    private void attach(boolean recording) {
        // Hide other components.
        IndexDialogs.sendCloseHtmlBroadcast(AccountManager.getInstance().getActivity());
        AccountManager.getInstance().getFloatingButton().hide();

        // The HTML close broadcast and hiding the floating button above still happen when the
        // window is already attached; only the hint and addView are skipped.
        if (suspensionView.isAttached()) {
            return;
        }

        if (recording) {
            hint.showHint();
        }

        // The listener is set before adding the window, so touches reach onTouched and onResult
        // from the first event.
        suspensionView.setListener(this);
        suspensionView.attach();
    }

    public static SuspensionManager getInstance() {
        return INSTANCE;
    }

    public RecordContainer getRecordContainer() {
        return RecordContainer.getInstance();
    }

    /**
     * With no window, show(true) starts the window recording with the hint, and show(false) starts
     * it idle with no hint. With a window already present, the argument only switches its
     * displayed state.
     */
    public void show(boolean recording) {
        if (suspensionView == null) {
            Activity activity = AccountManager.getInstance().getActivity();
            // If the activity is not alive, nothing is created and suspensionView stays null, so a
            // later show tries again.
            if (ActivityChecker.isAlive(activity)) {
                // suspensionView is null here, so this only re-shows the floating button when it
                // is enabled, and attach then hides the button again.
                detach();
                suspensionView = new SuspensionView(activity, new SuspensionView.CaptureType(), recording).createWindow();
                // Show dialog hint above the floating window.
                hint = new SuspensionHint(activity);
                attach(recording);
                // The manager registers each time a window is created; detach does not unregister
                // it.
                AccountManager.getInstance().registerObserver(this);
            }
        } else {
            if (recording) {
                suspensionView.setRecordingState();
            } else {
                suspensionView.setIdleState();
            }
        }
    }

    public boolean isShowing() {
        return suspensionView != null && suspensionView.isAttached();
    }

    /**
     * The hint parameter shadows the field of the same name. Only notifications whose argument is
     * a UserModel reach the container; any other argument is ignored.
     */
    @Override
    public void update(Observable o, Object hint) {
        // Notify the container if the user account changed.
        if (hint instanceof UserModel) {
            getRecordContainer().onUserChanged(AccountManager.getInstance().getActivity());
        }
    }

    @Override
    public void onResult(int action, String value) {
        RecordContainer recordContainer = getRecordContainer();
        Activity activity = AccountManager.getInstance().getActivity();
        switch (action) {
            // finishRecord(true) runs first only when value is exactly "true". Any other value,
            // null included, skips straight to removing the window and stopping.
            case ACTION_STOP:
                if ("true".equals(value)) {
                    recordContainer.finishRecord(activity, true);
                }
                detach();
                recordContainer.stopRecord(activity);
                break;
            case ACTION_OPEN:
                SuspensionSupport.prepare(activity);
                recordContainer.openRecord(activity, value);
                break;
            case ACTION_CONFIRM:
                // The dialog is shown before finishRecord(false) runs, and the window stays
                // attached.
                showSaveDialog(activity, value);
                recordContainer.finishRecord(activity, false);
                break;
            case ACTION_FINISH:
                // Only closes the record; no dialog or toast is shown and the window stays
                // attached.
                recordContainer.closeRecord(activity, false, false);
                break;
            case ACTION_INTERRUPT:
                ToastUtils.show(ResUtils.stringId("m4399_record_suspension_interrupt_save"));
                recordContainer.finishRecord(activity, false);
                break;
            // Unknown action codes are ignored.
            default:
                break;
        }
    }

    public void dismiss() {
        detach();
    }

    @Override
    public void onTouched() {
        if (suspensionView != null) {
            hint.hideHint();
        }
    }

    private void showSaveDialog(final Activity activity, String filePath) {
        // The path is wrapped in a colored font tag and placed into the title's format string, and
        // Html.fromHtml turns that markup into styled text.
        String fileName = "<font color='#54ba3d'>" + filePath + "</font>";
        new MessageDialog(activity, new AbsDialog.DialogBuilder()
                .width(ResUtils.dimenId("m4399_dialog_width_medium"))
                .layout(ResUtils.layoutId("m4399_record_sus_confirm_success_dialog"))
                // Title
                .title(Html.fromHtml(ResUtils.format(
                        ResUtils.stringId("m4399_record_suspension_dialog_title"),
                        new Object[]{fileName})))
                // The positive button.
                .positive(ResUtils.stringId("m4399_record_suspension_dialog_btn_positive"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                // The negative button
                .negative(ResUtils.stringId("m4399_record_suspension_dialog_btn_negative"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses first, then sends the recorder's current result and
                                // hint. The activity used is the one current at click time, not
                                // the one the dialog was built with.
                                dialog.dismiss();

                                RecordSender.send(
                                        // Parent
                                        AccountManager.getInstance().getActivity(),
                                        getRecordContainer().recorder.getResult(false),
                                        getRecordContainer().recorder.getHint());
                            }
                        }),
                ResUtils.stringId("m4399_record_suspension_dialog_msg_save"))
                .show();
    }

    /**
     * The message resource is resolved into text at construction. onInitView puts that text into
     * the layout's message view and makes the close icon dismiss the dialog.
     */
    private static class MessageDialog extends ActionDialog {
        private final CharSequence message;

        public MessageDialog(Activity context, AbsDialog.DialogBuilder builder, int msg) {
            super(context, builder);

            message = context.getString(msg);

        }

        @Override
        protected void onInitView() {
            ((TextView) findViewById(
                    ResUtils.viewId("m4399_component_stub_msg_view"))).setText(message);
            bindClickListener(ResUtils.viewId("m4399_ope_id_iv_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
