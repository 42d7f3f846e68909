/*
 * Receives connectivity broadcasts and, when a token is stored in shared preferences, checks Wi-Fi
 * availability first and mobile data second. isOnline answers separately whether the active
 * network reports itself as connected.
 */
package com.ralvimex.messenger.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvimex.messenger.prefrences.SharedPreferenceManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // The availability checks below run only while a token is stored; with no token the
        // broadcast is ignored.
        String token = SharedPreferenceManager.getToken(context);
        if (token != null) {
            if (wifi.isAvailable()) {

            } else if (mobile != null && mobile.isAvailable()) {

            } else {

            }
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the single active network, unlike onReceive, which queries Wi-Fi and
        // mobile by type.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // null when there is no active network
        return (netInfo != null && netInfo.isConnected());
    }
}
