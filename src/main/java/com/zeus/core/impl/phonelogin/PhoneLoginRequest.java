/*
 * Builds the JSON body for each account call and posts it through HttpRequest. The two login calls
 * share request, which wraps the response data in a UserInfo together with the LoginType of the
 * call. Every failure is passed to the caller's callback with the server's code and message.
 */
package com.zeus.core.impl.phonelogin;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.HttpRequest;
import com.zeus.core.impl.login.LoginType;
import com.zeus.user.api.entity.UserInfo;

/**
 * The SDK server's account requests: the SMS code, the phone login (or binding the phone to a
 * user) and the guest login.
 */
public class PhoneLoginRequest {
    static final String SMS_URL = HttpRequest.SERVER + "/user/v1/sms/send";
    static final String PHONE_URL = HttpRequest.SERVER + "/user/v1/login/phone";
    static final String GUEST_URL = HttpRequest.SERVER + "/user/v1/login/guest";

    /**
     * Has the server text a code to the phone; success hands over the number it went to.
     */
    public static void sendVerifyCode(String phone, final Callback<String> callback) {
        JSONObject body = new JSONObject();
        body.put("phone", phone);
        HttpRequest.postData(SMS_URL, body, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The number handed back is the one in the response's "phone" field, not the one
                // passed in.
                callback.onSuccess(data.getString("phone"));
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * Logs in with the phone and its SMS code; a bindUserId other than 0 binds the phone to that user.
     */
    public static void login(String phone, String code, long bindUserId, Callback<UserInfo> callback) {
        JSONObject body = new JSONObject();
        body.put("phone", phone);
        body.put("code", code);
        body.put("bindUserId", bindUserId);
        request(PHONE_URL, body, LoginType.PHONE, callback);
    }

    /**
     * Logs in as a guest of this device.
     */
    public static void guestLogin(Callback<UserInfo> callback) {
        JSONObject body = new JSONObject();
        // The guest body holds only the SDK's AID; no phone number or code is sent.
        body.put("deviceId", ZeusSDK.getInstance().getAID());
        request(GUEST_URL, body, LoginType.AUTO, callback);
    }

    private static void request(String url, JSONObject body, final LoginType type, final Callback<UserInfo> callback) {
        HttpRequest.postData(url, body, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The LoginType captured from the caller goes into UserInfo with the data, so
                // phone logins come back tagged PHONE and guest logins AUTO.
                callback.onSuccess(new UserInfo(data, type));
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }
}
