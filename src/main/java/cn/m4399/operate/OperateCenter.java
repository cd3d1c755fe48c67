package cn.m4399.operate;

import cn.m4399.operate.provider.AccountManager;

/**
 * The operate SDK's entry for the game: it keeps the game's config and tells the game about its
 * account through the listeners below.
 */
public class OperateCenter {
    private static final OperateCenter sInstance = new OperateCenter();

    private OperateConfig mConfig;
    private OnInitGlobalListener mInitListener;

    public static OperateCenter getInstance() {
        return sInstance;
    }

    public void setConfig(OperateConfig config) {
        mConfig = config;
    }

    public OperateConfig getConfig() {
        return mConfig;
    }

    public void setOnInitGlobalListener(OnInitGlobalListener listener) {
        mInitListener = listener;
    }

    /** The game's init listener; before one is set, account events go nowhere. */
    public OnInitGlobalListener getOnInitGlobalListener() {
        return mInitListener != null ? mInitListener : new InitGlobalListenerAdapter() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
            }
        };
    }

    public boolean isLogin() {
        return AccountManager.getInstance().isValid();
    }

    public interface OnInitGlobalListener {
        void onInitFinished(boolean isLogin, User user);

        void onSwitchUserAccountFinished(boolean fromUserCenter, User user);

        void onUserAccountLogout(boolean fromUserCenter);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User user);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String message);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }
}
