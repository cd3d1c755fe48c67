/*
 * Answers at once on the calling thread from the held current user, without any request.
 */
package cn.m4399.operate.main.bindphone;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;

/**
 * The gate of the bind-phone page: state 0 when the current user has no phone bound yet (the
 * page may open), 1 with the bound phone otherwise.
 */
public class BindPhoneLauncher {
    public static void start(OpeResultListener listener) {
        UserModel user = AccountManager.getInstance().getUser();
        // Any phoneBound other than 1 counts as unbound and gives 0; the phone field is passed
        // either way.
        listener.onResult(user.phoneBound == 1 ? 1 : 0, user.phone);
    }
}
