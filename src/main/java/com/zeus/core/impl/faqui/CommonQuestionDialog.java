/*
 * Turns a list of {question, answer} JSON objects, as FaqRequest delivers them, into one text
 * block in a plain alert.
 */
package com.zeus.core.impl.faqui;

import android.app.Activity;
import android.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * The common questions, each with its answer.
 */
public class CommonQuestionDialog extends AlertDialog {

    public CommonQuestionDialog(Activity activity, List questions) {
        super(activity);
        setTitle("常见问题");
        StringBuilder text = new StringBuilder();
        for (Object o : questions) {
            JSONObject q = (JSONObject) o;
            // Each entry adds question, newline, answer, blank line; the trim below drops the last
            // blank line, so two entries give "Q1\nA1\n\nQ2\nA2".
            text.append(q.getString("question")).append('\n').append(q.getString("answer")).append("\n\n");
        }
        setMessage(questions.isEmpty() ? "暂无常见问题" : text.toString().trim());
        setButton(BUTTON_POSITIVE, "关闭", (OnClickListener) null);
    }
}
