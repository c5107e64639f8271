/*
 * Forwards each connectivity broadcast to the listener held in MainActivity.netChangeEvent,
 * reporting whether a network is connected right now. The null check drops events while no
 * listener is set, and changes made during that time are not replayed later.
 */
package com.duowan.yyh5new.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.duowan.yyh5new.MainActivity;
import com.duowan.yyh5new.Utils;

/**
 * Tells the game page (MainActivity.netChangeEvent) of each connectivity change; registered by YYH5SDKApp.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && MainActivity.netChangeEvent != null) {
            MainActivity.netChangeEvent.isConnected(Utils.isNetworkAvailable(context));
        }
    }
}
