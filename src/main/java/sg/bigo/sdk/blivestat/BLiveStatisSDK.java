/*
 * Collects and uploads app statistics through one process-wide singleton that callers reach with
 * instance(). initConfig must run first: it stores the application context, builds the
 * general-event and alarm stores, and sets mIsInit, which onResume needs before it does anything.
 * onResume and pause drive a session state machine in the UI process: pause arms a main-thread
 * timer, and if no onResume cancels it in time, quitApp ends the session and reports stay time and
 * the page trace. Report methods hand their work to StatThread, and general events first pass the
 * disable flag and the per-event sampling check, which may add a "_p_" tag.
 */
package sg.bigo.sdk.blivestat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Dns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.blivestat.alarm.AlarmDataPool;
import sg.bigo.sdk.blivestat.base.DAUExecutorScheduled;
import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.sdk.blivestat.base.generalstat.IReportGeneralInstall;
import sg.bigo.sdk.blivestat.database.StatCacheDbFactory;
import sg.bigo.sdk.blivestat.info.BaseStaticsInfo;
import sg.bigo.sdk.blivestat.info.FillCommonInfoFilter;
import sg.bigo.sdk.blivestat.info.StaticsInfo;
import sg.bigo.sdk.blivestat.info.config.StatisConfig;
import sg.bigo.sdk.blivestat.log.IStatLog;
import sg.bigo.sdk.blivestat.log.StatLog;
import sg.bigo.sdk.blivestat.utils.DualSimUtils;
import sg.bigo.sdk.blivestat.utils.HttpUtils;
import sg.bigo.sdk.blivestat.utils.InternalLog;
import sg.bigo.sdk.blivestat.utils.StatAccountChangeHelper;
import sg.bigo.sdk.blivestat.utils.Utils;

/** 
 * 静态统计主类，普通业务方使用时只需要调用此类
 *
 */
public final class BLiveStatisSDK {

    public static final String REPORT_URL_HELLO = "http://collector-h.example/stats";
    public static final String REPORT_URL_HELLO_DEBUG = "http://203.0.113.11:9210/stats";

    public static final String REPORT_URL_CUBE = "https://collector-c.example/stats";

    public static final String REPORT_URL_DEBUG = "http://203.0.113.10:9210/stats";

    public static final String REPORT_URL_LIVE_LIKE = "https://collector-l.example/stats";

    public static final String REPORT_URL_LIVE_LIKE_CN = "https://collector-lc.example/stats";

    public static final String ALARM_TYPE_URI = "uri";

    public static final String ALARM_TYPE_HTTP = "http";

    public static final String TAG = "BLiveStatisSDK";

    //应用在后台停留超过此时长即视为退出
    public static final int DEFAULT_BACKGROUND_DURATION_MILLIS_AS_QUIT = 30 * 1000;

    /**
     * Built eagerly at class load. Its constructor also replaces the static mBaseEventApi, so each
     * report routed through that field uses the API set up here.
     */
    private static final BLiveStatisSDK sApi = new BLiveStatisSDK();

    /**
     * Holds the part of the process name after ":", as returned by Utils.getSubStringAfterChar in
     * initConfig; it stays empty until then.
     */
    public static String sCurrentProcessName = "";
    /**
     * Set only in initConfig. While false, onResume returns false at once, and pause,
     * checkDAUSchedule and reportLifeTimeOfUser return without doing anything.
     */
    public static boolean sIsUIProcess = false;
    public static final int STATE_INVALID = -1;
    public static final int STATE_STARTED = 1;
    public static final int STATE_QUITED = 2;
    private static boolean sDebug;
    /**
     * The delay QuitTimer waits after pause before it calls quitApp. No code in this class changes
     * it from the 30 s default.
     */
    private static int backgroundDurationMillisAsQuit = DEFAULT_BACKGROUND_DURATION_MILLIS_AS_QUIT;
    /**
     * Starts at STATE_INVALID. onResume moves INVALID or QUITED to STARTED and quitApp moves
     * STARTED to QUITED, so a new session is only opened after a quit or on the first resume.
     */
    private int mState = STATE_INVALID;
    private volatile Context mContext;
    /**
     * Bound to the main looper, so quitApp always runs on the main thread, whichever thread called
     * pause.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile QuitTimer mQuittimer = new QuitTimer();
    /**
     * Keeps the install report to once per session. onResume sets it with getAndSet, so only the
     * first concurrent caller reports, and quitApp clears it for the next session.
     */
    private volatile AtomicBoolean hasReportInstallRun = new AtomicBoolean(false);

