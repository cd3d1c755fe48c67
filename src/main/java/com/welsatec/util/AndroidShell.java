/*
 * Bridges the native game and the Android host. Native code calls onGameRequest with numeric
 * commands, and the shell turns them into process exit, SDK exit, input dialogs, vibration or
 * graphics settings. Purchases start in onStartIap, which stores the product id, builds PayParams
 * from Iap and calls the Ares platform. The pay callback registered in InitAresSDK later reads
 * that same stored id. Dialogs, toasts and analytics events are posted to the UI thread through
 * the shared static activity.
 */
package com.welsatec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welsatec.pool.GameActivity;
import com.welsatec.pool.R;
import com.umeng.analytics.MobclickAgent;
import com.zeus.sdk.AresSDK;
import com.zeus.sdk.base.AresExitListener;
import com.zeus.sdk.base.AresInitListener;
import com.zeus.sdk.base.AresPlatform;
import com.zeus.sdk.param.AresToken;
import com.zeus.sdk.param.PayParams;

public class AndroidShell implements OnJniListener, DialogInterface.OnClickListener {

	/**
	 * Command codes received by onGameRequest; SE_MOREGAME, SE_LEADERBOARD and the pause, resume,
	 * win and lose codes have no case there and are ignored.
	 */
	private static final int SE_FINISH_GAME = -1;
	private static final int SE_EXIT = 0;
	private static final int SE_RATE = 1;
	private static final int SE_MOREGAME = 2;
	private static final int SE_CHARGE = 3;
	private static final int SE_UPDATE_USERNAME = 4;
	private static final int SE_VIBRATOR = 5;
	private static final int SE_LEADERBOARD = 6;
	private static final int SE_TALK = 8;
	private static final int SE_GAME_START = 10;
	private static final int SE_GAME_PAUSE = 11;
	private static final int SE_GAME_RESUME = 12;
	private static final int SE_GAME_WIN = 13;
	private static final int SE_GAME_LOSE = 14;

	/**
	 * Graphics commands map to GameActivity.SetGraphics pairs (10,10), (8,10) and (6,10); the
	 * first argument falls with each level.
	 */
	private static final int SE_GRAPHICS_LEVEL_0 = 50;
	private static final int SE_GRAPHICS_LEVEL_1 = 51;
	private static final int SE_GRAPHICS_LEVEL_2 = 52;

	private static String TAG = "WelsatecGame";
	private Vibrator mVibrator;
	/**
	 * Static, so every instance and every callback uses the activity passed to the most recent
	 * constructor call.
	 */
	private static Activity mActivity;

	/**
	 * Product id of the purchase in progress, set by onStartIap and read back when the pay
	 * callback reports code 10.
	 */
	private static int mIapId;

	private static Iap m_Iap;
	public AndroidShell(Activity activity)

	{
		mActivity = activity;
		String os_arch = System.getProperty("os.arch");
		Log.d(TAG, "os arch:" + os_arch);
	}
	
	private void GameStart() {
	}
	
	/**
	 * Hands exit to the Ares platform; g.OnConsole is called with "open_exitpage" only when its
	 * listener reports onGameExit.
	 */
	public void ExitGame() {
		AresPlatform.getInstance().exitSDK(new AresExitListener() {
			@Override
			public void onGameExit() {
				g.OnConsole("open_exitpage", "");
			}
		});
	}
	
	public void InitAresSDK() {
		AresPlatform.getInstance().init(mActivity, new AresInitListener() {
			@Override
			public void onInitResult(int i, String s) {
				Log.d("MainActivity", "init result.code:" + i + ";msg:" + s);
				switch (i) {
				case 1: {
					break;
				}

				case 2: {
					break;
				}

				}
			}

			@Override
			public void onLoginResult(int i, AresToken aresToken) {
				switch (i) {
				case 5: {
					break;
				}
				case 6: {
					break;
				}
				}
			}

			@Override
			public void onSwitchAccount(AresToken aresToken) {
			}

			@Override
			public void onLogout() {
			}

			// Only code 10 calls g.f, with the stored mIapId; codes 11 and 12 and any other code
			// are only logged.
			@Override
			public void onPayResult(int i, String s) {
				Log.d("MainActivity", "pay result. code:" + i + ";msg:" + s);
				switch (i) {
				case 10:
					g.f(mIapId, g.i(7));
					break;
				case 11:
					break;
				case 12:
					break;
				}
			}
		});
		AresSDK.getInstance().onCreate();
	}
	
