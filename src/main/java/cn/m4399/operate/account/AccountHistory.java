package cn.m4399.operate.account;

import cn.m4399.operate.PrefsFile;

class AccountHistory {
    private static final String PREF_FILE = "history_accounts";
    private static final String KEY_ACCOUNTS = "accounts";
    /**
     * At most five names are kept, the newest first.
     */
    private static final int MAX_HISTORY = 5;

    /**
     * Puts the account name first in the history, keeping at most five names.
     *
     * @param name Account name.
     */
    static void saveAccount(String name) {
        PrefsFile history = PrefsFile.of(PREF_FILE);
        String accounts = history.getString(KEY_ACCOUNTS, "");

        // A null history stores the name alone.
        if (accounts == null) {
            history.put(KEY_ACCOUNTS, name).commit();
            return;
        }

        String[] saved = accounts.split(",");
        StringBuilder builder = new StringBuilder(name);
        // end counts the older names kept, capped at MAX_HISTORY - 1 so the total stays 5. For a
        // history of "a,b,c,d,e" and a new name "c", this gives "c,a,b,d,e".
        for (int i = 0, end = 0; i < saved.length && end < MAX_HISTORY - 1; i++) {
            // Drops the old copy of the name (and the empty entry of an empty history).
            if (!name.equals(saved[i]) && !saved[i].isEmpty()) {
                end++;
                builder.append(",")
                        .append(saved[i]);
            }
        }
        history.put(KEY_ACCOUNTS, builder.toString()).commit();
    }

    /**
     * Account history
     *
     * @return A list of history, separated with ','
     */
    static String getAccounts() {
        return PrefsFile.of(PREF_FILE).getString(KEY_ACCOUNTS, "");
    }
}
