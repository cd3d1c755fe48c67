/*
 * Static helpers for the native game; Init must be called with the activity first, because every
 * helper uses it.
 */
package com.welsatec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Device services the native game asks for.
 */
public class JniProxy {
	private static final String TAG = "WelsatecGame";
	private static Activity mActivity;

	public static void Init(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The SIM's subscriber id, or "" when it cannot be read (no SIM or no permission).
	 */
	public static String GetDeviceImsi() {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// Throws without the phone-state permission; the catch turns that into an empty
			// result.
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			Log.d(TAG, "imsi unavailable: " + e);
		}
		return imsi == null ? "" : imsi;
	}

	/**
	 * Opens the game's page in the app market.
	 */
	public static void RateGame() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName()));
		try {
			// With no app to handle market links, startActivity throws and the request is dropped
			// after logging.
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Log.d(TAG, "no market: " + e);
		}
	}

	public static boolean IsAirplaneModeOn() {
		// Reads the global setting and treats a missing value as 0, which means off.
		return Settings.Global.getInt(mActivity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
}
