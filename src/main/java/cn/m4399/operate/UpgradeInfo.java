/*
 * Holds the server's answer to an upgrade check; code in this package fills it in, and the game
 * reads it through the getters. upgradeType picks which of the two downloads applies. Both the
 * size to fetch and whether a prepared file is already on disk switch on it.
 */
package cn.m4399.operate;

/**
 * What the game learns of an upgrade: the new version, its notes and sizes, and which file (the
 * full apk or a patch) is downloaded for it.
 */
public class UpgradeInfo {
    protected int code;
    protected String message;
    protected String id;
    protected String versionName;
    protected int versionCode;
    protected long dateline;
    protected boolean isCompel;
    protected String upgradeMsg;
    protected String apkPackage;
    protected String apkMd5;
    protected String apkSize;
    protected long apkSizeByte;
    protected String apkUrl;
    protected String patchUrl;
    protected String patchSize;
    protected long patchSizeByte;
    protected String patchMd5;
    protected String url;
    protected boolean gameBoxUpgrade;
    protected boolean gameBoxButtonVisibility;
    protected String sourceDir;
    protected String sourceMd5;
    protected String downloadDir;
    protected boolean haveLocalApk;
    protected boolean haveLocalPatch;
    protected String tempFilePath;
    /** 0 a full apk, 1 a patch. */
    protected int upgradeType;

    public String apkVersionName() {
        return versionName;
    }

    public long dateline() {
        return dateline;
    }

    public boolean isCompel() {
        return isCompel;
    }

    public String upgradeMsg() {
        return upgradeMsg;
    }

    public String apkMd5() {
        return apkMd5;
    }

    public long apkSizeByte() {
        return apkSizeByte;
    }

    public String apkUrl() {
        return apkUrl;
    }

    public String patchMd5() {
        return patchMd5;
    }

    public long patchSizeByte() {
        return patchSizeByte;
    }

    public String patchUrl() {
        return patchUrl;
    }

    /** The page to upgrade on instead of in the game, if the server gives one. */
    public String wapUrl() {
        return url;
    }

    public boolean gameBoxUpgrade() {
        return gameBoxUpgrade;
    }

    public boolean gameBoxButtonVisibility() {
        return gameBoxButtonVisibility;
    }

    /**
     * Null until code in this package sets it, since no constructor assigns it.
     */
    public String tempFilePath() {
        return tempFilePath;
    }

    /** The bytes to download: the patch's in a patch upgrade, else the apk's. */
    public long upgradeSize() {
        // Any type other than 1 counts as a full apk. For example, type 1 with a 2 MB patch and a
        // 40 MB apk gives the patch's 2 MB.
        return upgradeType == 1 ? patchSizeByte : apkSizeByte;
    }

    /** Whether the file to install (or to merge) is already on disk. */
    public boolean havePreparedFile() {
        // Uses the same switch as upgradeSize(), so both methods answer for the same file.
        return upgradeType == 1 ? haveLocalPatch : haveLocalApk;
    }
}
