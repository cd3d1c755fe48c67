// Stand-in for the anti-addiction heartbeat server (apps.heartbeat.example/online/heartbeat).
package com.welsatec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A beat of a live login (its uid and access token "at-" + state) gets code 200 with a token and
 * the interval; in the last {@link #REMIND} seconds before the daily limit of played seconds, 201
 * with a message of the minutes left; the beat that reaches the limit, 202 with a time limit prompt
 * that must be seen; a later beat (the game played on past that prompt), 203: no more play today
 * (the curfew till tomorrow), whose prompt only quits. A beat with an unknown uid or access token,
 * or with a heartbeat token never issued (a later login of the same uid may carry an earlier one),
 * is refused (402). While a test sets {@link #faceVerify}, a beat is answered 201 with a face-verify
 * prompt (its verify button's order built from the login, its close button opening a narrative
 * popup) and a bubble (title, text and close button).
 * Answers carry no sign.
 */
public final class HeartbeatRoutes {
    static final int INTERVAL = 60;
    static final int DAILY_LIMIT = 3600;
    static final int REMIND = 600;
    /** Beats ask the player for face verification. */
    public static volatile boolean faceVerify;

    private static final Map<String, Integer> played = new ConcurrentHashMap<>();
    private static final Set<String> issued = ConcurrentHashMap.newKeySet();

    static void register(StubServer s) {
        s.route("/online/heartbeat", HeartbeatRoutes::beat);
    }

    private static String beat(StubServer.Request r) {
        String uid = r.param("uid", "");
        String access = r.param("access_token", "");
        String name = access.startsWith("at-") ? LoginRoutes.userOf(access.substring(3)) : null;
        String token = r.param("token", "");
        if (name == null || !uid.equals(LoginRoutes.uidOf(name)) || !(token.isEmpty() || issued.contains(token))) {
            return OperateRoutes.answer(402, "登录状态已失效，请重新登录", new JSONObject());
        }
        int duration = Integer.parseInt(r.param("duration", "0"));
        int total = played.merge(access, duration, Integer::sum);
        JSONObject result = new JSONObject();
        issued.add(token(access));
        result.put("token", token(access));
        result.put("interval", INTERVAL);
        if (faceVerify) {
            JSONObject verify = FaceRoutes.button("开始验证", "face_detect");
            verify.put("verify_data", "fv-" + access.substring(3) + "-play");
            result.put("fv_info", faceVerifyPrompt(verify));
            JSONObject bubble = new JSONObject();
            bubble.put("title", "人脸识别提醒");
            bubble.put("content", "请尽快完成人脸识别验证");
            bubble.put("close_btn", FaceRoutes.button("关闭", ""));
            result.put("fv_bubble", bubble);
            return OperateRoutes.answer(201, "", result);
        }
        if (total < DAILY_LIMIT - REMIND) {
            return OperateRoutes.answer(200, "", result);
        }
        if (total < DAILY_LIMIT) {
            int minutes = (DAILY_LIMIT - total + 59) / 60;
            result.put("pending_info", new JSONObject().fluentPut("message", "您今日的游戏时间还剩" + minutes + "分钟"));
            return OperateRoutes.answer(201, "", result);
        }
        boolean curfew = total - duration >= DAILY_LIMIT;
        result.put("popup", prompt(curfew ? "您今日的游戏时间已用完，今天不能再进入游戏，请明天再来。"
                : "您今日的游戏时间已达" + DAILY_LIMIT / 60 + "分钟，请注意休息。"));
        return OperateRoutes.answer(curfew ? 203 : 202, "", result);
    }

    /** A prompt that must be seen; its button quits the game. */
    private static JSONObject prompt(String tips) {
        JSONObject popup = new JSONObject();
        popup.put("content", "防沉迷提示");
        popup.put("tips", tips);
        popup.put("must_show", 1);
        JSONObject button = new JSONObject();
        button.put("text", "退出游戏");
        button.put("action", "kill_process");
        popup.put("positive", button);
        return popup;
    }

    /** The face-verify prompt: verify or quit; its close button opens the narrative popup. */
    private static JSONObject faceVerifyPrompt(JSONObject verify) {
        JSONObject info = new JSONObject();
        info.put("icon", "face_detect");
        info.put("title", "需要人脸识别");
        info.put("content", "根据相关规定，完成人脸识别验证后才能继续游戏。");
        info.put("buttons", new JSONArray().fluentAdd(verify).fluentAdd(FaceRoutes.button("退出游戏", "exit_game")));
        info.put("close_button", FaceRoutes.button("", "new_popups").fluentPut("narrative_key", "narrative"));
        JSONObject narrative = new JSONObject();
        narrative.put("title", "为什么要验证");
        narrative.put("content", "根据相关规定，需确认是本人在玩游戏。");
        narrative.put("buttons", new JSONArray().fluentAdd(FaceRoutes.button("返回", "pop_back")));
        info.put("narrative", narrative);
        return info;
    }

    private static String token(String access) {
        return "hb-" + access;
    }
}
