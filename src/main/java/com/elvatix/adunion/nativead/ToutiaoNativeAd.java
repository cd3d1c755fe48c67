/*
 * Loads one Toutiao native express ad and reports it only after it has rendered. loadAd checks two
 * SDK classes, then starts platform init; on success createAndLoad makes a TTAdNative and requests
 * a single ad sized from the inherited NativeAdSize. The returned ad gets interaction and dislike
 * callbacks, plus download callbacks for one interaction type, and render() is called.
 * onNativeAdLoaded fires only from onRenderSuccess, so the view it gives has already rendered. The
 * listener, activity, position and size are inherited fields, and destroy releases the ad.
 */
package com.elvatix.adunion.nativead;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.init.AdPlatformInitializer;
import com.elvatix.adunion.impl.init.callback.InitCallback;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.library.diagnostics.ClassUtil;
import com.elvatix.library.diagnostics.FileLogger;

import java.util.List;

public class ToutiaoNativeAd extends BaseNativeAd {

	/**
	 * The last loaded ad; bindDislike and destroy read this field, so it is assigned before
	 * bindInteraction runs.
	 */
	private TTNativeExpressAd expressAd;
	private static final String TAG = "f";

	//计算渲染时间
	private long loadStartTime = 0;
	/**
	 * Created only after init succeeds; loadNativeExpressAd uses it, so it must run after
	 * createAndLoad sets it.
	 */
	private TTAdNative adNative;

	@Override
	protected void loadAd() {
		// listener is called here without a null check, so it must be set before loadAd runs.
		if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
			listener.onNativeAdError(AdErrorFormatter.format("Native", AdErrorFormatter.format("com.bytedance.sdk.openadsdk.TTAdManager")));
			return;
		}
		if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
			listener.onNativeAdError(AdErrorFormatter.format("Native", AdErrorFormatter.format("com.bytedance.sdk.openadsdk.TTAdNative")));
			return;
		}


		AdPlatformInitializer.initPlatform(Platforms.TOUTIAO, new InitCallback() {
			@Override
			public void onSuccess() {
				ToutiaoNativeAd.this.createAndLoad();
			}

			@Override
			public void onFailure() {
				ToutiaoNativeAd.this.listener.onNativeAdError("TOUTIAO Channel SDK Init failed");
			}
		});
	}

	private void createAndLoad(){
		// A new TTAdNative is made from the inherited activity each time init succeeds.
		adNative = TTAdSdk.getAdManager().createAdNative(activity);
		loadNativeExpressAd(position, size);
	}


	private void loadNativeExpressAd(AdPosition position, NativeAdSize size) {

		float expressWidth = 350;
		float expressHeight = 0;

		// Size (-1, -2) gives 350 x 0, (300, 250) gives 300 x 250, and a width of 0 falls back to
		// 350.
		if (size != null) {
			expressWidth = (size.getWidth() > 0) ? size.getWidth() : expressWidth;
			expressHeight = Math.max(size.getHeight(), 0);
		}

		FileLogger.logChain(TAG, "load unityId = " + position.positionId);
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(position.positionId)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(expressWidth, expressHeight)
				.build();

		adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				String msg = AdErrorFormatter.format("Native", code, message);
				FileLogger.logChain(TAG, msg);
				listener.onNativeAdError(msg);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// Empty or null results are reported as an error.
				if (ads == null || ads.size() == 0) {
					FileLogger.logChain(TAG, "TOUTIAO Channel returned no ad");
					listener.onNativeAdError("TOUTIAO Channel returned no ad");
					return;
				}
				// Only one ad is requested, so the first entry is the one used.
				expressAd = ads.get(0);

				bindInteraction(expressAd);

				// Taken just before render() so onRenderSuccess can log the render time.
				loadStartTime = System.currentTimeMillis();
				expressAd.render();
			}
		});
	}

	private void bindInteraction(TTNativeExpressAd expressAd) {
		expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				listener.onNativeAdClicked();
			}

			@Override
			public void onAdShow(View view, int type) {
				listener.onNativeAdExposure();
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				String errorMsg = AdErrorFormatter.format("Native", code, msg);
				FileLogger.logChain(TAG, errorMsg);
				listener.onNativeAdError(errorMsg);
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				// Milliseconds from the call to render() until this callback.
				Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - loadStartTime));
				listener.onNativeAdLoaded(view);
			}
		});
		// bindDislike uses the field, not the parameter; they match because the caller passes the
		// field.
		bindDislike();
		// Only ads with interaction type 4 get the download listener; all others return here.
		if (expressAd.getInteractionType() != 4) {
			return;
		}
		//下载相关的监听，非下载类广告不需要调用此方法
		expressAd.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {

			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {

			}

			@Override
			public void onInstalled(String fileName, String appName) {

			}
		});
	}

	private void bindDislike() {
		expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onSelected(int position, String value, boolean enforce) {
				// Any dislike choice is reported as closed, while cancel and show are ignored.
				listener.onNativeAdClosed();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onShow() {

			}
		});
	}

	@Override
	public void destroy() {
		// Null if no ad has loaded yet.
		if (expressAd != null) {
			expressAd.destroy();
		}
	}
}
