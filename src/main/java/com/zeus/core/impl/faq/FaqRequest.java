/*
 * Posts an empty JSON body to the FAQ endpoint and hands the response's "questions" array to the
 * caller; failures pass the server's code and message through unchanged.
 */
package com.zeus.core.impl.faq;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.HttpRequest;

import java.util.List;

/**
 * The game's common questions from the SDK server: a list of {question, answer}.
 */
public class FaqRequest {
    static final String URL = HttpRequest.SERVER + "/kefu/v1/faq";

    public static void fetchCommonQuestions(final Callback<List> callback) {
        HttpRequest.postData(URL, new JSONObject(), new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // fastjson's JSONArray is itself a List, which is why the raw Callback<List> type
                // fits.
                callback.onSuccess(data.getJSONArray("questions"));
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }
}
