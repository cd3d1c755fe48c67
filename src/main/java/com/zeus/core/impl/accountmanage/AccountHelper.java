/*
 * Opens the phone login for switching accounts; for destroying one, it shows a confirmation that
 * posts the user id to the server. Only a success answer, which postData delivers on the main
 * thread, clears the session; a failure keeps the session and shows the server's message.
 */
package com.zeus.core.impl.accountmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.account.LoginHelper;
import com.zeus.core.impl.account.UserSession;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.HttpRequest;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.user.api.OnLoginListener;

/**
 * Switching to another account, and destroying the current one.
 */
public class AccountHelper {
    static final String DESTROY_URL = HttpRequest.SERVER + "/user/v1/destroy";

    public static void switchAccount(Activity activity, boolean accountSwitch, OnLoginListener listener) {
        // Bind user id 0 and no auto-auth mode: the dialog logs in some account, and its success
        // replaces the stored session.
        LoginHelper.show(activity, 0, false, accountSwitch, listener);
    }

    /**
     * After a confirmation, the server destroys the account and the session ends.
     */
    public static void destroyAccount(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("注销后账号数据将无法恢复，确定注销账号？")
                .setNegativeButton("取消", null)
                .setPositiveButton("注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject body = new JSONObject();
                        body.put("userId", UserSession.getZeusUserId());
                        HttpRequest.postData(DESTROY_URL, body, new Callback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                // The session ends only after the server confirms; no login
                                // listener is called here.
                                UserSession.clear();
                                ToastUtils.showToast("账号已注销");
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                ToastUtils.showToast("注销失败:" + msg);
                            }
                        });
                    }
                })
                .show();
    }
}
