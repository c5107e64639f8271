/*
 * Builds install or update, login, register and daily-active events and passes each to
 * UploadApi.reportEvent with immediately set to true. Install detection compares the app's current
 * version code and name with the pair last saved in SharedPreferences, which is cached in two
 * fields. The new pair is saved only when the filled install event carries a device id, so an
 * install report without one is sent again on the next call. Install, login and register each end
 * with a daily report, and the daily report saves its send time through BLiveStatisPreference.
 */
package sg.bigo.sdk.blivestat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.blivestat.base.event.BigoDailyReport;
import sg.bigo.sdk.blivestat.base.event.BigoInstall;
import sg.bigo.sdk.blivestat.base.event.BigoLogin;
import sg.bigo.sdk.blivestat.base.event.BigoRegister;
import sg.bigo.sdk.blivestat.base.generalstat.IReportGeneralInstall;
import sg.bigo.sdk.blivestat.info.FillCommonInfoFilter;
import sg.bigo.sdk.blivestat.info.StaticsInfo;
import sg.bigo.sdk.blivestat.log.StatLog;
import sg.bigo.sdk.blivestat.utils.DualSimUtils;
import sg.bigo.sdk.blivestat.utils.Utils;

final class BaseEventApi {

    private static final String TAG = "BaseEventApi";

    /**
     * Sentinel meaning no version code is known, both in the cache field and as the default when
     * the preference key is absent.
     */
    private static final int INVALID_VERSIONNO = -1;

    /**
     * Sentinel meaning no version name is known; the checks below treat it the same way as
     * TextUtils.isEmpty.
     */
    private static final String INVALID_VERSIONNAME = "";

    /**
     * Cached copy of the version pair saved after the last install report that returned true; it
     * is loaded lazily from preferences.
     */
    private int mInstallVersionNo = INVALID_VERSIONNO;
    private String mInstallVersionName = INVALID_VERSIONNAME;


    private static final String INSTALL_TYPE_INSTALL = "install";
    private static final String INSTALL_TYPE_UPDATE = "update";

    private static final String PARAM_INSTALL_TYPE = "installtype";
    private static final String PARAM_LOGIN_TYPE = "logintype";
    private static final String PARAM_REGISTER_TYPE = "registertype";

    private static final String PARAM_GOOGLEADID = "googleadid";

    private static final String PARAM_ISBACKGROUND = "isbackground";

    /**
     * The numeric install type handed to the general-install callback: 1 for a fresh install, 0
     * for an update.
     */
    private static final int TYPE_INSTALL = 1;
    private static final int TYPE_UPDATE = 0;

