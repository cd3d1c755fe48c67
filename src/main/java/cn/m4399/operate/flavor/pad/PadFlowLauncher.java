/*
 * Holds the shared state and outgoing intents of the pad purchase-check flow. initGamePackageName
 * must run first, because isFlowEnabled needs a non-null package name. startFlow then stores the
 * callback in a static field, which CheckFragment uses to report OK, or it reports OK at once when
 * the flow is off. The other helpers send intents to the game box for login, game detail and the
 * paid check, whose answer returns under REQUEST_CHECK_PAID.
 */
package cn.m4399.operate.flavor.pad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PrefsHelper;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsActivity;

public class PadFlowLauncher {
    static final int REQUEST_CHECK_PAID = 2;

    static final int NO_RESULT = -1;
    static final int LOGIN_RESULT_CODE = 1;
    static final int PURCHASE_RESULT_CODE = 2;
    static final int FAILURE_RESULT_CODE = 3;
    static final int RETRY_RESULT_CODE = 4;
    static ResultCallback<Void> resultCallback;
    static String gamePackageName;
    static final String MIN_GAME_BOX_VERSION = "3.8.1";
    static final String MIN_ROUTER_VERSION = "6.3.0.37";

    public static void initGamePackageName(Activity activity) {
        // use Context#getPackageName if no game package is stored
        gamePackageName = PrefsHelper.getString("game_package_name_key", activity.getPackageName());
    }

    public static boolean isFlowEnabled() {
        return null != gamePackageName && AccountManager.getInstance().getConfig().padConfig.enabled;
    }

    public static void startFlow(Activity activity, ResultCallback<Void> callback) {
        if (PadFlowLauncher.isFlowEnabled()) {
            resultCallback = callback;
            // The same callback is also set on AccountManager, and CheckFragment's back handling
            // reads it from there.
            AccountManager.getInstance().setCallback(callback);

            AbsActivity.with(activity, OperateActivity.class)
                    .fragment(CheckFragment.class)
                    .start();
        } else {
            callback.onResult(AlResult.OK);
        }
    }

    static void openLoginRouter(Context context) {
        Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
        intent.putExtra("intent.from", "pay_sdk");
        intent.putExtra("routerUrl", "login");
        context.startActivity(intent);
    }

    static void openGameDetail(Context context) {
        Intent intent = new Intent();
        // The package name is appended to the deep link's query as is.
        intent.setData(Uri.parse("m4399://gameDetail?package=" + gamePackageName));
        context.startActivity(intent);
    }

    static void startPaidCheck(Fragment from) {
        Intent intent = new Intent();
        intent.setAction("com.m4399.gamecenter.action.CHECK_GAME_PAID");
        intent.putExtra("game_package", gamePackageName);
        // The orientation extra is sent only for a non-portrait game whose box version ranks at or
        // above MIN_ROUTER_VERSION.
        if (!OperateCenter.getInstance().getConfig().isPortrait()
                && ActionRouter.compareVersion(AccountNavigator.getGameBoxVersion(), MIN_ROUTER_VERSION) >= 0) {
            intent.putExtra("orientation", 0);
        }
        from.startActivityForResult(intent, REQUEST_CHECK_PAID);
    }
}
