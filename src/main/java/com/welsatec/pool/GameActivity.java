/*
 * onCreate wires things in order: the surface view becomes the content, JniProxy gets the
 * activity, and the AndroidShell is built, given the vibrator and saved state, then handed to g.
 * Every later lifecycle and system callback is forwarded to AresSDK after the framework's own
 * handling.
 */
package com.welsatec.pool;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

import com.welsatec.util.AndroidShell;
import com.welsatec.util.JniProxy;
import com.welsatec.util.g;
import com.zeus.sdk.AresSDK;

/**
 * The launcher: the surface the native game draws on, the game shell that serves its requests, and
 * the activity's events passed on to the SDK.
 */
public class GameActivity extends Activity {
	private SurfaceView mGameView;
	private AndroidShell mShell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGameView = new SurfaceView(this);
		setContentView(mGameView);
		// Must run before anything calls JniProxy, whose methods use the stored activity.
		JniProxy.Init(this);
		mShell = new AndroidShell(this);
		mShell.SetVibrator((Vibrator) getSystemService(VIBRATOR_SERVICE));
		mShell.OnCreate(savedInstanceState);
		// Done last, once the shell has its vibrator and saved state.
		g.SetListener(mShell);
	}

	/**
	 * Renders the game at scale/base of the screen's resolution (the surface is stretched to the
	 * screen), so lower graphics levels draw fewer pixels.
	 */
	public void SetGraphics(int scale, int base) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Integer math: a 1080x2400 screen with scale 3 and base 4 gives an 810x1800 buffer; base
		// must not be 0.
		mGameView.getHolder().setFixedSize(dm.widthPixels * scale / base, dm.heightPixels * scale / base);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each forward runs after super, so the SDK sees the activity already in its new state.
		AresSDK.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AresSDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AresSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AresSDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AresSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AresSDK.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AresSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AresSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AresSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AresSDK.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// The SDK gets the first chance; true means it handled back, so the default back behaviour
		// is skipped.
		if (!AresSDK.getInstance().onBackPressed()) {
			super.onBackPressed();
		}
	}
}
