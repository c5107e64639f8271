/*
 * Tracks each in-flight request as an HttpStatTrace held in a ThreadLocal, so marks from the
 * interceptors and from other code running on the same thread all update one trace.
 * markStatOnStart creates it; the preconnect, retry and token marks set flags; a terminal mark
 * (token failure, success response or failure) fills in the status and duration, passes the trace
 * to HttpStatCollector and clears the ThreadLocal. A second map from URL key to trace lets a
 * network change invalidate every in-flight trace, and invalid traces, or those ending while the
 * network is unavailable, are not reported. init wires up the network receiver and the foreground
 * observer.
 */
package sg.bigo.bigohttp.stat;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;

import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.utils.NetworkUtils;

/**
 * 三种情况请求就会结束，响应中会出现body未完成读取时各种状态，读取body中出现问题，回调onFailure
 * 1. 网络不可用
 * 2. 更新token失败
 * 3. 回包
 * <p>
 * 请求没有开始，就不纳入统计数据,网络不可用、回调onStart()前
 * 统计过程中关闭网络（满足1,2,3任一条件则结束本次请求统计）
 * 统计本地链接状态错误（网络可用，token可用）
 * 统计单次请求真实耗时（网络可用，token可用，请求才开始）
 * 统计发起请求比率（网络可用，token可用，请求才开始）
 */
public class HttpStatManager implements NetworkStateListener {

    private String TAG = "HttpStatManager";
    /**
     * One trace per thread, live only between markStatOnStart and the terminal mark on that
     * thread.
     */
    private final ThreadLocal<HttpStatTrace> mStat = new ThreadLocal<>();
    /**
     * Keyed by the URL without its query, so concurrent requests to the same path share one slot;
     * a later put replaces the earlier trace, and only the trace currently in the map is reached
     * by onNetworkStateChanged.
     */
    private final ConcurrentHashMap<String, HttpStatTrace> mUrl2Stats = new ConcurrentHashMap<>();

    private HttpStatManager() {
    }

    private static class HttpStatManagerHolder {
        private static HttpStatManager sInstance = new HttpStatManager();
    }

    public static HttpStatManager getInstance() {
        return HttpStatManagerHolder.sInstance;
    }

    /**
     * Registers this manager as the network listener and starts lifecycle observation; foreground
     * changes then reach the collector through onForeground.
     */
    void init(@NonNull Application app) {
        NetworkReceiver networkReceiver = new NetworkReceiver();
        networkReceiver.init(app);
        networkReceiver.setListener(this);
        AppForegroundObserver observer = new AppForegroundObserver();
        observer.init(app);
    }

    public void onForeground(boolean foreground) {
        HttpStatCollector.getInstance().onForeground(foreground);
    }

    private String url2Key(String url) {
        String key = null;
        if (!TextUtils.isEmpty(url)) {
            int pos = url.indexOf('?');
            if (pos < 0) {
                pos = url.length();
            }
            key = url.substring(0, pos);
        }

        return key;
    }

    /**
     * Always builds a fresh trace and overwrites whatever trace this thread held, without
     * reporting the old one.
     */
    private HttpStatTrace newStat(String url) {
        HttpStatTrace stat;
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String statType = url2Key(url);
        if (TextUtils.isEmpty(statType)) {
            return null;
        }

        stat = new HttpStatTrace();
        stat.mStatType = statType;
        stat.mStartUtcTs = System.currentTimeMillis();
        // Elapsed realtime is monotonic, so durations are not affected by wall-clock changes.
        stat.mStartTs = SystemClock.elapsedRealtime();
        mUrl2Stats.put(statType, stat);
        mStat.set(stat);

        return stat;
    }

    /**
     * remove(key, value) deletes the map entry only if it still holds this exact trace, so a newer
     * trace for the same key from another thread stays.
     */
    private void removeStat() {
        HttpStatTrace stat = mStat.get();
        if (stat != null && !TextUtils.isEmpty(stat.mStatType)) {
            mUrl2Stats.remove(stat.mStatType, stat);
        }
        mStat.remove();
    }

    /**
     * 在HttpStatInterceptor拦截器中被调用
     * 每次请求的第一步
     */
    void markStatOnStart(HttpUrl url) {
        HttpStatTrace stat;
        if(url == null) {
            return;
        }
        stat = newStat(url.toString());
        if (stat != null && !stat.mHasStarted) {
            Log.i(TAG, "mark->onStart->statType:" + stat.mStatType);

            stat.mStartTs = SystemClock.elapsedRealtime();
            stat.mHasStarted = true;
            stat.mHostName = url.host();
        }
    }

    /**
     * 标注本次请求是Pre-connect
     */
    void markStatOnPreConnect(HttpUrl url) {
        HttpStatTrace stat;
        if(url == null) {
            return;
        }
        stat = getStat();
        if (stat != null) {
            Log.i(TAG, "mark->OnPreConnect");

            stat.mIsPreConnect = true;
        }
    }

    /**
     * 说明本次请求进行了重试
     */
    public void markStatOnRetry() {
        HttpStatTrace stat;
        stat = getStat();
        if (stat != null) {
            Log.i(TAG, "mark->onRetry->statType:" + stat.mStatType);

            stat.mHasRetry = true;
        }
    }

    public HttpStatTrace getStat() {
        return mStat.get();
    }

