/*
 * Fetches the backend ad configuration and routes banner, interstitial and rewarded-video requests
 * to the ad implementation named by that configuration. The constructor starts an asynchronous
 * form POST. A 200 reply stores the parsed data in bean and a cleaned JSON copy in adParams. After
 * a non-empty reply or a network failure, the callback hops to the UI thread to run initAds, which
 * hands adParams to the listener, then creates and initializes the registered ads. Each show
 * method picks a source from bean, looks it up in adsMap, and calls listener.failed("1") when
 * nothing matches.
 */
package com.duowan.yyh5new.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.yyh5new.YYH5SDKApp;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 广告管理，逻辑：
 * 1、获取后台配置的广告参数
 * 2、初始化各个广告，获取广告id
 * 3、展示广告，按照配置选择广告来源
 * */
public class AdsManager {
    private static final String TAG = "AdsManager[hw-false]";

    //广告配置地址
    private static String adsInfoUrl = "https://ads-config.example/appChannel/getInfos.do";
    private Activity activity;
    //返回的配置
    private AdsInfo.DataBean bean;
    private AdResultListener listener;
    //最终把参数转成字符串，传给转生
    private String adParams = "{}";
    /**
     * Keyed by source name and filled only by initAds, so until initAds runs, every show call ends
     * in failed("1").
     */
    private Map<String, IAds> adsMap = new HashMap<>();
    private IAds currentAd;

    /**
     * Source of the last banner shown from config, which hideBanner targets; it stays GOOGLE when
     * banners came only from the no-config path.
     */
    private String currentBanner = "GOOGLE";

    public AdsManager(Activity activity, AdResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        getConfigInfo();
    }

    private void getConfigInfo() {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("appId", YYH5SDKApp.APPID)
                .add("channel", "IMO")
                .build();
        Request request = new Request.Builder().url(adsInfoUrl).post(formBody).build();
        Call call = client.newCall(request);
        // Callbacks run on an OkHttp worker thread, so ad setup is posted back with runOnUiThread;
        // bean and adParams are written here before that post.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "获取后端广告配置失败 ");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAds();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String callBackData = response.body().string();
                Log.i(TAG, "onResponse: callback " + callBackData);
                // An empty body returns here without posting initAds.
                if (TextUtils.isEmpty(callBackData)) {
                    Log.e(TAG, "获取后端广告配置为空");
                    return;
                }
                try {
                    Gson gson = new Gson();
                    AdsInfo adsInfo = gson.fromJson(callBackData, AdsInfo.class);
                    // Any other code leaves bean null and adParams at its "{}" default; a parse
                    // exception is caught and setup still continues below.
                    if (adsInfo.getCode() == 200) {
                        bean = adsInfo.getData();
                        if (adsInfo.getData() != null) {
                            //过滤后端下发的数据，将转义回车换行等字符过滤掉。
                            adParams = gson.toJson(adsInfo.getData()).replaceAll("(\\\\[rn])+", "");
                            Log.d(TAG, "adParams: " + adParams);
                        }
                    } else {
                        Log.e(TAG, "获取后端广告失败，code=" + adsInfo.getCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAds();
                    }
                });
            }
        });
    }

    private void initAds() {
        // The listener receives adParams before any ad initializes; it is "{}" when the config was
        // missing or its code was not 200.
        listener.adIds(adParams);
        adsMap.put("TRADPLUS", new TraplusAd(activity, bean, listener));

        for (Map.Entry<String, IAds> item : adsMap.entrySet()) {
            item.getValue().initAds();
        }
    }

    public void reportAds() {
        if (currentAd != null) currentAd.reportAds();
    }

    private IAds getAds(String key) {
        if (adsMap.containsKey(key)) {
            return adsMap.get(key);
        }
        return null;
    }

    private void setSource(String source) {
        Log.v(TAG, "广告来源：" + source);
        // An unknown key gives null, and currentAd is overwritten each time, so reportAds goes to
        // whichever source was chosen last.
        currentAd = getAds(source);
    }

    /**
     * No config means GOOGLE. A config without a banner section, or a source with no registered
     * ad, reports failed("1"). The chosen source is kept so hideBanner targets the ad that showed it.
     */
    public void showBanner() {
        if (bean == null) {
            setSource("GOOGLE");
            if (currentAd != null) currentAd.showBanner(); else listener.failed("1");
            return;
        }
        if (bean.getBanner() == null) {
            Log.e(TAG, "后端无banner配置");
            listener.failed("1");
            return;
        }

        currentBanner = bean.getBanner().getSource();
        setSource(currentBanner);
        Log.v(TAG, "广告类型：banner");
        if (currentAd != null) currentAd.showBanner(); else listener.failed("1");
    }

    public void hideBanner() {
        // If no ad is registered under that source, hiding does nothing and reports no failure.
        setSource(currentBanner);
        Log.v(TAG, "广告类型：banner隐藏");
        if (currentAd != null) currentAd.hideBanner();
    }

    public void showInsert() {
        if (bean == null) {
            setSource("GOOGLE");
            if (currentAd != null) currentAd.showInsert(); else listener.failed("1");
            return;
        }
        if (bean.getInsertPic() == null) {
            Log.e(TAG, "后端无插屏配置");
            listener.failed("1");
            return;
        }

        setSource(bean.getInsertPic().getSource());
        Log.v(TAG, "广告类型：插屏");
        if (currentAd != null) currentAd.showInsert(); else listener.failed("1");
    }

    public void showReward() {
        if (bean == null) {
            setSource("GOOGLE");
            if (currentAd != null) currentAd.showReward(); else listener.failed("1");
            return;
        }
        if (bean.getIncentiveVideo() == null) {
            Log.e(TAG, "后端无激励视频配置");
            listener.failed("1");
            return;
        }

        setSource(bean.getIncentiveVideo().getSource());
        Log.v(TAG, "广告类型：激励视频");
        if (currentAd != null) currentAd.showReward(); else listener.failed("1");
    }

    public void release() {
        for (Map.Entry<String, IAds> item : adsMap.entrySet()) {
            item.getValue().release();
        }
    }
}
