/*
 * Watches connectivity broadcasts and reports changes to a single NetworkStateListener on the
 * HttpHandler thread. init() must run first: it registers the receiver and records the starting
 * availability and network type, which later broadcasts are compared against. Only a change in
 * either value triggers a notice. The notice is delayed 500 ms when connectivity returns on an
 * unstable network.
 */
package sg.bigo.bigohttp.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.utils.NetworkUtils;

public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkReceiver";

    private NetworkStateListener mListener = null;

    private boolean mLastAvailable;
    private int mLastNetworkType;

    /**
     * A single shared Runnable lets removeCallbacks cancel a pending notice. It reports
     * mLastAvailable as it stands when it runs, not as it was when posted.
     */
    private final Runnable mNotifyTask = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onNetworkStateChanged(mLastAvailable);
            }
        }
    };

    public void init(Context context) {
        // register to connectivity change receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);

        mLastAvailable = NetworkUtils.isNetworkAvailable();
        mLastNetworkType = getNetworkTypeForSdkOnly();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true if reading the broadcast extras throws.
        boolean hasConnectivity = true;
        try {
            if (intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
                hasConnectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            } else {
                hasConnectivity = NetworkUtils.isNetworkAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int networkType = getNetworkTypeForSdkOnly();

        // Repeated broadcasts with the same state are ignored. Because 4G is folded into 3G, a
        // switch between them alone is also ignored.
        if (mLastAvailable == hasConnectivity && mLastNetworkType == networkType) {
            return;
        }
        mLastAvailable = hasConnectivity;
        mLastNetworkType = networkType;

        Log.d(TAG, "network change, has connectivity ->" + hasConnectivity);

        // Drops any still-pending notice, so a quick loss and regain delivers only the newest
        // state.
        HttpHandler.get().removeCallbacks(mNotifyTask);
        if (hasConnectivity) {
            if (!NetworkUtils.isNetworkStabled()) {
                Log.d(TAG, "network is not stabled yet");
                HttpHandler.get().postDelayed(mNotifyTask, 500);
            } else {
                HttpHandler.get().post(mNotifyTask);
            }
        } else {
            HttpHandler.get().post(mNotifyTask);
        }
    }

    public void setListener(NetworkStateListener listener) {
        mListener = listener;
    }

    private int getNetworkTypeForSdkOnly() {
        int networkType = NetworkUtils.getNetworkType();
        // 4G and 3G are treated as the same, so switching between them alone does not notify.
        if (networkType == NetworkUtils.NET_4G) {
            networkType = NetworkUtils.NET_3G;
        }
        return networkType;
    }

}
