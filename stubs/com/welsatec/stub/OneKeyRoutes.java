package com.welsatec.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server endpoints of the one-key login: the trace endpoint that takes its error and timing
 * reports. The one-key config itself comes from a host that is blank in the code, so it is not served.
 */
class OneKeyRoutes {

    static void register(StubServer s) {
        s.route("/trace/com.example.quicklogin/v1.0/android/", OneKeyRoutes::trace);
    }

    /** Takes {"Msgs": {key: {"onekey_report_error": [...]}}} and tells how many reports it kept. */
    private static String trace(StubServer.Request r) {
        JSONObject msgs;
        try {
            msgs = JSON.parseObject(r.body).getJSONObject("Msgs");
        } catch (Exception e) {
            msgs = null;
        }
        if (msgs == null || msgs.isEmpty()) {
            return OperateRoutes.answer(400, "报告格式错误", null);
        }
        int count = 0;
        for (String key : msgs.keySet()) {
            JSONObject entry = msgs.getJSONObject(key);
            count += entry == null || entry.getJSONArray("onekey_report_error") == null
                    ? 0 : entry.getJSONArray("onekey_report_error").size();
        }
        return OperateRoutes.answer(100, "", count);
    }
}
