/*
 * Forwards system connectivity broadcasts to one static listener, reporting only when the network
 * type string differs from the last one reported. register stores the listener and registers the
 * shared receiver; unregister removes it if register has run, ignoring any exception. All state is
 * static, so a later register call replaces the earlier listener.
 */
package cn.m4399.operate.extension.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.m4399.operate.support.DeviceInfo;

public class NetworkChangeReceiver {
    private static String lastNetwork;
    private static boolean registered;

    private static ConnectivityListener listener;

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // lastNetwork starts null, so the first connectivity broadcast with a listener set
            // always reports, and repeated broadcasts for the same type are skipped.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                    && (lastNetwork == null || !lastNetwork.equals(DeviceInfo.getNetworkType()))
                    && listener != null) {
                listener.onNetworkChanged(DeviceInfo.getNetworkType());
                lastNetwork = DeviceInfo.getNetworkType();
            }
        }
    };

    public static void register(Context context, ConnectivityListener listener) {
        NetworkChangeReceiver.listener = listener;

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering on the application context keeps the receiver independent of the caller's
        // activity.
        context.getApplicationContext().registerReceiver(receiver, filter);
        registered = true;
    }

    public static void unregister(Context context) {
        try {
            if (registered)
                context.getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            // ignored
        }
    }

    public interface ConnectivityListener {

        void onNetworkChanged(String network);
    }
}
