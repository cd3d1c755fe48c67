/*
 * One method per activity callback the host forwards; ActivityLifecycleManager implements it to
 * fan events out, and listeners implement it to receive them.
 */
package com.zeus.core.impl.base.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's events as the SDK passes them on.
 */
public interface IActivityLifecycle {
    void onCreate(Activity activity);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onNewIntent(Intent intent);

    /**
     * True means this listener handled the back key.
     */
    boolean onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
