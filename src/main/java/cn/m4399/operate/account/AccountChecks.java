/*
 * Static predicates that classify a login AlResult by its status code, plus reloadUser, which only
 * forwards to LoginManager.bindPhoneAndFinish.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.support.AlResult;

public class AccountChecks {

    public static void reloadUser() {
        LoginManager.getInstance().bindPhoneAndFinish();
    }

    public static boolean isLoginOk(AlResult<LoginResult> result) {
        int code = result.code();
        return code == 100 || code == 200;
    }

    public static boolean isLoginFailed(AlResult<LoginResult> result) {
        int code = result.code();
        // A result that is not success() counts as failed whatever its code; 401 to 403 fail even
        // when success() is true.
        return !result.success() || code == 401 || code == 402 || code == 403;
    }

    public static boolean isPendingCode(AlResult<LoginResult> result) {
        int code = result.code();
        // Overlaps isLoginOk: 100 and 200 satisfy both checks, while 201 and 202 satisfy only this
        // one.
        return code == 100 || code == 200 || code == 201
                || code == 202;
    }

    public static boolean hasSessionModel(AlResult<LoginResult> result) {
        // Requires data() to be non-null.
        return result.data().sessionModel != null;
    }

    public static boolean isVerifyRequired(AlResult<LoginResult> result) {
        return result.code() == 203;
    }
}
