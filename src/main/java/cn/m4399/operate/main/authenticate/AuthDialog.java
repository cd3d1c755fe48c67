/*
 * Base dialog for one authentication run, built from an AuthConfig and showing its title, message,
 * tip, close icon and skip button. The constructor registers a user-state observer and a cancel
 * broadcast receiver. show sends a repeat broadcast and then registers for it, and dismiss
 * unregisters all three. Subclasses bind the main button and call runFirstStep or runSecondStep,
 * which create their AuthStep.Step on first use and keep it until finish. finish hands one result
 * code to the listener, then dismisses: 52 denied, 53 skipped, 55 cancel broadcast, 56 user
 * changed, 57 bad step, or a code passed on from a step.
 */
package cn.m4399.operate.main.authenticate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.extension.index.IndexDialogs;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

import java.util.Observable;
import java.util.Observer;

class AuthDialog extends ActionDialog {

    /**
     * Read by setupViews and the subclasses; mainButton must be non-null because setupViews reads
     * its name unchecked.
     */
    AuthConfig config;
    OpeResultListener listener;

    /**
     * Cached steps: each is created once from its link's type and reused by later clicks, so the
     * step's own running flag can ignore a second start; finish drops both.
     */
    private AuthStep.Step firstStep;
    private AuthStep.Step secondStep;

    public AuthDialog(final Activity activity, AuthConfig config, final OpeResultListener listener) {
        super(activity, new AbsDialog.Options()
                .title(config.title)
                .width(ResUtils.getDimension("m4399_dialog_width_304"))
                .skippable(config.hasSkipButton())
                .layout(ResUtils.layoutId("m4399_ope_auth_logic_dialog"))
        );

        setCanceledOnTouchOutside(false);
        this.config = config;
        this.listener = listener;

        setOwnerActivity(activity);

        Logger.debug("///=== user LogicDialog: %s", this.getClass().getName());
        // Both registrations are undone in dismiss, which finish always reaches.
        AccountManager.instance().addStateObserver(stateObserver);
        activity.registerReceiver(cancelReceiver, IndexDialogs.cancelFilter());
    }

    /**
     * Shows the close icon only when the config has a btn_x entry; tapping it goes through
     * onDenied, which AuditDialog overrides.
     */
    private void initCloseButton() {
        final boolean hasCloseButton = config.closeButton != null;
        final ImageView view = (ImageView) findViewById(
                ResUtils.viewId("m4399_ope_auth_logic_close_btn"));
        if (hasCloseButton) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDenied();
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void initSkipButton() {
        // Hides the skip view when the config has no btn_skip, so the click handler below is only
        // reachable when skipping is offered.
        setButtonText(ResUtils.viewId("m4399_ope_auth_logic_skip_btn"), config.skipButton);
        setOnClick(ResUtils.viewId("m4399_ope_auth_logic_skip_btn"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add the unique identifier of the state to the set
                AuthFlow.skippedStates.add(AccountManager.instance().currentUser().state);
                // The current user's state is recorded first, so a later AuthFlow.startAuth for
                // the same state reports 53 at once without a request or a dialog.
                finish(53, ResUtils.getString(ResUtils.stringId("m4399_ope_auth_logic_skip")));
            }
        });
    }

