/*
 * Remembers whether the device was online at the last check, so a NetworkChangeEvent fires only on
 * a change from offline to online, not on every connectivity broadcast.
 */
package com.valnelor.cities.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnelor.cities.events.NetworkChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * Watches the connection: init registers for connectivity changes, and each time the connection
 * comes back a NetworkChangeEvent is posted on the default EventBus.
 */
public class NetworkUtil {

    private static Context mContext;
    private static boolean mWasAvailable;

    public static void init(Context context) {
        // The application context, so this static field holds no Activity.
        mContext = context.getApplicationContext();
        // Seeded before registering, because the connectivity broadcast can be delivered at once
        // on registration; if the device is already online then, no event is posted.
        mWasAvailable = isNetworkAvailable();
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean available = isNetworkAvailable();
                if (available && !mWasAvailable) {
                    EventBus.getDefault().post(new NetworkChangeEvent());
                }
                mWasAvailable = available;
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Reads the static context, so calling this before init throws NullPointerException.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
