/*
 * Shows a short sequence of splash images, then opens MainActivity and finishes itself. initImgs
 * reads a display time per image from a properties source and loads up to three asset bitmaps into
 * an insertion-ordered map. showImgs shows one entry, then posts either itself or the gotoPage
 * runnable on mHideHandler after that entry's time. With no bitmaps loaded, a fallback image stays
 * for 3000 ms instead.
 */
package com.duowan.yyh5new;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class YyGameSplashActivity extends Activity {

    private static String TAG = "SPLASH_ACTIVITYY";

    private ImageView imageView ;

    private final Handler mHideHandler = new Handler();

    /**
     * Walks the image map in insertion order, one entry per showImgs call. It stays null when
     * initImgs returns early, which showImgs never reaches because size is 0 then.
     */
    private Iterator<Map.Entry<Bitmap, Integer>> iterator;

    private final Runnable gotoPage = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(YyGameSplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();

        }
    };
    /**
     * size is the number of loaded bitmaps and count is how many have been shown so far; count
     * reaching size marks the last image. For example, with two images the second call sees count
     * 2 >= 2 and schedules gotoPage.
     */
    private int size = 0;
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate: " + YYH5SDKApp.ORIENTATION);
        // Any orientation value other than portrait locks the screen to landscape.
        if (YYH5SDKApp.ORIENTATION == Configuration.ORIENTATION_PORTRAIT ) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_yygame_splash);

        imageView = findViewById(R.id.yy_flashimgs);

        initImgs();

        showImgs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops both a pending gotoPage and a pending next-image step, so neither fires after the
        // activity is destroyed.
        mHideHandler.removeCallbacksAndMessages(null);
    }

    private void initImgs() {
        Properties properties = Utils.getImgProperties(this);

        if (properties== null) {
            return;
        }
        int yym = 1000;
        int yydj = 1000;
        int yyzf = 1000;
        // One parse failure skips the remaining lines: if the YYS1.png value is not a number, YYS0
        // keeps its parsed time while YYS1 and YYS2 stay at 1000 ms.
        try {
            yym= Integer.parseInt(properties.getProperty("YYS0.png","1000"));
            yydj= Integer.parseInt(properties.getProperty("YYS1.png","1000"));
            yyzf= Integer.parseInt(properties.getProperty("YYS2.png","1000"));
        } catch (Exception ex) {
            Log.e("yygame", ex.getMessage());
        }

        // A LinkedHashMap keeps put order, so images appear as YYS0, YYS1, YYS2, and any that
        // failed to load are skipped.
        LinkedHashMap<Bitmap,Integer> rs = new LinkedHashMap<Bitmap,Integer>();
        Bitmap yymBitmap = Utils.getImgFromAsset(this,"YYS0.png");
        Bitmap yydjBitmap = Utils.getImgFromAsset(this,"YYS1.png");
        Bitmap yyzfBitmap = Utils.getImgFromAsset(this,"YYS2.png");
        if(yymBitmap!= null) {
            rs.put(yymBitmap, yym);
        }
        if(yydjBitmap!= null) {
            rs.put(yydjBitmap, yydj);
        }
        if(yyzfBitmap!= null) {
            rs.put(yyzfBitmap, yyzf);
        }
        iterator = rs.entrySet().iterator();
        size = rs.size();
    }

    private void showImgs(){
        if(size == 0){
            imageView.setImageBitmap(Utils.getDecodeBitmapFromAsset(this));
            mHideHandler.postDelayed(gotoPage, 3000);
            return;
        }

        if(iterator.hasNext()) {
            count += 1;
            Map.Entry<Bitmap,Integer> item = iterator.next();
            if(item != null) {
                Bitmap bitmap = item.getKey();
                int time = item.getValue();
                if(bitmap!= null){
                    imageView.setImageBitmap(bitmap);
                }

                if( count >= size){
                    mHideHandler.postDelayed(gotoPage, time);
                    return;
                }else{
                    mHideHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showImgs();
                        }
                    }, time);
                }
            }
        }
    }
}
