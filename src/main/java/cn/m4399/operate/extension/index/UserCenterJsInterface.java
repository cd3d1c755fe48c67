/*
 * Exposes methods to the user-center web page through a JavaScript bridge. Getter methods return
 * JSON snapshots of device, game, game box, user and SDK state, and action methods open native
 * dialogs, fragments or activities. Bridge calls arrive off the UI thread, so methods that touch
 * views post their work with runOnUiThread. When native flows finish, results go back to the page
 * through alWebView.callJs or evaluate, most often as a request to refresh the personal settings
 * layout. The face verification path runs from faceVerify through fVStatusHandle to setOnClick,
 * and setOnClick carries out the button actions named in the status response.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.AppDownloader;
import cn.m4399.operate.FaceVerifyListener;
import cn.m4399.operate.GameBoxRouter;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PaymentVerifier;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.ScreenRecordHelper;
import cn.m4399.operate.User;
import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.account.AccountChecks;
import cn.m4399.operate.component.FullscreenImgDialog;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.coupon.CouponCache;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.person.BindPhoneDialog;
import cn.m4399.operate.extension.person.CancelAccountHtmlDialog;
import cn.m4399.operate.extension.person.ChangePasswordDialog;
import cn.m4399.operate.extension.person.NewBindIdCardFragment;
import cn.m4399.operate.extension.person.ViceDialog;
import cn.m4399.operate.fv.FVBaseDialog;
import cn.m4399.operate.fv.FVInfo;
import cn.m4399.operate.fv.FVStatusProvider;
import cn.m4399.operate.main.authenticate.AuthFlow;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.component.webview.AlWebView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/** JavaScript interface added for user center */
public class UserCenterJsInterface {
    private final Activity activity;
    private final AlWebView alWebView;
    /**
     * Host dialog, which may be null: openNewWindow checks it, sdk reads its window dimensions,
     * and hidePlaceholder hides its placeholder.
     */
    private final Dialog dialog;
    /**
     * Passed back to the page unchanged in sdk().
     */
    private final String cid;
    /**
     * Receives OK when the page calls hidePlaceholder.
     */
    private final ResultCallback<Void> listener;

    public UserCenterJsInterface(Activity activity, AlWebView webView,
            Dialog dialog, String cid, ResultCallback<Void> listener) {
        this.activity = activity;
        alWebView = webView;
        this.dialog = dialog;
        this.cid = cid;
        this.listener = listener;
    }

