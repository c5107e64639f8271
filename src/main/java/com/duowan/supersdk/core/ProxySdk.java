/*
 * A process-wide singleton that stands between the game and a channel adapter. The adapter class
 * is named by the application meta-data THIRD_SDK_ADAPTER, and an optional application hook class
 * is named by ChannelConfig.App_Config; both are created by reflection. Init runs in a fixed
 * order: init stores the info and listener and asks for missing permissions, then initThen
 * configures Report, and superSdkInit sends the server init request and starts the update check.
 * Most game-facing calls forward to the adapter when one loaded, and otherwise either report a
 * misuse or return a default. The server init result held by the adapter can switch off pay, and a
 * forced update held in updateEntity blocks login.
 */
package com.duowan.supersdk.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.supersdk.app.DeviceFinger;
import com.duowan.supersdk.app.MessageManager;
import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.channel.AbsChannelSdk;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkInitResult;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.entity.SdkUpdateEntity;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.excpreport.module.YYGameCrashExceptionHandler;
import com.duowan.supersdk.excpreport.report.ReportBean;
import com.duowan.supersdk.http.HttpRequestManager;
import com.duowan.supersdk.http.ResponseErrorListener;
import com.duowan.supersdk.http.ResponseListener;
import com.duowan.supersdk.permission.MPermission;
import com.duowan.supersdk.report.Report;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.supersdk.ui.AbsSplashActivity;
import com.duowan.supersdk.ui.dialog.UpgradeDialog;
import com.duowan.supersdk.util.CheckUpdateHelper;
import com.duowan.supersdk.util.InitHelper;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.LogUtil;
import com.duowan.supersdk.util.SdkConst;
import com.duowan.supersdk.util.SpConfig;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ProxySdk {
    private static ProxySdk instance;
    /**
     * The class object itself serves as the tag passed to LogUtil.debug.
     */
    private static Object TAG = ProxySdk.class;
    private static AtomicBoolean hasInitBugly = new AtomicBoolean(false);
    /**
     * Flipped once by initExcepReport, so the exception environment and crash handler are
     * installed at most once per process, although both afterAppOnCreate and init call it.
     */
    private static AtomicBoolean hasInitExcepReport = new AtomicBoolean(false);
    /**
     * Heartbeat period in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private static long HEARTBEATINTERVAL = 60 * 1000;
    /**
     * Created in onCreate. It stays null when the meta-data is empty, when the class cannot be
     * loaded, or when the object is not an AbsChannelSdk, and nearly every public method checks
     * it.
     */
    private AbsChannelSdk mThirdSdk;
    /**
     * Optional application hooks, loaded lazily by initApplicationInte; they stay null if
     * reflection fails.
     */
    private SdkAppExtraInterface mAppExtra;
    /**
     * Held weakly so the singleton does not keep the Activity alive; it is first set by init, so
     * getContext needs init to have run.
     */
    private WeakReference<Activity> mContext;
    /**
     * Created in onCreate and shared with the adapter; it carries the game's result listener and
     * the init state that exitGame reads.
     */
    private SuperSdkListenerMgr mListenMgr;
    /**
     * Saved by init for initThen, which may run later from the permission callback rather than
     * inside init.
     */
    private SdkInitInfo sdkInitInfo;

    /**
     * The runtime permissions that checkPermission tests; any that are missing are requested
     * before init continues.
     */
    private String[] checkPermissions = {Manifest.permission.READ_PHONE_STATE, Manifest
            .permission.WRITE_EXTERNAL_STORAGE};
    /**
     * After reporting, the runnable posts itself again, so once started it repeats every
     * HEARTBEATINTERVAL until removeHeart or onDestroy removes it.
     */
    private Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {
            Report.reportHeart();

            MessageManager.getInstance().getHandler().postDelayed(heartRunnable, HEARTBEATINTERVAL);
        }
    };
    /**
     * The last parsed check-update response; login reads it to hold back while a forced update is
     * pending.
     */
    private SdkUpdateEntity updateEntity = null;


    private ProxySdk() {
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls receive the
     * same object.
     */
    public synchronized static ProxySdk createIntance() {
        if (instance == null) {
            instance = new ProxySdk();
        }
        return instance;
    }


    /**
     * The host Activity forwards its permission callback here; the answer to the request init makes
     * with code 190230 continues init through initThen.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[]
            permissions,
                                                  int[] grantResults) {
        boolean granted = MPermission.requestResult(activity, requestCode, permissions, grantResults);
        if (requestCode == SdkConst.BASIC_PERMISSION_REQUEST_CODE) {
            createIntance().initThen(activity, granted);
        }
    }


    public Context getContext() {
        // Returns the Activity from the last init, or null once that Activity has been collected.
        return mContext.get();
    }

    private void initApplicationInte(Context context) {
        /**********  获取Application ExtraInterface    *****************************/
        try {
            // Reads the static App_Config field of ChannelConfig as a class name and instantiates
            // it with its no-argument constructor. Any reflection failure is caught and leaves
            // mAppExtra null, so the application hooks are simply skipped.
            Class<?> cls = Class.forName("com.duowan.supersdk.channel.ChannelConfig");
            String className = String.valueOf(cls.getField("App_Config").get(cls));
            if (className != null) {
                Object object = Class.forName(className).newInstance();
                if (object instanceof SdkAppExtraInterface) {
                    mAppExtra = (SdkAppExtraInterface) object;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mAppExtra = null;
        }
        // Logs true when no hook object was loaded.
        LogUtil.debug(TAG, "thirdApplication:" + (mAppExtra == null));
    }


    private void onCreate(Context context) {

        // Runs only while no adapter is set. A failed load is therefore retried on the next init,
        // and each retry creates a fresh listener manager.
        if (mThirdSdk == null) {
            /**********  获取三方渠道sdk对象    *****************************/
            String className = JUtils.getApplicationMeta(context, "THIRD_SDK_ADAPTER");
            if (JUtils.empty(className)) {
                mThirdSdk = null;
            } else {
                try {
                    Object object = Class.forName(className).newInstance();
                    if (object instanceof AbsChannelSdk) {
                        mThirdSdk = (AbsChannelSdk) object;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtil.debug(TAG, "thirdSDk:" + (mThirdSdk == null));
            // The manager is created even without an adapter, so init can still deliver its
            // failure callback through it.
            mListenMgr = new SuperSdkListenerMgr();
            if (mThirdSdk != null) {
                mThirdSdk.setListenerMgr(mListenMgr);
            }
        }
    }


    /**
     * 全局SDK环境变量
     */
    private void superSdkInit(final Activity context, final SdkInitInfo info) {
        // When offline, init fails through the listener and a toast is shown; neither server
        // request nor update check is sent.
        if (!JUtils.isNetworkConnected(context)) {
            mListenMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "网络不可用，请检查网络连接");
            JUtils.toast("网络不可用，请检查网络连接");
            return;
        }


        // The adapter's channel id tags exception reports and goes into both the init URL and the
        // update URL.
        String channelId = mThirdSdk.getChannelId();
        ReportBean.getInstance().setChannel(channelId);
        ReportBean.getInstance().setGameId(info.appid);

        // The adapter starts once init.do has answered, with its result (null when it failed).
        HttpRequestManager.getInstance().submitStringHttpRequest(InitHelper.buildInitUrl(info, channelId), new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                SdkInitResult result = null;
                // A body that cannot be parsed is reported and leaves result null, so the adapter
                // is started as if the request had failed.
                try {
                    result = new Gson().fromJson(response, SdkInitResult.class);
                } catch (Exception e) {
                    ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "init结果异常:" + e.getMessage());
                }
                // Stored on the adapter so that pay and getChannelCode can read the server answer
                // later.
                mThirdSdk.setmSuperSdkInitResult(result);
                mThirdSdk.init(context, info, result);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "init网络异常:" + (e == null ? "" : e.getMessage()));
                mThirdSdk.init(context, info, null);
            }
        });
        // Sent right after the init request without waiting for it; both answers arrive
        // asynchronously and in either order.
        checkUpdate(context, channelId);


        // The install flag is keyed by DeviceFinger's version plus "_install"; for a version "1.2"
        // the key is "1.2_install". The install event is therefore reported once per version
        // value.
        boolean installed = Boolean.parseBoolean(SpConfig.getString(DeviceFinger.getDeviceFinger()
                .version + "_install", "false"));
        if (!installed) {
            Report.report(Report.REPORT_EVENT_INSTALL);
            SpConfig.putString(DeviceFinger.getDeviceFinger().version + "_install", "true");
        }


        ExceptionReport.crashReport();

    }

    /**
     * Keeps the offered update in updateEntity and shows it; a forced one holds login.
     */
    private void checkUpdate(final Activity activity, String channelId) {
        String url = CheckUpdateHelper.buildCheckUpdateUrl(TModule.getAppId(), channelId, activity.getPackageName());
        HttpRequestManager.getInstance().submitStringHttpRequest(url, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // If parsing throws, the assignment never happens and updateEntity keeps its
                    // previous value.
                    updateEntity = new Gson().fromJson(response, SdkUpdateEntity.class);
                } catch (Exception e) {
                    ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "更新结果异常:" + e.getMessage());
                    return;
                }
                // The dialog is shown only when the response has data and the Activity is not
                // finishing, so no window is opened on an Activity that is closing.
                if (updateEntity != null && updateEntity.getData() != null && !activity.isFinishing()) {
                    new UpgradeDialog(activity).setUpdateEntity(updateEntity).show();
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "更新网络异常:" + (e == null ? "" : e.getMessage()));
            }
        });
    }

    /**
     * 上报心跳
     */
    public void reportHeart() {
        // Removing before posting leaves at most one pending heartbeat; the first report comes one
        // interval after the call, not immediately.
        if (heartRunnable != null) {
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);
            MessageManager.getInstance().getHandler().postDelayed(heartRunnable,
                    HEARTBEATINTERVAL);
        }
    }

    public void removeHeart() {
        if (heartRunnable != null) {
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);
        }
    }

    /**
     * Applaction_beforeattach回调
     */
    public void beforeAppAttach(Context context) {
        // The hook object is loaded on whichever of beforeAppAttach or afterAppOnCreate runs
        // first; later calls reuse it.
        if (mAppExtra == null) {
            initApplicationInte(context);
        }
        addMonitorLog("method_beforeAppAttach");
        if (mAppExtra != null) {
            mAppExtra.beforeAppAttach(context);
        }
    }

    /**
     * Applaction_oncreate 回调
     */
    public void afterAppOnCreate(Context context) {
        if (mAppExtra == null) {
            initApplicationInte(context);
        }
        addMonitorLog("method_afterAppOnCreate");

        JUtils.saveChannelFile(context);

        if (mAppExtra != null) {
            mAppExtra.afterAppOnCreate(context);
        }

        // Exception reporting is set up at application creation; the same call in init then does
        // nothing because of the flag.
        initExcepReport(context);
    }

    /**
     * Entry point of the init chain. It ends either with a failure callback, with a permission
     * request whose answer reaches onRequestPermissionsResult, or with a direct call to initThen.
     */
    public void init(Activity activity, SdkInitInfo sdkInitInfo, IResultListener listener) {
        addMonitorLog("method_initSDK");

        TModule.setSdkInitInfo(sdkInitInfo);
        initExcepReport(activity.getApplicationContext());

        if (mThirdSdk == null) {
            onCreate(activity);
        }
        mContext = new WeakReference<>(activity);
        // The listener is set before the adapter check so that the failure callback below can
        // reach it.
        mListenMgr.setResultListener(listener);
        if (mThirdSdk == null) {
            // No channel adapter could be loaded: init fails with 103, as without a network.
            mListenMgr.callBackInitListener(SdkConst.INIT_FAIL_CODE, "渠道SDK加载失败");
            return;
        }
        mThirdSdk.setContext(mContext);
        if (AbsSplashActivity.hasUserFlash()) {
            addMonitorLog("useFlashSDK");
        }
        // Stored only after a successful adapter load, so initThen always uses the info from the
        // last init that got this far.
        this.sdkInitInfo = sdkInitInfo;


        String[] permissions = checkPermission(activity);
        if (permissions != null && permissions.length > 0) {
            MPermission
                    .with(activity).addRequestCode(SdkConst.BASIC_PERMISSION_REQUEST_CODE).permissions(permissions).request();
        } else {
            initThen(activity, true);
        }

    }

    /**
     * Returns the permissions not yet granted, or null when all are granted or the device is below
     * API 23, where nothing is checked. If only storage is missing, for example, the result is a
     * one-element array.
     */
    private String[] checkPermission(Activity activity) {
        ArrayList<String> unPermissionList = new ArrayList<>(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : checkPermissions) {
                if (activity.checkSelfPermission(permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    unPermissionList.add(permission);
                }
            }
        }

        if (unPermissionList.size() > 0) {
            String[] permissions = new String[unPermissionList.size()];
            unPermissionList.toArray(permissions);
            return permissions;
        }

        return null;
    }

    public void initThen(Activity activity, boolean success) {
        // A refusal is only reported; init still carries on with the same steps as after a grant.
        if (!success) {
            // 用户拒绝授权
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "用户拒绝授权", new String[0]);
        }

        TModule.setApplication(activity.getApplication());
        // Report is fully configured before superSdkInit, which can send the install event.
        Report.init(TModule.gMainContext);
        Report.setAppId(TModule.getAppId());
        Report.setResource(mThirdSdk.getChannelId());
        Report.setAdvId(JUtils.getAdvertidFromFile(TModule.gMainContext));
        Report.setSdkSource(mThirdSdk.getSDKSource());
        Report.setLocale(mThirdSdk.getLocale());
        // Real width and height joined by a dot; a 1080 by 2340 screen gives "1080.2340".
        Report.setScreen(JUtils.getScreenRealWidth(activity) + "." + JUtils.getScreenRealHeight(activity));
        superSdkInit(activity, sdkInitInfo);
    }

    /**
     * 登陆
     */
    public void login(final Activity activity, final String loginType) {

        addMonitorLog("method_loginSDK");

        // A pending forced update makes login return silently. Before the update check has
        // answered, login proceeds as usual.
        if (updateEntity != null && updateEntity.getData() != null && updateEntity.getData().isForce()) {
            return;
        }

        if (mThirdSdk != null) {
            // The adapter's login always runs on the main thread. From any other thread it is
            // posted with runOnUiThread, and this method returns before login has run.
            if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mThirdSdk.login(activity, mThirdSdk.getMonitorResult(), loginType);
                    }
                });
            } else {
                mThirdSdk.login(activity, mThirdSdk.getMonitorResult(), loginType);
            }
        } else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用login接口", new String[0]);
        }
    }

    //分享
    public void share(Activity activity, String info, Map<String, String> sharePlatFormtypeMap) {
        if (mThirdSdk != null) {
            mThirdSdk.share(activity, info, sharePlatFormtypeMap);
        } else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用share接口", new String[0]);
        }
    }


    //获取好友列表
    public void getFriendsList(Activity activity) {
        if (mThirdSdk != null) {
            mThirdSdk.getFriendsList(activity);
        } else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用getFriendsList接口", new String[0]);
        }
    }

    /**
     * 支付
     */
    public void pay(final Activity activity, final SdkPayOrder sdkPayOrder) {

        if (mThirdSdk == null) {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用pay接口", new String[0]);
            return;
        }
        // Pay goes ahead unless the server result explicitly switches recharge off. A missing
        // result, from a failed or unparsable init request, lets pay through; when recharge is
        // off, the server tip or a default text is shown instead.
        SdkInitResult result = mThirdSdk.getmSuperSdkInitResult();
        if (result != null && result.getData() != null) {
            if (result.getData().isRecharge()) {
                addMonitorLog("method_paySDK");
                mThirdSdk.pay(activity, sdkPayOrder);
            } else {
                String recharge_tips = result.getData().getRechargeTips();
                JUtils.toast(TextUtils.isEmpty(recharge_tips) ? "充值被关闭" : recharge_tips);
            }
        } else {
            addMonitorLog("method_paySDK");
            mThirdSdk.pay(activity, sdkPayOrder);

        }
    }

    /**
     * 退出
     */
    public void exitGame(Activity activity) {

        addMonitorLog("method_exitSDK");
        // The adapter handles exit only after the listener manager reports init; otherwise the
        // exit listener is called directly with code 201. Before any init has run, nothing
        // happens.
        boolean inited = mListenMgr != null && mListenMgr.isInit();

        if (inited) {
            mThirdSdk.exitGame(activity);
        } else if (mListenMgr != null) {
            mListenMgr.callBackExitListener(201, "游戏自己退出");
        }
    }

    public void logout(Activity activity) {
        addMonitorLog("method_logoutSDK");
        if (mThirdSdk != null) {
            mThirdSdk.logout(activity);
        } else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用logout接口", new String[0]);
        }
    }

    /**
     * 数据收集
     */
    public void colGameData(Activity activity, SdkGameDataInfo sdkGameDataInfo) {

        // A null info is ignored. Each known act sends its own report event and monitor log; any
        // other act only refreshes the game info and is passed on to the adapter.
        if (sdkGameDataInfo != null) {

            Report.freshGameInfo(sdkGameDataInfo);

            if (sdkGameDataInfo.mAct == SdkGameDataInfo.GameDataAct.CREATE_ROLE) {
                Report.report(Report.REPORT_EVENT_CREATEROLE);
                addMonitorLog("method_createRoleSDK");
            } else if (sdkGameDataInfo.mAct == SdkGameDataInfo.GameDataAct.ROLE_UPDATE) {
                addMonitorLog("method_roleLevelUpdateSDK");
                Report.report(Report.REPORT_EVENT_ROLEUPDATE, sdkGameDataInfo.mLevel);
            } else if (sdkGameDataInfo.mAct == SdkGameDataInfo.GameDataAct.ENTRY_SERVER) {
                addMonitorLog("method_enterServerSDK");
                Report.report(Report.REPORT_EVENT_ENTRYSERVER);
            } else if (sdkGameDataInfo.mAct == SdkGameDataInfo.GameDataAct.CREATEROLE_SCENE) {
                Report.report(Report.REPORT_EVENT_ONSCENE, "createrolescene");
                addMonitorLog("method_showCreateRoleSceneSDK");
            } else if (sdkGameDataInfo.mAct == SdkGameDataInfo.GameDataAct.GAMEFIRST_SCENE) {
                Report.report(Report.REPORT_EVENT_ONSCENE, "firstscene");
                addMonitorLog("method_showGameFirstSceneSDK");
            }

            if (mThirdSdk != null) {
                mThirdSdk.colGameData(activity, sdkGameDataInfo);
            }

        }
    }

    public void onStart(Activity activity) {
        addMonitorLog("method_onStartSDK");

        if (mThirdSdk != null) {
            mThirdSdk.onStart(activity);
        } else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用onresume接口", new String[0]);
        }
    }

    /**
     * 常用生命周期
     */
    public void onResume(Activity activity) {
        addMonitorLog("method_onResumeSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onResume(activity);
        } else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用onresume接口", new String[0]);
        }
    }

    public void onPause(Activity activity) {
        addMonitorLog("method_onPauseSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onPause(activity);
        } else {
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化就调用onPause接口", new String[0]);
        }
    }

    public void changeOrientation(Activity activity, int value) {
        addMonitorLog("method_changeOrientationSDK=====" + value);

        if (mThirdSdk != null) {
            mThirdSdk.changeOrientation(activity, value);
        }
    }

    public void onStop(final Activity activity) {
        addMonitorLog("method_onStopSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onStop(activity);
        }

        (MessageManager.getInstance().getHandler())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkGoDesktop(activity);
                    }
                }, 500);
    }

    private void checkGoDesktop(Activity activity) {
        if (activity == null) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Finds the importance of the running process whose name equals the package name; it
        // returns early without an Activity or without a process list.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return;
        }
        int status = -1;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(activity.getPackageName())) {
                status = appProcess.importance;
                break;
            }
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        addMonitorLog("method_onNewIntentSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onNewIntent(activity, intent);
        }
    }

    public void onDestroy(Activity activity) {
        addMonitorLog("method_onDestroySDK");

        // Clears every MessageManager observer and stops the heartbeat; the try keeps a handler
        // failure from escaping onDestroy.
        MessageManager.getInstance().deleteAllObserver();

        if (mThirdSdk != null) {
            mThirdSdk.onDestroy(activity);
        }

        try {
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRestart(Activity activity) {
        addMonitorLog("method_onRestartSDK");
        if (mThirdSdk != null) {
            mThirdSdk.onRestart(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        addMonitorLog("method_onActivityResultSDK");

        if (mThirdSdk != null) {
            mThirdSdk.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public String getSdkSource(Activity activity) {
        // "yy_fx" is returned only when no adapter loaded.
        String source = "yy_fx";
        if (mThirdSdk != null) {
            source = mThirdSdk.getSDKSource();
        }
        return source;
    }

    private String getCompatSdkSource(Activity activity) {
        String channelCode = "";
        if (mThirdSdk != null) {
            try {
                // Parses the adapter's server channelExtra as JSON and takes its channelCode
                // field. A missing result, missing data or bad JSON falls into the catch, and ""
                // is returned.
                String channelExtra = mThirdSdk.getmSuperSdkInitResult().getData()
                        .getChannelExtra();
                JSONObject object = new JSONObject(channelExtra);
                channelCode = object.optString("channelCode", "");
            } catch (Exception e) {
            }
        }
        return channelCode;
    }

    /**
     * 补充接口
     */

    public void openUserCenter(Activity activity) {
        addMonitorLog("method_openUserCenterSDK");

        if (mThirdSdk != null) {
            mThirdSdk.openUserCenter(activity);
        }
    }

    public boolean needShowUserCenter(Activity activity) {
        if (mThirdSdk != null) {
            return mThirdSdk.needShowUserCenter(activity);
        }

        return false;
    }

    public boolean isShowForum(Activity activity) {
        if (mThirdSdk != null) {
            return mThirdSdk.isShowForum(activity);
        }
        return false;
    }

    public void toForum(Activity activity) {
        addMonitorLog("method_toForum");
        if (mThirdSdk != null) {
            mThirdSdk.toForum(activity);
        }
    }


    public boolean isSupportAccountSwitch(Activity activity) {
        if (mThirdSdk != null) {
            return mThirdSdk.isSupportAccountSwitch(activity);
        }

        return false;
    }

    public int getAdultStatus(Activity activity) {
        if (mThirdSdk != null) {
            return mThirdSdk.getAdultStatus(activity);
        }
        // Without an adapter the status is 1.
        return 1;
    }

    public boolean isSupportFcm(Activity activity) {
        if (mThirdSdk != null) {
            return mThirdSdk.isSupportFcm(activity);
        }
        return false;
    }

    public void verifyAdult(Activity activity) {
        if (mThirdSdk != null) {
            mThirdSdk.verifyAdult(activity);
        }
    }

    public boolean isSupportCustomerService(Activity activity) {
        if (mThirdSdk != null) {
            return mThirdSdk.isSupportCustomerService(activity);
        }
        return false;
    }

    public void openCustomerServicePage(Activity activity) {
        if (mThirdSdk != null) {
            mThirdSdk.openCustomerServicePage(activity);
        }
    }

    public void checkBindPhone(Activity activity) {
        if (mThirdSdk != null) {
            mThirdSdk.checkBindPhone(activity);
        }
    }

    public void showBindPhoneView(Activity activity) {
        if (mThirdSdk != null) {
            mThirdSdk.showBindPhoneView(activity);
        }
    }

    public boolean isSupportBindPhone(Activity activity) {
        if (mThirdSdk != null) {
            return mThirdSdk.isSupportBindPhone(activity);
        }
        return false;
    }

    private void addMonitorLog(String msg) {
        // All monitor logs go out at info level under the tag SDK_MONITOR.
        Log.i("SDK_MONITOR", msg);
    }

    private void initExcepReport(Context context) {
        // getAndSet lets exactly one caller through even when afterAppOnCreate and init both call
        // it.
        if (!hasInitExcepReport.getAndSet(true)) {
            addMonitorLog("method_InitExcepReport");
            ExceptionReport.initEnv(context.getApplicationContext(), "sdkexception");
            new YYGameCrashExceptionHandler(context);
        }
    }

    public void reportAds() {
    }

    public String getChannelCode() {
        String channelCode = "{}";
        if (mThirdSdk != null) {
            try {
                // Returns the adapter's raw channelExtra string. "{}" stays the answer when there
                // is no adapter, or when the result or its data is missing and the catch takes
                // over.
                channelCode = mThirdSdk.getmSuperSdkInitResult().getData().getChannelExtra();
            } catch (Exception ex) {
            }
        }
        return channelCode;
    }


}
