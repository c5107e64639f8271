/*
 * Mutable record of one request's outcome, filled in on the request thread by HttpStatManager and
 * the two interceptors, then cloned and aggregated by HttpStatCollector. Its flags say what
 * happened during the request, the IPs and status code describe how it ended, and mStatType, the
 * URL without its query, becomes the bucket URI. A trace becomes unusable for reporting once
 * setInvalid is called, and nothing here ever clears that flag.
 */
package sg.bigo.bigohttp.stat;

import android.text.TextUtils;

import sg.bigo.bigohttp.linkd.LinkdChannel;

/**
 * http请求统计项
 */
public class HttpStatTrace {
    /**
     * 是否已开始
     */
    public boolean mHasStarted;
    /**
     * Set by markStatOnPreConnect; it becomes part of the collector's bucket key as 1 or 0.
     */
    public boolean mIsPreConnect;
    /**
     * 是否读取出Body
     */
    public boolean mBodyReadFinish;
    /**
     * 是否进行重试
     */
    public boolean mHasRetry;
    /**
     * 同步请求中是否进行了token请求
     */
    public boolean mHasUpdateToken;
    /**
     * 是否更新token成功
     */
    public boolean mHasUpdateTokenSuc;
    /**
     * 请求是否有效
     * 在此期间是否曾经关过网络
     */
    public boolean mIsInvalid;

    /**
     * Set by the success and failure marks just before the trace is handed to the collector, so a
     * trace is reported at most once through those paths.
     */
    public boolean mHasAdded;

    /**
     * 请求类型
     */
    public String mStatType;
    /**
     * 请求时的客户端IP
     */
    public int mClientIp;
    /**
     * 请求时的服务器IP
     */
    public int mServerIp;
    /**
     * 请求结束时的statusCode
     */
    public int mStatusCode;
    /**
     * 请求时的hostName
     */
    public String mHostName;
    /**
     * 请求启动时的当前utc时间
     */
    public long mStartUtcTs;
    /**
     * 在请求开始时记下当前相对时间(SystemClock.elapsedRealtime())
     * 在结束统计时用结束时间减去该值，将得到http请求消耗的时间
     */
    public long mStartTs;

    /**
     * 记录请求的耗时
     */
    public long mDuring;

    /**
     * Simple class name of the failure exception; clone replaces null with an empty string.
     */
    public String mExceptionClassName;

    /**
     * One of the collector's CHANNEL_* values, copied into the bucket key.
     */
    public int mChannel;

    @LinkdChannel.LinkdChannelStrategy
    public int mStrategy = 0;

    /**
     * Always returns false regardless of the token flags.
     */
    public boolean isHasToken() {
        return false;
    }

    /**
     * Returns mStatType, which the collector uses as the bucket URI and as the start of its key.
     */
    public String statisticFakeUri() {
        return mStatType;
    }

    public boolean isValid() {
        return !mIsInvalid;
    }

    /**
     * One-way flag: HttpStatManager sets it on a network change or when the network is unavailable
     * at the end of a request.
     */
    public void setInvalid() {
        mIsInvalid = true;
    }

    /**
     * Prints IPs and the status code as unsigned values; the preconnect, token success, channel,
     * strategy and start timestamp fields are not included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("#mStatType: ")
                .append(mStatType)
                .append("\n");
        sb.append("#mClientIp: ")
          .append(mClientIp & 0xFFFFFFFFL)
          .append("\n");
        sb.append("#mServerIp: ")
          .append(mServerIp & 0xFFFFFFFFL)
          .append("\n");
        sb.append("#mStatusCode: ")
                .append(mStatusCode & 0xFFFFFFFFL)
                .append("\n");
        sb.append("#mHostName: ")
                .append(mHostName)
                .append("\n");
        sb.append("#mExceptionClassName: ")
                .append(mExceptionClassName)
                .append("\n");

        sb.append("#mStartUtcTs: ")
                .append(mStartUtcTs)
                .append("\n");
        sb.append("#mDuring: ")
                .append(mDuring)
                .append("\n");

        sb.append("#mHasStarted: ")
                .append(mHasStarted)
                .append("\n");
        sb.append("#mBodyReadFinish: ")
                .append(mBodyReadFinish)
                .append("\n");
        sb.append("#mHasRetry: ")
                .append(mHasRetry)
                .append("\n");
        sb.append("#mHasUpdateToken: ")
                .append(mHasUpdateToken)
                .append("\n");
        sb.append("#mIsInvalid: ")
                .append(mIsInvalid)
                .append("\n");

        return sb.toString();
    }

    /**
     * Copies every field one by one without calling Object.clone; null or empty host and exception
     * names become empty strings, so the collector never sees null there.
     */
    @Override
    public HttpStatTrace clone() {
        HttpStatTrace trace = new HttpStatTrace();

        trace.mHasStarted = mHasStarted;
        trace.mBodyReadFinish = mBodyReadFinish;
        trace.mHasRetry = mHasRetry;
        trace.mHasUpdateToken = mHasUpdateToken;
        trace.mHasUpdateTokenSuc = mHasUpdateTokenSuc;
        trace.mIsInvalid = mIsInvalid;
        trace.mHasAdded = mHasAdded;

        trace.mStatType = mStatType;
        trace.mClientIp = mClientIp;
        trace.mServerIp = mServerIp;
        trace.mStatusCode = mStatusCode;
        trace.mHostName = TextUtils.isEmpty(mHostName) ? "" : mHostName;
        trace.mStartUtcTs = mStartUtcTs;
        trace.mStartTs = mStartTs;
        trace.mDuring = mDuring;
        trace.mExceptionClassName = TextUtils.isEmpty(mExceptionClassName) ? "" : mExceptionClassName;

        trace.mChannel = mChannel;
        trace.mStrategy = mStrategy;
        trace.mIsPreConnect = mIsPreConnect;

        return trace;
    }
}
