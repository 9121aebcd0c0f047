/*
 * Updates a shared static connectivity flag on every connectivity broadcast and shows a short
 * toast when no network is connected.
 */
package com.brarilor.friend91.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Static so other code can read the last known state; it stays false until the first broadcast
     * arrives.
     */
    public static boolean isConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();

        // The active network sets the flag only once it reports isConnected.
        isConnected = (mobileInfo != null && mobileInfo.isConnected())
            || (wifiInfo != null && wifiInfo.isConnected())
            || (activeInfo != null && activeInfo.isConnected());

        // The toast fires on every broadcast that finds no connection, not only when the state
        // changes.
        if (!isConnected)
            Toast.makeText(context, "无网络，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
