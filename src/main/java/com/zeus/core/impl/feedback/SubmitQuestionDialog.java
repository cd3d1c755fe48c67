/*
 * Shows a text box and, on submit, posts the trimmed text together with the current user id to the
 * question endpoint, reporting the outcome only through a toast. The request is started from the
 * click, and AlertDialog closes after any button click, so the result arrives once the dialog is
 * already gone.
 */
package com.zeus.core.impl.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.account.UserSession;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.HttpRequest;
import com.zeus.core.impl.utils.ToastUtils;

/**
 * A question for customer service, sent to the SDK server with the user id.
 */
public class SubmitQuestionDialog extends AlertDialog {
    static final String URL = HttpRequest.SERVER + "/kefu/v1/question";

    public SubmitQuestionDialog(Activity activity) {
        super(activity);
        setTitle("提交问题");
        final EditText input = new EditText(activity);
        input.setHint("请描述您遇到的问题");
        setView(input);
        // A null listener on the cancel button just closes the dialog, as AlertDialog does after
        // any button click.
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
        setButton(BUTTON_POSITIVE, "提交", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // trim makes text of only spaces count as empty, so no request is sent for it.
                String content = input.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("请填写问题描述");
                    return;
                }
                JSONObject body = new JSONObject();
                body.put("userId", UserSession.getZeusUserId());
                body.put("content", content);
                HttpRequest.postData(URL, body, new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        ToastUtils.showToast("提交成功");
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastUtils.showToast("提交失败:" + msg);
                    }
                });
            }
        });
    }
}
