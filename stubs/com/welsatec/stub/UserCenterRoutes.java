package com.welsatec.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server endpoints and pages of the user centre (m.gamesdk.example): the player's page,
 * which reads the player from the page bridge "opeNativeApi" and opens the account pages through
 * it; the information centre, where a complaint filed is answered at once; the check for a new
 * reply and the addresses of the user-centre pages by key.
 */
class UserCenterRoutes {
    static final String PAGES = "https://m.gamesdk.example/usercenter/";
    private static final String PERSON = "https://auth.example/openapiv2/page/";
    /** The latest complaint reply by uid, until the player has read it. */
    private static final Map<String, String> sReplies = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.route("/openapiv2/message-check.html", UserCenterRoutes::messageCheck);
        s.route("/openapiv2/message-url.html", UserCenterRoutes::messageUrl);
        s.route("/openapiv2/complaint-add.html", UserCenterRoutes::complaintAdd);
        s.route("/usercenter/*", UserCenterRoutes::page);
    }

    private static String refuse(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        return r.param("uid", "").isEmpty() ? OperateRoutes.answer(401, "请先登录", null) : null;
    }

    /** A reply waits when the player filed a complaint: its id, else an empty id. */
    private static String messageCheck(StubServer.Request r) {
        String refused = refuse(r);
        if (refused != null) {
            return refused;
        }
        JSONObject res = JSONObject.parseObject(OperateRoutes.answer(200, "", null));
        String reply = sReplies.get(r.param("uid", ""));
        res.put("id", reply == null ? "" : reply);
        return res.toJSONString();
    }

    /** The page of a key ("complaintList": the information centre), for this player. */
    private static String messageUrl(StubServer.Request r) {
        String refused = refuse(r);
        if (refused != null) {
            return refused;
        }
        String key = r.param("key", "");
        if (!key.matches("[A-Za-z]+")) {
            return OperateRoutes.answer(404, "页面不存在", null);
        }
        JSONObject res = JSONObject.parseObject(OperateRoutes.answer(200, "", null));
        res.put("url", PAGES + key + ".html?uid=" + r.param("uid", ""));
        return res.toJSONString();
    }

    /** A complaint of 5 to 200 characters is taken; its reply is then waiting for the player. */
    private static String complaintAdd(StubServer.Request r) {
        String content = r.param("content", "").trim();
        if (r.param("uid", "").isEmpty()) {
            return OperateRoutes.answer(401, "请先登录", null);
        }
        if (content.length() < 5 || content.length() > 200) {
            return OperateRoutes.answer(400, "请输入5-200字的问题描述", null);
        }
        String id = Integer.toHexString((r.param("uid", "") + content).hashCode());
        sReplies.put(r.param("uid", ""), id);
        return OperateRoutes.answer(200, "已收到您的反馈", null);
    }

    private static String page(StubServer.Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        StringBuilder html = new StringBuilder("<html><head><meta name='viewport' content='width=device-width'>"
                + "</head><body><script>var api=window.opeNativeApi,u=api?JSON.parse(api.user()):{};</script>");
        if (name.startsWith("complaint") || name.startsWith("service")) {
            sReplies.remove(r.param("uid", ""));
            html.append(name.startsWith("service") ? "<h3>客服中心</h3>" : "<h3>信息中心</h3>")
                    .append("<form id='f' method='post' action='../openapiv2/complaint-add.html'>")
                    .append("<input type='hidden' name='uid' value='").append(r.param("uid", ""))
                    .append("'><textarea name='content'></textarea><button>提交</button></form>");
        } else if (name.startsWith("coupon")) {
            html.append("<h3>我的优惠券</h3><p>暂无可用优惠券</p>");
        } else {
            // The person pages take (title, url) in the order the bridge's methods hand them on.
            html.append("<p id='n'></p>")
                    .append(button("修改密码", "changePasswordClick('修改密码',P+'password.html?state='+u.state,true)"))
                    .append(button("绑定手机", "bindPhoneClick('绑定手机',P+'phone.html?state='+u.state,false)"))
                    .append(button("实名认证", "bindIdCardClick(P+'realname.html?state='+u.state,'实名认证')"))
                    .append(button("注销账号", "cancelAccountClick('注销账号',P+'cancel.html?state='+u.state,true)"))
                    .append(button("优惠券", "openNewWindow(JSON.stringify({url:'" + PAGES
                            + "coupon.html',title:'我的优惠券',showNavigationBar:true,closeVisibility:true}))"))
                    .append(button("联系客服", "serviceClick(JSON.stringify({serviceUrl:'" + PAGES
                            + "service.html',config:{title:'客服中心'}}))"))
                    .append(button("切换账号", "switchAccount()"))
                    .append(button("退出登录", "logoutClick()"))
                    .append("<script>var P='").append(PERSON).append("';document.getElementById('n').textContent=")
                    .append("(u.nick||u.name||'')+' ('+(u.uid||'')+')';")
                    .append("window.opeApi={personalSettingLayoutRefresh:function(){location.reload()}};")
                    .append("if(api)api.hidePlaceholder();</script>");
        }
        return html.append("</body></html>").toString();
    }

    private static String button(String label, String call) {
        return "<button onclick=\"api." + call + "\">" + label + "</button>";
    }
}
