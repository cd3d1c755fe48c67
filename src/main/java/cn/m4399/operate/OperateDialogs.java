/*
 * Shows server-configured dialogs and carries out the action named by each button's type string.
 * showConfirmDialog routes its two buttons through handlePopupAction. showFvDialog and showFvPopup
 * build an FVBaseDialog whose buttons all go through handleAction, which can dismiss or restore
 * dialogs, log in again, open a narrative popup, switch account, log out or start payment
 * verification. Verification passes through PaymentVerifier, FvPayCallback, FVStatusProvider and
 * FvPayResultCallback, then back into showFvPopup with a new popup. While an FVBaseDialog is
 * showing, an AccountManager observer fails the callback and closes the dialog when a UserModel is
 * announced.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.account.AccountChecks;
import cn.m4399.operate.heartbeat.anti.AntiAddictionGuard;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.index.IndexDialogs;
import cn.m4399.operate.fv.FVBaseDialog;
import cn.m4399.operate.fv.FVButtonInfo;
import cn.m4399.operate.fv.FVInfo;
import cn.m4399.operate.fv.FVNarrativeDialog;
import cn.m4399.operate.fv.FVNarrativeInfo;
import cn.m4399.operate.fv.FVStatusProvider;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class OperateDialogs {
    /**
     * 直接显示确认弹框
     *
     * @param activity 上下文
     * @param params   API 下发参数
     */
    public void showConfirmDialog(final Activity activity, final JSONObject params, final ResultCallback<Void> callback) {
        final FvConfig config = new FvConfig();
        config.parse(params);

        final CardActionDialog dialog = new CardActionDialog(activity,
                config,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button passes its configured type to handlePopupAction at click
                        // time; a type other than exit_popup or kill_process does nothing and
                        // leaves the dialog open.
                        handlePopupAction(config.firstButton.type, dialog, callback);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handlePopupAction(config.secondButton.type, dialog, callback);
                    }
                });
        dialog.show();
    }

    /**
     * 直接显示 FV 弹框
     *
     * @param activity 上下文
     * @param params   API 下发参数
     */
    public void showFvDialog(final Activity activity, final JSONObject params, final ResultCallback<Void> callback) {
        FVInfo info = new FVInfo();
        info.parse(params);

        FVNarrativeInfo narrativeInfo = new FVNarrativeInfo();
        // The narrative info comes from the sub-object of params named by the close button's
        // narrativeKey; it is shown later if a button with type new_popups is pressed.
        narrativeInfo.parse(params.optJSONObject(info.closeButton.narrativeKey));

        // A dialog opened directly starts with success false, so exit_popup reports the
        // preconditions failure even after a good login.
        showFvPopup(activity, info, narrativeInfo, false, callback);
    }

    private void handlePopupAction(String action, DialogInterface dialog, ResultCallback<Void> callback) {
        switch (action) {
            // Reports AlResult.BAD before dismissing, whereas kill_process resets the login helper
            // and kills the process without calling back.
            case "exit_popup":
                callback.onResult(AlResult.BAD);
                dialog.dismiss();
                break;
            case "kill_process":
                AccountManager.getInstance().getLoginHelper().reset();
                AccountNavigator.killProcess(AccountManager.getInstance().getContext());
                break;
            default:
                break;
        }
    }

    /**
     * success records whether the payment verification that led here returned 200; every
     * handleAction call receives it, and it decides the exit_popup result.
     */
    void showFvPopup(final Activity activity, final FVInfo info, final FVNarrativeInfo narrativeInfo, final boolean success, final ResultCallback<Void> callback) {
        final FVBaseDialog dialog = new FVBaseDialog(activity,
                info,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This top-level popup has no parent dialog, so pop_back here only
                        // dismisses it.
                        handleAction(activity, (FVBaseDialog) dialog, null, info.firstButton, narrativeInfo, success, callback);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleAction(activity, (FVBaseDialog) dialog, null, info.secondButton, narrativeInfo, success, callback);
                    }
                });
        dialog.setAccountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAction(activity, dialog, null, info.accountButton, narrativeInfo, success, callback);
            }
        }).setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(activity, dialog, null, info.closeButton, narrativeInfo, success, callback);
            }
        }).setDoubtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the customer service web page at info.link.url full screen in
                // OperateActivity, leaving this dialog open.
                HtmlFullScreenFragment54.create()
                        .fragment(CustomerServiceFragment.class)
                        .title(ResUtils.stringId("m4399_ope_index_customer_service_web_title"))
                        .url(info.link.url)
                        .start(activity, OperateActivity.class);
            }
        });
        // Any UserModel that AccountManager notifies while the dialog is showing ends the flow
        // with code 3 and the user-invalid message.
        final Observer userObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg instanceof UserModel) {
                    callback.onResult(new AlResult<Void>(3, false, ResUtils.findString("m4399_ope_user_invalid")));
                    dialog.dismiss();
                }
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // Unregistering on dismiss keeps a hidden dialog from reacting to account changes;
                // when pop_back from a narrative popup shows it again, onShow registers the
                // observer anew.
                AccountManager.getInstance().deleteObserver(userObserver);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface di) {
                // 监听用户是否被注销
                AccountManager.getInstance().deleteObserver(userObserver);
                AccountManager.getInstance().addObserver(userObserver);

                // The fv_exit_popup, switch_account and non-failed exit_popup paths report
                // onSourceHidden for the same source.
                AccountManager.getInstance().getFabController().onSourceShown(FabController.ShowSource.FV);
            }
        });
        dialog.show();
    }

    /**
     * firstDialog becomes the narrative popup's parent, so the popup's pop_back dismisses the
     * narrative and shows firstDialog again, while actions that use dismissBoth close both.
     */
    private void showNarrativePopup(final Activity activity, final Dialog firstDialog, final FVNarrativeInfo narrativeInfo, final boolean success, final ResultCallback<Void> callback) {
        FVNarrativeDialog tipsDialog = new FVNarrativeDialog(activity,
                narrativeInfo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleAction(activity, (FVNarrativeDialog) dialog, firstDialog, narrativeInfo.firstButton, narrativeInfo, success, callback);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleAction(activity, (FVNarrativeDialog) dialog, firstDialog, narrativeInfo.secondButton, narrativeInfo, success, callback);
                    }
                });
        tipsDialog.show();
    }

    private void handleAction(final Activity activity,
                              final Dialog dialog,
                              final Dialog parentDialog,
                              final FVButtonInfo action,
                              final FVNarrativeInfo narrativeInfo,
                              final boolean success,
                              final ResultCallback<Void> callback) {
        // The type string is matched exactly; an unlisted type falls to default and does nothing,
        // leaving the dialogs open.
        switch (action.type) {
            case "pop_back":
                if (null != dialog) dialog.dismiss();
                if (null != parentDialog) parentDialog.show();
                break;
            case "kill_process":
                AccountManager.getInstance().getLoginHelper().reset();
                AccountNavigator.killProcess(AccountManager.getInstance().getContext());
                break;
            case "exit_game":
                // The callback gets code 3 before logoutAndExit announces a new User, logs out,
                // closes both dialogs and opens the index dialogs.
                callback.onResult(new AlResult<Void>(3, false, ResUtils.findString("m4399_ope_user_invalid")));
                logoutAndExit(activity, dialog, parentDialog);
                break;
            case "wssfxx":
                AntiAddictionGuard.open(activity);
                dismissBoth(dialog, parentDialog);
                break;
            case "go_to_gamebox":
                // Launches the forums without dismissing any dialog.
                GameBoxRouter router = new GameBoxRouter();
                router.toForums().launch(activity);
                break;
            case "exit_popup":
                loginAndResume(activity, dialog, parentDialog, success, callback);
                break;
            case "new_popups":
                // The narrative popup is shown before the current dialogs close; dismissing this
                // FVBaseDialog also removes its user observer.
                showNarrativePopup(activity, dialog, narrativeInfo, success, callback);
                dismissBoth(dialog, parentDialog);
                break;
            case "face_detect":
                // verifyPayment does not dismiss the current dialog itself.
                verifyPayment(activity, dialog, action, narrativeInfo, callback);
                break;
            case "switch_account":
                switchAccount(activity, dialog, parentDialog);
                break;
            case "fv_exit_popup":
                // Ends the flow as OK whatever the success flag holds.
                callback.onResult(AlResult.OK);
                dismissBoth(dialog, parentDialog);
                AccountManager.getInstance().getFabController().onSourceHidden(FabController.ShowSource.FV);
                break;
            default:
                break;
        }
    }

    private void logoutAndExit(final Activity activity, final Dialog dialog, final Dialog parentDialog) {
        OperateInitializer.onUserChanged(false, new User());
        OperateCenter.getInstance().logout();
        dismissBoth(dialog, parentDialog);
        AccountManager.getInstance().getLoginHelper().reset();
        IndexDialogs.show(activity);
    }

    private void loginAndResume(final Activity activity, final DialogInterface dialog, final Dialog parentDialog, final boolean success, final ResultCallback<Void> callback) {
        final ProgressDialog progress = ProgressDialog.show(activity, ResUtils.findString("m4399_ope_loading"));
        // Logs the current user in again with the flags true and false; the progress dialog covers
        // the call and is dismissed first in every outcome.
        AccountManager.getInstance().getLoginHelper().login(AccountManager.getInstance().getUser(), true, false, new ResultCallback<LoginResult>() {
            @Override
            public void onResult(AlResult<LoginResult> result) {
                progress.dismiss();
                // A failed login only shows a toast, so the dialogs stay open for another try and
                // the login helper is not released.
                if (AccountChecks.isLoginFailed(result)) {
                    ToastUtils.show(result.message());
                    return;
                }

                // 关闭防沉迷弹窗，并回调通知业务方检查结果
                dismissBoth(dialog, parentDialog);
                // An OK login reloads the user and reports OK if success is true, or code 3 with
                // the preconditions message if not. A result without a session model reports code
                // 3 with its own message. Any other result closes the dialogs without a callback.
                if (AccountChecks.isLoginOk(result)) {
                    AccountChecks.reloadUser();
                    callback.onResult(success ? AlResult.OK : new AlResult<Void>(3, false, ResUtils.findString("m4399_ope_fv_preconditions")));
                } else if (!AccountChecks.hasSessionModel(result)) {
                    callback.onResult(new AlResult<Void>(3, false, result.message()));
                }
                AccountManager.getInstance().getLoginHelper().release();
                AccountManager.getInstance().getFabController().onSourceHidden(FabController.ShowSource.FV);
            }
        });
    }

    private void verifyPayment(final Activity activity,
                               final DialogInterface dialog,
                               final FVButtonInfo action,
                               final FVNarrativeInfo narrativeInfo,
                               final ResultCallback<Void> callback) {
        // Empty verifyData skips verification: a maintain status popup is fetched and shown with
        // success false.
        if (TextUtils.isEmpty(action.verifyData)) {
            FVStatusProvider.requestStatus(dialog, FVStatusProvider.Key.maintain.name(),
                    FVStatusProvider.Type.pay.type,
                    new ResultCallback<FVInfo>() {
                        @Override
                        public void onResult(AlResult<FVInfo> result) {
                            showFvPopup(activity, result.data(), narrativeInfo, false, callback);
                        }
                    }
            );
            return;
        }


        // The progress dialog goes to FvPayCallback as its dialog and the FV dialog as its di, so
        // the callback dismisses the progress and hands the FV dialog to FVStatusProvider.
        final ProgressDialog progress = ProgressDialog.show(activity, ResUtils.findString("m4399_ope_loading"));
        PaymentVerifier.verify(activity, AccountManager.getInstance().getConfig().gameKey,
                AccountManager.getInstance().getUser().uid,
                action.verifyData,
                new FvPayCallback(this, progress, dialog, activity, narrativeInfo, callback)
        );
    }

    private void switchAccount(final Activity activity, final DialogInterface dialog, final DialogInterface parentDialog) {
        // The first callback gets the login result and closes both dialogs on success; the second
        // only reports the FV source hidden when it succeeds.
        AccountActions.login(activity, 25, new ResultCallback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> result) {
                if (result.success()) {
                    dismissBoth(dialog, parentDialog);
                    AccountManager.getInstance().getFabController().onSourceHidden(FabController.ShowSource.FV);
                }
            }
        }, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                if (result.success()) {
                    AccountManager.getInstance().getFabController().onSourceHidden(FabController.ShowSource.FV);
                }
            }
        });
    }

    /**
     * Either dialog may be null, as with the top-level FV popup, which has no parent.
     */
    private void dismissBoth(DialogInterface dialog, DialogInterface parentDialog) {
        if (null != dialog) dialog.dismiss();
        if (null != parentDialog) parentDialog.dismiss();
    }
}
