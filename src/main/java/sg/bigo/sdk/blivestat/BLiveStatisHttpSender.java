/*
 * Queues encoded statistics records, keeps them in a database cache, and uploads them over HTTP
 * with gzip, AES and per-record retries. Records enter through send or sendBytes and are inserted
 * into the database, and high-priority ones also go straight into mPendingQueue. trySendContent
 * moves as many records as there are free HTTP call slots from that queue into mSendingList and
 * starts an upload for each. A 200 or 400 response deletes the record from the database, while a
 * final failure only drops it from mSendingList, so it stays stored; follow-up work runs on
 * StatThread, and a network-change receiver restarts sending.
 */
package sg.bigo.sdk.blivestat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import sg.bigo.sdk.blivestat.database.StatCacheDao;
import sg.bigo.sdk.blivestat.database.StatCacheDbFactory;
import sg.bigo.sdk.blivestat.info.BaseStaticsInfo;
import sg.bigo.sdk.blivestat.log.StatLog;
import sg.bigo.sdk.blivestat.utils.AesCipher;
import sg.bigo.sdk.blivestat.utils.HttpUtils;
import sg.bigo.sdk.blivestat.utils.InternalLog;
import sg.bigo.sdk.blivestat.utils.StatAccountChangeHelper;
import sg.bigo.sdk.blivestat.utils.StatisFileUtils;
import sg.bigo.sdk.blivestat.utils.Utils;
import sg.bigo.svcapi.proto.ProtoHelper;

final class BLiveStatisHttpSender {
    private static final String TAG = "BLiveStatisHttpSender";
    /**
     * Its bytes are the AES key that mAesCipher uses on every upload body.
     */
    private static final String encryKey = "REPLACE_ME_KEY16";
    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");
    private Context mContext;
    private volatile AesCipher mAesCipher = new AesCipher(encryKey.getBytes());
    /**
     * Records waiting for an HTTP slot, filled by direct high-priority sends and by database
     * refills of up to QUERY_SIZE rows.
     */
    private PriorityBlockingQueue<StatCacheDao> mPendingQueue = new PriorityBlockingQueue<>();
    /**
     * Records whose upload is in flight; each leaves once its upload finally succeeds or fails,
     * and while any remain trySendContent does not refill from the database.
     */
    private ConcurrentLinkedQueue<StatCacheDao> mSendingList = new ConcurrentLinkedQueue<>();
    private String pendingCacheFileName = "";
    private String sendingCacheFileName = "";
    private static final int QUERY_SIZE = 150;

    /**
     * After this many failed attempts in a row, a failed record no longer chains another
     * trySendContent; new sends, triggerSend or a network change still start one.
     */
    private static final int MAX_CONTINUE_FAILURE_TIMES =  20;
    /**
     * Refreshed from HttpUtils on every trySendContent run, so the cap follows the current client
     * setting.
     */
    private int maxCall;
    /**
     * Starting retry counter for doHttpSend: one record gets up to four attempts, counted down 2,
     * 1, 0, -1.
     */
    private static final int SINGLE_RECORD_RETRY_TIMES = 2;
    private static final int MAX_PENDING_COUNT = 500;
    private final AtomicInteger curContinueFailureCount = new AtomicInteger();
    /**
     * When false, trySendContent returns at once, and failed attempts end in onFail instead of
     * retrying.
     */
    private boolean isNetworkAvailable = true;

    /**
     * Delay before the third attempt; INTERVALTIME_2nd is the delay before the fourth.
     */
    private static final long INTERVALTIME_1st = TimeUnit.SECONDS.toMillis(3);
    private static final long INTERVALTIME_2nd = TimeUnit.SECONDS.toMillis(5);
    private Map<String,HashSet<String>> eventIdMap = new HashMap<>();
    /**
     * Record key to pairs whose second value is a wall-clock time in milliseconds; sendContent
     * consumes the entry and turns each time into a waiting time.
     */
    private HashMap<String, List<Pair<String, Long>>> mEventRecTimeMap = new HashMap<>();

