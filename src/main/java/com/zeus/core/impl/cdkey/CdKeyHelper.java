/*
 * Shows a dialog with one text field; confirming posts the trimmed code and the current user id
 * through postData. The answer, already on the main thread, shows a toast and reaches the
 * listener. Cancelling sends nothing and calls no listener method.
 */
package com.zeus.core.impl.cdkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zeus.cdkey.api.OnUseCdKeyListener;
import com.zeus.core.impl.account.UserSession;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.HttpRequest;
import com.zeus.core.impl.utils.ToastUtils;

/**
 * Redeems a CD key the user types in for the current user; the server answers the order id of what
 * it gives.
 */
public class CdKeyHelper {
    static final String URL = HttpRequest.SERVER + "/cdkey/v1/use";

    public static void useCdKey(Activity activity, final OnUseCdKeyListener listener) {
        final EditText input = new EditText(activity);
        input.setHint("请输入兑换码");
        new AlertDialog.Builder(activity)
                .setTitle("兑换码")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject body = new JSONObject();
                        body.put("userId", UserSession.getZeusUserId());
                        // Trimmed so spaces pasted around the code are not sent; an empty field is
                        // still posted.
                        body.put("cdkey", input.getText().toString().trim());
                        HttpRequest.postData(URL, body, new Callback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                ToastUtils.showToast("兑换成功");
                                // On success the listener gets the answer's orderId field, or null
                                // if the answer has none.
                                listener.onSuccess(data.getString("orderId"));
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                ToastUtils.showToast("兑换失败:" + msg);
                                // Failure passes the server's code or the HTTP code on unchanged,
                                // and -1 for a local failure.
                                listener.onFailed(code, msg);
                            }
                        });
                    }
                })
                .show();
    }
}
