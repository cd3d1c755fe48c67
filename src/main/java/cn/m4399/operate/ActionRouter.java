/*
 * Routes server-configured actions. requestAction fetches an ActionInfo for a key. launch,
 * resumeAction or startAction later pass the stored action to dispatchAction, which branches on
 * its type to start an app, show a popup or toast, open a link or run a download. State lives in
 * static fields shared by every call: pendingAction holds the most recently requested or started
 * action, and fromCallback and fallbackUsed change how later download steps behave. When an app
 * cannot be started, launchApp dispatches the action's fallback type and args instead.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import cn.m4399.operate.extension.index.HtmlOrientation;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ActionRouter {
    private static final String ENTER_INDEX_URL =
            "https://m.sdk-api.example/openapiv2/enter-index.html";

    /**
     * Code returned by dispatchAction and resumeAction. Each non-app branch sets it directly; app
     * launches set it only inside startActivityIntent or through the fallback dispatch.
     */
    private static int resultCode;
    /**
     * Action stored by requestAction, launch or startAction and read later by resumeAction,
     * dispatchAction and the app-launch helpers; each newer request replaces it.
     */
    private static ActionInfo pendingAction;
    // Whether the action was started through launch().
    private static boolean fromCallback;
    // Whether the fallback action is being handled.
    private static boolean fallbackUsed;

    /**
     * Skips the download when the box is already installed, unless this call comes from the
     * fallback path after launchApp could not start the app. URLs that already contain ".apk" go
     * straight to installOrOpenApk. Other URLs are resolved on a worker thread first, behind a
     * loading dialog that the resolver's DismissRunnable closes.
     */
    private static void downloadApk(Activity activity, JSONObject action) {
        if (ActivityChecker.isBoxInstalled() && !fallbackUsed) {
            ToastUtils.show(ResUtils.getString("m4399_download_toast_install_already"));
            return;
        }

        String url = action.optString("url");
        if (url.contains(".apk")) {
            installOrOpenApk(activity, action);
            return;
        }

        ProgressDialog loading = new ProgressDialog(
                activity, ResUtils.getString("m4399_ope_loading"));
        loading.show();
        // Resolve the apk url and start download.
        new Thread(new ApkUrlResolver(url, action, activity, loading)).start();
    }

    /**
     * A popup is a confirm dialog with no download task, so its positive button only dismisses it.
     */
    private static void showPopup(Activity activity, JSONObject action) {
        showConfirmDialog(activity, null, action);
    }

    /**
     * Builds a cancelable confirm dialog whose title, button labels and HTML prompt come from the
     * JSON. The positive button starts the task and shows the running toast only when a task is
     * given.
     */
    private static void showConfirmDialog(
            final Activity activity, final DownloadTask task, JSONObject dialog) {
        new ConfirmDialog(activity, new AbsDialog.Builder().cancelable(true).title(dialog.optString("title")).
                negative(dialog.optString("negative_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).positive(dialog.optString("positive_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (task != null) {
                            task.start();
                            ToastUtils.show(ResUtils.getString("m4399_download_toast_running"));
                        }
                    }
                }), Html.fromHtml(dialog.optString("prompt"))).show();
    }

    /**
     * Opens the url inside the app through HtmlOrientation, passing the JSON's title and
     * orientation strings unchanged.
     */
    private static void openInnerLink(Activity activity, JSONObject link) {
        HtmlOrientation.open(activity, link.optString("title"), link.optString("url"),
                link.optString("orientation"));
    }

    /**
     * When started through launch() and the box info holds a non-empty url, that url wins over the
     * action's. The task for that url goes through an anonymous DownloadTaskManager whose state
     * callback picks the outcome: installed or running shows a toast, completed opens the
     * downloaded file, and any other state asks the user first.
     */
    static void installOrOpenApk(final Activity activity, final JSONObject action) {
        final String app = fromCallback && !TextUtils.isEmpty(BoxInfoLoader.info.optString("url"))
                ? BoxInfoLoader.info.optString("url") : action.optString("url");
        DownloadTask downloadTask = DownloadTaskManager.getTask(app);

        new DownloadTaskManager() {
            @Override
            protected void notifyTaskState(DownloadTask task) {
                // The state is read from the task registered for this URL, not from the callback's
                // task object.
                switch (DownloadTaskManager.getTask(task.getUrl()).getState()) {
                    case DownloadTaskManager.STATE_INSTALLED: {
                        ToastUtils.show(ResUtils.getString("m4399_download_toast_install_already"));
                        break;
                    }
                    case DownloadTaskManager.STATE_COMPLETED: {
                        // Downloaded already, open the file.
                        if (AccountNavigator.openFile(task.getFilePath())) {
                            ToastUtils.show(ResUtils.getString("m4399_download_toast_success"));
                        } else {
                            ToastUtils.show(ResUtils.getString("m4399_download_toast_open_file"));
                        }
                        break;
                    }
                    case DownloadTaskManager.STATE_RUNNING: {
                        ToastUtils.show(ResUtils.getString("m4399_download_toast_running"));
                        break;
                    }
                    default:
                        // A missing package defaults to the same id, so actions without a package
                        // field also get the fallback dialog.
                        if (action.optString("package", "com.m4399.gamecenter")
                                .equals("com.m4399.gamecenter")) {
                            showFallbackDialog(activity, task, action);
                        } else {
                            showConfirmDialog(activity, task, action);
                        }
                }
            }
        }.startDownload(downloadTask.getUrl());
    }

    /**
     * Launch an action.
     *
     * @param activity calling activity
     * @param action   an action model from {@link ActionRouter#requestAction(String,
     *                 OpeResultListener)}, callback
     */
    public static void launch(final Activity activity, ActionInfo action) {
        // Set before the UI-thread hop so the callback and the later download steps see this
        // action and treat the call as coming from launch().
        pendingAction = action;
        fromCallback = true;

        if (ActivityChecker.isValid(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Box info is loaded before dispatching. The callback rereads pendingAction at
                    // that moment, so an action stored in between is the one dispatched.
                    BoxInfoLoader.load(new ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(AlResult<JSONObject> dialog) {
                            String type = pendingAction.actionType;
                            JSONObject args = pendingAction.actionArgs;
                            dispatchAction(activity, new Intent(), type, args);
                        }
                    });
                }
            });
        }
    }

    /**
     * Request the action bound to a key.
     *
     * @param searchKey searching key
     * @param listener  receives the result
     */
    public static void requestAction(final String searchKey,
                                     final OpeResultListener listener) {
        // The loading dialog is dismissed in both callback branches.
        final Dialog loading = ProgressDialog.open(getProvider().getActivity(),
                ResUtils.getString("m4399_ope_loading"));
        Map<String, String> post = new HashMap<>();
        post.put("device", getProvider().getDevice());
        post.put("key", searchKey);

        NetworkClient2.post().url(ENTER_INDEX_URL).params(post).execute(ActionInfo.class,
                new ResultCallback<ActionInfo>() {
                    @Override
                    public void onResult(AlResult<ActionInfo> result) {
                        loading.dismiss();
                        // Success stores the parsed action for a later resumeAction, launch or
                        // startAction and reports state 0. Any failure reports state 3 with the
                        // server's message, and only network errors also show that message as a
                        // toast.
                        if (result.success()) {
                            pendingAction = result.data();
                            listener.onResult(0, result.message());
                        } else {
                            if (result.isNetworkError()) {
                                ToastUtils.show(result.message());
                            }
                            listener.onResult(3, result.message());
                        }
                    }
                });
    }

    /**
     * Every branch except app/box sets its own result code and reports its own click event along
     * with the action's resultJson. An unknown type changes nothing and returns the current code,
     * such as the 37 that resumeAction sets beforehand.
     */
    private static int dispatchAction(Activity activity, Intent intent,
                                      String type, JSONObject args) {
        String sourceJson = pendingAction.resultJson;

        switch (type) {
            // app and box share launchApp, which either sets the code itself or dispatches the
            // fallback action.
            case "app":
            case "box": {
                launchApp(activity, intent, args);
                break;
            }
            case "popup": {
                resultCode = 35;
                showPopup(activity, args);
                ClickEventReporter.report(49, sourceJson);
                break;
            }
            case "toast": {
                resultCode = 36;
                ToastUtils.show(args.optString("prompt"));
                ClickEventReporter.report(50, sourceJson);
                break;
            }
            case "inner_link": {
                resultCode = 32;
                openInnerLink(activity, args);
                ClickEventReporter.report(46, sourceJson);
                break;
            }
            case "outer_link": {
                resultCode = 33;
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(args.optString("url")));
                activity.startActivity(intent);
                ClickEventReporter.report(47, sourceJson);
                break;
            }
            case "download": {
                resultCode = 34;
                // Through launch() with no download args, the box info loaded by BoxInfoLoader
                // becomes the download action, and the event is reported without the source JSON.
                if (fromCallback && args == null) {
                    BoxInfoLoader.load(new ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(AlResult<JSONObject> result) {
                            downloadApk(activity, result.data());
                            ClickEventReporter.reportEvent(48);
                        }
                    });
                } else {
                    downloadApk(activity, args);
                    ClickEventReporter.report(48, sourceJson);
                }
                break;
            }
        }

        return resultCode;
    }

    /**
     * Handle the pending action if its key matches.
     *
     * @param search the key to match.
     * @param intent {@link Intent} to use, a new one if null.
     * @return the result code
     */
    public static int resumeAction(String search, Intent intent) {
        // 37 is what callers get when nothing is pending or the key does not match. search must be
        // non-null because equals is called on it.
        resultCode = 37;
        fromCallback = false;

        if (intent == null) {
            intent = new Intent();
        }

        // Only a matching key dispatches. The pending action is kept afterwards, so a repeated
        // call with the same key dispatches it again.
        if (pendingAction != null && search.equals(pendingAction.key)) {
            Activity activity = getProvider().getActivity();
            return dispatchAction(activity, intent, pendingAction.actionType,
                    pendingAction.actionArgs);
        }

        return resultCode;
    }

    /**
     * Manually start to handle an action.
     *
     * @param action The {@link ActionInfo} object to handle
     */
    public static int startAction(Activity activity, ActionInfo action) {
        // Unlike launch(), this dispatches at once on the calling thread without loading box info.
        // It also clears fromCallback, so downloads use the action's own URL.
        pendingAction = action;
        fromCallback = false;

        String type = pendingAction.actionType;
        JSONObject args = pendingAction.actionArgs;

        return dispatchAction(activity, new Intent(), type, args);
    }

    private static void launchApp(Activity activity, Intent intent,
                                  JSONObject args) {
        // action, package and the optional uri_data map straight onto the intent; an empty
        // uri_data leaves the intent without data.
        intent.setAction(args.optString("action"));
        intent.setPackage(args.optString("package"));

        String data = args.optString("uri_data");
        if (!TextUtils.isEmpty(data)) {
            intent.setData(Uri.parse(data));
        }

        // Keep the original value type.
        JSONObject extraArgs = args.optJSONObject("extra");
        if (extraArgs != null) {
            // Integers and booleans keep their JSON type; every other value, such as a double or
            // nested object, is put as its string form. For extra
            // {"level":3,"vip":true,"score":2.5} the intent gets int 3, boolean true and string
            // "2.5".
            Iterator<String> keys = extraArgs.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (extraArgs.opt(key) instanceof Integer) {
                    intent.putExtra(key, extraArgs.optInt(key));
                } else if (extraArgs.opt(key) instanceof Boolean) {
                    intent.putExtra(key, extraArgs.optBoolean(key));
                } else {
                    intent.putExtra(key, extraArgs.optString(key));
                }
            }
        }

        // Append a copy of the results of the user's authorization.
        intent.putExtra("uid", getProvider().getUser().uid);
        // uid and these keys are written after the extras, so they replace any extra of the same
        // name.
        intent.putExtra("access_token",
                getProvider().getUser().accessToken);
        intent.putExtra("client_id",
                getProvider().getConfig().game.clientId);

        String version = AccountNavigator.getBoxVersion();
        // Starts the app only when the intent resolves, a box version is known and that version is
        // at least min_box_version. A missing min_box_version compares as lower, so it always
        // passes; version "5.2" against "5.10" gives -1 and falls back.
        if (ActivityChecker.canResolve(intent) && !TextUtils.isEmpty(version)) {
            if (compareVersion(version, args.optString("min_box_version")) >= 0) {
                fallbackUsed = false;
                startActivityIntent(getProvider().getActivity(), intent);
                return;
            }
        }

        // Intent invalid, use the action fallback instead.
        Logger.error("intent is not supported");
        // Marks the fallback path so downloadApk does not stop at its installed check; the
        // fallback dispatch then sets the result code.
        fallbackUsed = true;

        dispatchAction(activity, new Intent(), pendingAction.fallbackType,
                pendingAction.fallbackArgs);
    }

    /**
     * Same layout as showConfirmDialog, but built as a DownloadDialog without the builder's
     * cancelable flag, and with the prompt passed as plain text rather than parsed HTML.
     */
    private static void showFallbackDialog(
            final Activity activity, final DownloadTask task, JSONObject args) {
        new DownloadDialog(activity, new AbsDialog.Builder().title(args.optString("title")).
                negative(args.optString("negative_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).positive(args.optString("positive_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (task != null) {
                            // Start to download.
                            task.start();
                            ToastUtils.show(ResUtils.getString("m4399_download_toast_running"));
                        }
                    }
                }), args.optString("prompt")).show();
    }

    /**
     * Sets code 31 just before starting the activity. An invalid or null activity only logs and
     * leaves the code as it was.
     */
    private static void startActivityIntent(Activity activity, Intent intent) {
        try {
            if (ActivityChecker.isValid(activity)) {
                resultCode = 31;
                activity.startActivity(intent);
                AppContextHolder.UiConfig animator = AppContextHolder.getUiConfig();
                // Applies the UI config's enter and exit animations to the transition just
                // started.
                activity.overridePendingTransition(animator.enterAnim, animator.exitAnim);
                ClickEventReporter.report(45, pendingAction.resultJson);
            } else {
                if (activity != null) {
                    Logger.warn("use Intent Failed, activity '%s' invalid",
                            activity.getClass().getName());
                } else {
                    Logger.error("use Intent Failed, null activity");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Failures are reported with the intent and the calling activity's class name under a
            // fixed type string.
            new ErrorReporter().type("operate.action.launch_app").
                    intent(intent).exception(e).source(activity.getClass().getSimpleName()).report();
        }
    }

    /**
     * Compares dot-separated numeric versions part by part and returns 1, 0 or -1; equal strings
     * and an empty v2 are decided before any parsing. Extra parts count only when non-zero, so
     * "1.2.0" equals "1.2" while "1.2.1" is greater, and "1.10" beats "1.9" because parts compare
     * as integers. A non-numeric part makes Integer.parseInt throw.
     */
    public static int compareVersion(String v1, String v2) {
        if (v1.equals(v2)) return 0;

        if (TextUtils.isEmpty(v2)) return 1;

        String[] version1Array = v1.split("\\.");
        String[] version2Array = v2.split("\\.");
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;

        for (int i = 0; i < minLen; i++) {
            diff = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            if (diff != 0) {
                break;
            }
        }

        if (diff == 0) {
            for (int i = minLen; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }
            for (int i = minLen; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        }

        return diff > 0 ? 1 : -1;
    }

    private static AccountManager getProvider() {
        return AccountManager.get();
    }

    /**
     * Data model for an action.
     */
    public static class ActionInfo implements ResponseParser {
        String key;
        String actionType;
        String fallbackType;
        JSONObject actionArgs;
        JSONObject fallbackArgs;
        /**
         * The parsed body wrapped as {"result": body}, sent along with click-event reports.
         */
        String resultJson;

        @Override
        public boolean isSuccess(int state, JSONObject body) {
            return (body.optInt("code") == 200 && !body.isNull("result"));
        }

        @Override
        public void parse(JSONObject body) {
            JSONObject result = new JSONObject();
            try {
                result.put("result", body);
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultJson = result.toString();

            // Missing fields become empty strings, or null for the two args objects.
            key = body.optString("key");
            actionType = body.optString("action_type");
            fallbackType = body.optString("fallback_type");
            actionArgs = body.optJSONObject("action_args");
            fallbackArgs = body.optJSONObject("fallback_args");
        }
    }
}
