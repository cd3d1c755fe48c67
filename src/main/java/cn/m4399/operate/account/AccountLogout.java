package cn.m4399.operate.account;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.User;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.Map;

/**
 * Logout of the current account.
 */
class AccountLogout {
    private static final String oauthOutUrl = "https://m.api.example/openapiv2/oauth-out.html";

    /**
     * Logout. Usually involves actions:
     * <br>
     * <p>1. Report the logout.</p>
     * <p>2. Clear the stored session.</p>
     * <p>3. Reset the accounts if asked.</p>
     */
    static void logout(UserModel user, boolean notify) {
        // The logout report is sent only for a valid user; an invalid one has no state worth
        // reporting, and the local cleanup below runs either way.
        if (user.isValid()) {
            reportLogout(user);
        }

        // The cookie store can be null, so it is checked before clearing; the stored session is
        // dropped whether or not a report was sent.
        if (AccountManager.getInstance().getCookieStore() != null) {
            AccountManager.getInstance().getCookieStore().clear();
        }

        if (notify) {
            // Clear the accounts.
            AccountActions.reset();
        }
    }

    /**
     * Logout the current user, clear login info and notify the listener.
     */
    static void logoutAndNotify(boolean notify) {
        // This method reads the current user itself, while logout() takes one as an argument, so
        // the two can act on different users.
        UserModel user = AccountManager.getInstance().getUser();

        if (user.isValid()) {
            if (AccountManager.getInstance().getCookieStore() != null) {
                AccountManager.getInstance().getCookieStore().clear();
            }

            Map<String, String> params = new HashMap<>();
            params.put("device", AccountManager.getInstance().getDeviceToken());
            params.put("state", user.state);
            // This is fire-and-forget: the result is ignored, and local state is cleared below
            // without waiting for the server.
            NetworkClient2.api().url(oauthOutUrl)
                    .params(params)
                    .request(ActivationReport.class, new ResultCallback<ActivationReport>() {
                        @Override
                        public void onResult(AlResult<ActivationReport> result) {
                            // Do nothing.
                        }
                    });
        }

        // Clear the accounts.
        AccountActions.reset();

        // Clear the existing user info.
        OperateInitializer.setUser(false, new User());
        // Clear info cached in keychain.
        AccountManager.getInstance().getKeychain().clear();

        // Logout callback
        OperateCenter.getInstance().getOnInitGlobalListener().onUserAccountLogout(notify);
        // Handle logout intercept
        LoginIntercept.showIfNeeded(AccountManager.getInstance().getActivity());
    }

    /**
     * The device token is looked up for this user's uid, not for the current device session, so an
     * earlier account is reported under its own token.
     */
    private static void reportLogout(UserModel user) {
        Map<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDeviceTokenFor(user.uid));
        params.put("state", user.state);
        NetworkClient2.api().url(oauthOutUrl)
                .params(params)
                .send(new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                        // Do nothing.
                    }
                });
    }
}
