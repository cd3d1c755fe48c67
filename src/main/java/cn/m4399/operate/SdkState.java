/*
 * Reports ready only when both the game's config and the account manager's config are non-null,
 * checked afresh on every call.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.AccountManager;

/**
 * Whether the SDK is set up: the game's config is given and the server's config has arrived.
 */
class SdkState {

    static boolean isReady() {
        return OperateCenter.getInstance().getConfig() != null
                && AccountManager.getInstance().getConfig() != null;
    }
}