    /**
     * The page passed to the last onResume. reportDailyReport sends it as the heartbeat page.
     */
    private String currentPageName = "";

    private boolean mDisabled = false;

    /**
     * -1 marks "no sampling configured". setSampleReportConfig only stores rates from 0 to 99, so
     * this value can never clash with a real rate.
     */
    private static int DEFAULT_SAMPLE_RATE = -1;

    private static int MAX_APP_SIZE_PER_REPORT = 30;

    /**
     * the field is without use.
     */
    private String packageName;

    private BLiveGeneralEventStats mGeneralEventStats;

    private static BaseEventApi mBaseEventApi;

    private AlarmDataPool mAlarmDataPool;

    /**
     * Pages that have been entered and left since the last upload. It is read and replaced only
     * while holding the monitor of this instance.
     */
    private JSONArray mUserPageTrace = new JSONArray();
    /**
     * The page that is open now, set by enterPage and closed by leavePage. It is null between a
     * pause and the next resume.
     */
    private JSONObject mTempPage = null;
    /**
     * Hooked into BaseEventApi in the constructor, so install results are reported as event
     * 010101001 with new_install set to the given newInstall value.
     */
    IReportGeneralInstall mReportGeneralInstallCallback = new IReportGeneralInstall() {
        @Override
        public void reportGeneralInstallEvent(int newInstall) {
            Map<String, String> map = new HashMap<>(1);
            map.put("new_install", "" + newInstall);
            // Goes through reportGeneralEventImmediately, so the disable flag and sampling for
            // this event id still apply.
            reportGeneralEventImmediately(BaseEventURI.EVENT_INSTALL_APP_EVENT_ID, map);
        }
    };

    private long mLaunchTime = 0;
    private long mPauseTime = 0;
    private boolean mIsInit = false;
    /**
     * Maps an event id to its sampling rate. setSampleReportConfig rebuilds it, and whetherReport
     * reads it for each general event.
     */
    private HashMap<String, Integer> mSampleReportConfigHashMap;

    private BLiveStatisSDK() {
        mSampleReportConfigHashMap = new HashMap<>();
        mBaseEventApi = new BaseEventApi();
        // Registering the callback here, before any caller can reach the instance, lets install
        // results reported later always find a receiver.
        mBaseEventApi.setGeneralInstallCallback(mReportGeneralInstallCallback);
    }

    public static BLiveStatisSDK instance() {
        return sApi;
    }

