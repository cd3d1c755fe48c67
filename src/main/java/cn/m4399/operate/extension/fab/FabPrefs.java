/*
 * Per-user floating-ball flags kept in PrefsStore, each key suffixed with the current account's
 * uid so users on one device keep separate state. Prompt keys also carry a message id. The
 * read-and-mark methods report the old value and store the new one in the same call.
 */
package cn.m4399.operate.extension.fab;

import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.provider.AccountManager;

public class FabPrefs {
    private static final String CLICKED_BALL_KEY = "key_has_clicked_ball";
    private static final String FIRST_CREATE_KEY = "key_first_create_ball";
    private static final String NEW_MSG_KEY = "key_has_click_new_msg";
    private static final String PROMPT_KEY = "key_has_prompt_notice";

    private String newMsgKey() {
        return NEW_MSG_KEY + "_" + currentAccount().getUser().uid;
    }

    private AccountManager currentAccount() {
        return AccountManager.getInstance();
    }

    /**
     * Only the last id passed to markNewMsgClicked is stored per user, so an older id stops
     * matching once a newer one is marked.
     */
    public boolean isNewMsgClicked(String key) {
        return key.equals(PrefsStore.getString(newMsgKey(), null));
    }

    boolean checkAndMarkPrompt(String key) {
        // Returns false on the first call for a given id and true on every later call.
        boolean hasPrompted = PrefsStore.getBoolean(promptKey(key), false);
        if (!hasPrompted) {
            PrefsStore.putBoolean(promptKey(key), true);
        }

        return hasPrompted;
    }

    boolean consumeFirstCreate() {
        // The default is true, so this returns true once per user and false afterwards.
        boolean firstCreated = PrefsStore.getBoolean(firstCreateKey(), true);
        if (firstCreated) {
            PrefsStore.putBoolean(firstCreateKey(), false);
        }

        return firstCreated;
    }

    void markNewMsgClicked(String key) {
        PrefsStore.putString(newMsgKey(), key);
    }

    void markBallClicked() {
        PrefsStore.putBoolean(clickedBallKey(), true);
    }

    boolean hasNotClickedBall() {
        return !PrefsStore.getBoolean(clickedBallKey(), false);
    }

    private String firstCreateKey() {
        return FIRST_CREATE_KEY + "_" + currentAccount().getUser().uid;
    }

    private String clickedBallKey() {
        return CLICKED_BALL_KEY + "_" + currentAccount().getUser().uid;
    }

    private String promptKey(String msgId) {
        return PROMPT_KEY + "_" + currentAccount().getUser().uid + "_" + msgId;
    }
}
