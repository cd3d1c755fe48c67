/*
 * Forwards native-ad events to a listener given through setListener. Each event is logged with
 * FileLogger right away, and the forward is queued with ThreadUtil.post rather than run inline.
 * The listener is read inside each queued task, so the one in place when the task runs is used,
 * and a null listener drops the event after it has been logged.
 */
package com.elvatix.adunion.nativead;

import android.view.View;

import com.elvatix.adunion.impl.base.BaseAdapter;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.library.diagnostics.FileLogger;
import com.elvatix.library.diagnostics.ThreadUtil;

public class NativeAdListenerWrapper extends BaseAdapter implements AuNativeAdListener {

	private AuNativeAdListener listener;

	public NativeAdListenerWrapper() {
		super();
	}

	/**
	 * The timeout-detection flag is only passed on to the BaseAdapter constructor.
	 */
	public NativeAdListenerWrapper(boolean enableTimeoutDetection) {
		super(enableTimeoutDetection);
	}

	/**
	 * Can be called at any time; a listener set or cleared between an event and its queued task is
	 * the one that task sees.
	 */
	public void setListener(AuNativeAdListener listener) {
		this.listener = listener;
	}

	@Override
	public void onNativeAdLoaded(final View view) {
		FileLogger.info("au4399-native", "native ad loaded");
		ThreadUtil.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNativeAdLoaded(view);
				}
			}
		});
	}

	@Override
	public void onNativeAdError(final String msg) {
		// The error message itself is written to the log before forwarding.
		FileLogger.info("au4399-native", msg);
		ThreadUtil.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNativeAdError(msg);
				}
			}
		});
	}

	@Override
	public void onNativeAdExposure() {
		FileLogger.info("au4399-native", "native ad exposure");
		ThreadUtil.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNativeAdExposure();
				}
			}
		});
	}

	@Override
	public void onNativeAdClicked() {
		FileLogger.info("au4399-native", "native ad click");
		ThreadUtil.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNativeAdClicked();
				}
			}
		});
	}

	@Override
	public void onNativeAdClosed() {
		FileLogger.info("au4399-native", "native ad close");
		ThreadUtil.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNativeAdClosed();
				}
			}
		});
	}

}
