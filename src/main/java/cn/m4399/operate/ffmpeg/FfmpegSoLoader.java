/*
 * Downloads, verifies and loads the FFmpeg shared library for the device's CPU ABI, and reports
 * success or failure to the callback given at construction. start() acts once per instance: if a
 * library was already loaded in this process it reports success; otherwise it asks the server for
 * ABI info using signed parameters. When a reply's RSA-decrypted sign equals its md5, the reply
 * either triggers a download into app storage or a load of the recorded local copy. A failed or
 * unverified reply falls back to the local copy, or to a retry dialog if there is none. The local
 * path and md5 are kept in preferences and checked by md5 before System.load; progress and retry
 * dialogs share the instance lock.
 */
package cn.m4399.operate.ffmpeg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Base64;

import cn.m4399.operate.FileDownloadTask;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.Md5Verifier;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.RequestSigner;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ProgressCallback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.TextChecks;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;
import cn.m4399.operate.video.edit.ui.ProgressBarDialog;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

/**
 * 加载FFmpeg动态库
 */
public class FfmpegSoLoader {
    private static final String ABI_LOAD_URL = "https://api.platform.example/openapiv2/abiLoad-get.html";
    private static final String APP_KEY = "YOUR_APP_KEY";
    // RSA使用的公钥
    private static final String PUBLIC_KEY_PEM = "-----BEGIN PUBLIC KEY-----\n" +
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvDMUMZEzVPKL6MGvnmd3\n" +
            "MOFOePkthBE0ahRJAxjRy2l6LqM+upk0X/IEbK+x2ss51IWS+knVQFT+iq++/8ht\n" +
            "vmKeafIbUSiJPp+FzIYWnkTWV72J1VTrXVDkJCIdCSOmDzCznfOX5XihiflNFlpS\n" +
            "pgctV6pyhNr0guCUY61+GItViOpz2QnAs1Sbbr035lgQdSkThObzgvnPutwqYrGQ\n" +
            "ut8Xw5vOj180wpvUsQRVHncv5aJCEU9PMtbSm1zDPj9XkyVPVQnUCv4LJd7PRqCc\n" +
            "o1Kqk1TBBfjeCW0Qw+iDSpHQr+xpjOoNmBb7twEnmovKIG5XV60yfFXTAz3siIj+\n" +
            "6QIDAQAB\n" +
            "-----END PUBLIC KEY-----";
    /**
     * Maps supported ABI names to the codes sent as "type". Any other ABI, such as "x86_64",
     * yields null and ends in the not-supported failure.
     */
    private static final Map<String, String> abiMap = new LinkedHashMap<>();

    static {
        // 加入的动态库abi类型上传到服务器
        abiMap.put("armeabi", "1");
        abiMap.put("armeabi-v7a", "2");
        abiMap.put("arm64-v8a", "3");
        abiMap.put("x86", "4");
    }

    private final Activity activity;
    private final ResultCallback<Void> callback;

    /**
     * Per-instance guard so that only the first start() call does anything.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final LocalSoStore localStore = new LocalSoStore();

    /**
     * Static, so it is shared by every loader in the process. Once any load succeeds, later
     * instances report success without a network request.
     */
    private final static AtomicBoolean loadingFlag = new AtomicBoolean(false);

    private ProgressBarDialog progressDialog;
    /**
     * Set while the retry dialog is open. It stops a second retry dialog from opening and holds
     * back showing a newly built progress dialog.
     */
    private ConfirmDialog confirmDialog;

