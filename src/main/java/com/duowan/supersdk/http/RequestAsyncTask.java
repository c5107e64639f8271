/*
 * Performs one HTTP request on a background thread. If the first attempt does not return 200, it
 * retries once against ExpReportQueue.HOSTIP, carrying the original host name in the Host header.
 * The result reaches the main thread through publishProgress and onProgressUpdate rather than
 * onPostExecute, and the listeners get either the body or an exception. setMethod and setBody must
 * be called before execution, since doInBackground reads them on the worker thread.
 */
package com.duowan.supersdk.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.duowan.supersdk.excpreport.report.ExpReportQueue;
import com.duowan.supersdk.util.SdkConst;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络异步请求task
 */
public class RequestAsyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * These match EMETHOD's GET and POST values; any other method value takes the GET path.
     */
    public static int HTTP_METHOD_GET = 1;
    public static int HTTP_METHOD_POST = 2;


    public int method = HTTP_METHOD_GET;

    public byte[] body;

    public String mUrl;

    public ResponseListener<String> mResponseListener;
    public ResponseErrorListener mResponseErrorListener;

    public RequestAsyncTask(String url, ResponseListener<String> listener, ResponseErrorListener errorListener) {
        this.mUrl = url;
        this.mResponseListener = listener;
        this.mResponseErrorListener = errorListener;
    }

    /**
     * 设置请求内容
     *
     * @param data
     */
    public void setBody(byte[] data) {
        this.body = data;
    }

    /**
     * 设置请求方式
     *
     * @param method
     */
    public void setMethod(int method) {
        this.method = method;
    }

    @Override
    protected Object doInBackground(Object... url) {
        // The constructor url wins, and the execute argument is used only when it was null.
        if (mUrl == null) {
            this.mUrl = (String) url[0];
        }
        ReferenceType<String> response = new ReferenceType<String>(null);
        if (this.method == HTTP_METHOD_POST) {
            int code = NetWorkUtils.httpPostRequest(mUrl, body, response, SdkConst.HTTP_TIMEOUT);
            if (code != HttpURLConnection.HTTP_OK) {
                // 失败后改用IP直连，原域名放入Host头
                String host = "";
                try {
                    host = new URL(mUrl).getHost();
                    mUrl = mUrl.replace(host, ExpReportQueue.HOSTIP);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // The response holder is reused, so a successful retry sets value but keeps any
                // exception from the first attempt. The status code, not the exception, decides
                // success.
                code = NetWorkUtils.httpPostHostRequest(mUrl, body, true, host, response, SdkConst.HTTP_TIMEOUT);
            }
            publishProgress(code, response);
        } else {
            // The first GET passes false, so HOSTIP is ignored here and no Host header is sent;
            // only the retry sets one.
            int code = NetWorkUtils.httpGetHostRequest(mUrl, false, ExpReportQueue.HOSTIP, response, SdkConst.HTTP_TIMEOUT);
            if (code != HttpURLConnection.HTTP_OK) {
                String host = "";
                try {
                    host = new URL(mUrl).getHost();
                    mUrl = mUrl.replace(host, ExpReportQueue.HOSTIP);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                code = NetWorkUtils.httpGetHostRequest(mUrl, true, host, response, SdkConst.HTTP_TIMEOUT);
            }
            publishProgress(code, response);
        }
        return null;
    }


    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // Runs on the main thread. Success needs status 200 and a non-empty body; a 200 with an
        // empty body goes to the error listener, whose exception may then be null. Both listeners
        // must be non-null.
        Integer code = (Integer) values[0];
        ReferenceType<String> ref = (ReferenceType<String>) values[1];
        if (code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(ref.value)) {
            mResponseListener.onResponse(ref.value);
        } else {
            mResponseErrorListener.onErrorResponse(ref.exception);
        }
    }
}
