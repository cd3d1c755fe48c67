package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;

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

    /**
     * Starts the SDK for the game: the account side takes the activity, and the listener is kept
     * to hear the end of init and the account changes (the init steps are OperateApi.initGlobal's).
     */
    public void init(Activity activity, OnInitGlobalListener listener) {
        mInitListener = listener;
        AccountManager.getInstance().prepare(activity);
    }

    /** Opens the game's page in the game box app, when it is installed. */
    public void showGameDetail(Activity activity) {
        Intent intent = new Intent("com.m4399.gamecenter.action.GAME_DETAILS")
                .putExtra("game_id", String.valueOf(AccountManager.getInstance().getConfig().gameBox.gameId))
                .putExtra("device_id", AccountManager.getInstance().getDeviceId());
        if (ActivityChecker.isResolvable(intent)) {
            activity.startActivity(intent);
        }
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
