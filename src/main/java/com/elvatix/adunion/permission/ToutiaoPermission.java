/*
 * A single shared instance asks the Toutiao SDK to request the permissions it needs.
 * requestPermission returns false without touching the SDK when its class is missing, and true
 * once the request has been passed on.
 */
package com.elvatix.adunion.permission;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elvatix.library.diagnostics.ClassUtil;
import com.elvatix.library.diagnostics.FileLogger;

public class ToutiaoPermission {

	public static ToutiaoPermission getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public boolean requestPermission(Context context) {
		if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdSdk")) {
			FileLogger.logChain(String.format("can not find the class: %s", "com.bytedance.sdk.openadsdk.TTAdSdk"));
			return false;
		}

		// Returning true means the request was handed to the SDK, not that any permission was
		// granted.
		TTAdSdk.getAdManager().requestPermissionIfNecessary(context);

		return true;
	}

	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * makes sure only one instance is created.
	 */
	private static class InstanceHolder {
		private static final ToutiaoPermission INSTANCE = new ToutiaoPermission();
	}
}
