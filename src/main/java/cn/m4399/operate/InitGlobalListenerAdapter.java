/*
 * Gives empty defaults for the account-switch and logout callbacks, so subclasses override only
 * what they need.
 */
package cn.m4399.operate;

/**
 * 操作中心初始化回调监听器
 */
public abstract class InitGlobalListenerAdapter implements OperateCenter.OnInitGlobalListener {

    @Override
    public void onSwitchUserAccountFinished(boolean isSuccess, User user) {

    }

    @Override
    public void onUserAccountLogout(boolean b) {

    }
}
