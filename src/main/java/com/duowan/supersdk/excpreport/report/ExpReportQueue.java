/*
 * Buffers report uploads and sends them in the background with retries. addReport puts a request
 * in a bounded queue and posts message 1 to a dedicated handler thread, which drains the queue and
 * hands each request to a shared executor as a MyRunnable. A failed post is put back with a higher
 * repeat count and drained again after three seconds; the last retry goes to the fixed IP with the
 * domain passed as host. startQueue must run before addReport, since mHandler is null until then.
 */
package com.duowan.supersdk.excpreport.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.duowan.supersdk.http.CustomExecutor;
import com.duowan.supersdk.http.NetWorkUtils;
import com.duowan.supersdk.util.LogUtil;
import com.duowan.supersdk.util.SdkConst;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ExpReportQueue {

    public static String HOSTIP = "203.0.113.10";
    public static String HOSTDOMAIN = "collector.example";
    private static int REPEATCOUNT = 2;
    private HandlerThread mThread = null;
    private MyHandler mHandler = null;
    /**
     * Holds at most 20 pending reports; when it is full, offer returns false and the report is
     * lost.
     */
    private BlockingQueue<ReportObject> queue = new ArrayBlockingQueue<ReportObject>(20);

    public void startQueue() {
        mThread = new HandlerThread("expreport_thread");
        mThread.start();
        mHandler = new MyHandler(mThread.getLooper());
    }

    public void addReport(String url, String param) {
        addReport(url, param, false);
    }

    public void addReport(String url, String param, boolean replaceHost) {
        ReportObject rp = new ReportObject(url, param, 0, replaceHost);
        queue.offer(rp);
        // Removing pending message 1 first collapses repeated requests into one drain, and also
        // replaces a pending delayed retry drain with an immediate one.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
    }

    public class ReportObject {
        String url;
        String param;
        int repeatCount = 0;
        boolean needhost = false;
        String hostdomain;

        ReportObject(String url, String param, int repeatCount) {
            this(url, param, repeatCount, false);
        }

        ReportObject(String url, String param, int repeatCount, boolean replaceHost) {
            this(url, param, repeatCount, replaceHost, "");
        }

        /**
         * needhost selects the fixed-IP route in MyRunnable; hostdomain is overwritten there when
         * needhost is set.
         */
        ReportObject(String url, String param, int repeatCount, boolean needhost, String hostdomain) {
            this.url = url;
            this.param = param;
            this.repeatCount = repeatCount;
            this.needhost = needhost;
            this.hostdomain = hostdomain;
        }
    }


    private class MyHandler extends Handler {

        private Looper looper;

        public MyHandler(Looper looper) {
            super(looper);
            this.looper = looper;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drains until poll returns null; each upload runs as an executor task rather than on
            // this handler thread.
            for (; ; ) {
                ReportObject queData = queue.poll();
                if (queData == null) {
                    break;
                }
                CustomExecutor.getAsyncTaskExecutor().submit(new MyRunnable(queData));
            }

        }


    }

    public class MyRunnable implements Runnable {

        private ReportObject reportObject;

        MyRunnable(ReportObject queData) {
            reportObject = queData;
        }

        @Override
        public void run() {

            // Both branches rewrite the URL and the hijack flag, so a re-queued object always
            // matches the route it is sent on.
            if (reportObject.needhost) {
                // send to the fixed IP, passing the domain as host
                reportObject.url = reportObject.url.replace(HOSTDOMAIN, HOSTIP);
                reportObject.param = reportObject.param.replace("hijack=0", "hijack=1");
                reportObject.hostdomain = HOSTDOMAIN;
            } else {
                reportObject.url = reportObject.url.replace(HOSTIP, HOSTDOMAIN);
                reportObject.param = reportObject.param.replace("hijack=1", "hijack=0");
            }
            int code = NetWorkUtils.httpPostHostRequest(reportObject.url,
                    reportObject.param.getBytes(), reportObject.needhost, reportObject.hostdomain, null, SdkConst.HTTP_TIMEOUT);
            if (code != SdkConst.HTTP_SUCCESS_CODE) {
                // Trace: attempts with count 0 and 1 fail and come back as 1 and 2 on the domain
                // route; a failure at count 2 comes back as 3 with needhost set; a failure at
                // count 3 matches neither branch and is dropped, so there are at most four
                // attempts.
                if (reportObject.repeatCount < REPEATCOUNT) {
                    queue.offer(new ReportObject(reportObject.url, reportObject.param, ++reportObject.repeatCount));
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                } else if (reportObject.repeatCount == REPEATCOUNT) {
                    queue.offer(new ReportObject(reportObject.url, reportObject.param, ++reportObject.repeatCount, true));
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                }
            } else {
                LogUtil.debug(ExpReportQueue.class, "上报成功");
            }


        }
    }


}
