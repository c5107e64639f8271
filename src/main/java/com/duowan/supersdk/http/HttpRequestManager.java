/*
 * Lazily created singleton that turns each call into a RequestAsyncTask, sets its method and body,
 * and starts it. Form maps are URL-encoded into a POST body first, and the GET overloads pass a
 * null body. Results come back only through the given listeners, never as return values.
 */
package com.duowan.supersdk.http;

import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequestManager {

    public enum EMETHOD {
        GET(1), POST(2);
        private int value;

        EMETHOD(int v) {
            this.value = v;
        }

        public int getValue() {
            return value;
        }
    }

    private static HttpRequestManager instance;

    private HttpRequestManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    public void postMapRequest(String url, Map<String, String> params, ResponseListener<String> responseListener, ResponseErrorListener errorListener) {
        submitStringHttpRequest(EMETHOD.POST, mapToBytes(params), url, responseListener, errorListener);
    }


    public void submitStringHttpRequest(String url, ResponseListener<String> responseListener, ResponseErrorListener errorListener) {
        submitStringHttpRequest(EMETHOD.GET, url, responseListener, errorListener);
    }

    public void submitStringHttpRequest(EMETHOD method, String url, ResponseListener<String> responseListener, ResponseErrorListener errorListener) {
        submitStringHttpRequest(method, null, url, responseListener, errorListener);
    }

    /**
     * Runs on the shared pool from API 11 onward, while older devices fall back to AsyncTask's
     * default executor. The url is also passed as the task argument, but the task reads that
     * argument only when the constructor url was null.
     */
    public void submitStringHttpRequest(EMETHOD method, byte[] body, String url, ResponseListener<String> responseListener, ResponseErrorListener errorListener) {

        RequestAsyncTask asyncTask = new RequestAsyncTask(url, responseListener, errorListener);
        asyncTask.setMethod(method.getValue());
        asyncTask.setBody(body);
        if (Build.VERSION.SDK_INT > 10) {
            asyncTask.executeOnExecutor(CustomExecutor.getAsyncTaskExecutor(), url);
        } else {
            asyncTask.execute(url);
        }
    }


    /**
     * Shares the same pool as the requests, so it competes with them for the 16 threads and 20
     * queue slots.
     */
    public void submitRunnable(Runnable runnable) {
        CustomExecutor.getAsyncTaskExecutor().execute(runnable);
    }

    /**
     * map转byte数组
     *
     * @param params map
     * @return byte数组
     */
    private byte[] mapToBytes(Map<String, String> params) {
        // Builds key=value pairs joined by '&', encoding each part as UTF-8 form text, in the
        // map's iteration order; for {a="1 2", b="x"} the body is "a=1+2&b=x". An empty map gives
        // a zero-length but non-null array, which still makes the request a POST.
        StringBuilder body = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() != 0) {
                body.append('&');

            }
            try {
                body.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                body.append('=');
                body.append(URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Log.e("TAG", "onSuccess: " + body.toString());

        return body.toString().getBytes();
    }
}
