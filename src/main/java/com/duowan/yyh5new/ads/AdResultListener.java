package com.duowan.yyh5new.ads;

/**
 * adIds receives the whole config JSON string, not separate ids.
 */
public interface AdResultListener {
    /*广告播放成功*/
    void success();

    /*广告播放失败
     * 失败原因：“0” 其他,
     *			   “1” 广告展示失败
     *			   “2” 激励视频展示未正常播放：播放失败、播放中途退出
     * */
    void failed(String msg);

    /*获取广告id，存到本地*/
    void adIds(String msg);

    /*当前广告的来源*/
    void adSource(String source);
}
