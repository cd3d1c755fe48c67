/*
 * Sends a named event to the analytics service, using the context held by the account manager.
 */
package cn.m4399.operate;

import com.umeng.analytics.MobclickAgent;

import cn.m4399.operate.provider.AccountManager;

/**
 * Counts the SDK's events in the analytics service.
 */
class StatLogger {

    static void logEvent(String event) {
        MobclickAgent.onEvent(AccountManager.getInstance().getContext(), event);
    }
}
