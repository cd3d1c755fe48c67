/*
 * Parses the SDK's pre-login JSON reply into the fields WoPreLoginManager reads, and tracks how
 * long the reply stays usable. A status is valid only with result code 0 and before expiredAt,
 * which parse sets to the resultData expires seconds (default 180) counted from parse time.
 */
package cn.m4399.operate.account.onekey.wo;

import org.json.JSONObject;

class WoPreLoginStatus {

    private static final int DEFAULT_EXPIRES_SECONDS = 180;

    /**
     * A nonzero default, so a status that parse never fills is invalid.
     */
    int resultCode = 80104;
    String operatorType;
    String resultMsg;
    private String traceId;
    String accessCode;
    String mobile;
    private long expiredAt;
    private String msgId;

    @Override
    public String toString() {
        return "WoPreLoginStatus{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", accessCode='" + accessCode + '\'' +
                ", mobile='" + mobile + '\'' +
                ", traceId='" + traceId + '\'' +
                ", operatorType='" + operatorType + '\'' +
                ", expiredAt=" + expiredAt +
                ", msgId='" + msgId + '\'' +
                '}';
    }

    boolean isValid() {
        return resultCode == 0 && System.currentTimeMillis() < expiredAt;
    }

    static WoPreLoginStatus parse(String jsonResult) {
        WoPreLoginStatus result = new WoPreLoginStatus();
        try {
            final JSONObject fullResponse = new JSONObject(jsonResult);

            // optInt yields 0 when resultCode is absent, but without resultData expiredAt stays 0,
            // so isValid is still false.
            result.resultCode = fullResponse.optInt("resultCode");
            result.resultMsg = fullResponse.optString("resultMsg");
            result.traceId = fullResponse.optString("traceId");
            result.operatorType = fullResponse.optString("operatorType");

            final JSONObject jsonData = fullResponse.optJSONObject("resultData");
            if (jsonData != null) {
                result.accessCode = jsonData.optString("accessCode");
                result.mobile = jsonData.optString("mobile");
                // Example: expires 600 gives now plus 600000 ms; a missing expires uses 180 s.
                result.expiredAt = System.currentTimeMillis() +
                        jsonData.optLong("expires", DEFAULT_EXPIRES_SECONDS) * 1000;
                result.msgId = jsonData.optString("msgId");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result.resultMsg = e.getMessage();
        }

        return result;
    }
}
