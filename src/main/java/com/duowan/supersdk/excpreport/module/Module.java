/*
 * Base for exception modules: excReport runs preReport, reportProc and reportEnd in that order.
 * preReport clones the shared ReportBean into bean, reportProc fills and uploads it, and reportEnd
 * is an empty hook. All modules share one static upload queue, which is started when the class
 * loads.
 */
package com.duowan.supersdk.excpreport.module;

import android.text.TextUtils;

import com.duowan.supersdk.excpreport.report.ExpReportQueue;
import com.duowan.supersdk.excpreport.report.ReportBean;

public abstract class Module {

    private final static String url = "https://collector.example/app/log.do";
    protected ReportBean bean;
    private static ExpReportQueue mTaskQueue = new ExpReportQueue();

    static {
        // Starting the queue here guarantees its handler thread exists before any addReport posts
        // to it.
        mTaskQueue.startQueue();
    }

    public abstract int getExpCode();

    public abstract String getExpName();

    public final void excReport(String msg, String... more) {
        preReport(msg, more);
        reportProc(msg, more);
        reportEnd(msg, more);
    }

    public void preReport(String msg, String... more) {
        // A fresh clone per report keeps field changes out of the shared singleton.
        bean = (ReportBean) ReportBean.getInstance().clone();
    }

    public void reportProc(String msg, String... more) {
        normalReport(msg);
    }

    private void normalReport(String msg) {
        if (bean != null) {
            bean.setCode(getExpCode());
            bean.setName(getExpName());
            // The default path stamps the current time in milliseconds as a decimal string.
            bean.setActTime("" + System.currentTimeMillis());
            if (!TextUtils.isEmpty(msg)) {
                bean.setMsg(msg);
            }
            uploadException();
        }
    }

    public void reportEnd(String msg, String... more) {
    }

    protected void uploadException() {
        if (bean != null) {
            mTaskQueue.addReport(url, bean.getParcelInfo());
        }
    }


}
