/*
 * Keeps the previously seen account identity (32-bit uid, 64-bit uid, user id string, login state)
 * in static fields and compares or swaps it with the current identity read from
 * FillCommonInfoFilter. isAccountChange detects a switch, getAccountInfo picks one identifier
 * depending on the app key, and getAccountSampleRate hashes that identifier into a 0–99 bucket.
 * fillAccountInfo stamps an outgoing event with the previous account values and stores the event's
 * own values as the new previous ones.
 */
package sg.bigo.sdk.blivestat.utils;

import android.text.TextUtils;

import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.sdk.blivestat.base.generalstat.AbstractCommonStats;
import sg.bigo.sdk.blivestat.base.generalstat.IndigoCommonStats;
import sg.bigo.sdk.blivestat.base.generalstat.LikeCommonStats;
import sg.bigo.sdk.blivestat.info.FillCommonInfoFilter;

public class StatAccountChangeHelper {
    private static int sPreUid;
    private static long sPreUid64;
    private static String sPreUserId;
    private static int sPreLoginState;

    /**
     * Snapshots the current three identifiers. sPreLoginState is left unchanged.
     */
    public static void updatePreAccount() {
        setPreAccount(FillCommonInfoFilter.tryGetUid(), FillCommonInfoFilter.tryGetUid64(), FillCommonInfoFilter.tryGetUserId());
    }

    public static void setPreAccount(int uid32, long uid64, String userId) {
        sPreUid = uid32;
        sPreUid64 = uid64;
        sPreUserId = userId;
    }

    public static int getPreUid() {
        return sPreUid;
    }

    /**
     * Swap: returns the stored value and replaces it in one step. The 64-bit and user-id variants
     * below do the same.
     */
    public static int getPreUidAndUpdateUid(int uid32) {
        int old = sPreUid;
        sPreUid = uid32;
        return old;
    }

    public static long getPreUid64() {
        return sPreUid64;
    }

    public static long getPreUid64AndUpdateUid64(long uid64) {
        long old = sPreUid64;
        sPreUid64 = uid64;
        return old;
    }

    public static String getPreUserId() {
        return sPreUserId;
    }

    public static String getPreUserIdAndUpdateUserId(String userId) {
        String old = sPreUserId;
        sPreUserId = userId;
        return old;
    }

    /**
     * A zero or empty current value never counts as a change. For example, current uid 0 after
     * logout with sPreUid 42 gives false, while current uid 43 gives true.
     */
    public static boolean isAccountChange() {
        int curUid32 = FillCommonInfoFilter.tryGetUid();
        long curUid64 = FillCommonInfoFilter.tryGetUid64();
        String curUserId = FillCommonInfoFilter.tryGetUserId();
        return (curUid32 != 0 && curUid32 != sPreUid) || (curUid64 != 0 && curUid64 != sPreUid64) || (!TextUtils.isEmpty(curUserId) && !curUserId.equals(sPreUserId));
    }

    public static String getAccountInfo() {
        int curUid32 = FillCommonInfoFilter.tryGetUid();
        String curUserId = FillCommonInfoFilter.tryGetUserId();
        // For the INDIGO key the priority is userId, then uid64, then uid32. Otherwise it is
        // uid32, then userId, and uid64 is ignored. The uid32 is printed unsigned, so -1 becomes
        // "4294967295".
        if(FillCommonInfoFilter.getAppkey() == BaseEventURI.INDIGO_APP_KEY) {
            long curUid64 = FillCommonInfoFilter.tryGetUid64();
            if(!TextUtils.isEmpty(curUserId)) return curUserId;
            if(curUid64 != 0) return String.valueOf(curUid64);
            if(curUid32 != 0) return String.valueOf(curUid32 & 0xFFFFFFFFL);
        } else {
            if (curUid32 != 0) {
                return String.valueOf(curUid32 & 0xFFFFFFFFL);
            }
            if (!TextUtils.isEmpty(curUserId)) {
                return curUserId;
            }
        }
        return "";
    }

    public static int getAccountSampleRate() {
        String info = getAccountInfo();
        // hashCode can be negative and % keeps the sign, so abs is applied afterwards. For
        // example, a hash of -257 gives -57, which becomes 57. Without an identifier the rate is
        // 0.
        return !TextUtils.isEmpty(info) ? Math.abs(info.hashCode() % 100) : 0;
    }

    /**
     * When sPreUid is non-zero and differs from event.uid, the two values swap. For example, with
     * sPreUid 7 and event.uid 9, the event gets 7 and sPreUid becomes 9, so a later event with uid
     * 9 passes unchanged. For LikeCommonStats the login_state swaps in step with the uid.
     */
    public static void fillAccountInfo(AbstractCommonStats event) {
        if(event == null) return;
        int preEventUid32 = event.uid;
        if (preEventUid32 != sPreUid && sPreUid != 0) {
            event.uid = sPreUid;
            if (event instanceof LikeCommonStats) {
                LikeCommonStats likeStat = (LikeCommonStats) event;
                int oldState = likeStat.login_state;
                likeStat.login_state = sPreLoginState;
                sPreLoginState = oldState;
            }
            sPreUid = preEventUid32;
        }
        if(event instanceof IndigoCommonStats) {
            IndigoCommonStats indigoStat = (IndigoCommonStats) event;
            String preEventUserId = indigoStat.userId;
            // An empty stored user id never overwrites the event, and the same holds for a stored
            // uid64 of 0 below.
            if (!TextUtils.isEmpty(sPreUserId) && !sPreUserId.equals(preEventUserId)) {
                indigoStat.userId = sPreUserId;
                sPreUserId = preEventUserId;
            }
            long preEventUid64 = indigoStat.uid64;
            if (preEventUid64 != sPreUid64 && sPreUid64 != 0) {
                indigoStat.uid64 = sPreUid64;
                sPreUid64 = preEventUid64;
            }
        }
    }
}
