/*
 * Gathers the dotted string keys for config, login, pay and operation events as public constants,
 * so every caller uses one spelling per key.
 */
package cn.m4399.operate;

public class OperateKeys {
    // Config
    public static final String INIT_CONFIG = "init.config";
    public static final String INIT_UPDATE = "init.update";

    // Login
    public static final String LOGIN_REQUEST_URL = "login.web.request_url";
    public static final String LOGIN_VALIDATE_MAIN = "login.web.validate_main";
    public static final String LOGIN_VALIDATE_BACKUP = "login.web.validate_backup";
    public static final String LOGIN_LOAD_URL = "login.web.load_url";
    public static final String LOGIN_INTERCEPT_URL = "login.web.intercept_url";
    public static final String LOGIN_CALLBACK = "login.web.calllback";
    public static final String LOGIN_AUTH_LAUNCH_APP = "login.auth.launch_app";
    public static final String LOGIN_AUTH_REFRESH_TOKEN = "login.auth.refresh_token";

    // Pay
    public static final String PAY_PRECHECK = "pay.precheck";
    public static final String PAY_ORDER = "pay.order";
    public static final String PAY_THIRD_QQ_LAUNCH_APP = "pay.third.qq.launch_app";
    public static final String PAY_THIRD_WECHAT_REQUEST_SCHEME = "pay.third.wechat.request_scheme";
    public static final String PAY_THIRD_WECHAT_LAUNCH_APP = "pay.third.wechat.launch_app";
    /**
     * This key and PAY_THIRD_LOAD_URL contain a %s placeholder. They are templates: a value must
     * be substituted, for example with String.format, before either names a single key.
     */
    public static final String PAY_THIRD_INVOKE_API = "pay.third.%s.invoke_api";
    public static final String PAY_THIRD_LOAD_URL = "pay.third.%s.load_url";

    // Operation
    public static final String OPERATE_POPWINDOW_CREATE = "operate.popwindow.create";
    public static final String OPERATE_GAMEBOX_LAUNCH_APP = "operate.gamebox.launch_app";
    public static final String OPERATE_ACTION_LAUNCH_APP = "operate.action.launch_app";
    public static final String OPERATE_WEB_LOAD_URL = "operate.web.load_url";
}
