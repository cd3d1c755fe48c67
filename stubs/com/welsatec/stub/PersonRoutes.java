package com.welsatec.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server endpoints of the person pages (real-name authentication, ID card, phone,
 * password, account cancelling). Answers are the operate envelope built from the request; what a
 * user (by the "state" the SDK sends) has bound is kept here, for the user info to report.
 */
class PersonRoutes {
    private static final String BASE = "https://auth.example/openapiv2/";
    /** Real-name records and bound phones, by user state. */
    private static final Map<String, String> sIdCards = new ConcurrentHashMap<>();
    private static final Map<String, String> sPhones = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.route("/openapiv2/flex-index.html", PersonRoutes::flexIndex);
        s.route("/openapiv2/realname-bind.html", PersonRoutes::bindIdCard);
        s.route("/openapiv2/phone-bind.html", PersonRoutes::bindPhone);
        s.route("/openapiv2/password-change.html", PersonRoutes::changePassword);
        s.route("/openapiv2/account-cancel.html", PersonRoutes::cancelAccount);
        s.route("/openapiv2/page/*", PersonRoutes::page);
    }

    /** The user's real-name state as the user info gives it: 1 passed, 0 not yet. */
    static int validateState(String state) {
        return sIdCards.containsKey(state) ? 1 : 0;
    }

    static String boundPhone(String state) {
        String phone = sPhones.get(state);
        return phone == null ? "" : phone;
    }

    private static String state(StubServer.Request r) {
        return r.param("state", "");
    }

    /** The authentication dialog's setup: passed (status 1) once an ID card is bound, else one ID-card step. */
    private static String flexIndex(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        if (state(r).isEmpty()) {
            return OperateRoutes.answer(401, "请先登录", null);
        }
        JSONObject result = new JSONObject();
        result.put("status", validateState(state(r)));
        JSONObject link = new JSONObject();
        link.put("type", "idcard");
        link.put("value", BASE + "page/realname.html?state=" + state(r));
        JSONArray urls = new JSONArray();
        urls.add(link);
        JSONObject button = new JSONObject();
        button.put("name", "去认证");
        button.put("func", "link");
        button.put("url", urls);
        JSONArray buttons = new JSONArray();
        buttons.add(button);
        JSONObject close = new JSONObject();
        close.put("name", "关闭");
        close.put("func", "close");
        JSONObject config = new JSONObject();
        config.put("title", "实名认证");
        config.put("content", "根据国家规定，游戏用户需要完成实名认证");
        config.put("buttons", buttons);
        config.put("btn_x", close);
        result.put("config", config);
        return OperateRoutes.answer(200, "", result);
    }

    /** The ID card: a name of 2 to 15 Chinese characters and an 18-digit number whose check digit fits. */
    private static String bindIdCard(StubServer.Request r) {
        String name = r.param("name", "");
        String id = r.param("id_card", "").toUpperCase();
        if (state(r).isEmpty()) {
            return OperateRoutes.answer(401, "请先登录", null);
        }
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return OperateRoutes.answer(400, "请输入真实姓名", null);
        }
        if (!id.matches("\\d{17}[\\dX]") || checkDigit(id) != id.charAt(17)) {
            return OperateRoutes.answer(400, "身份证号码有误", null);
        }
        sIdCards.put(state(r), id);
        JSONObject result = new JSONObject();
        result.put("validate_state", 1);
        return OperateRoutes.answer(200, "认证成功", result);
    }

    private static char checkDigit(String id) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    /** A mobile number (11 digits from 1) with a 6-digit code. */
    private static String bindPhone(StubServer.Request r) {
        String phone = r.param("phone", "");
        if (state(r).isEmpty()) {
            return OperateRoutes.answer(401, "请先登录", null);
        }
        if (!phone.matches("1\\d{10}") || !r.param("code", "").matches("\\d{6}")) {
            return OperateRoutes.answer(400, "手机号或验证码有误", null);
        }
        sPhones.put(state(r), phone);
        return OperateRoutes.answer(200, "绑定成功", null);
    }

    /** The page the dialog watches says "result=success" once a new password of 6 to 20 characters is set. */
    private static String changePassword(StubServer.Request r) {
        String password = r.param("new_password", "");
        if (state(r).isEmpty() || password.length() < 6 || password.length() > 20
                || password.equals(r.param("password", ""))) {
            return "<html><body>result=fail 新密码需为6-20位且不同于原密码</body></html>";
        }
        return "<html><body>result=success</body></html>";
    }

    /** Cancelling drops what the user had bound here. */
    private static String cancelAccount(StubServer.Request r) {
        if (state(r).isEmpty()) {
            return OperateRoutes.answer(401, "请先登录", null);
        }
        sIdCards.remove(state(r));
        sPhones.remove(state(r));
        return OperateRoutes.answer(200, "账号已注销", null);
    }

    /**
     * The pages: a form posting to its endpoint, and on success telling the SDK through the page's
     * bridge; the password form goes to its answer page, which the dialog reads.
     */
    private static String page(StubServer.Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String[] form;
        if (name.startsWith("realname")) {
            form = new String[]{"realname-bind.html", "name,id_card",
                    "AppBridge.send(JSON.stringify({name:'sec:close',params:{ok:'1'}}))"};
        } else if (name.startsWith("phone")) {
            form = new String[]{"phone-bind.html", "phone,code", "bindPhoneCallback.onResult(2,a.message)"};
        } else if (name.startsWith("password")) {
            form = new String[]{"password-change.html", "password,new_password", null};
        } else {
            form = new String[]{"account-cancel.html", "", "AppBridge.logout()"};
        }
        StringBuilder html = new StringBuilder("<html><body><form id='f' method='post' action='../")
                .append(form[0]).append("'>");
        for (String field : form[1].split(",")) {
            if (!field.isEmpty()) {
                html.append("<input name='").append(field).append("'>");
            }
        }
        html.append("<input type='hidden' name='state' value='").append(state(r))
                .append("'><button>提交</button></form>");
        if (form[2] != null) {
            html.append("<script>document.getElementById('f').onsubmit=function(e){e.preventDefault();")
                    .append("var x=new XMLHttpRequest();x.open('POST',this.action);x.onload=function(){")
                    .append("var a=JSON.parse(x.responseText);if(a.code==200){").append(form[2])
                    .append("}else{alert(a.message)}};x.send(new URLSearchParams(new FormData(this)))}</script>");
        }
        return html.append("</body></html>").toString();
    }
}
