package com.duowan.yyh5new;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.yyh5new.network.NetBroadcastReceiver;

/**
 * The game's Application: the channel SDK's hooks, the game's settings from the manifest's meta-data, and the
 * connectivity receiver that tells the game page when the network comes back.
 */
public class YYH5SDKApp extends Application {
    public static String APPID = "";
    public static int ORIENTATION = 1;
    public static boolean game_flr = false;
    public static boolean gameScreenMatch = false;
    public static String gameUrl = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DwSuperPlatform.beforeAppAttach(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        APPID = Utils.getApplicationMeta(this, "APPID");
        ORIENTATION = Integer.parseInt(Utils.getApplicationMeta(this, "ORIENTATION"));
        game_flr = Boolean.parseBoolean(Utils.getApplicationMeta(this, "game_flr"));
        gameScreenMatch = Boolean.parseBoolean(Utils.getApplicationMeta(this, "gameScreenMatch"));
        gameUrl = Utils.getApplicationMeta(this, "gameUrl");
        DwSuperPlatform.afterAppOnCreate(this);
        registerReceiver(new NetBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
