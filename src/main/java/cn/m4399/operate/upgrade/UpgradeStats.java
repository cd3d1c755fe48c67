/*
 * Reports upgrade marks to DujiaStats, each only when the account config has statistics enabled.
 * Download, wap and game box clicks first report the general game mark as well; the install mark
 * is sent alone.
 */
package cn.m4399.operate.upgrade;

import cn.m4399.operate.DujiaStats;
import cn.m4399.operate.provider.AccountManager;

public class UpgradeStats {
    /**
     * Game box action.
     */
    static final int YXH_ACTION = 0;
    /**
     * Clicked the 'game box' label on upgrade dialog.
     */
    static final int YXH_LABEL = 1;

    /**
     * Game box page URL missing.
     */
    static final int YXH_WAP_URL_NULL = 2;

    private static boolean isStatEnabled() {
        return AccountManager.getInstance().getConfig().statConfig.enabled;
    }

    public static void logInsideDownload() {
        logGame();

        if (isStatEnabled()) {
            DujiaStats.reportMark("dujia-update-inside-download");
        }
    }

    public static void logInsideInstall() {
        if (isStatEnabled()) {
            DujiaStats.reportMark("dujia-update-inside-install");
        }
    }

    public static void logWap() {
        logGame();

        if (isStatEnabled()) {
            DujiaStats.reportMark("dujia-update-wap");
        }
    }

    private static void logGame() {
        if (isStatEnabled()) {
            DujiaStats.reportMark("dujia-update-game");
        }
    }

    /**
     * The three constants each select a specific mark. Any other value sends only the general game
     * mark.
     */
    public static void logYxhClick(int action) {
        logGame();

        if (!isStatEnabled()) {
            return;
        }

        switch (action) {
            case YXH_ACTION:
                DujiaStats.reportMark("dujia-update-yxh-action");
                break;
            case YXH_LABEL:
                DujiaStats.reportMark("dujia-update-yxh-label");
                break;
            case YXH_WAP_URL_NULL:
                DujiaStats.reportMark("dujia-update-yxh-wap_url_null");
                break;
        }
    }
}
