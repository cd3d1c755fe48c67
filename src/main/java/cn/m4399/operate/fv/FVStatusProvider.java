/*
 * Fetches a face-verification status from the server and turns it into an FVInfo. requestStatus
 * sends the device id, login state, status key and a type. Its response handler first builds an
 * FVInfo from the Key enum's title and type code. On success it overlays the server JSON and
 * passes the result to the caller; on failure it shows a warning with a quit-game button instead.
 * The caller's dialog is dismissed after either outcome.
 */
package cn.m4399.operate.fv;

import android.content.DialogInterface;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.Map;

public class FVStatusProvider {
    private static final String FACE_DETECT_URL =
            "https://m.api.example/openapiv2/faceDetect-index.html";

    /**
     * key must equal one of Key's constant names, because the handler calls Key.valueOf on it,
     * which throws IllegalArgumentException otherwise; dialog may be null.
     */
    public static void requestStatus(final DialogInterface dialog, final String key,
                                     String type, final ResultCallback<FVInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", AccountManager.instance().deviceId());
        params.put("state", AccountManager.instance().user().state);
        params.put("key", key);
        params.put("type", type);
        NetworkClient2.create().url(FACE_DETECT_URL).params(params)
                .request(ActivationReport.class, new ResultCallback<ActivationReport>() {
                    @Override
                    public void onResult(AlResult<ActivationReport> data) {
                        // Both Key.valueOf calls return the same constant, so the type and title
                        // always match.
                        FVInfo fvInfo = new FVInfo(Key.valueOf(key).type(), Key.valueOf(key).title());
                        if (data.success()) {
                            fvInfo.parse(data.data().json());
                            // callback is reached only on success; a failed request ends with the
                            // warning dialog and no result.
                            callback.onResult(new AlResult<>(AlResult.OK, fvInfo));
                        } else {
                            new ConfirmDialog(AccountManager.instance().activity(), new AbsDialog.Options()
                                    .title(ResUtils.string("m4399_ope_warning"))
                                    .negativeRes(ResUtils.string("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AccountNavigator.exitGame(AccountManager.instance().activity());
                                        }
                                    }), ResUtils.string("m4399_ope_anti_error")).show();
                        }
                        // Dismissal comes after the result or the warning, so the caller's dialog
                        // stays up until the request finishes.
                        if (dialog != null) dialog.dismiss();
                    }
                });
    }

    /**
     * Status keys, each with a localized title and a numeric type: maintain 0, success 1, fail 2,
     * limit 3. These are the codes that FVInfo.status and FVBaseDialog compare against.
     */
    public enum Key {
        maintain("maintain") {
            @Override
            public String title() {
                return ResUtils.getString(ResUtils.stringId("m4399_ope_fv_status_maintain"));
            }

            @Override
            public int type() {
                return 0;
            }
        },
        success("success") {
            @Override
            public String title() {
                return ResUtils.getString(ResUtils.stringId("m4399_ope_fv_status_success"));
            }

            @Override
            public int type() {
                return 1;
            }
        },
        fail("fail") {
            @Override
            public String title() {
                return ResUtils.getString(ResUtils.stringId("m4399_ope_fv_status_fail"));
            }

            @Override
            public int type() {
                return 2;
            }
        },
        limit("limit") {
            @Override
            public String title() {
                return ResUtils.getString(ResUtils.stringId("m4399_ope_fv_status_limit"));
            }

            @Override
            public int type() {
                return 3;
            }
        };

        final String key;

        Key(String key) {
            this.key = key;
        }

        public abstract String title();

        public abstract int type();
    }

    /**
     * Each constant carries its own name as the string in type.
     */
    public enum Type {
        login("login"),
        play("play"),
        pay("pay"),
        setting("setting");

        public final String type;

        Type(String type) {
            this.type = type;
        }
    }
}
