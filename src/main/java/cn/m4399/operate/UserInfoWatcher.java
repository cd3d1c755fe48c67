/*
 * Reports user changes to a listener on the main thread, but only when the uid differs from the
 * last one seen. start registers an AccountManager observer. If a user is already logged in, it
 * also checks the current user at once, so that user is delivered without waiting for a later
 * update.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

public class UserInfoWatcher {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final UserChangeListener listener;

    /**
     * Starts empty, so the first user with a non-empty uid always counts as a change.
     */
    private final AtomicReference<String> lastUid = new AtomicReference<>("");

    private UserInfoWatcher(UserChangeListener listener) {
        this.listener = listener;
    }

    public static void start(UserChangeListener listener) {
        new UserInfoWatcher(listener).observe();
    }

    // If the user's uid is changed(new or other), notify `listener`.
    private void notifyUid(final UserModel user) {
        String current = user.uid;
        // getAndSet swaps atomically, so two updates with the same uid notify only once.
        String last = lastUid.getAndSet(current);
        if (!TextUtils.equals(current, last)) {
            handler.post(new Runnable() {
                @Override public void run() {
                    listener.onUserChanged(user);
                }
            });
        }
    }

    private void observe() {
        AccountManager.getInstance().observe(new Observer() {
            @Override public void update(Observable o, Object arg) {
                // Observer updates that carry anything other than a UserModel are ignored.
                if (arg instanceof UserModel) {
                    UserModel user = (UserModel) arg;
                    notifyUid(user);
                }
            }
        });

        // Callback with latest info when monitoring start if the user has logged already.
        if (OperateCenter.getInstance().isLogin()) {
            notifyUid(AccountManager.getInstance().getUser());
        }
    }

    public interface UserChangeListener {
        void onUserChanged(UserModel user);
    }
}
