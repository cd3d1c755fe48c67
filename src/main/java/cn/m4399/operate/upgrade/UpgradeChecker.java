/*
 * Queries the upgrade-check endpoint with the device id and app version code, in two forms.
 * checkUpgrade blocks on the request. On success it binds the returned model to a source location
 * and MD5 and lets it sort out local files in the work directory; on failure it substitutes an
 * empty model. checkUpgradeAsync sends the request without the MD5 and hands three accepted result
 * codes to the caller. For any other code it shows a dialog whose retry button calls
 * checkUpgradeAsync again.
 */
package cn.m4399.operate.upgrade;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;

class UpgradeChecker {
    private static final String CHECK_UPGRADE_URL = "https://api.gamesdk.example/openapiv2/check-upgrade.html";

    /**
     * Never returns a null model. A failed request still yields an UpgradeModel carrying the
     * response code and message. The returned AlResult wraps the raw network result together with
     * this model.
     */
    static AlResult<UpgradeModel> checkUpgrade(String defaultUrl, String md5, String workDir) {
        // Build params
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDeviceId());
        params.put("versioncode", String.valueOf(AccountNavigator.versionCode()));
        params.put("md5File", md5);

        AlResult<UpgradeModel> result = NetworkClient2.getInstance()
                .url(CHECK_UPGRADE_URL)
                .params(params)
                .execute(UpgradeModel.class);

        UpgradeModel upgradeModel;
        // prepareFiles runs only on the success path, where the parsed package name and hashes it
        // builds paths and checks from are present.
        if (!result.success()) {
            upgradeModel = new UpgradeModel();
        } else {
            upgradeModel = result.data();
            upgradeModel.setSourceDir(defaultUrl)
                    .setSourceMd5(md5)
                    .prepareFiles(workDir);
        }
        // Applied on both paths, so the model always mirrors the network result's code and
        // message.
        upgradeModel.setCode(result.code())
                .setMessage(result.message());

        return new AlResult<>(result, upgradeModel);
    }

    /**
     * Checks for an upgrade; unexpected result codes offer a retry dialog.
     */
    void checkUpgradeAsync(final ResultCallback<UpgradeModel> anchor) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDeviceId());
        params.put("versioncode", String.valueOf(AccountNavigator.versionCode()));

        NetworkClient2.getInstance().url(CHECK_UPGRADE_URL)
                .params(params)
                .execute(UpgradeModel.class, new ResultCallback<UpgradeModel>() {
                    @Override
                    public void onResult(AlResult<UpgradeModel> result) {
                        int resultCode = result.code();

                        // Only these three codes reach the anchor. When one of them is not a
                        // success, an empty model stands in, so the anchor still gets an object
                        // with the code and message copied in by applyResult. Any other code opens
                        // the retry dialog, and the anchor is not called yet.
                        if (resultCode == 10501 || resultCode == 610 || resultCode == 200) {
                            UpgradeModel upgradeModel = result.success() ? result.data() : new UpgradeModel();
                            upgradeModel.applyResult(result);
                            anchor.onResult(new AlResult<>(result, upgradeModel));
                        } else {
                            showRetryDialog(result.message(), anchor);
                        }
                    }
                });
    }

    /**
     * Each retry press dismisses the dialog and issues a fresh request with the same anchor. The
     * anchor is therefore called once, when an accepted code arrives. The dialog is attached to
     * the activity held by AccountManager.
     */
    private void showRetryDialog(String message, final ResultCallback<UpgradeModel> anchor) {
        AbsDialog.Builder dialogBuilder = new AbsDialog.Builder()
                .title(ResUtils.stringId("m4399_ope_upd_check_error"))
                .positive(ResUtils.stringId("m4399_action_retry"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Let's check again.
                                checkUpgradeAsync(anchor);
                            }
                        });

        Activity activity = AccountManager.getInstance().getActivity();
        ConfirmDialog dialog = new ConfirmDialog(activity, dialogBuilder,
                message);
        dialog.show();
    }
}
