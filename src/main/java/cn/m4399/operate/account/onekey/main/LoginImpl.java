/*
 * Contract for a carrier login provider. LoginImplSelector compares getName values to reuse an
 * instance and calls preLogin once to initialize a new one. After that, OneKeyContext either calls
 * login to run the auth page flow or calls checkNegotiation to test the provider, and it uses
 * getLoginResult and setPhone on the selected instance.
 */
package cn.m4399.operate.account.onekey.main;

import android.app.Activity;

import cn.m4399.operate.AuthPageBuilder;
import cn.m4399.operate.AuthParams;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.OneKeyDialogListener;
import cn.m4399.operate.QuickLoginListener;

public interface LoginImpl {
    String CT_MOBILE = "CtMobile";
    String CT_TELECOM = "CtTelecom";
    String WO_UNICOM = "WoUnicom";
    String CM_MOBILE = "CmMobile";
    String CM_TELECOM = "CmTelecom";
    String CM_UNICOM = "CmUnicom";

    String MOBILE = "mobile";
    String UNICOM = "unicom";
    String TELECOM = "telecom";

    String NONE = "";

    String EMPTY = "";
    String TIANYI = "tianyi";

    void login(Activity activity, ClientConfig config, AuthPageBuilder authPage,
            QuickLoginListener listener, OneKeyDialogListener dialogListener);

    void preLogin(ClientConfig config, LoginCallback callback);

    void checkNegotiation(LoginCallback callback);

    void setPhone(String phone);

    boolean isSupported();

    AuthParams getLoginResult();

    String getName();
}
