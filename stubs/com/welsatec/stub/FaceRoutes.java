// Stand-in for the face-verification servers (service.example, service.facecheck.example,
// service.sdk-api.example /facedetector/*) and the face-verify status page (faceDetect-index).
package com.welsatec.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An order asks for verify arguments (200, built from its uid and number) until a passed result is
 * uploaded for it; afterwards it answers 201 (already verified). The result upload answers 201 when
 * it records a pass, 200 for a failure. The status page describes the popup the key names.
 */
final class FaceRoutes {
    /** agreement number -> passed */
    private static final Map<String, Boolean> passed = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.route("/facedetector/index.html", FaceRoutes::index);
        s.route("/facedetector/api-check.html", FaceRoutes::check);
        s.route("/facedetector/index-result.html", FaceRoutes::result);
        s.route("/openapiv2/faceDetect-index.html", FaceRoutes::status);
    }

    private static String agreement(String uid, String orderNo) {
        return "agr-" + uid + "-" + orderNo;
    }

    private static String index(StubServer.Request r) {
        String uid = r.param("uid", "");
        String order = r.param("orderNo", "");
        if (uid.isEmpty() || order.isEmpty() || r.param("appid", "").isEmpty()) {
            return OperateRoutes.answer(400, "缺少用户、订单或应用编号", null);
        }
        String agreement = agreement(uid, order);
        if (passed.containsKey(agreement)) {
            JSONObject res = JSON.parseObject(OperateRoutes.answer(201, "", null));
            res.put("isSuccess", passed.get(agreement) ? 1 : 0);
            return res.toJSONString();
        }
        JSONObject args = new JSONObject();
        args.put("faceId", "face-" + order);
        args.put("agreementNo", agreement);
        args.put("openApiAppId", "wb-" + r.param("appid", ""));
        args.put("openApiAppVersion", "1.0.0");
        args.put("openApiNonce", r.param("time", ""));
        args.put("openApiUserId", uid);
        args.put("openApiSign", Integer.toHexString((agreement + r.param("time", "")).hashCode()));
        args.put("verifyMode", "GRADE");
        args.put("keyLicence", "licence-" + r.param("appid", ""));
        return OperateRoutes.answer(200, "", args);
    }

    /** The face SDK's outcome of an order: a pass is kept for its agreement. */
    private static String result(StubServer.Request r) {
        String uid = r.param("uid", "");
        String order = r.param("orderNo", "");
        if (uid.isEmpty() || order.isEmpty()) {
            return OperateRoutes.answer(400, "缺少用户或订单", null);
        }
        boolean pass = "1".equals(r.param("isSuccess", "0"));
        passed.put(agreement(uid, order), pass);
        return OperateRoutes.answer(pass ? 201 : 200, pass ? "已记录通过" : "已记录未通过", null);
    }

    /** A signed check of an agreement ("uid"): 200 with its outcome once a result was uploaded. */
    private static String check(StubServer.Request r) {
        String agreement = r.param("uid", "");
        if (r.param("sign", "").isEmpty()) {
            return OperateRoutes.answer(403, "签名错误", null);
        }
        Boolean pass = passed.get(agreement);
        if (pass == null) {
            return OperateRoutes.answer(404, "没有人脸识别记录", null);
        }
        JSONObject res = new JSONObject();
        res.put("agreementNo", agreement);
        res.put("isSuccess", pass ? 1 : 0);
        res.put("validity", r.param("validity", ""));
        return OperateRoutes.answer(200, "", res);
    }

    static JSONObject button(String name, String type) {
        JSONObject b = new JSONObject();
        b.put("name", name);
        b.put("type", type);
        return b;
    }

    /** The popup of a status key (maintain, success, fail, limit) in a scene (type). */
    private static String status(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        String key = r.param("key", "");
        JSONObject res = JSON.parseObject(OperateRoutes.answer(200, "", null));
        JSONArray buttons = new JSONArray();
        JSONObject verify = button("开始验证", "face_detect");
        verify.put("verify_data", "fv-" + r.param("state", "") + "-" + r.param("type", ""));
        switch (key) {
            case "success":
                res.put("icon", "face_detect_success");
                res.put("title", "人脸识别成功");
                res.put("content", "您已通过人脸识别验证，可以继续。");
                buttons.add(button("我知道了", "fv_exit_popup"));
                break;
            case "fail":
                res.put("icon", "face_detect_fail");
                res.put("title", "人脸识别未通过");
                res.put("content", "人脸识别未通过，您可以重新验证。");
                verify.put("name", "重新验证");
                buttons.add(verify);
                buttons.add(button("退出游戏", "exit_game"));
                break;
            case "limit":
                res.put("icon", "face_detect");
                res.put("title", "需要人脸识别");
                res.put("content", "根据相关规定，完成人脸识别验证后才能继续。");
                buttons.add(verify);
                buttons.add(button("切换账号", "switch_account"));
                break;
            default:
                res.put("icon", "face_detect_maintain");
                res.put("title", "人脸识别维护中");
                res.put("content", "人脸识别服务维护中，请稍后再试。");
                buttons.add(button("退出游戏", "exit_game"));
        }
        res.put("buttons", buttons);
        JSONObject link = new JSONObject();
        link.put("name", "有疑问？");
        link.put("url", "https://m.api.example/openapiv2/faceDetect-help.html");
        res.put("link", link);
        return res.toJSONString();
    }
}
