/*
 * Opens the bind-phone page only when the current user has no bound phone. The gate's answer of 1
 * goes straight back to the caller's listener. An answer of 0 opens a full-screen dialog instead,
 * and once that dialog is dismissed its result goes to the listener registered on AccountManager,
 * not to the caller.
 */
package cn.m4399.operate.main.bindphone;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.extension.person.BindPhoneFullScreenDialog;
import cn.m4399.operate.provider.AccountManager;

/**
 * The game's bind-phone call: a user without a bound phone gets the bind page, and the listener
 * kept by AccountManager hears what the page reported (1 bound, 2 finished by the user).
 */
public class BindPhoneFlow {
    private static final String BIND_URL = "https://m.gamesdk.example/usercenter/bind-phone.html";

    public static void start(final Activity owner, final OpeResultListener listener) {
        BindPhoneLauncher.start(new OpeResultListener() {
            @Override
            public void onResult(int state, String phone) {
                // Any nonzero state means the gate answered without needing the page, so the
                // caller hears that state and phone unchanged.
                if (state != 0) {
                    listener.onResult(state, phone);
                    return;
                }
                final BindPhoneFullScreenDialog dialog = new BindPhoneFullScreenDialog(owner, BIND_URL);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Reads dialog.result and the user's phone at dismiss time, so a phone
                        // bound while the page was open is the one reported; the caller's listener
                        // is not called on this path.
                        AccountManager.getInstance().bindPhoneListener().onResult(dialog.result,
                                AccountManager.getInstance().getUser().phone);
                    }
                });
                dialog.show();
            }
        });
    }

    /** Answers 1 with the phone when the user has one bound, else 0. */
    public static void check(OpeResultListener listener) {
        // Same gate as start, without opening any page.
        BindPhoneLauncher.start(listener);
    }
}