	/**
	 * JniProxy.GetDeviceImsi runs before the SDK is initialized and its listeners registered.
	 */
	public void OnCreate(Bundle savedInstanceState) {
		JniProxy.GetDeviceImsi();
		InitAresSDK();
	}

	public void OpenURL(String url) {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		mActivity.startActivity(intent);
	}

	public void SetVibrator(Vibrator vibrator) {
		mVibrator = vibrator;
	}

	/**
	 * title is a string resource id; both buttons report to this object's onClick, which reads the
	 * text field from input_view.
	 */
	public void ShowInputDialog(final int title) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				View root = LayoutInflater.from(mActivity).inflate(
						R.layout.input_view, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(title);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setView(root);
				builder.setPositiveButton(R.string.confirm, AndroidShell.this);
				builder.setNegativeButton(R.string.cancel, AndroidShell.this);
				builder.create().show();
			}
		});

	}

	void ShowToastText(final int res) {

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, res, Toast.LENGTH_SHORT).show();
			}
		});
	}

	void ShowToastText(final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only the positive button is handled; the text goes to g.OnInputText with its length, and
	 * empty input is dropped, so a blank entry sends nothing.
	 */
	@Override
	public void onClick(DialogInterface dlg, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE)
			return;
		AlertDialog alertDialog = (AlertDialog) dlg;
		EditText txt = (EditText) alertDialog.findViewById(R.id.editText_prompt);

		String param = txt.getText().toString();
		if (param.length() > 0)
			g.OnInputText(param, param.length());
	}

	/**
	 * Records a Umeng analytics event on the UI thread.
	 */
	@Override
	public void onEventRecord(final String name) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(mActivity, name);
			}
		});
	}

	@Override
	public void onEventRecord(final String name, final String param) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(mActivity, name, param);
			}
		});
	}

	@Override
	public void onEventRecordBegin(final String name) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onEventRecordEnd(final String name) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/* jni callback */
	@Override
	public boolean onGameRequest(int cmd) {
		switch (cmd) {
		case SE_FINISH_GAME:
			// Finishes the activity, then kills the current process instead of waiting for normal
			// teardown.
			mActivity.finish();
			Process.killProcess(Process.myPid());
			break;
		case SE_EXIT:
			ExitGame();
			break;
		case SE_GAME_START:
			GameStart();
			break;
		case SE_RATE:
			JniProxy.RateGame();
			break;
		case SE_CHARGE:
			ShowInputDialog(R.string.gift);
			break;
		case SE_UPDATE_USERNAME:
			ShowInputDialog(R.string.rename);
			break;
		case SE_TALK:
			ShowInputDialog(R.string.input_message);
			break;
		case SE_VIBRATOR:
			// Vibrates for 200 ms; mVibrator is set only by SetVibrator, which must be called
			// before this command arrives.
			mVibrator.vibrate(200);
			break;

		// The shared activity must be a GameActivity, or these casts throw ClassCastException.
		case SE_GRAPHICS_LEVEL_0:
			((GameActivity) mActivity).SetGraphics(10, 10);
			break;
		case SE_GRAPHICS_LEVEL_1:
			((GameActivity) mActivity).SetGraphics(8, 10);
			break;
		case SE_GRAPHICS_LEVEL_2:
			((GameActivity) mActivity).SetGraphics(6, 10);
			break;
		}
		// Returns true for every cmd, whether handled or not.
		return true;
	}

	@Override
	public void onInterstitialAd() {
	}

	@Override
	public void onStartIap(int iapId) {
		mIapId = iapId;
		// In airplane mode no payment is attempted: g.f is called with the id and g.i(8), and the
		// stored id is reset to 0.
		if(JniProxy.IsAirplaneModeOn())
		{
			g.f(mIapId, g.i(8));
			mIapId = 0;
			return;
		}
		PayParams payParams = new PayParams();
		payParams.setBuyNum(1);
		payParams.setExtraMessage(String.valueOf(System.currentTimeMillis()));
		payParams.setPrice(Iap.GetPrice(mIapId));
		// The id is sent as text, so 3 becomes "3"; price and title come from Iap lookups keyed by
		// the same id.
		payParams.setProductId("" + mIapId);
		payParams.setProductName(Iap.GetTitle(mIapId));
		payParams.setProductDesc(Iap.GetTitle(mIapId));
		AresPlatform.getInstance().pay(mActivity, payParams);

	}

	@Override
	public void onSubmitLeaderBoard(String id, int score) {
	}

	@Override
	public void onSubmitAchievement(String id, float precent) {
	}

}