    private BLiveStatisSDK.StatisSenderCallback mSenderCallback;
    private static String reportUrlOfficial = "https://report.example/stats";
    private static String reportUrlDebug =  "http://203.0.113.10:9210/stats";

    private static String sUserAgent = "StatClient-Android";

    /**
     * Cap on direct enqueueing of high-priority records; beyond it they wait in the database for a
     * refill.
     */
    private static int MAX_QUEUE_SIZE = 300;

    private BroadcastReceiver mNetStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-checks connectivity on every broadcast instead of trusting the intent extras.
            isNetworkAvailable = Utils.checkNetConnect(mContext);
            InternalLog.i("network changed: " + isNetworkAvailable);
            if (isNetworkAvailable) {
                // Sending is posted to StatThread, so the receiver's thread does no network work.
                StatThread.post(new Runnable() {
                    @Override
                    public void run() {
                        trySendContent();
                    }
                });
            } else {
                StatLog.e("BLiveStatisSDK", "NetWork is unavailable");
            }
        }
    };

    // Singleton
    private static class BLiveStatisHttpSenderHolder {
        /**
         * Built on the first getInstance call, and the JVM's class initialisation guarantees a
         * single instance.
         */
        static BLiveStatisHttpSender sSender = new BLiveStatisHttpSender();
    }

    public static BLiveStatisHttpSender getInstance() {
        return BLiveStatisHttpSenderHolder.sSender;
    }

    private BLiveStatisHttpSender() {
        Context context = BLiveStatisSDK.instance().getContext();
        if (context == null) {
            // Thrown during holder initialisation, so the first getInstance call fails with an
            // ExceptionInInitializerError.
            throw new IllegalStateException("BLiveStatisHttpSender error context is null");
        }
        mContext = context;
        maxCall = HttpUtils.getMaxRequest();
        // The UI process uses the base legacy cache file names, and every other process adds its
        // process name, so each process migrates only its own files.
        if (BLiveStatisSDK.sIsUIProcess) {
            pendingCacheFileName = StatisFileUtils.STATIS_CACHE_FILE_NAME;
            sendingCacheFileName = StatisFileUtils.STATIS_SENDING_CACHE_FILE_NAME;
        } else {
            pendingCacheFileName = StatisFileUtils.STATIS_CACHE_FILE_NAME + "_" + BLiveStatisSDK.sCurrentProcessName;
            sendingCacheFileName = StatisFileUtils.STATIS_SENDING_CACHE_FILE_NAME + "_" + BLiveStatisSDK.sCurrentProcessName;
            // session for other process
            UploadApi.generateSession();
        }

        // Legacy caches are moved into the database before the network listener can start an
        // upload.
        init();

        isNetworkAvailable = Utils.checkNetConnect(mContext);
        registerNetListener();
    }

    private void init() {
        // The class lock serialises migration against any other code in this process that locks
        // the class.
        synchronized (BLiveStatisHttpSender.class) {
            LinkedList<String> oldCache = new LinkedList<>();
            // Sending-cache keys come first, then pending keys from the preference and the pending
            // file.
            oldCache.addAll(getSendingCacheFromPre());
            oldCache.addAll(getPendingFromPreference());
            // Files are deleted after reading, and the getters already cleared the preference
            // entries, so nothing is migrated twice.
            deleteOldCacheFile(pendingCacheFileName);
            deleteOldCacheFile(sendingCacheFileName);
            StatCacheDbFactory.insertOldCache(oldCache);
        }
    }

    private void deleteOldCacheFile(String fileName) {
        File file = new File(mContext.getFilesDir(), fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    private void registerNetListener() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetStatusListener, intentFilter);
    }

    public static void setReportUrl(String url, String urlDebug) {
        reportUrlOfficial = url;
        reportUrlDebug = urlDebug;
    }

    public static void setUserAgent(String ua) {
        if (!TextUtils.isEmpty(ua)) {
            sUserAgent = ua;
        }
    }

    private final Semaphore sendLock = new Semaphore(1);

    private void trySendContent() {
        if (!isNetworkAvailable) {
            return;
        }
        // Non-blocking: a caller that finds a run in progress simply returns, and that run's
        // callbacks later call trySendContent again.
        if (!sendLock.tryAcquire()) {
            return;
        }
        try {
            maxCall = HttpUtils.getMaxRequest();
            // With maxCall 5 and 2 calls running, safeCallCount is 3, so at most three records
            // start now.
            int safeCallCount = maxCall - HttpUtils.getCurRunCallCount();
            if (safeCallCount <= 0) {
                return;
            }
            // Refill only when nothing is queued or in flight, reading up to QUERY_SIZE rows.
            if (mPendingQueue.size() <= 0 && mSendingList.size() <= 0) {
                PriorityBlockingQueue<StatCacheDao> listData = StatCacheDbFactory.getStatCacheData(QUERY_SIZE);
                mPendingQueue.addAll(listData);
            }

            StatLog.d("BLiveStatisSDK",  "trySendContent pendingList:" + mPendingQueue.size() + ",sendingSize:" + mSendingList.size());

            List<StatCacheDao> curList = new ArrayList<>();
            // Pre-decrement means safeCallCount 3 yields three polls (2, 1, 0 pass the check)
            // before the loop stops.
            while (!mPendingQueue.isEmpty() && (--safeCallCount >= 0)) {
                curList.add(mPendingQueue.poll());
            }
            if (curList.isEmpty()) {
                return;
            }

            for (final StatCacheDao content : curList) {
                if (content == null) {
                    continue;
                }
                // Added before the upload starts, because the success and failure handlers remove
                // it from this list.
                mSendingList.add(content);
                sendSyncByTrying(content);
            }
        } catch (Exception e) {
            StatLog.e("BLiveStatisSDK", "trySendContent error:" + e.getMessage());
        } finally {
            sendLock.release();
        }
    }

    void send(BaseStaticsInfo info) {
        send(info, false);
    }

    void send(BaseStaticsInfo info, boolean isHighPriority) {
        if (info == null) {
            return;
        }
        byte[] data = changeInfoToByte(info);
        StatCacheDao content = getStatCacheDao(data, isHighPriority);
        // The database insert comes first, so the record survives even when it is not queued
        // directly.
        StatCacheDbFactory.insert(content);
        // Low-priority records, or any past MAX_QUEUE_SIZE, reach the queue only through a later
        // database refill.
        if (isHighPriority && mPendingQueue.size() < MAX_QUEUE_SIZE) {
            mPendingQueue.add(content);
        }
        trySendContent();
    }

    void sendBytes(ByteBuffer byteBuffer, boolean isHighPriority, List<Pair<String, Long>> eventWaitingTimeList){
        if(byteBuffer != null && byteBuffer.limit() > 0 ) {
            // The whole backing array is stored, so limit only gates the empty check.
            StatCacheDao content = getStatCacheDao(byteBuffer.array(), isHighPriority);
            StatCacheDbFactory.insert(content);
            if (isHighPriority && mPendingQueue.size() < MAX_QUEUE_SIZE) {
                mPendingQueue.add(content);
            }
            if(eventWaitingTimeList != null && !eventWaitingTimeList.isEmpty()){
                // Kept per record key until sendContent turns the times into waiting durations.
                mEventRecTimeMap.put(content.getKey(), eventWaitingTimeList);
            }
            trySendContent();
        }
    }

    private StatCacheDao getStatCacheDao(byte[] data, boolean isHighPriority) {
        StatCacheDao content = new StatCacheDao();
        content.setKey(StatCacheDbFactory.generateKey());
        content.setPriority(isHighPriority ? 1 : 0);
        content.setCreateTime(System.currentTimeMillis());
        content.setValue(data);
        return content;
    }

    public void sendBytes(ByteBuffer byteBuffer, List<Pair<String, Long>> eventWaitingTimeList){
        sendBytes(byteBuffer, false, eventWaitingTimeList);
    }

    public void triggerSend() {
        StatLog.d(TAG, "triggerSend");
        // Cancelling the earlier future first leaves at most one queued run from this method.
        StatThread.cancel(mCommonSendFuture);
        mCommonSendFuture = null;
        mCommonSendFuture = StatThread.post(mCommonSendTask);
    }

    private byte[] changeInfoToByte(BaseStaticsInfo info){
        StatLog.d(TAG, "changeInfoToByte info:" + info);
        ByteBuffer buffer = ProtoHelper.protoToByteBuffer(info.uri(), info);
        // Copies capacity bytes from the buffer's current position.
        byte[] data = new byte[buffer.capacity()];
        buffer.get(data);
        return data;
    }

    private LinkedList<String> getPendingFromPreference() {
        LinkedList<String> olds = new LinkedList<>();
        String data = BLiveStatisPreference.getDataBackup(mContext, BLiveStatisPreference.PREF_KEY_DATA_BACKUP_STATIS);
        if (data != null) {
            // The backup is a space-separated string, and it is cleared right after splitting.
            Collections.addAll(olds, data.split(" "));
            BLiveStatisPreference.setDataBackup(mContext, null, BLiveStatisPreference.PREF_KEY_DATA_BACKUP_STATIS);
        }
        StatLog.d(TAG, "getPendingFromPreference string size:" + (data != null ? data.length() : "0") +  " list size:" + olds.size());
        List<String> oldcache = StatisFileUtils.loadDataByLine(mContext, pendingCacheFileName);
        olds.addAll(oldcache);
        return olds;
    }

    private LinkedList<String> getSendingCacheFromPre() {
        String data =  BLiveStatisPreference.getDataBackup(mContext, BLiveStatisPreference.PREF_KEY_DATA_SEND_KEY);
        LinkedList<String> olds = new LinkedList<>();
        if (data != null) {
            Collections.addAll(olds, data.split(" "));
            BLiveStatisPreference.setDataBackup(mContext, null, BLiveStatisPreference.PREF_KEY_DATA_SEND_KEY);
        }
        List<String> cacheOld = StatisFileUtils.loadDataByLine(mContext, sendingCacheFileName);
        olds.addAll(cacheOld);
        return olds;
    }

    /**
     * Debug builds use the debug URL as set; otherwise the official URL is passed through
     * HttpUtils before use.
     */
    private void sendSyncByTrying(final StatCacheDao content) {
        StatLog.d(TAG, "sendSyncByTrying");
        String officialUrl;
        if (BLiveStatisSDK.isDebug()) {
            officialUrl = reportUrlDebug;
        } else {
            officialUrl = HttpUtils.toBigoUrl(reportUrlOfficial);
        }
        sendContent(officialUrl, content, new ISendContentListener() {
            @Override
            public void onSuc() {
                handleSendContentBac(content);
            }

            @Override
            public void onFail() {
                // Posted so list updates and the follow-up send run on StatThread, not on the HTTP
                // callback thread.
                StatThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The record stays in the database, so a later refill can pick it up
                        // again.
                        handleSendFail(content);
                        // Once this counter reaches MAX_CONTINUE_FAILURE_TIMES, the onFail path
                        // stops scheduling more sends.
                        if (curContinueFailureCount.get() < MAX_CONTINUE_FAILURE_TIMES) {
                            trySendContent();
                        }
                    }
                });
            }
        });
    }

    private void handleSendContentBac(final StatCacheDao content) {
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                handleSendContent(content);
            }
        });
    }

    private void handleSendContent(StatCacheDao data) {
        // If this exact object is not found, the head entry is removed instead, so the list still
        // shrinks by one.
        if (!mSendingList.remove(data)) {
            mSendingList.poll();
        }
        // Deleting the row marks the record as delivered; the next trySendContent can then refill.
        boolean isOK = StatCacheDbFactory.delete(data);
        StatLog.d("BLiveStatisSDK", "handleSendContent delete data from db key:" + data.getKey() + ",isOK:" + isOK);
        trySendContent();
    }

    private void handleSendFail(StatCacheDao data) {
        StatLog.d("BLiveStatisSDK", "handleSendFail key:" + data.getKey());
        if (!mSendingList.remove(data)) {
            mSendingList.poll();
        }
    }

    /**
     * Returns null on an IOException, and sendContent then sends the raw bytes without a gzip
     * header.
     */
    private byte[] compress(byte[] data) {
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream os = null;
        byte[] content = null;
        try {
            os = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(os);
            gzip.write(data);
            gzip.finish();
            content = os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
                if (os != null){
                    os.close();
                }
            } catch (Exception e) {
            }
        }
        return content;
    }

    private void sendContent(String url, StatCacheDao data, ISendContentListener listener) {
        StatLog.d(TAG, "sendContent url:" + url);
        byte[] content = data.getValue();
        // A record with no value counts as sent, so the success path deletes it from the database.
        if (content == null) {
            if (listener != null) {
                listener.onSuc();
            }
            return;
        }
        Request.Builder builder = new Request.Builder();
        // Account info from StatAccountChangeHelper is appended to the configured user agent on
        // each request.
        builder.header("User-Agent", sUserAgent + " " + StatAccountChangeHelper.getAccountInfo());
        byte[] ungziped = content;
        content = compress(content);
        if (content != null) {
            // Content-Encoding is set only when compression worked, so the header always matches
            // the body.
            builder.header("Content-Encoding", "gzip");
        } else  {
            content = ungziped;
        }
        // If encryption returns null, the compressed bytes go out as they are, and the encrypt
        // flag tells Utils which URL suffix to add.
        byte[] buffer = mAesCipher.encryptByAES(content);
        boolean encrypt = false;
        if (buffer != null) {
            encrypt = true;
            content = buffer;
        }
        RequestBody body = RequestBody.create(MEDIA_TYPE_TEXT, content);
        url = Utils.addSuffixForEncrypt(url, encrypt);
        builder.url(url);
        builder.post(body);

        long nowTs = System.currentTimeMillis();
        List<Pair<String, Long>> eventTimeList = new ArrayList<>();
        if(mEventRecTimeMap.containsKey(data.getKey())){
            // Removing the entry means each record's waiting times are reported for one upload
            // only.
            List<Pair<String, Long>> eventList = mEventRecTimeMap.remove(data.getKey());
            for(Pair<String, Long> pair:eventList){
                // A pair recorded at 1000 and sent at 4500 yields a waiting time of 3500 ms;
                // non-positive results are dropped.
                long time = nowTs - pair.second;
                if(time > 0){
                    eventTimeList.add(new Pair<String, Long>(pair.first, time));
                }
            }
        }
        // Every attempt of this record reuses the same waiting-time list, so callbacks see it on
        // each retry.
        doHttpSend(SINGLE_RECORD_RETRY_TIMES, builder.build(), eventTimeList, listener);
    }

    public void setSenderCallback(BLiveStatisSDK.StatisSenderCallback callback) {
        this.mSenderCallback = callback;
    }


    private interface ISendContentListener  {
        void onFail();
        void onSuc();
    }


    /**
     * Leaves HTTPS requests as they are and rebuilds any other request with the https scheme and
     * the rest of the URL unchanged.
     */
    private Request requestSwitchHttpsHttp(Request req){
        if(req.isHttps()){
            return req;
        }
        HttpUrl.Builder builder = req.url().newBuilder();
        builder = builder.scheme("https");
        return req.newBuilder().url(builder.build()).build();
    }

    ScheduledFuture mCommonSendFuture = null;
    Runnable mCommonSendTask = new Runnable() {
        @Override
        public void run() {
            trySendContent();
        }
    };

    private void doHttpSend(final int tryTimes /* retry times*/, final Request req, final List<Pair<String, Long>> eventWaitingTimeList, final ISendContentListener listener){

        final int reqTag;
        // The callback id comes from the request tag's hash, or from a random UUID hash when there
        // is no tag.
        if(req.tag() == null){
            reqTag = UUID.randomUUID().hashCode();
        } else {
            reqTag = req.tag().hashCode();
        }

        long statTs = SystemClock.elapsedRealtime();
        if(mSenderCallback != null){
            // Called once per attempt, retries included, before the request is enqueued.
            mSenderCallback.onStartSendEvent(reqTag, eventWaitingTimeList);
        }

        HttpUtils.getHttpClient().newCall(req).enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                StatLog.e(TAG,
                    "Failed:" + e + ",retry time:" + tryTimes + ",url:" +
                        req.url());
                InternalLog.i("send stat faild:" + e + " (" + req.url() + ")");
                if(mSenderCallback != null){
                    // Failures seen while offline are not reported to the callback.
                    if(isNetworkAvailable){
                        mSenderCallback.onEventSendFailed(reqTag, eventWaitingTimeList);
                    }
                }

                /**
                 *  single Request retry
                 */
                if(isNetworkAvailable && tryTimes >= 0){
                    // With tryTimes 2, 1 or 0 another attempt follows, and once it reaches -1 the
                    // record fails.
                    doDelayRetry(tryTimes, req, listener);
                } else {
                    if (listener != null) {
                        listener.onFail();
                    }
                }
                // Counts every failed attempt, retries included. A success resets it, and
                // trySendContent stops chaining itself from onFail once it reaches
                // MAX_CONTINUE_FAILURE_TIMES.
                curContinueFailureCount.incrementAndGet();
            }

            @Override
            public void onResponse(Call call, Response response)
                throws IOException {
                StatLog.d(TAG,
                    "report http common event res:" + response.message() +
                        ", rescode:" + response.code());
                InternalLog.i("send stat done (" + req.url() + ")errorCode:" +
                    response.code());

                // The body is never read; the status code stays readable after closing.
                response.close();

                if(mSenderCallback != null){
                    // Duration covers only this attempt, measured on the monotonic clock from
                    // statTs.
                    int duration = (int)(SystemClock.elapsedRealtime() - statTs);
                    mSenderCallback.onEventSendSuccessly(reqTag, eventWaitingTimeList, response.code(), duration);
                }

                // A 400 also counts as success, so the record is deleted rather than retried.
                if (response.code() == 200 || response.code() == 400) {
                    if (listener != null) {
                        listener.onSuc();
                    }
                    if (response.code() == 400) {
                        StatLog.e("BLiveStatisSDK", "HTTP Response Code = 400");
                    }
                    curContinueFailureCount.set(0);
                } else {

                    StatLog.w(TAG, "Response:code=" + response.code() + ",url=" +
                            req.url());
                    // Other status codes follow the same retry-or-fail rule as network failures.
                    if(!isNetworkAvailable || tryTimes < 0){
                        if (listener != null) {
                            listener.onFail();
                        }
                    } else {
                        doDelayRetry(tryTimes, req, listener);
                    }
                    curContinueFailureCount.incrementAndGet();
                }
            }

            /**
             * http doRetry
             * @param tryTimes
             */
            private void doDelayRetry(final int tryTimes, final Request req, final ISendContentListener listener){
                // Outside debug builds, each retry switches to HTTPS.
                Request reqNext = req;
                if(!BLiveStatisSDK.isDebug()) {
                    reqNext = requestSwitchHttpsHttp(req);
                }
                // Trace: 2 resends at once with 1, 1 waits INTERVALTIME_1st and resends with 0, 0
                // waits INTERVALTIME_2nd and resends with -1.
                if(tryTimes  == SINGLE_RECORD_RETRY_TIMES){
                    doHttpSend(tryTimes - 1, reqNext, eventWaitingTimeList, listener);
                } else if(tryTimes >= 0){
                    final Request newRequest = reqNext;
                    StatThread.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            doHttpSend(tryTimes - 1, newRequest, eventWaitingTimeList, listener);
                        }
                    }, tryTimes == 1 ? INTERVALTIME_1st : INTERVALTIME_2nd);
                }
            }
        });
    }
}
