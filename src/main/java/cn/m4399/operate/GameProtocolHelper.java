/*
 * Shows a game protocol dialog driven by a server response and records the user's agreement.
 * showProtocol fetches the popup content with the device id and the last agreed version; success
 * opens ProtocolDialog. A first network failure opens a retry dialog that probes the network
 * through RetryClickListener and RetryCallback and then calls showProtocol again, passing that
 * dialog so it can be dismissed. Agreeing reports 0 to the shared listener and submits the
 * version, which is also stored in preferences; rejecting asks for confirmation and either reopens
 * the dialog or exits. listener, hasNetworkError and retryCount are static and shared by every
 * call.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.NetworkErrorDialog;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;

public class GameProtocolHelper {
    private static final String INDEX_URL = "https://m.api.example/openapiv2/gameProtocol-index.html";
    private static final String AGREE_URL = "https://m.api.example/openapiv2/gameProtocol-agree.html";
    private static final String VERSION_KEY = "key_game_protocol_version";
    /**
     * Set by each showProtocol call and read by the dialogs and by RetryCallback, so the latest
     * caller's listener receives every result.
     */
    static OpeResultListener listener;
    /**
     * Set only by the agreement request: true after a network failure, false after success.
     */
    private static boolean hasNetworkError;
    /**
     * Counts resubmissions started through retryIfNeeded; nothing in this class resets it, so at
     * most 3 happen while the process lives.
     */
    private static int retryCount = 0;

    /**
     * 网络错误时重新提交同意协议，最多3次
     */
    public static void retryIfNeeded() {
        // Resubmits the version last stored in preferences. The first failure only sets the flag;
        // once a caller starts the chain, each later network failure calls back in while
        // retryCount is above zero, so with constant failures the count goes 1, 2, 3 and stops.
        if (hasNetworkError && retryCount < 3) {
            int ver = PrefsStore.getInt(VERSION_KEY, 0);
            agreeProtocol(ver);
            retryCount++;
        }
    }

    static void showProtocol(final Activity activity,
                             final OperateConfig config,
                             OpeResultListener resultListener,
                             final DialogInterface dialog) {
        // A null config skips initialization.
        if (config != null) {
            OperateInitializer.init(activity, config);
        }
        listener = resultListener;
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.instance().deviceId());
        // The stored version is 0 until an agreement has been submitted.
        params.put("version", String.valueOf(PrefsStore.getInt(VERSION_KEY, 0)));
        NetworkClient2.create().url(INDEX_URL).params(params).requestAs(
                PrivacyPopupResponse.class, new ResultCallback<PrivacyPopupResponse>() {

                    @Override
                    public void onResult(final AlResult<PrivacyPopupResponse> result) {
                        // On success or any non-network failure the retry dialog passed in is
                        // dismissed, and code 160001 is reported to the listener like the other
                        // non-network failures. A network failure on a retry, with dialog set,
                        // reaches no branch, so the retry dialog stays open and nothing is
                        // reported.
                        if (result.success()) {
                            new ProtocolDialog(activity, result).show();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else if (result.code() == 160001) {
                            listener.onResult(result.code(), result.message());
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else if (result.isNetworkError() && dialog == null) {
                            //第一次获取协议失败
                            showNetworkError(activity, config);
                        } else if (!result.isNetworkError()) {
                            listener.onResult(result.code(), result.message());
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                }
        );
    }

    public static void checkProtocol(final Activity activity,
                                     final OperateConfig config,
                                     OpeResultListener listener) {
        // A null dialog marks the first attempt, the only case where a network failure opens the
        // retry dialog.
        showProtocol(activity, config, listener, null);
    }

    private static void showNetworkError(final Activity activity, final OperateConfig config) {
        // Retry probes the network before fetching again; the negative button exits through
        // AccountNavigator.
        new NetworkErrorDialog(activity, new AbsDialog.DialogBuilder()
                .positive(ResUtils.string("m4399_ope_retry"),
                        new RetryClickListener(activity, config))
                .negative(ResUtils.string("m4399_ope_quit_game"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AccountNavigator.exit(activity);
                            }
                        })).show();
    }

    private static void showProtocolConfirm(final Activity activity,
                                            final AlResult<PrivacyPopupResponse> result) {
        // The reject texts and button names come from the same response, so the dialog reopened by
        // the positive button shows the same content.
        new ConfirmDialog(activity, new AbsDialog.DialogBuilder()
                .title(result.data().rejectContent)
                .positive(result.data().rejectRightButtonName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new ProtocolDialog(activity, result).show();
                    }
                })
                .negative(result.data().rejectLeftButtonName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AccountNavigator.exit(activity);
                    }
                })).show();
    }

    private static void agreeProtocol(int version) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.instance().deviceId());
        params.put("version", String.valueOf(version));
        // The uid is read from AccountManager's current user.
        params.put("uid", AccountManager.instance().user().uid);
        NetworkClient2.create().url(AGREE_URL).params(params).request(
                new ResultCallback<ImageResponse>() {
                    @Override
                    public void onResult(AlResult<ImageResponse> result) {
                        // Only a network failure sets the retry flag; other failures leave it as
                        // it was.
                        if (result.success()) {
                            hasNetworkError = false;
                        } else if (result.isNetworkError()) {
                            hasNetworkError = true;
                            //重试
                            if (retryCount > 0) {
                                retryIfNeeded();
                            }
                        }
                    }
                }
        );
        // The version is stored as soon as the request starts, before its result, so showProtocol
        // and retries send it even if the submission failed.
        PrefsStore.putInt(VERSION_KEY, version);
    }

    private static class ProtocolDialog extends ActionDialog {
        private final String content;

        private ProtocolDialog(final Activity activity,
                               final AlResult<PrivacyPopupResponse> result) {
            super(activity, new AbsDialog.DialogBuilder().layout(
                    ResUtils.layout("m4399_ope_game_procotol_dialog"))
                            .title(result.data().title)
                            .positive(result.data().rightButtonName,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The listener hears 0 and the button name before the
                                            // agreement is submitted, so it doesn't wait for the
                                            // server.
                                            listener.onResult(0, result.data().rightButtonName);
                                            agreeProtocol(result.data().version);
                                            dialog.dismiss();
                                        }
                                    })
                            .negative(result.data().leftButtonName, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Its positive button builds a new ProtocolDialog from the
                                    // same result, so the user can return to the protocol.
                                    dialog.dismiss();
                                    showProtocolConfirm(activity, result);
                                }
                            }));
            content = result.data().content;
            // Kept so the link handler in initContent can open the viewer from the activity.
            setOwnerActivity(activity);
        }

        @Override
        protected void initContent() {
            // Set protocol contents.
            final AlignTextView getProtocol =
                    findViewById(ResUtils.viewId("m4399_ope_protocol_id_atv_content"));
            getProtocol.setContent(content, ResUtils.color("m4399_ope_color_666666"), 2f, 14);
            // Each link in the content reports its target in result.data(), which is handed to
            // ProtocolViewer.
            getProtocol.setOnALabelClick(new ResultCallback<String>() {
                @Override
                public void onResult(AlResult<String> result) {
                    ProtocolViewer.open(getOwnerActivity(), this, result.data());
                }
            });
        }
    }
}
