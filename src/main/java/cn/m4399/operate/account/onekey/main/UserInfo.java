/*
 * Parser for the token exchange reply, used by NetworkClient2. isSuccess must run first, because
 * it stores the reply code that parse uses to choose between reading login tokens (code 100) and
 * reading a phone and an account list (any other code).
 */
package cn.m4399.operate.account.onekey.main;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.AccountInfo;
import cn.m4399.operate.support.network.ResponseParser;

public class UserInfo implements ResponseParser {

    /**
     * 用户ID
     */
    protected String uid;

    /**
     * 登录token
     */
    protected String accessToken;

    /**
     * 登录刷新口令
     */
    protected String refreshToken;

    /**
     * 是否是注册
     */
    protected boolean register;

    /**
     * Kept from isSuccess for parse; if parse runs alone it stays 0, which takes the account-list
     * branch.
     */
    private int code;
    String phone;

    final List<AccountInfo> accounts = new ArrayList<>();

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isRegistered() {
        return register;
    }

    public String getUid() {
        return uid;
    }

    @Override public boolean isSuccess(int statusCode, JSONObject resp) {
        this.code = resp.optInt("code");
        // Success needs HTTP 200, a code of 100 or 100001 and a non-null result entry; a missing
        // code reads as 0 and fails.
        return statusCode == 200 && (this.code == 100 || this.code == 100001)
                && !resp.isNull("result");
    }

    @Override public void parse(JSONObject resp) {
        if (code == 100) { // login success
            uid = resp.optString("uid");
            accessToken = resp.optString("accessToken");
            refreshToken = resp.optString("refreshToken");
            // register is true only when the value is 1; a missing value counts as 0.
            register = resp.optInt("register", 0) == 1;
            return;
        }

        // The default phone applies only when the key is absent.
        this.phone = resp.optString("phone", "1**********");
        JSONArray dataArray = resp.optJSONArray("data");
        if (dataArray != null) {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObject = dataArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so accounts can be shorter than
                // data.
                if (dataObject != null) {
                    accounts.add(new AccountInfo(dataObject.optString("uid"),
                            dataObject.optString("username"), dataObject.optString("nick"),
                            dataObject.optString("loginTime"), dataObject.optString("sface")));
                }
            }
        }
    }

    /**
     * Leaves out phone, accounts and code.
     */
    @Override public String toString() {
        return "User{"
                + "uid='" + uid + '\''
                + ", accessToken='" + accessToken + '\''
                + ", refreshToken='" + refreshToken + '\''
                + ", register='" + register + '\''
                + '}';
    }
}
