/*
 * Process-wide entry point that gates feature calls behind a one-time initialisation. init passes
 * the config to OperateCenter and starts its init. When that reports back, the initialized flag is
 * set only if the account provider's feature config is enabled, and the caller's listener is
 * notified either way. Until then the feature queries return false and the open calls do nothing,
 * so callers must call init first and wait for its listener.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.AgreementManager;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class OperateFacade {
	/**
	 * Set by the first init call and never cleared, so later init calls return at once even if the
	 * first one never finished.
	 */
	private static final AtomicBoolean sInitStarted = new AtomicBoolean(false);
	/**
	 * True only after an init callback found the provider config enabled; most feature methods
	 * read it.
	 */
	private static final AtomicBoolean sInitialized = new AtomicBoolean(false);

	private static class InstanceHolder {
		private static final OperateFacade instance = new OperateFacade();
	}

	public static OperateFacade getInstance() {
		return InstanceHolder.instance;
	}

	public boolean isFeatureOneSwitched() {
		return sInitialized.get() ? FeatureOneEntry.getInstance().isSwitched() : false;
	}

	public boolean isFeatureThreeSwitched() {
		return sInitialized.get() ? FeatureThreeEntry.getInstance().isSwitched() : false;
	}

	public void init(Activity activity, OperateConfig config, final ExclusiveAgent.OnInitGlobalListener initListener) {
		// compareAndSet lets exactly one caller through, even when several threads call init at
		// once.
		final boolean pending = sInitStarted.compareAndSet(false, true);
		if (!pending) {
			return;
		}
		OperateCenter.getInstance().setConfig(config);
		OperateCenter.OnInitGlobalListener listener = new OperateCenter.OnInitGlobalListener() {
			@Override
			public void onInitFinished(boolean succeed, User user) {
				// The succeed flag is ignored; readiness depends only on the provider config at
				// callback time.
				if (isProviderEnabled()) {
					sInitialized.set(true);
				}
				if (null != initListener) {
					initListener.onInitFinished();
				}
			}

			@Override
			public void onSwitchUserAccountFinished(boolean logined, User user) {
			}

			@Override
			public void onUserAccountLogout(boolean logined) {
			}
		};
		OperateCenter.getInstance().init(activity, listener);
		StatLogger.logEvent("APP_DID_FINISH_LAUNCHING");
	}

	public void showGameDetail2(Activity activity) {
		if (sInitialized.get()) {
			OperateCenter.getInstance().showGameDetail(activity);
		}
	}

	public boolean isFeatureOneEnabled() {
		return sInitialized.get() ? FeatureOneEntry.getInstance().isEnabled() : false;
	}

	public void openFeatureOne(Activity activity, String biz) {
		if (sInitialized.get()) {
			FeatureOneEntry.getInstance().open(activity, biz);
		}
	}

	public void openFeatureOneWithListener(String biz, String origin, OpeResultListener listener) {
		if (sInitialized.get()) {
			FeatureOneEntry.getInstance().openWithListener(biz, origin, listener);
		}
	}

	public boolean isFeatureThreeEnabled() {
		return sInitialized.get() ? FeatureThreeEntry.getInstance().isEnabled() : false;
	}

	public void openFeatureThree(Activity activity, String origin) {
		if (sInitialized.get()) {
			FeatureThreeEntry.getInstance().open(activity, origin);
		}
	}

	public void openFeatureThreeWithListener(String biz, String origin, OpeResultListener listener) {
		// Unlike its siblings, this checks SdkState and the provider config directly instead of
		// the initialized flag.
		if (SdkState.isReady() && isProviderEnabled()) {
			FeatureThreeEntry.getInstance().openWithListener(biz, origin, listener);
		}
	}

	public boolean isFeatureTwoEnabled() {
		return sInitialized.get() ? FeatureTwoEntry.getInstance().isEnabled() : false;
	}

	public void openFeatureTwo(Activity activity) {
		if (sInitialized.get()) {
			FeatureTwoEntry.getInstance().open(activity);
		}
	}

	public void checkAgreement(Activity activity, ResultCallback<Void> callback) {
		if (isProviderEnabled()) {
			AgreementManager.checkAgreement(activity, callback);
		} else {
			// With the provider disabled, no agreement check runs and the callback gets an OK
			// result straight away.
			callback.onResult(AlResult.OK);
		}
	}

	/**
	 * False when the config or its feature config is absent, so a missing config reads as
	 * disabled.
	 */
	private boolean isProviderEnabled() {
		AppConfig config = AccountManager.getInstance().getConfig();
		return null != config && null != config.featureConfig && config.featureConfig.enabled;
	}
}
