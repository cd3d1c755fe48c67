/*
 * Implements the one-key dialog listener by logging in with the first account offered; an empty
 * list does nothing.
 */
package cn.m4399.operate.account.onekey.main;

import cn.m4399.operate.OneKeyDialogListener;
import cn.m4399.operate.QuickAccount;

import java.util.List;

/** Default negotiation: no account chooser; several accounts end the login (see TokenExchanger). */
public class TouchTracker implements OneKeyDialogListener {
    @Override
    public void onShowAccounts(String phone, List<QuickAccount> accounts) {
        if (!accounts.isEmpty()) {
            accounts.get(0).login();
        }
    }
}