    private void initTip() {
        TextView tipTv = (TextView) findViewById(ResUtils.viewId("m4399_ope_auth_logic_tip_tv"));
        if (tipTv != null) {
            if (!TextUtils.isEmpty(config.tips)) {
                tipTv.setVisibility(View.VISIBLE);
                // Tips may carry HTML markup, which is rendered through Html.fromHtml.
                tipTv.setText(Html.fromHtml(config.tips));
            } else {
                tipTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reports at most once: the listener is cleared after its first call, so a later finish from
     * the observer or a receiver only dismisses.
     */
    protected void finish(int result, String msg) {
        Logger.debug("===== Authenticate finished with result: %d, %s", result, msg);

        if (this.listener != null) {
            listener.onResult(result, msg);
            firstStep = null;
            secondStep = null;
            listener = null;
        }

        dismiss();
    }

    @Override
    public void dismiss() {
        AccountManager.instance().removeStateObserver(stateObserver);
        // repeatReceiver is registered only once show has run, so unregistering it may throw; the
        // exception is swallowed so super.dismiss still runs.
        try {
            getOwnerActivity().unregisterReceiver(cancelReceiver);
            getOwnerActivity().unregisterReceiver(repeatReceiver);
        } catch (Throwable ignored) {
        }
        super.dismiss();
    }

    @Override
    protected void setupViews() {
        AlignTextView contentTv = (AlignTextView) findViewById(
                ResUtils.viewId("m4399_ope_auth_logic_msg_tv"));
        contentTv.setContent(config.content,
                ResUtils.getColor("m4399_ope_color_de000000"),
                3.0F, 14);
        // A tapped link label in the content opens the protocol viewer with the data delivered by
        // the label callback.
        contentTv.setOnALabelClick(new ResultCallback<String>() {
            @Override
            public void onResult(AlResult<String> result) {
                ProtocolViewer.open(getOwnerActivity(), this, result.data());
            }
        });

        setLabel(ResUtils.viewId("m4399_ope_auth_logic_main_btn"), config.mainButton.name);
        initTip();
        initCloseButton();
        initSkipButton();
    }

    /**
     * Result of the close icon: 52 with the deny message.
     */
    protected void onDenied() {
        finishWithMessage(52, ResUtils.stringId("m4399_ope_auth_logic_deny"));
    }

    protected void finishWithMessage(int result, int msgId) {
        finish(result, ResUtils.getString(msgId));
    }

    /**
     * Called when a link is missing or its type has no step; reports 57.
     */
    protected final void onStepError() {
        finishWithMessage(57, ResUtils.stringId("m4399_ope_auth_logic_error_step"));
    }

    /**
     * Shows the view with the button's name, or hides it when the button is absent.
     */
    void setButtonText(int id, AuthConfig.ButtonInfo buttonInfo) {
        final TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            if (buttonInfo != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(buttonInfo.name);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any update carrying a UserModel ends the dialog with 56; stateChanged is set first so that
     * step runs still pending return without starting.
     */
    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // A changed user stops the authentication
            if (arg instanceof UserModel) {
                stateChanged = true;
                finishWithMessage(56,
                        ResUtils.stringId("m4399_ope_auth_logic_cancel_for_state"));
            }
        }
    };
    private boolean stateChanged;

    /**
     * The action name embeds the configured game key, so the repeat broadcast is matched only by
     * receivers registered with the same key.
     */
    private static final String LOGIC_ACTION_PREFIX = "cm.m4399.operate.LogicDialog."
            + OperateCenter.getInstance().getConfig().getGameKey();

    private static IntentFilter buildActionFilter() {
        IntentFilter flt = new IntentFilter();
        flt.addAction(LOGIC_ACTION_PREFIX);
        return flt;
    }

    @Override
    public void show() {
        // The dialog is shown first; the broadcast and the registration are wrapped so a failure
        // there leaves it on screen.
        super.show();
        try {
            // Tell an already shown dialog to close, then listen for newer ones
            getOwnerActivity().sendBroadcast(new Intent(LOGIC_ACTION_PREFIX));
            getOwnerActivity().registerReceiver(
                    repeatReceiver, buildActionFilter());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Finishes the dialog when the cancel broadcast arrives
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        // Reports 55 when the broadcast matching IndexDialogs.cancelFilter arrives; any exception
        // while finishing is swallowed.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finishWithMessage(55,
                        ResUtils.stringId("m4399_ope_auth_logic_cancel_for_state"));
            } catch (Throwable ignored) {
            }
        }
    };

    /**
     * Receiver for repeated authentication start
     */
    private final BroadcastReceiver repeatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Logger.info("Authentication dialog REPEAT, just dismiss this");
                // Only dismisses, without calling the listener, so the newer dialog's run is the
                // one that reports a result.
                dismiss();
            } catch (Throwable ignored) {
            }
        }
    };

    //-------------------------- start step -----------------------------------
    void runSecondStep(AuthConfig.LinkInfo link, OpeResultListener listener) {
        // A changed user state stops the steps
        if (stateChanged) return;

        if (link == null) {
            // error configuration
            onStepError();
            return;
        }

        // Created only on the first call; a later call still uses the step type from that first
        // link but passes the new link's value.
        if (secondStep == null) {
            secondStep = AuthStep.createStep(link);
        }

        Logger.debug("///=== Authenticate use secondStep: %s", String.valueOf(secondStep));

        // createStep returns null for an unknown type, which is reported as a step error (57).
        if (secondStep != null) {
            secondStep.start(getOwnerActivity(), link.value, listener);
        } else {
            // error configuration
            onStepError();
        }
    }

    /**
     * Same flow as runSecondStep but with the firstStep cache; every subclass that runs a step
     * calls this from its main button.
     */
    void runFirstStep(AuthConfig.LinkInfo link, OpeResultListener listener) {
        // A changed user state stops the steps
        if (stateChanged) return;

        if (link == null) {
            // error configuration
            onStepError();
            return;
        }

        if (firstStep == null) {
            firstStep = AuthStep.createStep(link);
        }

        Logger.debug("///=== Authenticate use firstStep: %s", String.valueOf(firstStep));

        if (firstStep != null) {
            firstStep.start(getOwnerActivity(), link.value, listener);
        } else {
            // error configuration
            onStepError();
        }
    }
    //-------------------------- end step -----------------------------------
}
