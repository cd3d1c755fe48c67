/*
 * Stand-in for the China Telecom one-key login SDK, cn.com.chinatelecom.account.sdk: its privacy page activity.
 */
package cn.com.chinatelecom.account.sdk.ui;

import android.app.Activity;

/**
 * Empty: shows nothing.
 */
public class PrivacyWebviewActivity extends Activity {
}