    /**
     * 设置数据发送的回调
     *
     * @param callback
     */
    public void setSenderCallback(final StatisSenderCallback callback) {
        // Posted to StatThread, so the callback only takes effect once earlier queued tasks have
        // run.
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                BLiveStatisHttpSender.getInstance().setSenderCallback(callback);
            }
        });
    }

    public void setExternDns(Dns dns) {
        HttpUtils.setExternDns(dns);
    }

    public void disable() {
        InternalLog.i("SDK disable report");
        // Only the general-event report methods check mDisabled; UploadApi.sDisabled carries the
        // flag to the upload side.
        mDisabled = true;
        UploadApi.sDisabled = true;
    }

    /**
     * 设置是否打开所有log
     *
     * @param openlog
     */
    public void setOpenAllLog(boolean openlog) {
        InternalLog.setOpenAllLog(openlog);
    }

    /**
     * 设置是否为测试调试模式
     * @param debug
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setUserAgent(String ua) {
        BLiveStatisHttpSender.setUserAgent(ua);
    }

    /**
     * 设置数据上报的url
     *
     * @param url
     * @param urlDebug
     */
    public void setReportUrl(String url, String urlDebug) {
        BLiveStatisHttpSender.setReportUrl(url, urlDebug);
    }

    public void setReportUrl(String url) {
        // Uses REPORT_URL_DEBUG as the debug endpoint, while the two-argument form lets the caller
        // choose it.
        BLiveStatisHttpSender.setReportUrl(url, REPORT_URL_DEBUG);
    }

    /**
     * 设置Context
     *
     * @param context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public void initConfig(Context context, StatisConfig config, int appId, String processName) {
        // Runs at most once per process. Later calls, even with a different config or appId, are
        // ignored, and a null context is logged and dropped without setting mIsInit.
        if (context == null || mIsInit) {
            if (context == null) {
                StatLog.e(TAG, "initConfig context == null");
            }
            return;
        }
        mContext = context.getApplicationContext();

        if (mQuittimer != null) {
            // Cancels any quit that is already pending, so a session is not closed while it is
            // being initialized.
            mQuittimer.clearQuitTimer();
        }

        sIsUIProcess = Utils.isUIProcess(processName);
        sCurrentProcessName = Utils.getSubStringAfterChar(processName, ":");
        // The cache database is keyed by the full process name, not by the shortened
        // sCurrentProcessName.
        StatCacheDbFactory.initStatDb(mContext, processName);
        FillCommonInfoFilter.setConfig(config);
        FillCommonInfoFilter.setAppkey(appId);

        BaseEventURI.initAppKey(appId);

        if (mGeneralEventStats == null) {
            mGeneralEventStats = new BLiveGeneralEventStats(mContext);
        }
        // Set before the async work below is posted. onResume can therefore start a session while
        // DualSimUtils is still initializing on StatThread.
        mIsInit = true;
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                DualSimUtils.instance().init(mContext);
                // Sends events that were cached earlier, as soon as the sender is ready.
                BLiveStatisHttpSender.getInstance().triggerSend();
            }
        });
        if (mAlarmDataPool == null)
            mAlarmDataPool = new AlarmDataPool(mContext, mGeneralEventStats);
    }


    /**
     * @param currentPageName
     * @return
     */
    public boolean onResume(String currentPageName) {
        return onResume(currentPageName, true, true);
    }

    /**
     * @param currentPageName 当前页面在引擎中的标志
     * @return
     */
    public boolean onResume(String currentPageName, boolean checkDau, boolean checkInstall) {
        boolean ret = false;
        // Pages in non-UI processes, or pages resumed before initConfig, are neither tracked nor
        // able to start a session.
        if (!sIsUIProcess || !mIsInit) {
            return ret;
        }
        if (mQuittimer != null) {
            // Resuming within backgroundDurationMillisAsQuit of the last pause cancels the pending
            // quit. The session then goes on with the same id, and the method returns false.
            mQuittimer.clearQuitTimer();
        }
        if (checkDau) {
            checkDAUSchedule();
        }
        if (mState == STATE_QUITED || mState == STATE_INVALID) {
            UploadApi.generateSession();
            mState = STATE_STARTED;
            ret = true;
            // Checked only when a new session starts. Once hasReportInstallRun is true, later
            // resumes in the same session skip the install report, even with checkInstall set.
            if (!hasReportInstallRun.getAndSet(true) && checkInstall) { //处理后多线程多次调用问题
                reportInstallEvent(mContext);
            }
            // Brings back the foreground request limit if appLifeChange(false) had lowered it
            // before the new session began.
            if (HttpUtils.getMaxRequest() == HttpUtils.MAX_REQUEST_BACKGROUND) {
                HttpUtils.getHttpClient().dispatcher().setMaxRequests(HttpUtils.MAX_REQUEST);
            }
        }

        this.currentPageName = currentPageName;
        // Runs on every resume, not only at session start, so each page visit opens a new trace
        // entry.
        enterPage(this.currentPageName);
        return ret;
    }

    /**
     * 由顶层Activity的onPause调用
     */
    public void pause() {
        // The UI-process check is the only guard here. Unlike onResume, pause does not check
        // mIsInit.
        if (!sIsUIProcess) {
            return;
        }
        if (mQuittimer != null) {
            // Each pause posts the same Runnable again. clearQuitTimer removes every pending copy,
            // so one resume cancels them all.
            mQuittimer.startQuitTimer();
        }
        mPauseTime = System.currentTimeMillis();
        leavePage();
    }

    /**
     * Mark: application will try to quit ASAP
     */
    private void quitApp() {
        // The DAU scheduler is closed even when no session is running. checkDAUSchedule restarts
        // it on the next resume that has checkDau set.
        DAUExecutorScheduled.getInstance().closeNow();
        if (mState == STATE_STARTED) {
            UploadApi.exit();
            mState = STATE_QUITED;
            hasReportInstallRun.set(false);
            // Runs before the page trace upload. Both use the pause time and trace gathered by the
            // pause that started this quit.
            reportLifeTimeOfUser(mContext);
            reportUserPageOperationTrace();
            InternalLog.i("Simulate quit app");
        }
    }

    public void checkReportEventAndSend() {
        UploadApi.checkCacheAndSend(mContext);
    }

    /**
     * 静态统计的状态
     *
     * @return STATE_INVALID:-1<br>
     * STATE_STARTED:1<br>
     * STATE_QUITED:2<br>
     */
    public int getStaticState() {
        return mState;
    }


    public Context getContext() {
        return mContext;
    }

    private void enterPage(String currentPageName) {
        // Pages are not traced for the LIKE app key, so leavePage and reportUserPageOperationTrace
        // skip that key as well.
        if (BaseEventURI.appKey == BaseEventURI.LIKE_APP_KEY)
            return;
        long startTime = System.currentTimeMillis();
        mTempPage = new JSONObject();
        try {
            mTempPage.put("class_name", currentPageName == null ? "" : currentPageName);
            mTempPage.put("start_time", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void leavePage() {
        if (BaseEventURI.appKey == BaseEventURI.LIKE_APP_KEY)
            return;
        long endTime = System.currentTimeMillis();
        // A leave without an open page, such as a second pause, adds nothing. Clearing mTempPage
        // afterwards stops the same entry from being added twice.
        if (mTempPage != null) {
            try {
                mTempPage.put("end_time", endTime);
                // Appends under the same monitor that reportUserPageOperationTrace holds while it
                // uploads and swaps the array, so no entry is lost during the swap.
                synchronized (this) {
                    mUserPageTrace.put(mTempPage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mTempPage = null;
        }
    }

    /**
     * 上报自定义事件明细数据
     *
     * @param context 当前Context
     * @param event   {@link BaseStaticsInfo}
     */
    public void reportEvent(final Context context, final BaseStaticsInfo event) {
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                UploadApi.reportEvent(context, event);
            }
        });
    }

    /**
     * 上报自定义事件明细数据
     *
     */
    public void reportEvent(final Context context, final BaseStaticsInfo event, final boolean send) {
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                UploadApi.reportEvent(context, event, send);
            }
        });
    }

    /**
     * 填充基础公共信息后上报事件
     *
     */
    public void reportBaseEvent(final Context context, final BaseStaticsInfo stat, final boolean send) {
        // Checked on the calling thread, before the context is used inside the posted task.
        if (context == null) {
            StatLog.e(TAG, "reportBaseEvent context==null");
            return;
        }

        StatThread.post(new Runnable() {
            @Override
            public void run() {
                Context cxt = context.getApplicationContext();
                // Calls reportEvent, which posts again. The event reaches UploadApi only after two
                // StatThread hops, and it is filled with common info in between.
                reportEvent(cxt, FillCommonInfoFilter.fillBaseCommon(cxt, stat), send);
            }
        });
    }

    /**
     * Defaults send to false. reportEvent passes the flag on to UploadApi.reportEvent unchanged.
     */
    public void reportBaseEvent(Context context, BaseStaticsInfo stat) {
        reportBaseEvent(context, stat, false);
    }

    /**
     * 填充公共信息后上报事件
     *
     */
    public void reportCommonEvent(final Context context, final StaticsInfo info, final boolean send) {
        if (context == null) {
            StatLog.e(TAG, "reportCommonEvent context==null");
            return;
        }

        StatThread.post(new Runnable() {
            @Override
            public void run() {
                Context cxt = context.getApplicationContext();
                reportEvent(cxt, FillCommonInfoFilter.fillCommon(cxt, info), send);
            }
        });
    }

    public void reportCommonEvent(Context context, StaticsInfo stat) {
        reportCommonEvent(context, stat, false);
    }

    /**
     * 上报登录
     *
     * @param loginType 登录类型 参考{@link BaseStaticsInfo}
     */
    public void reportLogin(final Context context, final String loginType) {
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                mBaseEventApi.reportLogin(context, loginType);
            }
        });
    }

    /**
     * 上报注册
     *
     * @param registerType 注册类型 参考
     *                     {@link BaseStaticsInfo}
     */
    public void reportRegister(final Context context, final String registerType) {
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                mBaseEventApi.reportRegister(context, registerType);
            }
        });
    }

    /**
     * 上报安装事件，未上报过时才会发送
     *
     * @param context
     */
    public void reportInstallEvent(final Context context) {
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                InternalLog.i("try reportInstallEvent");
                mBaseEventApi.sendInstallationReportIfNotYet(context);
            }
        });
    }

    /**
     * 上报DAU
     */
    public void reportDailyReport(final Context context) {
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                // A null context falls back to the one stored by initConfig or setContext.
                mBaseEventApi.reportDailyReport(context == null ? mContext : context);
                // Sends the heartbeat only when a page name was recorded by onResume.
                reportCurrentPage();
            }
        });
    }

    /**
     * 延迟发送事件
     */
    public void reportGeneralEventDefer(final String event_id, final Map<String, String> params) {
        if (mDisabled) {
            InternalLog.i("reportGeneralEventDefer but disabled");
            return;
        }

        // Copying the map means the "_p_" sample tag never reaches the caller's map, and later
        // edits by the caller cannot change the queued event.
        final Map<String, String> copyParams = params != null ? new HashMap<String, String>(params) : null;
        if (!whetherReport(event_id, copyParams)) {
            return;
        }
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                if (mGeneralEventStats != null) {
                    // The final true argument marks the event as deferred, while
                    // reportGeneralEventImmediately passes false.
                    mGeneralEventStats.reportGeneralEvent(event_id, copyParams, true);
                }
            }
        });
    }

    /**
     * 立即发送通用事件
     */
    public void reportGeneralEventImmediately(final String event_id, final Map<String, String> params) {
        if (mDisabled) {
            InternalLog.i("reportGeneralEventImmediately but disabled");
            return;
        }

        final Map<String, String> copyParams = params != null ? new HashMap<String, String>(params) : null;
        if (!whetherReport(event_id, copyParams)) {
            return;
        }

        StatThread.post(new Runnable() {
            @Override
            public void run() {
                if (mGeneralEventStats != null) {
                    mGeneralEventStats.reportGeneralEvent(event_id, copyParams, false);
                }
            }
        });
    }

    /**
     * 立即发送通用事件列表
     */
    public void reportGeneralEventListImmediately(final String event_id, final ArrayList<Map<String, String>> eventlist) {
        if (mDisabled) {
            InternalLog.i("reportGeneralEventListImmediately but disabled");
            return;
        }

        // The list is not copied, so when sampling applies, "_p_" is written into the caller's own
        // maps.
        if (!whetherReport(event_id, eventlist)) {
            return;
        }

        StatThread.post(new Runnable() {
            @Override
            public void run() {
                if (mGeneralEventStats != null) {
                    mGeneralEventStats.reportGeneralEventList(event_id, eventlist);
                }
            }
        });
    }

    /**
     * 获取统计上报的包装接口
     *
     * @return 统计上报的包装接口
     */
    public IStatReport getGNStatReportWrapper() {
        // Returns a new wrapper object on every call.
        return new GNStatReportWrapper();
    }

    public void setBackupHost(String backupHostJson) {
        HttpUtils.setBackupHostJson(backupHostJson);
    }

    /**
     * 设置通用统计的API全局额外信息
     *
     * @param extra           额外信息
     * @param addOld          是否与已有的额外信息合并，false 时替换
     */
    public void setGeneralEventExtraInfo(Map<String, String> extra, boolean addOld) {
        setGeneralEventExtraInfo(extra, addOld, null);
    }

    /**
     * 设置通用统计的API全局额外信息
     *
     * @param extra           额外信息
     * @param addOld          是否与已有的额外信息合并，false 时替换
     * @param callback        设置结果回调
     */
    public void setGeneralEventExtraInfo(Map<String, String> extra, boolean addOld, ICommonCallback callback) {
        // Before initConfig creates mGeneralEventStats, the call does nothing and the callback is
        // never handed on.
        if (null != mGeneralEventStats) {
            mGeneralEventStats.setGeneralEventExtra(extra, addOld, callback);
        }
    }

    /**
     * DAU定时任务只由界面主进程启动，其他进程直接返回
     */
    private void checkDAUSchedule() {
        if (!sIsUIProcess) {
            return;
        }
        // Starts the repeating DAU job only if it is not already scheduled, so repeated resumes do
        // not stack more jobs.
        if (!DAUExecutorScheduled.getInstance().isOnScheduled()) {
            DAUExecutorScheduled.getInstance().defaultScheduleWithFixedDelay(mContext);
        }
    }

    private void reportLifeTimeOfUser(Context context) {
        if (!sIsUIProcess) {
            return;
        }
        // Both times must be set. mLaunchTime is set only by appLifeChange(true), so a session
        // with no foreground callback reports no stay time.
        if (mPauseTime > 0 && mLaunchTime > 0) {
            long staytime = mPauseTime - mLaunchTime;
            HashMap<String, String> map = new HashMap<>();
            map.put("app_staytime1", "" + staytime); //用户停留总时间1
            // Example: launch at 1000 ms and pause at 61000 ms gives app_staytime1 = 60000 and
            // app_staytime2 = 90000.
            map.put("app_staytime2", "" + (staytime + DEFAULT_BACKGROUND_DURATION_MILLIS_AS_QUIT)); //用户停留总时间2 = 1 + 30000
            map.put("login_timestamp", "" + mLaunchTime); //启动时间戳
            reportGeneralEventImmediately(BaseEventURI.EVENT_USER_LIFE_TIME_ID, map);
            // Both timestamps are reset, so the same stay is never reported twice.
            mPauseTime = 0;
            mLaunchTime = 0;
        }
    }

    private void setLaunchTime() {
        mLaunchTime = System.currentTimeMillis();
    }

    /*
    上报当前停留的页面
     */
    private void reportCurrentPage() {
        if (!TextUtils.isEmpty(currentPageName)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("stay_place", currentPageName);
            reportGeneralEventImmediately(BaseEventURI.EVENT_HEART_BEAT_FORM_PAGE_NAME_ID, map);
        }
    }

    private void reportUserPageOperationTrace() {
        if (BaseEventURI.appKey == BaseEventURI.LIKE_APP_KEY)
            return;
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized (BLiveStatisSDK.this) {
                    if (mUserPageTrace.length() > 0) {
                        Map<String, String> map = new HashMap<>();
                        map.put("page_list", mUserPageTrace.toString());
                        reportGeneralEventImmediately(BaseEventURI.EVENT_USER_PAGE_OPERATION_TRACE_ID, map);
                        // Swaps in a new array rather than clearing the old one. The string
                        // already built for the report stays as it is, and pages left after this
                        // point start a new batch.
                        mUserPageTrace = new JSONArray(); //上报后换新实例
                    }
                }
            }
        });
    }

    public void setSampleReportConfig(String jsonStr) {

        InternalLog.i("SampleReportConfig call");
        // Clearing first means that an empty, null or unparsable config turns sampling off for
        // every event that was not re-added.
        mSampleReportConfigHashMap.clear();

        if (TextUtils.isEmpty(jsonStr))
            return;

        try {

            JSONArray requestArr = new JSONArray(jsonStr);

            int count = requestArr.length();
            for (int i = 0; i < count; i++) {
                // A non-object element throws here. Entries parsed before it are kept, and the
                // rest are skipped.
                JSONObject json = requestArr.getJSONObject(i);

                String event = json.optString("eid");
                int sampleRate = json.optInt("p", DEFAULT_SAMPLE_RATE);
                // Keeps rates from 0 to 99. Example: [{"eid":"a","p":20},{"eid":"b","p":100}]
                // stores only a→20, and an entry without "p" falls back to -1 and is dropped.
                if (!TextUtils.isEmpty(event) && sampleRate >= 0 && sampleRate < 100) {
                    mSampleReportConfigHashMap.put(event, sampleRate);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getSampleRateByEventId(String eventId) {
        if (!TextUtils.isEmpty(eventId)) {
            Integer sampleRate = mSampleReportConfigHashMap.get(eventId);
            return sampleRate != null ? sampleRate : DEFAULT_SAMPLE_RATE;
        } else {
            return DEFAULT_SAMPLE_RATE;
        }
    }

    /**
     * Reports only when the account rate is below the configured rate, and then tags the params
     * with "_p_". Example: with rate 20, an account rate of 15 is reported with _p_=20 and 25 is
     * dropped. A rate of 0 passes only if the account rate is negative. Null params, which
     * reportGeneralEvent drops anyway, are never reported.
     */
    private boolean whetherSampleReport(Map<String, String> paramsMap, int sampleRate) {

        boolean ret = false;

        String rate = String.valueOf(sampleRate);

        if (paramsMap != null && StatAccountChangeHelper.getAccountSampleRate() < sampleRate) {
            ret = true;
            paramsMap.put("_p_", rate);
        }
        return ret;
    }

    private boolean whetherSampleReport(ArrayList<Map<String, String>> paramsMapList, int sampleRate) {

        boolean ret = false;

        // A null or empty list is never reported. When sampling passes, every map in the list gets
        // the same "_p_" tag.
        if (paramsMapList != null && paramsMapList.size() > 0) {

            String rate = String.valueOf(sampleRate);

            if (StatAccountChangeHelper.getAccountSampleRate() < sampleRate) {
                ret = true;
                for (Map<String, String> paramsMap : paramsMapList) {
                    paramsMap.put("_p_", rate);
                }
            }
        }
        return ret;
    }

    private boolean whetherReport(String eventId, Map<String, String> paramsMap) {
        boolean ret = false;
        int sampleRate = getSampleRateByEventId(eventId);
        // Events without a configured rate are always reported. Configured events go to the
        // account-rate check, which can also tag the params.
        if (sampleRate != DEFAULT_SAMPLE_RATE) {
            ret = whetherSampleReport(paramsMap, sampleRate);
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean whetherReport(String eventId, ArrayList<Map<String, String>> paramsMapList) {
        boolean ret = false;
        int sampleRate = getSampleRateByEventId(eventId);
        if (sampleRate != DEFAULT_SAMPLE_RATE) {
            ret = whetherSampleReport(paramsMapList, sampleRate);
        } else {
            ret = true;
        }
        return ret;
    }

    public void addAlarm(final String metric, final String type, final boolean success, final int costTime, final String resultCode, final boolean connected) {
        // Alarms are dropped until initConfig has created the pool.
        if (mAlarmDataPool == null) {
            return;
        }
        if (!TextUtils.isEmpty(metric)) {
            // The type is matched without regard to case. Any other type, or an empty metric, ends
            // at the log line below and is not recorded.
            if (ALARM_TYPE_HTTP.equalsIgnoreCase(type) || ALARM_TYPE_URI.equalsIgnoreCase(type)) {
                // A success with a cost of zero or less is only logged. The alarm is still
                // recorded as given.
                if (success && costTime <= 0)
                    InternalLog.i("addAlarm, success req costTime = 0");

                StatThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mAlarmDataPool.addAlarmMetric(metric, type, success, costTime, resultCode, connected);
                    }
                });
                return;
            }
        }
        InternalLog.i("addAlarm, metric=" + metric + ",type=" + type);
    }


    public interface StatisSenderCallback {

        /**
         * 数据启动发送回调
         *
         * @param count  发送的条数
         * @param events 发送的事件列表
         */
        void onStartSendEvent(int count, List<Pair<String, Long>> events);

        /**
         * 发送数据成功回调
         *
         * @param count  成功的条数
         * @param events 成功的事件列表
         */
        void onEventSendSuccessly(int count, List<Pair<String, Long>> events, int extra1, int extra2);

        /**
         * 数据发送失败回调
         *
         * @param count  失败的条数
         * @param events 失败的事件列表
         */
        void onEventSendFailed(int count, List<Pair<String, Long>> events);

    }


    /**
     * APP前后台切换回调
     */
    public void appLifeChange(boolean state) {
        // true means foreground and false means background. The runnables use mGeneralEventStats
        // without a null check, so this expects initConfig to have run.
        if (state) {
            InternalLog.i("app enter foreground");
            //在前台时使用5线程
            StatThread.post(new Runnable() {
                @Override
                public void run() {
                    HttpUtils.getHttpClient().dispatcher().setMaxRequests(HttpUtils.MAX_REQUEST);
                    mGeneralEventStats.checkSendGeneralStats();
                }
            });
            if (null != mAlarmDataPool) {
                mAlarmDataPool.enterForeground();
            }
            // This is the only place that sets mLaunchTime, which reportLifeTimeOfUser later uses
            // as the session start.
            setLaunchTime();
        } else {
            InternalLog.i("app enter background");
            //app 进入后台，事件上报使用单线程
            StatThread.post(new Runnable() {
                @Override
                public void run() {
                    HttpUtils.getHttpClient().dispatcher().setMaxRequests(HttpUtils.MAX_REQUEST_BACKGROUND);
                    // Stops the periodic send timer while in the background, and checkSendDefer
                    // then handles the deferred events.
                    mGeneralEventStats.cancelSendGeneralStatsTimer();
                    mGeneralEventStats.checkSendDefer();
                }
            });
            if (null != mAlarmDataPool) {
                mAlarmDataPool.enterBackground();
            }
        }
    }

    /**
     * 登出之后调用
     */
    public void onUserLogout() {
        // Calls mGeneralEventStats directly, so this also expects initConfig to have run.
        mGeneralEventStats.onUserLogout();
        if (null != mAlarmDataPool) {
            mAlarmDataPool.onLogout();
        }
    }

    /**
     * 类名：QuitTimer
     * 功能描述：程序将退出倒计时断定器
     */
    private class QuitTimer {

        /**
         * A single Runnable instance, so removeCallbacks in clearQuitTimer finds and removes
         * exactly the posts made by startQuitTimer.
         */
        private final Runnable mQuitTimer = new Runnable() {
            @Override
            public void run() {
                quitApp();
            }
        };

        /**
         * 启动Timer
         */
        void startQuitTimer() {
            mHandler.postDelayed(mQuitTimer, backgroundDurationMillisAsQuit);
        }

        /**
         * 清除Timer
         */
        void clearQuitTimer() {
            mHandler.removeCallbacks(mQuitTimer);
        }
    }

    public void setLogImpl(IStatLog logImpl) {
        // Replaces the StatLog backend used for the error logs in this class, such as the ones in
        // initConfig and the report methods.
        StatLog.setStatLog(logImpl);
    }
}