    public FfmpegSoLoader(Activity activity, ResultCallback<Void> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The recorded file must exist and match the recorded md5 before System.load is tried. On a
     * mismatch the record and the file are wiped, so the next run has no local copy and must
     * download again.
     */
    private void loadLocal() {
        String localPath = localStore.getPath2();
        String localMd5 = localStore.getMd5();

        if (Logger.isEnabled()) {
            Logger.debug("load local so: %s %s", localPath, localMd5);
        }

        if (checkLocalFiles(localPath, localMd5)) {
            if (loadLibrary(localPath)) {
                onLoadSuccess();
            } else {
                onLoadFailure();
            }
        } else {
            if (Logger.isEnabled()) {
                Logger.info("local so file corruption");
            }

            clearLocalSo();

            onLoadFailure();
        }
    }

    /**
     * Only re-shows a progress dialog that already exists; it never creates one.
     */
    private synchronized void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void start() {
        // compareAndSet makes repeated or concurrent calls no-ops after the first.
        if (started.compareAndSet(false, true)) {
            if (loadingFlag.get()) {
                onLoadSuccess();
            } else {
                requestAbiInfo();
            }
        }
    }

    static boolean isLoaded() {
        return loadingFlag.get();
    }

    private void markLoaded(String localPath) {
        loadingFlag.set(true);
    }

    public void showProgress() {
        synchronized (this) {
            // Builds at most one progress dialog, starting at 0 of 100. If the retry dialog is
            // open, showing is deferred until that dialog's dismiss listener calls
            // showProgressDialog().
            if (progressDialog == null) {
                if (ActivityChecker.isValid(activity)) {
                    AbsDialog.DialogBuilder dialogBuilder = new AbsDialog.DialogBuilder()
                            .layout(ResUtils.layoutId("m4399_ope_progress_dialog"))
                            .width(ResUtils.dimension("m4399_dialog_width_304"))
                            .theme(ResUtils.styleId("m4399.Theme.Dialog.Base"))
                            .cancelable(false)
                            .title(ResUtils.stringId("m4399_ope_loading"));

                    progressDialog = new ProgressBarDialog(this.activity, dialogBuilder) {
                        @Override
                        protected void initViews() {
                            super.initViews();
                            setMax(100);
                            setProgress(0);
                        }
                    };

                    if (confirmDialog == null) {
                        progressDialog.show();
                    }
                } else {
                    Logger.debug("activity no valid");
                }
            }
        }
    }

    /**
     * Deletes the file at the recorded path, if any, then blanks all four stored values. An
     * upgrade time of 0 means none.
     */
    private void clearLocalSo() {
        String localPath = localStore.getPath2();

        if (TextChecks.isNotEmpty(localPath)) {
            FileUtils.deleteFilePath(localPath);
        }

        localStore.setPath("");
        localStore.setUrl("");
        localStore.setMd5("");
        localStore.setUpgradeTime(0);
    }

    private void onLoadSuccess() {
        if (Logger.isEnabled()) {
            Logger.info("ffmpeg dynamic load success");
        }

        callback.onResult(AlResult.OK);
    }

    /**
     * Cleared to null so that a later showProgress() builds a fresh dialog.
     */
    public synchronized void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sends the primary ABI's code together with the stored md5, which is empty when nothing is
     * recorded. For example, "arm64-v8a" is sent as type "3". Parameters are signed with the URL
     * and app key before the request.
     */
    private void requestAbiInfo() {
        final String abi = Build.CPU_ABI;
        final String type = getAbiCode(abi);

        if (type == null) {
            notifyFailure(ResUtils.string(ResUtils.stringId("m4399_ope_video_edit_not_support_abi")));
        } else {
            Map<String, String> signParams = new HashMap<>();
            signParams.put("device", AccountManager.getInstance().getDevice());
            signParams.put("state", AccountManager.getInstance().getUser().state);
            signParams.put("gamekey", OperateCenter.getInstance().getConfig().getGameKey());
            signParams.put("type", type);
            signParams.put("md5", localStore.getMd5());

            Map<String, String> signedParams = RequestSigner.sign(
                    ABI_LOAD_URL, signParams, APP_KEY);

            NetworkClient2.getInstance()
                    .url(ABI_LOAD_URL)
                    .params(signedParams)
                    .request(AbiInfo.class, new ResultCallback<AbiInfo>() {
                        @Override
                        public void onResult(AlResult<AbiInfo> ret) {
                            // A network failure and a sign mismatch are handled alike: use the
                            // local copy if it verifies, otherwise offer a retry.
                            if (!ret.success() || !verifySign(ret.data())) {
                                checkLocalSo();
                            } else {
                                AbiInfo abiInfo = ret.data();
                                if (abiInfo.isUpgrade()) {
                                    // The file name embeds the ABI and md5, so each version gets
                                    // its own file. For example, arm64-v8a with md5 "ab12" gives
                                    // ffmpeg/ffmpeg_arm64-v8a_ab12.so under the account directory
                                    // in app files.
                                    String soFilePath = soFile(activity, abi, abiInfo.getMd5()).getPath();
                                    downloadSo(abiInfo.getUrl(), soFilePath, abiInfo.getMd5());
                                } else {
                                    // No upgrade needed, so the recorded copy is loaded. If
                                    // nothing is recorded, this reports failure.
                                    loadLocal();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Retry repeats the whole ABI request; Close reports failure.
     */
    private void checkLocalSo() {
        if (hasLocalSo()) {
            loadLocal();
        } else {
            showRetryDialog(new ResultCallback<Void>() {
                @Override
                public void onResult(AlResult<Void> result) {
                    if (result.success()) {
                        requestAbiInfo();
                    } else {
                        onLoadFailure();
                    }
                }
            });
        }
    }

    private void onLoadFailure() {
        notifyFailure("failure");
    }

    private String getAbiCode(String abi) {
        return abiMap.containsKey(abi) ? abiMap.get(abi) : null;
    }

    /**
     * Narrows the download's byte counts to int and uses them as the bar's max and position,
     * replacing the initial 0 to 100 range.
     */
    private synchronized void updateProgress(long progress, long max) {
        if (progressDialog != null) {
            progressDialog.setMax((int) max);
            progressDialog.setProgress((int) progress);
        }
    }

    /**
     * Retries the download with the same URL, target path and md5.
     */
    private void retryDownload(final String url, final String path, final String md5) {
        showRetryDialog(new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                if (result.success()) {
                    downloadSo(url, path, md5);
                } else {
                    onLoadFailure();
                }
            }
        });
    }

    private synchronized void showRetryDialog(final ResultCallback<Void> retryCallback) {
        // While a retry dialog is open, further calls return without invoking their callback.
        if (confirmDialog == null) {
            if (ActivityChecker.isValid(activity)) {
                AbsDialog.DialogBuilder builder = new AbsDialog.DialogBuilder()
                        .width(ResUtils.dimension("m4399_dialog_width_304"))
                        .title(ResUtils.stringId("m4399_ope_video_edit_upgrade_library_failure_title"))
                        .cancelable(false)
                        .positiveButton(ResUtils.stringId("m4399_action_retry"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                retryCallback.onResult(AlResult.OK);
                            }
                        })
                        .negativeButton(ResUtils.stringId("m4399_action_close"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                retryCallback.onResult(AlResult.BAD);
                            }
                        });

                confirmDialog = new ConfirmDialog(
                        activity, builder, ResUtils.stringId("m4399_ope_video_edit_upgrade_library_failure_message"));
                // Clearing confirmDialog on dismiss lets a later failure open a new retry dialog,
                // and the progress dialog comes back into view.
                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        confirmDialog = null;
                        showProgressDialog();
                    }
                });
                confirmDialog.show();
            } else {
                Logger.debug("activity no valid");
                // With no usable activity, failure is reported at once, which ends the load as
                // failed.
                retryCallback.onResult(AlResult.BAD);
            }
        }
    }

    private void downloadSo(final String downloadUrl, final String localPath, final String md5) {
        Map<String, String> downloadHeader = Collections.singletonMap(
                "Referer", "https://api.platform.example/openapiv2/abiLoad-get.html");
        new FileDownloadTask(new ProgressCallback<Void>() {
            @Override
            public void onProgress(long... processInfo) {
                super.onProgress(processInfo);

                // processInfo[0] is the bytes done and processInfo[1] is the total.
                updateProgress(processInfo[0], processInfo[1]);
            }

            @Override
            public void onResult(AlResult<Void> ret) {
                super.onResult(ret);

                boolean success = ret.success();
                // A result carrying the localized md5-error message counts as a corrupt download
                // even if it reports success. The file is deleted before the retry.
                boolean md5Error = ResUtils.string(ResUtils.stringId("m4399_download_error_md5")).equals(ret.message());

                if (success && !md5Error) {
                    // The record is saved first so that loadLocal() reads the new path and md5.
                    saveLocal(downloadUrl, localPath, md5);
                    loadLocal();
                } else {
                    if (md5Error) {
                        FileUtils.deleteFilePath(localPath);
                    }
                    retryDownload(downloadUrl, localPath, md5);
                }
            }
        }, downloadHeader).execute(downloadUrl, localPath, md5);
    }

    public byte[] rsaDecrypt(byte[] data)
            throws NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, InvalidKeySpecException, InvalidKeyException {
        // Decrypting with the public key recovers the value the server produced with the matching
        // private key, so this serves as a signature check.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, loadPublicKey());

        return cipher.doFinal(data);
    }

    private PublicKey loadPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        String key = PUBLIC_KEY_PEM;
        // Strips the PEM header, footer and newlines, leaving the base64 of an X.509 key. The key
        // is parsed again on every call.
        String publickKeyPEM = key.replaceAll("(-----BEGIN PUBLIC KEY-----)|\n|(-----END PUBLIC KEY-----)", "");
        byte[] decode = Base64.decode(publickKeyPEM, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key keyy = keyFactory.generatePublic(new X509EncodedKeySpec(decode));
        return (PublicKey) keyy;
    }


    /**
     * The base64 sign is RSA-decrypted and read as UTF-8, and the result must equal the reply's
     * md5 exactly. Any exception, including a missing or malformed sign, yields false.
     */
    private boolean verifySign(AbiInfo abiInfo) {
        try {
            byte[] val = rsaDecrypt(Base64.decode(abiInfo.getSign(), Base64.DEFAULT));
            String decryptedMd5Val = new String(val, "UTF-8");
            return decryptedMd5Val.equals(abiInfo.getMd5());
        } catch (Throwable t) {
            Logger.error(t);
        }

        return false;
    }

    private File soFile(Context context, String abi, String md5) {
        File dir = new File(new File(context.getFilesDir(), AccountManager.DIR_NAME), "ffmpeg");
        // The directory is created before the file path is returned, so the download target's
        // parent exists.
        FileUtils.makeDirs(dir);
        return new File(dir, "ffmpeg_" + abi + "_" + md5 + ".so");
    }

    private boolean checkLocalFiles(String localPath, String localMd5) {
        // An empty path or an empty md5 counts as no valid local copy without touching the disk.
        if (TextChecks.isNotEmpty(localPath) && TextChecks.isNotEmpty(localMd5)) {
            return Md5Verifier.matches(localPath, localMd5);
        } else {
            return false;
        }
    }

    private boolean hasLocalSo() {
        String localPath = localStore.getPath2();
        String localMd5 = localStore.getMd5();
        return checkLocalFiles(localPath, localMd5);
    }

    /**
     * Wipes the previous record and deletes its file, then records the new path, URL and md5 with
     * the current time.
     */
    private void saveLocal(String downloadUrl, String localPath, String md5) {
        clearLocalSo();

        localStore.setPath(localPath);
        localStore.setUrl(downloadUrl);
        localStore.setMd5(md5);
        localStore.setUpgradeTime(System.currentTimeMillis());
    }

    private boolean loadLibrary(String localSoPath) {
        try {
            // Errors from System.load, such as a missing file or a wrong architecture, are caught
            // and reported as false.
            System.load(localSoPath);

            markLoaded(localSoPath);
            return true;
        } catch (Throwable t) {
            Logger.error(t);
            return false;
        }
    }

    private void notifyFailure(String message) {
        if (Logger.isEnabled()) {
            Logger.debug("ffmpeg dynamic load failure: %s", message);
        }

        // Failures carry code 3 and the given message.
        callback.onResult(new AlResult<Void>(3, false, message));
    }

    /**
     * Parsed server reply for the ABI request. It is accepted only when "code" is 200 and a
     * "result" key exists. "isUpgrade" is true only when it equals 1; a missing value counts as 0.
     */
    private static class AbiInfo implements ResponseParser {
        private boolean upgrade;
        private String md5;
        private String time;
        private String sign;
        private String url;

        public boolean isUpgrade() {
            return upgrade;
        }

        public String getMd5() {
            return md5;
        }

        public String getSign() {
            return sign;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public boolean isSuccess(int statusCode, JSONObject response) {
            return new JsonChecker()
                    .expect(200, "code")
                    .has("result")
                    .check(response);
        }

        @Override
        public void parse(JSONObject response) {
            md5 = response.optString("md5");
            url = response.optString("url");
            upgrade = response.optInt("isUpgrade", 0) == 1;
            time = response.optString("time");
            sign = response.optString("sign");
        }
    }

    /**
     * 暂时只保存最新版
     */
    private static class LocalSoStore {
        private static final String KEY_URL = "ffmpeg_so_download_url";
        private static final String KEY_MD5 = "ffmpeg_so_md5";
        private static final String KEY_PATH = "ffmpeg_so_path";
        private static final String KEY_UPGRADE_TIME = "ffmpeg_so_upgrade_time";

        public String getUrl() {
            return PrefsStore.getString(KEY_URL, "");
        }

        public String getMd5() {
            return PrefsStore.getString(KEY_MD5, "");
        }

        public String getPath2() {
            return PrefsStore.getString(KEY_PATH, "");
        }

        public long getUpgradeTime() {
            return Long.parseLong(PrefsStore.getString(KEY_UPGRADE_TIME, "0"));
        }

        public void setUrl(String url) {
            PrefsStore.putString(KEY_URL, url);
        }

        public void setMd5(String md5) {
            PrefsStore.putString(KEY_MD5, md5);
        }

        public void setPath(String path) {
            PrefsStore.putString(KEY_PATH, path);
        }

        public void setUpgradeTime(long upgradeTime) {
            PrefsStore.putString(KEY_UPGRADE_TIME, String.valueOf(upgradeTime));
        }
    }
}
