/*
 * Holds one login response. isSuccess records the code and message and lets LoginBindPhone read
 * the connects block; parse then fills only the parts that code calls for. Because parse switches
 * on the code set by isSuccess, the two must be called in that order. Login flows read the result
 * through needVerify, needSync and userValid, and through the user, verify, sync and login-url
 * fields.
 */
package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.account.verify.VerifyModel;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.ResponseParser;

import java.io.Serializable;

import org.json.JSONObject;

public class OauthModel implements ResponseParser, Serializable {
    public static final int CODE_FORBIDDEN_ACCOUNT = 104;
    private static final int CODE_NEED_VERIFY_TWICE = 101;
    private static final int CODE_NEED_SYNC_WAP = 102;
    private static final int CODE_NEED_SYNC_BOX = 10219;
    private static final int CODE_HIGH_RISK_ACCOUNT = 103;

    int code;
    UserModel userModel;

    // Verify when login.
    VerifyModel verifyModel;

    // Sync account.
    SyncUiModel syncUiModel;

    String message;
    String webMainUrl;
    String webBackupUrl;
    String smsMainUrl;
    String smsBackupUrl;

    @Override
    public boolean isSuccess(int httpCode, JSONObject resp) {
        code = resp.optInt("code");
        message = resp.optString("message");

        // Parsing connects here updates LoginBindPhone's static bind-phone state on every
        // response, whatever its code.
        LoginBindPhone.parseConnects(resp);

        // Any code outside these nine makes the response a failure; the HTTP code is not checked.
        return (code == 200) || (code == 100)
                || (code == CODE_NEED_VERIFY_TWICE) || (code == CODE_NEED_SYNC_WAP)
                || (code == CODE_NEED_SYNC_BOX) || (code == CODE_HIGH_RISK_ACCOUNT)
                || (code == CODE_FORBIDDEN_ACCOUNT) || (code == 607) || (code == 608);
    }

    /**
     * True when the account needs syncing.
     *
     * @return boolean.
     */
    public boolean needSync() {
        // 102 and 10219 need syncing; their dialog content is in syncUiModel.
        return code == CODE_NEED_SYNC_WAP || code == CODE_NEED_SYNC_BOX;
    }

    public boolean needVerify() {
        // 101, 103 and 104 each come with a verifyModel filled by parse.
        return code == CODE_NEED_VERIFY_TWICE
                || code == CODE_HIGH_RISK_ACCOUNT
                || code == CODE_FORBIDDEN_ACCOUNT;
    }

    public boolean userValid() {
        // Only 100 and 200 carry a user parsed from the top-level data.
        return this.code == 100 || this.code == 200;
    }

    @Override
    public void parse(JSONObject data) {
        // A UserModel is created for every code, so userModel is non-null after parse even when no
        // user data was read.
        userModel = new UserModel();
        switch (code) {
            // User info initialized.
            case 100:
            case 200:
                // For 100 and 200 the user fields sit at the top level of data, while 101, 102 and
                // 10219 nest them under user.
                userModel.parse(data);
                break;

            // Needs a second verification.
            case CODE_NEED_VERIFY_TWICE:
                JSONObject js = data.optJSONObject("user");
                if (js != null) {
                    userModel.parse(js);
                }
                // VerifyModel gets the response message as well as the data.
                verifyModel = new VerifyModel();
                verifyModel.parseFrom(data, message);
                break;

            // The account needs syncing.
            case CODE_NEED_SYNC_WAP:
            case CODE_NEED_SYNC_BOX:
                js = data.optJSONObject("user");
                if (js != null) {
                    userModel.parse(js);
                }

                syncUiModel = new SyncUiModel();
                // Sync dialog texts come from the config object; without it, every SyncUiModel
                // field stays null.
                js = data.optJSONObject("config");
                if (js != null) {
                    syncUiModel.parseConfig(js);
                }

                break;

            case CODE_HIGH_RISK_ACCOUNT:
            case CODE_FORBIDDEN_ACCOUNT:
                // High-risk and forbidden accounts carry only verification data; no user is
                // parsed.
                verifyModel = new VerifyModel();
                verifyModel.parseFrom(data, message);
                break;

            // Login page urls.
            case 607:
            case 608:
                // 607 and 608 supply main and backup urls for both web and phone login; missing
                // keys become empty strings.
                webMainUrl = data.optString("login_url");
                webBackupUrl = data.optString("login_url_backup");
                smsMainUrl = data.optString("login_url_phone");
                smsBackupUrl = data.optString("login_url_backup_phone");
                break;

            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "OauthModel{" +
                ", code=" + code +
                ", user=" + userModel +
                ", verifyModel=" + verifyModel +
                ", syncUiModel=" + syncUiModel +
                ", webMainUrl='" + webMainUrl + '\'' +
                ", webBackupUrl='" + webBackupUrl + '\'' +
                ", smsMainUrl='" + smsMainUrl + '\'' +
                ", smsBackupUrl='" + smsBackupUrl + '\'' +
                '}';
    }

    static class SyncUiModel {
        // Account dialog headline.
        String title;
        // Account dialog content.
        String content;
        // Old account name
        String account;
        // Old nickname
        String nickname;
        // Positive button title
        String okButtonName;

        void parseConfig(JSONObject obj) {
            title = obj.optString("title", "");
            content = obj.optString("content", "");
            account = obj.optString("account", "");
            nickname = obj.optString("nickname", "");
            JSONObject btn = obj.optJSONObject("btn_ok");
            if (btn != null) {
                okButtonName = btn.optString("name", "");
            }

            // An absent btn_ok, or an empty name, falls back to the localized confirm text.
            if (TextUtils.isEmpty(okButtonName)) {
                okButtonName = ResUtils.getString(ResUtils.stringId("m4399_action_confirm"));
            }
        }
    }
}
