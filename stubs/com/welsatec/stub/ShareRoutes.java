package com.welsatec.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

/**
 * Stand-in server endpoints of the share sheet and the FFmpeg loader: the share channels, poster
 * and texts; the codec library's answer (md5 and address of the file served below) and the file.
 * The stand-in holds no signing key, so its "sign" is the md5 base64-encoded, unsigned. A request
 * without the device description is refused with code 400.
 */
public class ShareRoutes {
    /** Set by a test: the library served differs from the one the md5 in the answer was made of. */
    public static volatile boolean tampered;

    static void register(StubServer s) {
        s.route("/openapiv2/share.html", ShareRoutes::share);
        s.route("/openapiv2/abiLoad-get.html", ShareRoutes::abiLoad);
        s.route("/ffmpeg/*", r -> library() + (tampered ? "!" : ""));
    }

    public static String library() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 1024; i++) {
            sb.append("codec library\n");
        }
        return sb.toString();
    }

    private static JSONObject item(String name, String func) {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("func", func);
        return o;
    }

    private static String share(StubServer.Request r) {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        JSONObject internal = new JSONObject();
        internal.put("feed", item("动态", "feed"));
        internal.put("group", item("群组", "group"));
        internal.put("pm", item("私信", "pm"));
        JSONObject other = new JSONObject();
        other.put("make", item("生成海报", "make"));
        other.put("qq", item("QQ", "qq"));
        other.put("wxhy", item("微信好友", "wxhy"));
        JSONObject detail = new JSONObject();
        detail.put("4399", internal);
        detail.put("other", other);
        JSONObject picOther = new JSONObject();
        picOther.put("save", item("保存图片", "save"));
        picOther.put("qq", item("QQ", "qq"));
        JSONObject pic = new JSONObject();
        pic.put("other", picOther);
        pic.put("url", "https://share-api.example/img/poster.png");
        JSONObject texts = new JSONObject();
        texts.put("title", "分享游戏给好友");
        texts.put("not_qq", "未安装QQ");
        texts.put("not_weixin", "未安装微信");
        texts.put("save_success", "已保存到相册");
        texts.put("save_fail", "保存失败");
        texts.put("share_success", "分享成功");
        JSONObject res = new JSONObject();
        res.put("detail", detail);
        res.put("pic", pic);
        res.put("share", texts);
        res.put("config", "{\"game\":\"" + r.param("state", "") + "\"}");
        return OperateRoutes.answer(200, "", res);
    }

    private static String abiLoad(StubServer.Request r) throws Exception {
        if (OperateRoutes.device(r) == null) {
            return OperateRoutes.answer(400, "缺少设备信息", null);
        }
        String md5 = UpgradeRoutes.md5(library());
        JSONObject res = new JSONObject();
        res.put("md5", md5);
        res.put("url", "https://api.platform.example/ffmpeg/ffmpeg-" + r.param("type", "0") + ".so");
        res.put("isUpgrade", md5.equals(r.param("md5", "")) ? 0 : 1);
        res.put("time", System.currentTimeMillis() / 1000);
        res.put("sign", Base64.getEncoder().encodeToString(md5.getBytes("UTF-8")));
        return OperateRoutes.answer(200, "", res);
    }
}
