/*
 * A CheckFragment's receiver that refreshes the item states on each broadcast. openSettings opens
 * the wireless settings screen when the device has one.
 */
package cn.m4399.operate.flavor.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/** Refreshes the check page when the network or an installed package changes. */
class NetworkCheck extends BroadcastReceiver {
    private final CheckFragment fragment;

    NetworkCheck(CheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts can arrive after the fragment is detached; those are ignored.
        if (fragment.isAdded()) {
            fragment.refreshItemStates();
        }
    }

    static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK lets a non-activity context start the screen, and the resolve check avoids a
        // crash where no settings activity exists.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
