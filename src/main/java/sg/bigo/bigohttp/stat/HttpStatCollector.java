/*
 * Aggregates finished request traces into per-key HttpStatUnit buckets and hands each batch to the
 * IReportHttpStat sink. addStat clones the trace on the caller's thread, then posts the counting
 * work to the HttpHandler thread, where the bucket key is built from the stat type, network type,
 * client and server IP, strategy, channel and preconnect flag. A flush (doSendStat) calculates
 * every unit, reports them in one list and clears the map. It is scheduled three minutes after the
 * first stat, runs at once when the map reaches five keys or one bucket reaches 127 requests, and
 * is posted immediately when the app goes to the background. Stats are dropped while in the
 * background unless force collect is set.
 */
package sg.bigo.bigohttp.stat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.utils.NetworkUtils;

/**
 * 数据汇总类
 * 加入HttpStat时会计算状态
 * 以下情况上传状态:
 * 1，设置mForeground为false
 * 2，每间隔MIN_SEND_MINUTES分钟
 * 3，收到MAX_TOTAL_COUNT条状态
 */
public class HttpStatCollector {

    private static final String TAG = "HttpStatCollector";

    /**
     * Delay of the single pending flush, counted from the stat that scheduled it, not from the
     * last flush.
     */
    private static final int MIN_SEND_MINUTES = 3;// 最小发送间隔时间(分钟)
    /**
     * Checked after the increment, so the 127th request landing in one bucket makes addStat flush
     * immediately.
     */
    private static final int MAX_TOTAL_COUNT = 128 - 1;// 一种proto最大统计数(127)
    /**
     * Checked after the new key is put, so the fifth distinct key triggers an immediate flush
     * instead of waiting for the delayed one.
     */
    private static final int MAX_SEND_COUNT = 5;// 最大发送proto种类数

    /**
     * Replied requests are bucketed by duration: up to 200 ms into A, up to 500 ms into B, up to
     * 2000 ms into C, otherwise D; a 350 ms reply lands in B and a 2000 ms reply still lands in C.
     */
    public static final int kThresholdDistA = 200; // 200ms
    public static final int kThresholdDistB = 500; // 500ms
    public static final int kThresholdDistC = 2000; // 2s

    private ConcurrentHashMap<String, HttpStatUnit> mProtoStatUnits;
    /**
     * Starts false, so until the lifecycle observer reports foreground, addStat drops every stat
     * unless mForceCollect is set.
     */
    private boolean mForeground;
    private boolean mForceCollect;
    /**
     * True while mSendingTask is queued as a delayed flush, so later addStat calls don't queue
     * another; doSendStat resets it when it runs.
     */
    private boolean mHasSendingTask = false;
    private IReportHttpStat mReportHttpStat;

    /**
     * A single Runnable instance, so removeCallbacks can cancel the queued flush by identity.
     */
    private Runnable mSendingTask = new Runnable() {
        @Override
        public void run() {
            doSendStat();
        }
    };


    /**
     * Synthetic status codes stored in mStatusCode for requests that ended without an HTTP reply;
     * HttpStatManager sets them and addStat sorts them into error counters.
     */
    public static final int STATUS_UPDATE_TOKEN_TIMEOUT = 1100;
    public static final int STATUS_UPDATE_TOKEN_FAIL = 1101;
    public static final int STATUS_UPDATE_INVALID_TOKEN = 1102;
    public static final int STATUS_UPDATE_TOKEN_FAIL_UNKNOWN = 1103;
    public static final int STATUS_NO_RESPONSE_UNKNOWN_HOST = 1001;
    public static final int STATUS_NO_RESPONSE_UNKNOWN_REASON = 1000;
    public static final int STATUS_NO_RESPONSE_CONNECT_TIMEOUT = 1002;
    public static final int STATUS_NO_RESPONSE_SSLEXCEPTION = 1003;
    public static final int STATUS_READ_BODY_FAIL = 1200;

    /**
     * Channel values copied from the trace into both the bucket key and the unit.
     */
    public static final int CHANNEL_UNKNOWN = 0;
    public static final int CHANNEL_HTTP = 1;
    public static final int CHANNEL_HTTP_LINKD = 2;
    public static final int CHANNEL_LINKD = 3;
    public static final int CHANNEL_LINKD_HTTP = 4;

    private HttpStatCollector() {
        mProtoStatUnits = new ConcurrentHashMap<>();
    }

