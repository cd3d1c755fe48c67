/*
 * Events come as names with an optional parameter or as Begin/End pairs; onGameRequest answers a
 * numbered command with a boolean.
 */
package com.welsatec.util;

/**
 * What the native game asks of the Java side.
 */
public interface OnJniListener {
	void onEventRecord(String name);

	void onEventRecord(String name, String param);

	void onEventRecordBegin(String name);

	void onEventRecordEnd(String name);

	boolean onGameRequest(int cmd);

	void onInterstitialAd();

	void onStartIap(int iapName);

	void onSubmitLeaderBoard(String id, int score);

	void onSubmitAchievement(String id, float precent);
}