    /**
     * Posts a broadcast that closes the vice window; the page gets no result.
     */
    @JavascriptInterface
    public void closeNewWindow() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogWindowHelper.sendViceCloseBroadcast(activity);
            }
        });
    }

    /**
     * Returns one flat JSON object with model, OS version, API level and current network type.
     */
    @JavascriptInterface
    public String device() throws JSONException {
        return new JSONStringer()
                .object()
                .key("model")
                .value(Build.MODEL)
                .key("version")
                .value(DeviceInfo.osVersion)
                .key("api")
                .value(Build.VERSION.SDK_INT)
                .key("network")
                .value(DeviceInfo.getNetworkType())
                .endObject()
                .toString();
    }

    /**
     * union falls back to an empty string while no pay config is loaded; the other fields come
     * from the operate and SDK configs with no null checks, so those configs must already be set.
     */
    @JavascriptInterface
    public String game() throws JSONException {
        PayConfig payConfig = RechargeManager.getInstance().getPayConfig();
        String union = payConfig == null ? "" : payConfig.gameUnion;
        return new JSONStringer()
                .object()
                .key("union")
                .value(union)
                .key("key")
                .value(OperateCenter.getInstance().getConfig().getGameKey())
                .key("pkgName")
                .value(AppContextHolder.getApp().getPackageName())
                .key("clientId")
                .value(AccountManager.getInstance().getSdkConfig().client.clientId)
                .key("boxId")
                .value(AccountManager.getInstance().getSdkConfig().gameBox.gameId)
                .key("forumId")
                .value(AccountManager.getInstance().getSdkConfig().gameBox.forumsId)
                .key("circleId")
                .value(AccountManager.getInstance().getSdkConfig().gameBox.circleId)
                .key("orientation")
                .value(OperateCenter.getInstance().getConfig().getOrientation())
                .key("team")
                .value(AccountManager.getInstance().getSdkConfig().client.team)
                .endObject()
                .toString();
    }

    /**
     * Reports game box install state, udid and the version name and code from AccountNavigator.
     */
    @JavascriptInterface
    public String gameBox() throws JSONException {
        return new JSONStringer()
                .object()
                .key("installed")
                .value(ActivityChecker.isInstalled())
                .key("udid")
                .value(AccountManager.getInstance().getUdid())
                .key("versionName")
                .value(AccountNavigator.getVersionName())
                .key("versionCode")
                .value(AccountNavigator.getVersionCode())
                .endObject()
                .toString();
    }

    /**
     * Serialises the current user without a null check, so it assumes a user is present.
     * accountType is read from preferences under key_login_type and falls back to the literal
     * shown when that key is unset.
     */
    @JavascriptInterface
    public String user() throws JSONException {
        UserModel user = AccountManager.getInstance().currentUser();
        return new JSONStringer()
                .object()
                .key("uid")
                .value(user.uid)
                .key("accessToken")
                .value(user.accessToken)
                .key("state")
                .value(user.state)
                .key("avatar")
                .value(user.avatar)
                .key("nick")
                .value(user.nick)
                .key("name")
                .value(user.name)
                .key("server")
                .value(user.server)
                .key("accountType")
                .value(PrefsStore.getString("key_login_type", "4399"))
                .key("vipLevel")
                .value(user.level)
                .endObject()
                .toString();
    }

    /**
     * Returns SDK and layout info. On any Throwable it asks a UserCenterDialog host to show the
     * network error and returns an empty string, so the page receives "" instead of JSON.
     */
    @JavascriptInterface
    public String sdk() {
        try {
            boolean portrait = OperateCenter.getInstance().getConfig().isPortrait();
            // Close button box: ResUtils.dp of 64 by 20 in portrait, 16 by 48 otherwise. Doubled
            // and passed through ResUtils.px, it becomes closeWidth and closeHeight, and the same
            // width is subtracted from width and viceWidth.
            int widthOfView = ResUtils.dp(portrait ? 64 : 16);
            int heightOfView = ResUtils.dp(portrait ? 20 : 48);
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("isPortrait")
                    .value(portrait)
                    .key("device")
                    .value(AccountManager.getInstance().getDeviceName())
                    .key("versionName")
                    .value(AccountNavigator.getSdkVersionName())
                    .key("versionCode")
                    .value(AccountNavigator.getSdkVersionCode())
                    .key("ua")
                    .value(AppContextHolder.getAgent().userAgent)
                    .key("screenRecordSupport")
                    .value(ScreenRecordHelper.isSupported())
                    .key("cid")
                    .value(cid);

            // Window dimensions are added only from API 23 on; on older devices the object holds
            // just the common fields above.
            if (Build.VERSION.SDK_INT >= 23) {
                jsonStringer.key("width")
                        .value(ResUtils
                                .px(2 * DialogWindowHelper.getDimension(dialog.getWindow(), "width"))
                                - ResUtils.px(2 * widthOfView))
                        .key("height")
                        .value(ResUtils
                                .px(2 * DialogWindowHelper.getDimension(dialog.getWindow(), "height")))
                        .key("mainWidth")
                        .value(ResUtils
                                .px(
                                        2 * DialogWindowHelper.getDimension(dialog.getWindow(),
                                                "left")))
                        .key("viceWidth")
                        .value(ResUtils.px(2 * DialogWindowHelper.getDimension(dialog.getWindow(),
                                "viceWidth"))
                                - ResUtils.px(2 * widthOfView))
                        .key("closeWidth")
                        .value(ResUtils.px(2 * widthOfView))
                        .key("closeHeight")
                        .value(ResUtils.px(2 * heightOfView));
            }

            return jsonStringer
                    .endObject()
                    .toString();
        } catch (Throwable e) {
            // The error UI is posted because this method runs on the bridge thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a UserCenterDialog host can show the error; with any other host the
                    // page gets only the empty string.
                    if (dialog != null && dialog instanceof UserCenterDialog) {
                        ((UserCenterDialog) dialog)
                                .showError(
                                        AccountManager.getInstance().getSdkConfig().networkConfig.title,
                                        ResUtils.getText(
                                                ResUtils.getString("m4399_network_error_normal")));
                    }
                }
            });
            return "";
        }
    }

    @JavascriptInterface
    public void log(String tag, String what) {
        // Every page message is logged at error level as "tag, message".
        Logger.e("%s, %s", tag, what);
    }

    /**
     * Merges the page's integer counters into the coupon cache under keys prefixed with the
     * current uid and "-", saving after each key. It returns the string form of all records with
     * the current uid's prefix removed. For example, uid 42 and {"a":3} store "42-a" as 3, and
     * "42-a" then appears as "a" in the returned string. Entries of other uids keep their
     * prefixes. A value that isn't an int makes getInt throw JSONException.
     */
    @JavascriptInterface
    public String sync(String json) throws JSONException {
        CouponCache couponCache = AccountManager.getInstance().getCouponCache();
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            couponCache.getRecords().put(AccountManager.getInstance().currentUser().uid + "-" + key,
                    object.getInt(key));
            couponCache.save();
        }
        // Stored keys are prefixed with the current uid; strip it before returning
        return couponCache.getRecords().toString()
                .replaceAll(AccountManager.getInstance().currentUser().uid + "-", "");
    }

    /**
     * Parses and routes the action on the calling bridge thread, without posting to the UI thread.
     */
    @JavascriptInterface
    public void performAction(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        ActionRouter.ActionInfo actionInfo = new ActionRouter.ActionInfo();
        actionInfo.parse(object);

        ActionRouter.launch(activity, actionInfo);
    }

    @JavascriptInterface
    public void actionSettings() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
    }

    @JavascriptInterface
    public void bindIdCardClick(final String name, final String idCard) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Whatever the result, the page is told to refresh its personal settings layout
                // when the fragment reports back.
                NewBindIdCardFragment.launch(activity, name, idCard, new ResultCallback<Void>() {
                    @Override
                    public void onResult(AlResult<Void> result) {
                        alWebView.callJs("opeApi.personalSettingLayoutRefresh");
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void bindPhoneClick(String phone, String smsKey, boolean showSmsPop) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BindPhoneDialog dialog = new BindPhoneDialog(activity, phone, smsKey, showSmsPop);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog2) {
                        // Only a dialog result of 1 or 2 triggers the refresh; any other result
                        // leaves the page as it is.
                        if (dialog.result == 1
                                || dialog.result == 2)
                            alWebView.callJs("opeApi.personalSettingLayoutRefresh");
                    }
                });

                dialog.show();
            }
        });
    }

    @JavascriptInterface
    public void changePasswordClick(final String nick, final String phone,
            final boolean isValidPhone) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The constructor takes phone before nick, the reverse of this method's parameter
                // order.
                new ChangePasswordDialog(activity, phone, nick, isValidPhone).show();
            }
        });
    }

    @JavascriptInterface
    public void switchAccount() {
        // When ActivityChecker.isInstalled() is false and the switch config is enabled, the game
        // box download starts instead of an account switch. Otherwise the login dialog opens with
        // code 22 and its result is ignored.
        if (!ActivityChecker.isInstalled()
                && AccountManager.getInstance().getSdkConfig().switchConfig.enabled) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AppDownloader().startDownloadFrom(activity,
                            AppDownloader.getAppInfo().url, false);
                }
            });
            return;
        }

        AccountActions.loginWithDialog(activity, 22, new ResultCallback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> result) {
            }
        });
    }

    /**
     * Asks for confirmation first. The positive button calls AccountActions.setLogEnabled(true),
     * dismisses the dialog and then broadcasts the close of the windows; the negative button only
     * dismisses.
     */
    @JavascriptInterface
    public void logoutClick() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ConfirmDialog(activity, new AbsDialog.Builder()
                        .positive(ResUtils.getString("m4399_ope_uc_action_logout"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AccountActions.setLogEnabled(true);
                                        dialog.dismiss();
                                        DialogWindowHelper.sendCloseBroadcasts(activity);
                                    }
                                })
                        .message(ResUtils.getString("m4399_ope_uc_logout_warning_msg"))
                        .negative(ResUtils.getString("m4399_action_cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }))
                        .show();
            }
        });
    }

    /**
     * Parsing happens before posting, so malformed JSON throws back to the page and nothing opens.
     * A missing serviceUrl gives an empty string and a missing config gives null.
     */
    @JavascriptInterface
    public void serviceClick(String json) throws JSONException {
        final JSONObject object = new JSONObject(json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new HtmlFullScreenFragment54().open(activity, object.optString("serviceUrl"),
                        object.optJSONObject("config"));
            }
        });
    }

    @JavascriptInterface
    public void cancelAccountClick(String title, String url, boolean isCancel) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CancelAccountHtmlDialog(activity, title, url, isCancel).show();
            }
        });
    }

    /**
     * Builds a coupon verify dialog from the page's brief. The close button shows only when a
     * btn_x object exists, and the button text and URL come from the first entry of buttons.
     */
    @JavascriptInterface
    public void bindPhone(String brief) throws JSONException {
        final JSONObject object = new JSONObject(brief);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = object.optString("title");
                boolean showClose = object.optJSONObject("btn_x") != null;
                String message = object.optString("content");
                JSONArray buttons = object.optJSONArray("buttons");
                JSONObject button;
                String buttonText = "";
                String buttonUrl = "";
                if (buttons != null && (button = buttons.optJSONObject(0)) != null) {
                    buttonText = button.optString("name");
                    JSONArray arrayUrl = button.optJSONArray("url");
                    // Only the value of the first url entry is used; if there is no url array the
                    // URL stays empty.
                    buttonUrl = arrayUrl != null ? arrayUrl.optJSONObject(0).optString("value") : "";
                }

                new CouponVerifyDialog(activity, title, message, buttonText, buttonUrl, showClose,
                        new ResultCallback<Void>() {
                            @Override
                            public void onResult(AlResult<Void> result) {
                                // The success call goes to opeApi.onBindPhoneSuccess inside the
                                // couponIframe frame, not to the top-level page.
                                alWebView.evaluate(
                                        "javascript:window.frames['couponIframe'].frameElement.contentWindow.opeApi.onBindPhoneSuccess()");
                            }
                        }).show();
            }
        });
    }

    /**
     * Reports OK to the constructor's listener first, then hides the placeholder's parent in the
     * host dialog.
     */
    @JavascriptInterface
    public void hidePlaceholder() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(AlResult.OK);
                DialogWindowHelper.setPlaceholderParentVisibility(dialog, View.GONE);
            }
        });
    }

    /**
     * Shows a loading dialog and starts face detection for the SDK app id and the current uid,
     * passing the page callback through. When setOnClick calls this on the UI thread,
     * runOnUiThread runs the block at once.
     */
    @JavascriptInterface
    public void faceVerify(String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = ProgressDialog.create(activity,
                        ResUtils.getString("m4399_ope_loading"));

                PaymentVerifier.startFaceDetect(activity,
                        AccountManager.getInstance().getSdkConfig().appId,
                        AccountManager.getInstance().currentUser().uid, callback,
                        new FaceVerifyListener() {
                            @Override
                            public void onResult(int status, String tips, String data) {
                                dialog.dismiss();
                                // Status 184 only toasts the tips and opens no status dialog.
                                if (status == 184) {
                                    ToastUtils.show(tips);
                                    return;
                                }
                                // 200 maps to success, 201 to limit and any other status to fail.
                                // The key name is then used to fetch the follow-up dialog, so
                                // status 500 leads to the fail dialog.
                                String key = status == 200 ? FVStatusProvider.Key.success.name()
                                        : status == 201 ? FVStatusProvider.Key.limit.name()
                                                : FVStatusProvider.Key.fail.name();
                                fVStatusHandle(key);
                            }
                        });
            }
        });
    }

    @JavascriptInterface
    public void screenRecordAct() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts screen recording from the current activity.
                ScreenRecordHelper.start(activity);
            }
        });
    }

    @JavascriptInterface
    public void openNewWindow(String json) throws JSONException {
        final JSONObject object = new JSONObject(json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when there is no host dialog or it is no longer showing, so a call
                // that arrives after the user center has closed opens no window.
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }

                String url = object.optString("url");
                String title = object.optString("title");
                boolean showNavigation = object.optBoolean("showNavigationBar");
                boolean visibility = object.optBoolean("closeVisibility");
                // The existing vice window is closed before the new one is built.
                DialogWindowHelper.sendViceCloseBroadcast(activity);

                // This local dialog hides the field of the same name. With showNavigationBar the
                // builder carries the page title; closeVisibility is passed in both cases.
                Dialog dialog = showNavigation
                        ? new ViceDialog(activity, url, new AbsDialog.Builder().title(title), visibility)
                        : new ViceDialog(activity, url, visibility);
                dialog.show();
            }
        });
    }

    @JavascriptInterface
    public void openFullscreenImg(final String qrUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the web view's current URL along with the image URL.
                new FullscreenImgDialog(activity, alWebView.getUrl(), qrUrl).show();
            }
        });
    }

    @JavascriptInterface
    public void openFullscreenVideo(final String videoUrl) {
        final Activity activity = this.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the video fragment full screen in OperateActivity, with the URL passed as
                // the VIDEO_URL extra.
                AbsActivity.with(activity, OperateActivity.class)
                        .fragment(CompatibilityFullscreenVideoFragment.class)
                        .extra("VIDEO_URL", videoUrl)
                        .start();
            }
        });
    }

    @JavascriptInterface
    public void authenticate(final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs the authentication flow and calls the page function named by callback with
                // the result code and message.
                new AuthFlow().startAuth(activity, new OpeResultListener() {
                    @Override
                    public void onResult(int code, String message) {
                        alWebView.callJs(callback, code, message);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void kickOut(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String toast = jsonObject.optString("toast");
        // Exits on the top activity, not the bound one, with code 606 and the page's toast text;
        // an absent toast gives an empty string.
        AccountActions.exitOnError(AccountManager.getInstance().getTopActivity(), 606, toast);
    }

    @JavascriptInterface
    public void hideWindow() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posts the broadcasts that close the user-center windows.
                DialogWindowHelper.sendCloseBroadcasts(activity);
            }
        });
    }

    /**
     * Refreshes the current user behind a loading dialog. On failure it toasts the message and
     * leaves the popup open. On success it dismisses the popup, refreshes the page layout, reloads
     * the user for a pending result and then refreshes the account actions.
     */
    private void exitPopupHandle(final Activity activity, final DialogInterface dialog) {
        final Dialog loading = ProgressDialog.create(activity,
                ResUtils.getString("m4399_ope_loading"));
        AccountManager
                .getInstance()
                .getAccountActions()
                .refreshUser(AccountManager.getInstance().currentUser(), true, false,
                        new ResultCallback<LoginResult>() {
                            @Override
                            public void onResult(AlResult<LoginResult> result) {
                                loading.dismiss();
                                // A failed refresh returns here, so none of the later steps run.
                                if (AccountChecks.isLoginFailed(result)) {
                                    ToastUtils.show(result.message());
                                    return;
                                }
                                dialog.dismiss();
                                alWebView.callJs("opeApi.personalSettingLayoutRefresh");
                                if (AccountChecks.isPendingCode(result)) {
                                    AccountChecks.reloadUser();
                                }
                                AccountManager.getInstance().getAccountActions().refresh();
                            }
                        });
    }

    /**
     * The json parameter carries the status key name chosen in faceVerify, for example success,
     * limit or fail. It requests the setting-type status and builds an FVBaseDialog whose two
     * buttons and account link each send their action and value to setOnClick. The doubt link
     * opens the customer service page at info.link.url.
     */
    private void fVStatusHandle(final String json) {
        FVStatusProvider.requestStatus(null, json, FVStatusProvider.Type.setting.type,
                new ResultCallback<FVInfo>() {
                    @Override
                    public void onResult(AlResult<FVInfo> result) {
                        final FVInfo info = result.data();
                        final FVBaseDialog fvDialog = new FVBaseDialog(activity, info,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setOnClick(activity, (FVBaseDialog) dialog,
                                                info.firstButton.action, info.firstButton.value);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setOnClick(activity, (FVBaseDialog) dialog,
                                                info.secondButton.action, info.secondButton.value);
                                    }
                                });
                        fvDialog.setAccountClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setOnClick(activity, fvDialog, info.accountButton.action,
                                        info.accountButton.value);
                            }
                        }).setDoubtClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HtmlFullScreenFragment54.builder()
                                        .fragment(CustomerServiceFragment.class)
                                        .title(ResUtils.getString("m4399_ope_index_customer_service_web_title"))
                                        .url(info.link.url)
                                        .start(activity, OperateActivity.class);
                            }
                        });
                        fvDialog.show();
                    }
                });
    }

    /**
     * Dispatches an action string taken from the status response. Unknown actions do nothing and
     * leave the dialog open.
     */
    private void setOnClick(final Activity activity, final Dialog dialog, final String action,
            final String actionValue) {
        switch (action) {
            case "switch_account":
                // The dialog closes only after a successful login; see the private switchAccount
                // below.
                switchAccount(activity, dialog);
                break;
            case "fv_exit_popup":
                dialog.dismiss();
                alWebView.callJs("opeApi.personalSettingLayoutRefresh");
                break;
            case "go_to_gamebox":
                new GameBoxRouter().toForums().launch(AccountManager.getInstance().getTopActivity());
                break;
            // Clears the user in the initializer, logs out of the operate center, dismisses the
            // dialog, logs out the account and finally shows the exit dialog.
            case "exit_game":
                OperateInitializer.setUser(false, new User());
                OperateCenter.getInstance().logout();
                dialog.dismiss();
                AccountManager.getInstance().getAccountActions().logout();
                IndexDialogs.showExitDialog(activity);
                break;
            // Logs out before killing the process of the top activity.
            case "kill_process":
                dialog.dismiss();
                AccountManager.getInstance().getAccountActions().logout();
                AccountNavigator.killProcess(AccountManager.getInstance().getTopActivity());
                break;
            case "exit_popup":
                exitPopupHandle(activity, dialog);
                break;
            // Restarts face verification with the action value as its callback. Because this runs
            // on the UI thread, the new loading dialog appears before this dialog is dismissed.
            case "face_detect":
                faceVerify(actionValue);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the login dialog with code 25. Only a successful login dismisses the given dialog and
     * refreshes the page; failure or cancellation keeps the dialog open.
     */
    private void switchAccount(final Activity activity, final DialogInterface dialog) {
        AccountActions.loginWithDialog(activity, 25, new ResultCallback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> result) {
                if (!result.success()) {
                    return;
                }
                dialog.dismiss();
                alWebView.callJs("opeApi.personalSettingLayoutRefresh");
            }
        });
    }
}