    /**
     * Holder class so the singleton is created on first getInstance call, with class loading
     * providing thread-safe initialization.
     */
    private static class HttpStatCollectorHolder {
        private static HttpStatCollector sInstance = new HttpStatCollector();
    }

    public static HttpStatCollector getInstance() {
        return HttpStatCollectorHolder.sInstance;
    }

    public void setReportHttpStat(IReportHttpStat reportHttpStat) {
        this.mReportHttpStat = reportHttpStat;
    }

    /**
     * 使用有效的请求trace包装到HttpStat中
     */
    public void addStat(final HttpStatTrace stat) {
        // Read on the caller's thread before anything is posted, so a stat arriving while in the
        // background is lost even if the app returns to the foreground before the handler would
        // have run.
        if (!mForceCollect && !mForeground) {
            Log.i(TAG, "addStat return for mForegound is false.");
            return;
        }

        // The clone freezes the trace's values, so the posted task works on its own copy rather
        // than on the object the manager keeps on the request thread; the clone also turns null
        // host and exception names into empty strings.
        final HttpStatTrace copy = stat.clone();
        HttpHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // Network type is sampled when the task runs on the handler thread, not when the
                // request ended.
                int netCode = NetworkUtils.getNetworkType();
                String url = copy.statisticFakeUri();
                int serverIp = copy.mServerIp;
                int clientIp = copy.mClientIp;
                int strategy = copy.mStrategy;
                int channel = copy.mChannel;
                boolean isPre = copy.mIsPreConnect;

                // IPs are masked to unsigned longs so that an int with the high bit set, such as
                // -1, appears as 4294967295 instead of a negative number in the key.
                StringBuilder key = new StringBuilder(url);
                key.append("_").append(netCode)
                   .append("_").append(clientIp & 0xFFFFFFFFL)
                   .append("_").append(serverIp & 0xFFFFFFFFL)
                   .append("_").append(strategy)
                   .append("_").append(channel)
                   .append("_").append(isPre ? (byte) 1 : (byte) 0);
                // All puts and the clear in doSendStat run on the HttpHandler thread, so this
                // get-then-put sequence is not interleaved with other map writes.
                HttpStatUnit statUnit = mProtoStatUnits.get(key.toString());
                if (statUnit == null) {
                    statUnit = new HttpStatUnit();
                    statUnit.uri = url;
                    statUnit.net = (byte) netCode;
                    statUnit.preConnect = isPre ? (byte) 1 : (byte) 0;
                    statUnit.c_ip = clientIp;
                    statUnit.s_ip = serverIp;
                    statUnit.strategy = strategy;
                    statUnit.channel = channel;

                    mProtoStatUnits.put(key.toString(), statUnit);
                }

                // c_total counts every stat; c_total_noreply counts those without a finished body,
                // and only the others feed the duration buckets.
                statUnit.c_total++;

                if (!copy.mBodyReadFinish) {
                    statUnit.c_total_noreply++;
                }  else {
                    if (copy.mDuring <= kThresholdDistA) {
                        statUnit.mTotalA.add((int) copy.mDuring);
                    } else if (copy.mDuring <= kThresholdDistB) {
                        statUnit.mTotalB.add((int) copy.mDuring);
                    } else if (copy.mDuring <= kThresholdDistC) {
                        statUnit.mTotalC.add((int) copy.mDuring);
                    } else {
                        statUnit.mTotalD.add((int) copy.mDuring);
                    }
                }

                // Token counters nest: c_total_req_token counts token updates,
                // c_total_req_token_suc those that succeeded, and c_reply_200_req_token those that
                // then got a 200 with a body.
                if (copy.mHasUpdateToken) {
                    statUnit.c_total_req_token++;
                    if (copy.mHasUpdateTokenSuc) {
                        statUnit.c_total_req_token_suc++;
                        if (copy.mBodyReadFinish && copy.mStatusCode == 200) {
                            statUnit.c_reply_200_req_token++;
                        }
                    }
                }

                // A retry counts as successful only when the body was read.
                if (copy.mHasRetry) {
                    statUnit.c_total_retry++;
                    if (copy.mBodyReadFinish) {
                        statUnit.c_total_retry_suc++;
                    }
                }

                // A no-reply status not matched by any branch below, such as an HTTP code recorded
                // after a token failure mark, is counted only in c_total and c_total_noreply.
                if (!copy.mBodyReadFinish) { // 无回包
                    if (copy.mStatusCode == STATUS_READ_BODY_FAIL) { // 读取body部分失败,读到一半失败
                        statUnit.c_noreply_readbody_err++;
                        if (!TextUtils.isEmpty(copy.mExceptionClassName)) {
                            statUnit.addNoReplyOtherCode(copy.mExceptionClassName);
                        }
                    }else if (copy.mStatusCode == STATUS_NO_RESPONSE_UNKNOWN_HOST) {// DNS 失败
                        statUnit.c_noreply_dns_err ++;
                    } else if (copy.mStatusCode == STATUS_NO_RESPONSE_CONNECT_TIMEOUT) {//连接超时
                        statUnit.c_noreply_connect_err++;
                    } else if (copy.mStatusCode == STATUS_NO_RESPONSE_SSLEXCEPTION) {// SSL错误
                        statUnit.c_noreply_ssl_err ++;
                    } else if (copy.mStatusCode == STATUS_UPDATE_TOKEN_TIMEOUT
                               || copy.mStatusCode == STATUS_UPDATE_TOKEN_FAIL
                               || copy.mStatusCode == STATUS_UPDATE_INVALID_TOKEN
                               || copy.mStatusCode == STATUS_UPDATE_TOKEN_FAIL_UNKNOWN) { // 更新token失败

                        statUnit.c_noreply_token_err ++;
                    } else if (copy.mStatusCode == STATUS_NO_RESPONSE_UNKNOWN_REASON) {// 未知错误
                        statUnit.c_noreply_other_err ++;
                        if (!TextUtils.isEmpty(copy.mExceptionClassName)) {//未知错误默认记录
                            statUnit.addNoReplyOtherCode(copy.mExceptionClassName);
                        }
                    }
                } else { // 收到回包
                    // Any non-200 code with a read body, including 3xx or 5xx, goes to the
                    // per-code tally in addNot200ReplyCode.
                    if (copy.mStatusCode == 200) {
                        statUnit.c_reply_200++;
                    } else {
                        statUnit.addNot200ReplyCode(copy.mStatusCode);
                    }
                }
                statUnit.addHostName(copy.mHostName);
                // A small map with small buckets waits for the delayed flush; otherwise the
                // pending delayed flush is cancelled and the batch is sent right here on the
                // handler thread.
                if (mProtoStatUnits.size() < MAX_SEND_COUNT && statUnit.c_total < MAX_TOTAL_COUNT) {
                    if (!mHasSendingTask) {
                        mHasSendingTask = true;
                        HttpHandler.get().postDelayed(
                                mSendingTask, TimeUnit.MINUTES.toMillis(MIN_SEND_MINUTES));
                    }
                } else {
                    // Cancels the queued delayed flush before the inline send, so it doesn't run
                    // later; doSendStat clears the flag.
                    if (mHasSendingTask) {
                        HttpHandler.get().removeCallbacks(mSendingTask);
                    }
                    doSendStat();
                }
            }
        });


    }

    /**
     * Runs on the thread that delivers lifecycle callbacks; on going to the background with
     * buckets present, it replaces any queued delayed flush with an immediate one, which still
     * runs after aggregation tasks already queued on the handler thread.
     */
    public void onForeground(boolean foreground) {
        mForeground = foreground;
        if (!foreground && mProtoStatUnits.size() > 0) {
            if (mHasSendingTask) {
                HttpHandler.get().removeCallbacks(mSendingTask);
            }
            mHasSendingTask = true;
            HttpHandler.get().post(mSendingTask);
        }
    }

    /**
     * When set, addStat collects stats even while mForeground is false.
     */
    public void setForceCollect(boolean force) {
        mForceCollect = force;
    }

    /**
     * Runs on the HttpHandler thread; calculates every unit, passes a fresh list of them to the
     * sink, then clears the map, so buckets are discarded when no sink is set.
     */
    private void doSendStat() {
        mHasSendingTask = false;

        if (mProtoStatUnits.size() <= 0) {
            return;
        }

        Set<String> keys = mProtoStatUnits.keySet();
        for (String key : keys) {
            mProtoStatUnits.get(key).calculate();
        }

        if (mReportHttpStat != null) {
            mReportHttpStat.reportHttpStatList(new ArrayList<HttpStatUnit>(mProtoStatUnits.values()));
        }

        mProtoStatUnits.clear();
    }
}
