/*
 * Receives the accounts to show for a phone. onAccounts copies AccountInfo items, which must be a
 * QuickAccount subtype, into a new list for onShowAccounts.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

public interface OneKeyDialogListener {
    void onShowAccounts(String phone, List<QuickAccount> accounts);

    default void onAccounts(String phone, List<AccountInfo> accounts) {
        onShowAccounts(phone, new ArrayList<QuickAccount>(accounts));
    }
}
