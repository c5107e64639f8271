/*
 * Reads the device's SIM cards once in init and keeps them in a list that later reads share. init
 * fills a local list and assigns it to the volatile field only at the end, so a reader sees either
 * the earlier list or the finished one. On API 24 and later, with READ_PHONE_STATE granted, it
 * records each active subscription with its own slot. Otherwise it records the default SIM in slot
 * 0, unless that SIM is absent.
 */
package sg.bigo.sdk.blivestat.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.sdk.blivestat.log.StatLog;

/**
 * The device's SIM cards, read once by init: each active subscription when the app may read the
 * phone state (API 24+), otherwise the default SIM when one is present.
 */
public class DualSimUtils {
    private static final DualSimUtils sInstance = new DualSimUtils();

    /**
     * Starts as an empty list, so getSimInfos gives an empty list rather than null before init
     * runs.
     */
    private volatile List<SimInfo> mSimInfos = new ArrayList<>();

    public static DualSimUtils instance() {
        return sInstance;
    }

    public void init(Context context) {
        List<SimInfo> simInfos = new ArrayList<>();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                // Returning here skips the assignment at the end of init, so a missing telephony
                // service leaves the earlier list in place.
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                List<SubscriptionInfo> subs = sm == null ? null : sm.getActiveSubscriptionInfoList();
                if (subs != null) {
                    for (SubscriptionInfo sub : subs) {
                        // createForSubscriptionId gives a TelephonyManager scoped to this
                        // subscription, so state and operators come from this SIM and not from the
                        // default one.
                        TelephonyManager subTm = tm.createForSubscriptionId(sub.getSubscriptionId());
                        simInfos.add(new SimInfo(subTm.getSimState(), sub.getSimSlotIndex(),
                                subTm.getSimOperator(), subTm.getNetworkOperator()));
                    }
                }
            } else if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                // Slot 0 is fixed here because this path has no subscription info to ask for the
                // slot.
                simInfos.add(new SimInfo(tm.getSimState(), 0, tm.getSimOperator(), tm.getNetworkOperator()));
            }
        } catch (Exception e) {
            // A failure part-way keeps the SIMs already added; the assignment below still
            // publishes them.
            StatLog.e("BLiveStatisSDK", "DualSimUtils init error:" + e.getMessage());
        }
        // One volatile write, made only after the list is complete.
        mSimInfos = simInfos;
    }

    /**
     * Empty until init finds a SIM; never null.
     */
    public List<SimInfo> getSimInfos() {
        return mSimInfos;
    }

    /**
     * One SIM as init saw it: the TelephonyManager SIM state constant, the slot index, and the SIM
     * and network operator codes as the telephony service returned them.
     */
    public static class SimInfo {
        private final int mSimState;
        private final int mSlotIndex;
        private final String mSimOperator;
        private final String mNetworkOperator;

        SimInfo(int simState, int slotIndex, String simOperator, String networkOperator) {
            mSimState = simState;
            mSlotIndex = slotIndex;
            mSimOperator = simOperator;
            mNetworkOperator = networkOperator;
        }

        public int getSimState() {
            return mSimState;
        }

        public int getSlotIndex() {
            return mSlotIndex;
        }

        public String getSimOperator() {
            return mSimOperator;
        }

        public String getNetworkOperator() {
            return mNetworkOperator;
        }
    }
}
