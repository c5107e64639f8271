package com.duowan.supersdk.download;

/**
 * A screen that follows the downloads of AppDownFactory.
 */
public interface ActivityCallBack {
    void entryDownList(String url);

    void start(String url);

    void update(String url, int status, long callfirst, long pkgSize, long dowanloaded);

    void error(String url, int errcode, String msg);

    void stop(String url, long position);
}
