/*
 * Picks and keeps the LoginImpl for the current mobile network operator. selectLoginImpl reads
 * MNC.current(), asks the client config for that operator's service type and builds a LoginImpl
 * from it; the outcome goes to a LoginImplCallback as a code, a message and an impl. The chosen
 * impl is held in current, which OneKeyContext reads through getImpl. It is reused without another
 * preLogin as long as later selections yield the same name.
 */
package cn.m4399.operate.account.onekey.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.m4399.operate.ErrorReportBuilder;
import cn.m4399.operate.ErrorReportRequest;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;

class LoginImplSelector {
    private static final String SELECT_P3RD_TAG = "select_p3rd";

    private LoginImpl current;

    LoginImpl getImpl() {
        return current;
    }

    void selectLoginImpl(ClientConfig config, final LoginImplCallback callback) {
        MNC mnc = MNC.current();
        Logger.error("****** x.0 Init LoginImpl, %s ----> %s",
                (current == null ? MNC.Other : current.getName()), mnc.name()
        );
        // With no usable operator, the held impl is dropped and -10008 goes to the caller; the
        // error report is sent only when mobile data is connected and MNC.value() is non-empty.
        if (mnc == MNC.Other) {
            current = null;
            String resultMessage = ResUtils.getString(ResUtils
                    .getResId("m4399_login_error_over_limit"));
            callback.onResult(-10008L, resultMessage, null);
            if (isNetworkConnected() && !TextUtils.isEmpty(MNC.value())) {
                reportSelection(new AlResult(-10008, false, resultMessage));
            }
            return;
        }

        String androidType = config.getServiceType(mnc.name().toLowerCase());
        Logger.error("****** use service type: %s, %s", mnc.name(), androidType);
        LoginImpl impl = mnc.loginImpl(androidType);
        // An operator whose service type yields no impl also fails with -10008, but unlike the
        // branch above it is always reported.
        if (impl == null) {
            String resultMessage = ResUtils.getString(ResUtils
                    .getResId("m4399_login_error_over_limit"));
            callback.onResult(-10008L, resultMessage, null);
            reportSelection(new AlResult(-10008, false, resultMessage));
            return;
        }

        // If exists current loginImpl and it's just equal to this one, use the current.
        if (current != null && current.getName().equals(impl.getName())) {
            Logger.info("****** x.1 Use current LoginImpl ");
            callback.onResult(0L, "", current);
            return;
        }

        // Init loginImpl if there's no current or this one cannot be substituted by current.
        current = impl;
        // current is assigned before preLogin finishes, so getImpl returns the new impl while it
        // is still initializing.
        impl.preLogin(config, new LoginCallback() {
            @Override public void onResult(long code, String message) {
                Logger.error("****** x.1 Init LoginImpl: %s, %s", code, message);
                Logger.trace("====== x.1 Init LoginImpl: %s, %s", code, message);
                if (code == 0) {
                    callback.onResult(code, message, current);
                } else {
                    // A failed implementation is not kept, so the next selection inits it again.
                    current = null;
                    callback.onResult(code, message, null);
                }
            }
        });
    }

    /**
     * Only the mobile data network counts here; a Wi-Fi connection alone returns false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return ni != null && ni.isConnected();
    }

    private void reportSelection(AlResult<?> result) {
        ErrorReportRequest.reportErrors(new ErrorReportBuilder()
                .setTag(SELECT_P3RD_TAG)
                .setResult(result)
                .build()
        );
    }

    /**
     * impl is non-null only when code is 0; every failure path above passes null.
     */
    interface LoginImplCallback {
        void onResult(long code, String message, LoginImpl impl);
    }
}
