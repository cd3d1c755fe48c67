/*
 * Parses a carrier SDK answer string into package-visible fields and keeps a failure code when the
 * answer is missing or unreadable.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** Answer of the China Telecom SDK: {result, msg, data{accessCode, authCode, number, expiredTime}}. */
class AuthResult {
    /**
     * This default stays when "result" is absent or the JSON fails to parse, so isSuccess is
     * false.
     */
    int code = 80104;
    String message = "";
    String accessCode;
    String authCode;
    String number;
    long expiresAt;

    static AuthResult parse(String json) {
        return new AuthResult().read(json);
    }

    <T extends AuthResult> T read(String json) {
        try {
            JSONObject root = new JSONObject(json);
            code = root.optInt("result", code);
            message = root.optString("msg");
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                accessCode = data.optString("accessCode");
                authCode = data.optString("authCode");
                number = data.optString("number");
                // expiredTime counts seconds, so 600 sets the expiry ten minutes after parsing. A
                // missing value gives the parse time itself, which AuthData already treats as
                // expired.
                expiresAt = System.currentTimeMillis() + data.optLong("expiredTime", 0) * 1000;
            }
        } catch (Exception e) {
            message = e.getMessage();
        }
        // The cast lets a subclass such as AuthData call read and get its own type back.
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }

    boolean isSuccess() {
        return code == 0;
    }

    int code() {
        return code;
    }

    String message() {
        return message;
    }
}
