/*
 * Stand-in for the China Telecom one-key login SDK, cn.com.chinatelecom.account.sdk: the auth page handle.
 */
package cn.com.chinatelecom.account.sdk.inter;

import android.view.View;

public interface UiHandler {
    View findViewById(int id);

    void continueExecution();
}
