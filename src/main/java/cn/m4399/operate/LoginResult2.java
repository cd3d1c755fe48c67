package cn.m4399.operate;

import org.json.JSONObject;

/** Answer of the China Mobile SDK's auth page: the token to exchange on success. */
class LoginResult2 extends PreLoginResult {
    String token;

    static LoginResult2 parse(JSONObject ret) {
        LoginResult2 result = read(new LoginResult2(), ret);
        result.token = ret == null ? null : ret.optString("token", null);
        return result;
    }

    @Override
    boolean isSuccess() {
        return super.isSuccess() && token != null;
    }

    // A failed auth leaves nothing to do on the page
    boolean shouldCloseAuthPage() {
        return !isSuccess();
    }
}
