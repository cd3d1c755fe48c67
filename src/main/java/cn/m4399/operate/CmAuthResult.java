/*
 * Reads a carrier auth-page answer on top of PreLoginResult; it succeeds only when a token is
 * present as well.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** Answer of the China Mobile SDK's auth page: the token to exchange on success. */
class CmAuthResult extends PreLoginResult {
    String token;

    static CmAuthResult parse(JSONObject ret) {
        CmAuthResult result = read(new CmAuthResult(), ret);
        // optString with a null fallback keeps a missing token null, which makes isSuccess false.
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
