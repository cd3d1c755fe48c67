/*
 * Login works in two halves: login checks that WeChat is installed, stores the listener and sends
 * an authorization request; onResp later takes that listener and either reports WeChat's error or
 * posts the returned code to the server, whose openId and nickname become the channel user. Only
 * one login is tracked, because a second login replaces the stored listener. A single process-wide
 * instance lets the entry activity and the caller reach the same state.
 */
package com.zeus.core.impl.wechat;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.HttpRequest;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

/**
 * WeChat login: WeChat signs the user in and answers a code (through the game's WeChat entry
 * activity, which hands the answer here), which the SDK server turns into the SDK's user.
 */
public class WxLoginManager implements IWXAPIEventHandler {
    static final String URL = HttpRequest.SERVER + "/user/v1/login/wx";
    public static final int CODE_NOT_INSTALLED = 1;
    private static final WxLoginManager INSTANCE = new WxLoginManager();
    /**
     * Set only after the install check passes and cleared on the first answer, so each login is
     * reported at most once.
     */
    private OnChannelLoginListener mListener;

    public static WxLoginManager getInstance() {
        return INSTANCE;
    }

    public void login(OnChannelLoginListener listener) {
        String appId = ParamsUtils.getString("WX_AppId");
        IWXAPI api = WXAPIFactory.createWXAPI(ZeusSDK.getInstance().getContext(), appId, true);
        if (!api.isWXAppInstalled()) {
            // The listener is not stored on this path, so a later answer finds nothing and is
            // dropped.
            listener.onLoginFailed(CODE_NOT_INSTALLED, "未安装微信");
            return;
        }
        mListener = listener;
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "zeus_wx_login";
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        final OnChannelLoginListener listener = mListener;
        // Taken and cleared before any check, so a repeated answer finds null; an answer that is
        // not an auth response also ends the pending login silently.
        mListener = null;
        if (listener == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        // WeChat uses 0 for success; any other code goes to the listener unchanged along with
        // WeChat's message.
        if (resp.errCode != 0) {
            listener.onLoginFailed(resp.errCode, resp.errStr);
            return;
        }
        JSONObject body = new JSONObject();
        body.put("code", ((SendAuth.Resp) resp).code);
        HttpRequest.postData(URL, body, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                ChannelUserInfo user = new ChannelUserInfo();
                user.setChannelName("wechat");
                user.setChannelUserId(data.getString("openId"));
                user.setChannelUserName(data.getString("nickname"));
                // The server's whole data object is kept as extra info, so fields beyond openId
                // and nickname still reach the caller.
                user.setChannelExtraInfo(data.toJSONString());
                listener.onLoginSuccess(user);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onLoginFailed(code, msg);
            }
        });
    }
}
