/*
 * Holds the parsed result of an upgrade check plus the bookkeeping for the files it downloads.
 * parse fills the inherited fields from the response body, and the chained setters record the
 * response code, message and source location. prepareFiles must then run with a work directory. It
 * chooses between a full package and a patch, records whether that file is already on disk, and
 * sets tempFilePath. It keeps a .meta file with the expected MD5 so leftovers from another version
 * are deleted. The game box predicates combine the parsed flag with whether the game box is
 * installed.
 */
package cn.m4399.operate.upgrade;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.Md5Verifier;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.network.ResponseParser;

import java.io.File;

import org.json.JSONObject;

public class UpgradeModel extends UpgradeInfo
        implements ResponseParser
{
    /**
     * Copies code and message from a result of any type. It pairs with the empty model that stands
     * in when no body was parsed.
     */
    public UpgradeModel applyResult(AlResult<?> params) {
        setCode(params.code());
        this.message = params.message();

        return this;
    }

    @Override
    public void parse(JSONObject json) {
        // Every field uses an opt getter, so missing keys give empty strings, 0 or the given
        // fallback instead of exceptions. is_compel falls back to "1", so a response without it
        // counts as compulsory.
        this.id = json.optString("id");
        this.versionName = json.optString("version");
        this.versionCode = json.optInt("versioncode");
        // Multiplied by 1000 into milliseconds for Date; for example, 1,600,000,000 becomes
        // 1,600,000,000,000.
        this.dateline = json.optLong("dateline") * 1000L;
        // Force to upgrade by client if 1, or else 0.
        this.isCompel = "1".equals(json.optString("is_compel", "1"));
        this.upgradeMsg = json.optString("applog");
        this.apkPackage = json.optString("packag");
        this.apkMd5 = json.optString("md5_file");
        this.apkSize = json.optString("size");
        this.apkSizeByte = json.optLong("size_byte");
        this.apkUrl = json.optString("downurl");

        // Patch upgrade
        this.patchUrl = json.optString("patch");
        this.patchSize = json.optString("patchSize");
        this.patchSizeByte = json.optLong("patchSizeByte");
        this.patchMd5 = json.optString("patchMd5");

        JSONObject config = json.optJSONObject("config");
        // Without a config object, the alternate URL and both game box flags keep their previous
        // values.
        if (config == null) {
            return;
        }

        url = config.optString("alt_url");
        // Each flag is true only for the integer 1; a missing key reads as 0.
        gameBoxUpgrade = config.optInt("game_box_only", 0) == 1;
        gameBoxButtonVisibility = config.optInt("game_box_show", 0) == 1;
    }

    public boolean isOk() {
        return code == 200;
    }

    public boolean isPatchUpgrade() {
        // upgradeType is set by prepareFiles: 1 for a patch, 0 for a full package.
        return upgradeType == 1;
    }

    boolean isNotGameBox() {
        return !gameBoxUpgrade;
    }

    boolean isGameBoxUpgradable() {
        // Both predicates need the game-box-only flag and differ only in whether the game box is
        // installed, so at most one of them is true.
        return gameBoxUpgrade && !ActivityChecker.isGameBoxInstalled();
    }

    boolean isGameBoxReady() {
        return gameBoxUpgrade && ActivityChecker.isGameBoxInstalled();
    }

    @Override
    public boolean isSuccess(int httpCode, JSONObject response) {
        // Delegates to JsonChecker, with 200 expected under code and result required. The HTTP
        // status is not consulted.
        return new JsonChecker()
                .expect(200, "code").require("result")
                .check(response);
    }

    @Override
    public String toString() {
        return "UpgradeModel{" +
                "code=" + code +
                ", gameBoxUpgrade='" + gameBoxUpgrade + '\'' +
                ", gameBoxButtonVisibility=" + gameBoxButtonVisibility +
                ", url='" + url + '\'' +
                ", message='" + message + '\'' +
                ", id='" + id + '\'' +
                ", dateline=" + dateline +
                ", upgradeMsg='" + upgradeMsg + '\'' +
                ", isCompel=" + isCompel +
                ", apkPackage='" + apkPackage + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", apkMd5='" + apkMd5 + '\'' +
                ", apkSize=" + apkSize +
                ", apkSizeByte=" + apkSizeByte +
                ", apkUrl='" + apkUrl + '\'' +
                ", patchMd5='" + patchMd5 + '\'' +
                ", patchUrl='" + patchUrl + '\'' +
                ", patchSize=" + patchSize +
                ", sourceDir='" + sourceDir + '\'' +
                ", sourceMd5='" + sourceMd5 + '\'' +
                ", downloadDir='" + downloadDir + '\'' +
                ", haveLocalApk=" + haveLocalApk +
                ", haveLocalPatch=" + haveLocalPatch +
                ", tempFilePath='" + tempFilePath + '\'' +
                ", upgradeType=" + upgradeType +
                '}';
    }

    public UpgradeModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public UpgradeModel setSourceDir(String dir) {
        this.sourceDir = dir;
        return this;
    }

    public UpgradeModel setSourceMd5(String srcMd5) {
        this.sourceMd5 = srcMd5;
        return this;
    }

    String getSourceDir() {
        return sourceDir;
    }

    /**
     * Records that the file for the chosen upgrade type is now on disk.
     */
    void markLocalFile() {
        if (upgradeType == 1) {
            haveLocalPatch = true;
        } else {
            haveLocalApk = true;
        }
    }

    boolean hasLocalPatch() {
        return haveLocalPatch;
    }

    /**
     * Valid only if the file exists, parses as a package whose version code equals the expected
     * one, and has an MD5 matching apkMd5. A missing or unparsable file gives false.
     */
    boolean isApkValid(String apkPath) {
        File file = new File(apkPath);
        if (file.exists()) {
            PackageInfo info = AppContextHolder.getContext().getPackageManager()
                    .getPackageArchiveInfo(apkPath, 0);
            if (info != null && info.versionCode == this.versionCode) {
                return Md5Verifier.matches(file.getAbsolutePath(), this.apkMd5);
            }
        }
        return false;
    }

    boolean hasLocalApk() {
        return haveLocalApk;
    }

    void prepareFiles(String workDir) {
        // Must run before getMetaPath or prepareTempPath, since both build paths from downloadDir.
        downloadDir = workDir;

        String apkPath = workDir + File.separator + apkPackage + ".apk";
        String patchPath = workDir + File.separator + apkPackage + ".apk.patch";

        // The assignment inside the condition sets haveLocalApk on both outcomes. A valid full
        // package wins over any patch and leaves the meta file untouched.
        if (haveLocalApk = isApkValid(apkPath)) {
            // Valid apk file exists
            upgradeType = 0;
            tempFilePath = apkPath;
            return;
        }

        // The meta file holds the MD5 of the file last targeted in this directory. A different
        // value means the file on disk belongs to another version.
        String meta = FileUtils.readTextFromPath(getMetaPath());

        if (!TextUtils.isEmpty(patchUrl)) {
            // Patch available
            upgradeType = 1;
            // Checked against the patch file as it is on disk now, before the stale-file cleanup
            // below.
            haveLocalPatch = Md5Verifier.matches(patchPath, patchMd5);

            // Delete apk file
            FileUtils.deleteFilePath(apkPath);
            tempFilePath = patchPath;

            // When the stored hash differs, the old patch is removed and the meta rewritten to
            // patchMd5, so the next run sees them agree.
            if (!patchMd5.equals(meta)) {
                // Delete stale patch file
                FileUtils.deleteFilePath(patchPath);
                FileUtils.writeTextToPath(getMetaPath(), patchMd5);
            }
        } else {
            // full
            upgradeType = 0;
            // Delete patch file
            FileUtils.deleteFilePath(patchPath);
            tempFilePath = apkPath;
            // Same rule for the full package: a stored hash other than apkMd5 deletes the apk and
            // records apkMd5.
            if (!apkMd5.equals(meta)) {
                // Delete stale apk file
                FileUtils.deleteFilePath(apkPath);
                FileUtils.writeTextToPath(getMetaPath(), apkMd5);
            }
        }
    }

    String getMetaPath() {
        // For example, downloadDir /d and package a.b give /d/a.b.meta, beside /d/a.b.apk and
        // /d/a.b.apk.patch.
        return downloadDir + File.separator + apkPackage + ".meta";
    }

    public UpgradeModel setCode(int responseCode) {
        this.code = responseCode;
        return this;
    }

    void prepareTempPath() {
        // Marks the full package as present without checking the file. The path comes from the
        // downloadDir set by prepareFiles.
        this.haveLocalApk = true;
        this.tempFilePath = this.downloadDir + File.separator + this.apkPackage + ".apk";
    }
}