    // This is the main reportInstall entrance.
    public void sendInstallationReportIfNotYet(Context context) {
        if (context == null) {
            StatLog.e(TAG, "sendInstallationReportIfNotYet context==null");
            return;
        }
        // Preferences are read while either cached value is unset, so on a device that has never
        // saved a pair they are read again on every call.
        if (mInstallVersionNo == INVALID_VERSIONNO || TextUtils.isEmpty(mInstallVersionName)) {
            SharedPreferences sp = context.getSharedPreferences(BLiveStatisPreference.PREF_NAME, Context.MODE_PRIVATE);
            mInstallVersionNo = sp.getInt(BLiveStatisPreference.PREF_KEY_VERSION_NO, INVALID_VERSIONNO);
            mInstallVersionName = sp.getString(BLiveStatisPreference.PREF_KEY_VERSION_NAME, INVALID_VERSIONNAME);
        }
        int versionNo = INVALID_VERSIONNO;
        String versionName = INVALID_VERSIONNAME;
        boolean installedAlready = false;
        // If reading the package version throws, installedAlready stays false and a report is
        // still sent.
        try {
            versionNo = Utils.getAppVersionCode(context);
            versionName = Utils.getPackageVersionName(context);
            // Example: stored 120/"3.2.0" and current 121/"3.3.0" give false here; the stored
            // values are not sentinels, so the type below is TYPE_UPDATE.
            installedAlready = mInstallVersionNo != INVALID_VERSIONNO
                    && !mInstallVersionName.equals(INVALID_VERSIONNAME)
                    && mInstallVersionNo == versionNo && versionName.equals(mInstallVersionName);
        } catch (Exception e) {
            StatLog.e(TAG, "sendInstallationReportIfNotYet exception :" + e);
        }

        if (!installedAlready) {
            // TYPE_INSTALL is chosen only when both stored values are sentinels; a saved code with
            // an empty name counts as an update.
            int isFirstInstall = mInstallVersionNo == INVALID_VERSIONNO
                    && mInstallVersionName.equals(INVALID_VERSIONNAME) ? TYPE_INSTALL : TYPE_UPDATE;
            // No stored version: confirm with the package's install and update times
            if (isFirstInstall == TYPE_INSTALL) {
                isFirstInstall = checkFirstInstall(context) ? TYPE_INSTALL : TYPE_UPDATE;
            }
            boolean reportResult = reportInstall(context, isFirstInstall);
            // The callback runs whether or not reportResult is true, so it fires again on each
            // retry.
            if (null != mReportGeneralInstallCallback) {
                mReportGeneralInstallCallback.reportGeneralInstallEvent(isFirstInstall);
            }
            StatLog.d(TAG, "really report Install" + reportResult);

            // When the result is false nothing is saved, and the next call repeats the install
            // report and its daily report.
            if (reportResult) {
                SharedPreferences preferences = context.getSharedPreferences(BLiveStatisPreference.PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(BLiveStatisPreference.PREF_KEY_VERSION_NO, versionNo);
                editor.putString(BLiveStatisPreference.PREF_KEY_VERSION_NAME, versionName);
                editor.apply();
                mInstallVersionNo = versionNo;
                mInstallVersionName = versionName;
            }
        }
    }

    /**
     * Returns true when the package's first install time equals its last update time, meaning it
     * has not been updated since install. A null context or a failed package lookup returns false,
     * which turns the report into an update.
     */
    private boolean checkFirstInstall(Context context) {
        if (context == null) {
            return false;
        } else {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Reports an install or update event, then the daily report.
     *
     * @param context
     * @return whether the filled event carries a device id
     */
    private boolean reportInstall(Context context, int isFirstInstall) {
        if (context == null) {
            StatLog.e(TAG, "reportInstall context==null");
            return false;
        }
        BigoInstall installEvent = new BigoInstall();
        if (isFirstInstall == TYPE_INSTALL) {
            installEvent.putEventMap(PARAM_INSTALL_TYPE, INSTALL_TYPE_INSTALL);
        } else {
            installEvent.putEventMap(PARAM_INSTALL_TYPE, INSTALL_TYPE_UPDATE);
        }

        installEvent.putEventMap(PARAM_GOOGLEADID, FillCommonInfoFilter.getAdvertisingId());

        StaticsInfo info = FillCommonInfoFilter.fillCommon(context, installEvent);
        // The device id is read from the filled info before upload, so the return value depends
        // only on it and not on whether the upload succeeds.
        boolean deviceIdExist = !TextUtils.isEmpty(info.deviceid);
        UploadApi.reportEvent(context, info, true);

        // Report dau again when install
        reportDailyReport(context);
        return deviceIdExist;
    }

    /**
     * Optional listener for the install type; it stays null until set, and passing null clears it.
     */
    private IReportGeneralInstall mReportGeneralInstallCallback = null;

    public void setGeneralInstallCallback(IReportGeneralInstall callback) {
        mReportGeneralInstallCallback = callback;
    }

    // This is the main reportLogin entrance.
    public void reportLogin(Context context, String loginType) {

        if (context == null) {
            StatLog.e(TAG, "reportLogin context==null");
            return;
        }

        StatLog.d(TAG, "reportRegister reportLogin" + loginType);

        BigoLogin loginEvent = new BigoLogin();
        loginEvent.putEventMap(PARAM_LOGIN_TYPE, loginType);
        // The session id is null before UploadApi.generateSession runs or after UploadApi.exit.
        loginEvent.sessionid = UploadApi.getSessionId();
        loginEvent.putEventMap(PARAM_GOOGLEADID, FillCommonInfoFilter.getAdvertisingId());

        StaticsInfo info = FillCommonInfoFilter.fillCommon(context, loginEvent);
        UploadApi.reportEvent(context, info, true);

        // Report dau again when login
        reportDailyReport(context);
    }

    public void reportRegister(Context context, String registerType) {
        if (context == null) {
            StatLog.e(TAG, "reportRegister context==null");
            return;
        }
        StatLog.d(TAG, "reportRegister registerType" + registerType);

        // Unlike login and the daily report, no session id is set on this event.
        BigoRegister registerEvent = new BigoRegister();
        registerEvent.putEventMap(PARAM_REGISTER_TYPE, registerType);
        registerEvent.putEventMap(PARAM_GOOGLEADID, FillCommonInfoFilter.getAdvertisingId());
        StaticsInfo info = FillCommonInfoFilter.fillCommon(context, registerEvent);

        UploadApi.reportEvent(context, info, true);

        // Report dau again when register
        reportDailyReport(context);
    }

    // Reports the daily active user event and records the report time
    public void reportDailyReport(Context context) {
        StatLog.d(TAG, "reportDailyReport");
        if (context == null) {
            StatLog.e(TAG, "reportDailyReport context==null");
            return;
        }

        BigoDailyReport dailyReportEvent = new BigoDailyReport();
        // This path always marks the daily report as sent from the foreground.
        dailyReportEvent.putEventMap(PARAM_ISBACKGROUND, "false");
        dailyReportEvent.putEventMap(PARAM_GOOGLEADID, FillCommonInfoFilter.getAdvertisingId());

        dailyReportEvent.sessionid = UploadApi.getSessionId();

        // SIM details are added only when at least one SIM entry exists and its JSON encoding
        // succeeds.
        final String simInfo = getSimInfoString();
        if (simInfo != null) {
            dailyReportEvent.putEventMap("SIMInfo", simInfo);
        }

        final String androidId = FillCommonInfoFilter.getAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            dailyReportEvent.putEventMap("androidId", androidId);
        }

        // Extra fields come from a map held by FillCommonInfoFilter. A null map is skipped, and so
        // is each entry whose key or value is empty.
        Map<String, String> dailyReportReserveMap = FillCommonInfoFilter.getDailyReportReserveMap();
        if (dailyReportReserveMap != null) {
            for (Map.Entry<String, String> ref : dailyReportReserveMap.entrySet()) {
                final String key = ref.getKey();
                final String val = ref.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                    dailyReportEvent.putEventMap(key, val);
                }
            }
        }

        StaticsInfo info = FillCommonInfoFilter.fillCommon(context, dailyReportEvent);

        UploadApi.reportEvent(context, info, true);
        // The time is saved after reportEvent returns, even when UploadApi.sDisabled made it drop
        // the event.
        BLiveStatisPreference.setLastReportDAUTime(context, System.currentTimeMillis());
    }

    /**
     * Encodes each SIM entry as a JSON object holding its state, slot index, SIM operator and
     * network operator, so two SIMs give an array of two objects. Returns null when the list is
     * empty or a JSONException occurs.
     */
    private String getSimInfoString(){
        final List<DualSimUtils.SimInfo> simInfos = DualSimUtils.instance().getSimInfos();
        if (!simInfos.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (DualSimUtils.SimInfo simInfo : simInfos) {
                    JSONObject object = new JSONObject();
                    object.put("simState", simInfo.getSimState());
                    object.put("slotIdx", simInfo.getSlotIndex());
                    object.put("simOperator", simInfo.getSimOperator());
                    object.put("networkOperator", simInfo.getNetworkOperator());
                    array.put(object);
                }
                return array.toString();
            } catch (JSONException e) {
                StatLog.e("BLiveStatisSDK", "getSimInfoString error:" + e.getMessage());
            }
        }
        return null;
    }
}
