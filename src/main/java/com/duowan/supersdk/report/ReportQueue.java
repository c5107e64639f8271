/*
 * Sends queued report URLs as background HTTP GET requests and retries failures, switching to an
 * IP-based URL for the last try. addReport puts a ReportObject in a bounded queue and wakes a
 * handler on its own HandlerThread. The handler drains the queue and hands each object to a shared
 * executor as a MyRunnable. A failed request goes back into the same queue with a higher
 * repeatCount, and the handler is woken again after 3 seconds. startQueue must run before
 * addReport, since mHandler is created only there.
 */
package com.duowan.supersdk.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.http.CustomExecutor;
import com.duowan.supersdk.http.NetWorkUtils;
import com.duowan.supersdk.http.ReferenceType;
import com.duowan.supersdk.util.LogUtil;
import com.duowan.supersdk.util.SdkConst;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 队列类，执行顺序，默认执行原始域名，报错后再执行备用ip域名
 */
public class ReportQueue {
    private HandlerThread mThread = null;
    private MyHandler mHandler = null;
    /**
     * offer on a full queue returns false and the report is dropped without notice; this holds for
     * retries put back by MyRunnable too.
     */
    private BlockingQueue<ReportObject> queue = new ArrayBlockingQueue<ReportObject>(
            20);
    /**
     * repeatCount goes 0, 1, 2 on the original URL and then 3 on an IP URL, which gives four tries
     * in all. A failure at 3 is not retried.
     */
    private static int REPEATCOUNT = 2;// 首先重发2次, 再重发1次ip地址

    public void startQueue() {
        mThread = new HandlerThread("report_thread");
        mThread.start();
        mHandler = new MyHandler(mThread.getLooper());
    }

    public void addReport(String url, String param) {
        ReportObject ro = new ReportObject(url, param, 0);
        queue.offer(ro);
        // Removing any pending message first means a burst of addReport calls leaves one wake-up.
        // It also cancels a delayed retry wake-up, so queued retries are sent at once instead of
        // after 3 seconds.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
    }

    public void quit() {
        try {
            if (mThread != null) {
                mThread.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ReportObject {
        String url;
        String param;
        int repeatCount = 0;

        ReportObject(String url, String param, int repeatCount) {
            this.url = url;
            this.param = param;
            this.repeatCount = repeatCount;
        }
    }

    private class MyHandler extends Handler {
        private Looper looper;  // 定义一个线程消息队列

        public MyHandler(Looper looper) {
            super(looper);
            this.looper = looper;
        }

        @Override
        public void handleMessage(Message msg) {
            // 取出队列中消息，如果不为空，执行消息
            ReportObject reportObject;
            // Drains everything queued at this moment, retries included. The HTTP calls run on the
            // executor, so this thread only dispatches.
            while ((reportObject = queue.poll()) != null) {
                ReferenceType<String> reference = null;
                // A ReferenceType is passed only from the third try on, which are the tries that
                // can lead to an exception report, where its exception field is read.
                if (reportObject.repeatCount >= REPEATCOUNT) {
                    reference = new ReferenceType<String>(null);
                }
                // 通过executor创建的线程执行耗时任务
                MyRunnable runnable = new MyRunnable(reportObject, reference);
                CustomExecutor.getAsyncTaskExecutor()
                        .submit(runnable);
            }
        }
    }

    public class MyRunnable implements Runnable {
        private ReportObject reportObject;
        private ReferenceType<String> referenceType;

        MyRunnable(ReportObject reportObject) {
            this.reportObject = reportObject;
            referenceType = null;
        }

        MyRunnable(ReportObject reportObject, ReferenceType<String> rt) {
            this.reportObject = reportObject;
            this.referenceType = rt;
        }

        @Override
        public void run() {
            // Both URL forms end with '?', so appending param gives the complete query URL.
            int httpResult = NetWorkUtils.httpGetRequest(reportObject.url
                    + reportObject.param, referenceType, SdkConst.HTTP_TIMEOUT);
            if (httpResult != SdkConst.HTTP_SUCCESS_CODE) {// 非200 认为失败 2次后，用ip地址再一次
                LogUtil.info(ReportQueue.class, "imo上报失败：" + httpResult + " " + reportObject.repeatCount);
                // Each retry is a new ReportObject with the same param, so the time and key inside
                // it stay those of the first try.
                if (reportObject.repeatCount < REPEATCOUNT) {
                    int reRepeatCount = reportObject.repeatCount + 1;
                    queue.offer(new ReportObject(reportObject.url,
                            reportObject.param, reRepeatCount));
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 3 * 1000);
                } else if (reportObject.repeatCount == REPEATCOUNT) {
                    // After the third failure on the original URL, the fourth and last try uses a
                    // random IP URL from ReportAgent.
                    queue.offer(new ReportObject(ReportAgent.getRandomIpUrl(),
                            reportObject.param, REPEATCOUNT + 1));
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 3 * 1000);
                }

                // Both the third and the fourth failures are reported, so an event that fails
                // every try produces two exception reports.
                if (reportObject.repeatCount >= REPEATCOUNT) {
                    StringBuffer sb = new StringBuffer("hidoo report fail：");
                    sb.append(httpResult + " " + reportObject.repeatCount);
                    if (reportObject != null) {
                        sb.append(reportObject.url + reportObject.param);
                    }
                    if (referenceType != null && referenceType.exception != null) {
                        sb.append(" exception:"
                                + referenceType.exception.getMessage());
                    }
                    ExceptionReport.normalExpReport(
                            ExceptionReport.ExceptionType.Excep_Network,
                            sb.toString());
                }
            } else {
                LogUtil.debug(ReportQueue.class, "imo上报成功");
            }
        }
    }
}
