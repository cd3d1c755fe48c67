/*
 * Stand-in for the China Telecom one-key login SDK, cn.com.chinatelecom.account.sdk: clicks on the auth page.
 */
package cn.com.chinatelecom.account.sdk.inter;

import android.view.View;

public interface OnViewClickListener {
    void onClick(View view, UiHandler handler);
}
