/*
 * Loads a Kuaishou feed ad and hands its view to the caller's listener. load saves the activity,
 * position and listener, checks that the SDK class exists, then starts platform init. Only on init
 * success does loadFeedAd build a scene and request ads, keep the first one and turn off sound and
 * data-network autoplay. renderFeedView then wires the click, show and dislike events and passes
 * the feed view to onNativeAdLoaded. A missing class, init failure, load error or empty result is
 * each reported through onNativeAdError.
 */
package com.elvatix.adunion.nativead;

import android.app.Activity;
import android.view.View;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.impl.nativead.api.NativeAdChannel;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.impl.init.callback.InitCallback;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.library.diagnostics.ClassUtil;
import com.elvatix.library.diagnostics.FileLogger;

import java.util.List;

public class KuaishouNativeAd implements NativeAdChannel {
	private Activity activity;
	private AdPosition position;
	private AuNativeAdListener listener;

	// 每次加载返回多少条数据
	private static final int DEFAULT_LOAD_SIZE = 3;

	/**
	 * Holds the first ad of the latest successful load; renderFeedView reads it, so it must be set
	 * before that call.
	 */
	private KsFeedAd feedAd;

	private static final String TAG = "d";

	@Override
	public void load(Activity activity, AdPosition position, final NativeAdSize size, final AuNativeAdListener listener) {
		// These fields are set before anything else so the asynchronous callbacks below use this
		// call's listener and position; a second load overwrites them.
		this.listener = listener;
		this.position = position;
		this.activity = activity;

		// Stops before any SDK call if the feed ad class is not on the classpath.
		if (ClassUtil.isClassMissing("com.kwad.sdk.api.KsFeedAd")) {
			if (listener != null) {
				listener.onNativeAdError(AdErrorFormatter.format("Native", AdErrorFormatter.format("com.kwad.sdk.api.KsFeedAd")));
			}
			return;
		}

		// loadFeedAd runs only from onSuccess, so no ad request is made when init fails.
		AdPlatformInitializer.initPlatform(Platforms.KUAISHOU, new InitCallback() {
			@Override
			public void onSuccess() {
				loadFeedAd(size);
			}

			@Override
			public void onFailure() {
				if (listener != null) {
					listener.onNativeAdError("KUAISHOU Channel SDK Init failed");
				}
			}
		});
	}

	private void loadFeedAd(NativeAdSize size) {
		FileLogger.logChain(TAG, "load unityId = " + position.positionId);

		// buildScene parses positionId with Long.parseLong, so a non-numeric id throws
		// NumberFormatException here rather than reaching the listener.
		KsAdSDK.getLoadManager().loadConfigFeedAd(buildScene(size), new KsLoadManager.FeedAdListener() {
			@Override
			public void onError(int code, String msg) {
				if (listener != null) {
					listener.onNativeAdError(AdErrorFormatter.format("Native", code, msg));
				}
			}

			@Override
			public void onFeedAdLoad(List<KsFeedAd> ksFeedAds) {
				// An empty result list is reported to the listener as an error.
				if (ksFeedAds.size() > 0) {
					// Up to DEFAULT_LOAD_SIZE (3) ads are requested, but only the first is kept
					// and shown.
					feedAd = ksFeedAds.get(0);
					//自动播放控制。
					KsAdVideoPlayConfig playConfig = new KsAdVideoPlayConfig.Builder()
							.videoSoundEnable(false)
							.dataFlowAutoStart(false)
							.build();
					feedAd.setVideoPlayConfig(playConfig);

					renderFeedView();
				} else if (listener != null) {
					listener.onNativeAdError("KUAISHOU Channel returned no native ad");
				}
			}
		});
	}

	private void renderFeedView() {
		KsFeedAd.AdInteractionListener adInteractionListener = new KsFeedAd.AdInteractionListener() {
			@Override
			public void onAdClicked() {
				if (listener != null) {
					listener.onNativeAdClicked();
				}
			}

			@Override
			public void onAdShow() {
				if (listener != null) {
					listener.onNativeAdExposure();
				}
			}

			@Override
			public void onDislikeClicked() {
				if (listener != null) {
					listener.onNativeAdClosed();
				}
			}

			@Override
			public void onDownloadTipsDialogShow() {

			}

			@Override
			public void onDownloadTipsDialogDismiss() {

			}
		};

		// The listener is attached before the view is obtained and handed out, so events from that
		// view reach it.
		feedAd.setAdInteractionListener(adInteractionListener);


		// The view is built with the activity saved in load.
		View ksFeedView = feedAd.getFeedView(activity);

		if (listener != null) {
			listener.onNativeAdLoaded(ksFeedView);
		}
	}

	private KsScene buildScene(NativeAdSize size) {
		KsScene scene;

		// With no size given, the scene carries only the position id and the ad count.
		if (size == null) {
			scene = new KsScene.Builder(Long.parseLong(position.positionId))
					.adNum(DEFAULT_LOAD_SIZE)
					.build();
			return scene;
		}

		KsScene.Builder builder = new KsScene.Builder(Long.parseLong(position.positionId));
		// A width of -1 or a height of -2 leaves that dimension unset: size (-1, 200) sets only
		// height 200, and (300, -2) sets only width 300.
		if (size.getWidth() != -1) {
			builder.width(size.getWidth());
		}
		if (size.getHeight() != -2) {
			builder.height(size.getHeight());
		}
		scene = builder.adNum(DEFAULT_LOAD_SIZE).build();
		return scene;
	}

	@Override
	public void destroy() {

	}


}
