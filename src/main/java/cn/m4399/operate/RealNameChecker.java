/*
 * Lazily created singleton, built when getInstance first loads Holder. It opens the forums route
 * of GameBoxRouter only while the account config's realNameEnabled switch is on, and rereads the
 * switch on every call.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.AccountManager;

public class RealNameChecker {
    public void showIfEnabled(Activity activity) {
        if (!isEnabled()) return;

        new GameBoxRouter().toForums().launch(activity);
    }

    public boolean isEnabled() {
        return AccountManager.get().getConfig().switches.realNameEnabled;
    }

    // Ensure singleton.
    private RealNameChecker() {
    }

    public static RealNameChecker getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final RealNameChecker INSTANCE = new RealNameChecker();
    }
}
