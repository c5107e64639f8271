package com.duowan.supersdk.download;

/**
 * A screen that follows the downloads of AppDownFactory.
 */
public interface ActivityCallBack {
    void entryDownList(String gameId);

    void start(String gameId);

    void update(String gameId, int status, long total, long bytesPerSecond, long downloaded);

    void error(String gameId, int errcode, String msg);

    void stop(String gameId, long speed);
}