    /**
     * 说明本次请求进行了token更新
     */
    public void markStatOnUpdateToken() {
        HttpStatTrace stat = getStat();
        if (stat != null) {
            Log.i(TAG, "mark->onUpdateToken->statType:" + stat.mStatType);

            stat.mHasUpdateToken = true;
        }
    }

    /**
     * 说明更新token成功
     */
    public void markStatOnUpdateTokenSuc() {
        HttpStatTrace stat = getStat();
        if (stat != null) {
            Log.i(TAG, "mark->onUpdateTokenResponse->statType:" + stat.mStatType);

            stat.mHasUpdateTokenSuc = true;
        }
    }

    /**
     * 更新token请求失败
     * statusCode为STATUS_UPDATE_TOKEN_*
     */
    public void markStatOnUpdateTokenFailure(int statusCode) {
        HttpStatTrace stat = getStat();
        if (stat != null) {
            // 此时是请求结束
            stat.mHasUpdateTokenSuc = false;
            stat.mBodyReadFinish = false;
            stat.mStatusCode = statusCode;
            stat.mDuring = SystemClock.elapsedRealtime() - stat.mStartTs;
            // Network availability is checked at the end of the request, so a request that
            // finishes while offline is never reported.
            if (!NetworkUtils.isNetworkAvailable()) {
                stat.setInvalid();
            }

            Log.e(TAG, "mark->onUpdateTokenFailure->statType:" + stat.mStatType + ", vaild:" + stat.isValid());

            if (stat.mHasStarted && stat.isValid()) {
                HttpStatCollector.getInstance().addStat(stat);
                removeStat();
            }
        }
    }

    /**
     * 请求回包
     */
    void markStatOnSucResponse(int statusCode) {
        HttpStatTrace stat = getStat();
        if (stat != null) {
            if (!NetworkUtils.isNetworkAvailable()) {
                stat.setInvalid();
            }

            if (stat.mHasStarted && stat.isValid() && !stat.mHasAdded) {
                stat.mBodyReadFinish = true;
                stat.mStatusCode = statusCode;
                stat.mDuring = SystemClock.elapsedRealtime() - stat.mStartTs;

                Log.i(TAG, "mark->onRespone->statType:" + stat.mStatType + ", statusCode:" + stat.mStatusCode + ", hostName:" + stat.mHostName + ", vaild:" + stat.isValid());

                if (stat.mHasStarted && stat.isValid() && !stat.mHasAdded) {
                    stat.mHasAdded = true;
                    HttpStatCollector.getInstance().addStat(stat);
                }
            }

            removeStat();
        }
    }

    /**
     * 在HttpStatInterceptor拦截器中被调用
     * 请求失败时记录异常类型
     */
    void markStatOnFailure(Throwable throwable) {
        HttpStatTrace stat = getStat();
        if (stat != null) {
            if (!NetworkUtils.isNetworkAvailable()) {
                stat.setInvalid();
            }

            // 此时是请求结束
            if (stat.mHasStarted && stat.isValid() && !stat.mHasAdded) {

                // exName is used only in the log line; the stored code and mExceptionClassName
                // carry the result to the collector.
                String exName = "UnknownException"; // 未知错误
                stat.mBodyReadFinish = false;
                try {
                    if (throwable != null) {
                        // The simple class name is tallied by the collector for read-body and
                        // unknown-reason failures.
                        stat.mExceptionClassName = throwable.getClass().getSimpleName();
                    }
                }catch (Exception e) {
                    throwable.printStackTrace();
                }
                if (throwable instanceof UnknownHostException) {
                    exName = "UnknownHostException";
                    stat.mStatusCode = HttpStatCollector.STATUS_NO_RESPONSE_UNKNOWN_HOST;
                } else if (throwable instanceof SocketTimeoutException) { // 连接超时,
                    exName = "SocketTimeoutException";
                    stat.mStatusCode = HttpStatCollector.STATUS_NO_RESPONSE_CONNECT_TIMEOUT;
                } else if (throwable instanceof SSLException) { // SSL错误
                    exName = "SSLException";
                    stat.mStatusCode = HttpStatCollector.STATUS_NO_RESPONSE_SSLEXCEPTION;
                } else {
                    // Any other IOException, including a null throwable, is counted as an
                    // unknown-reason no-reply.
                    stat.mStatusCode = HttpStatCollector.STATUS_NO_RESPONSE_UNKNOWN_REASON;
                }
                stat.mDuring = SystemClock.elapsedRealtime() - stat.mStartTs;

                Log.e(TAG, "mark->onFailure->statType:" + stat.mStatType + ", exception:" + exName + ", vaild:" + stat.isValid());


                stat.mHasAdded = true;

                HttpStatCollector.getInstance().addStat(stat);
            }

            removeStat();
        }
    }

    public void setReportHttpStat(IReportHttpStat iReportHttpStat) {
        HttpStatCollector.getInstance().setReportHttpStat(iReportHttpStat);
    }

    /**
     * Any change, connect or disconnect, invalidates every trace currently in the map; the
     * connected value itself is not used.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
        Iterator<HttpStatTrace> iter = mUrl2Stats.values().iterator();
        HttpStatTrace trace;
        while (iter.hasNext()) {
            trace = iter.next();
            trace.setInvalid();
        }
    }
}
