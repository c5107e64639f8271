/*
 * Builds a JSON description of the screen and its notch areas and hands it to a listener as a
 * string. It records the real screen width and height first and asks NotchScreenManager to let
 * content extend into the notch. Then, inside the manager's notch-info callback, it adds each
 * notch rectangle and fires the listener.
 */
package com.duowan.yyh5new.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;

import com.duowan.yyh5new.notch.utils.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayCutoutUtil {

    private static DisplayCutoutUtil mInstance;

    public static DisplayCutoutUtil getInstance() {
        if (mInstance == null){
            mInstance = new DisplayCutoutUtil();
        }
        return mInstance;
    }

    private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();


    public void getNotchSize(Activity activity,NotchListener notchListener){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("width",ScreenUtil.getScreenRealWidth(activity));
            jsonObject.put("height",ScreenUtil.getScreenRealHeight(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        notchScreenManager.setDisplayInNotch(activity);
        notchScreenManager.getNotchInfo(activity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                Log.e("imo", "Is this screen notch? " + notchScreenInfo.hasNotch);
                JSONObject notchJson = new JSONObject();
                if (notchScreenInfo.hasNotch) {
                    for (Rect rect : notchScreenInfo.notchRects) {
                        JSONArray jsonArray = new JSONArray();


                        jsonArray.put(rect.left);
                        jsonArray.put(rect.top);
                        // Each rectangle becomes [left, top, width, height]; a rect from (10,0) to
                        // (110,80) yields [10,0,100,80].
                        jsonArray.put(rect.right-rect.left);
                        jsonArray.put(rect.bottom-rect.top);

                        try {
                            // Keys are 1-based positions, so the first rect is stored under "1".
                            // indexOf finds the first equal rect, so two identical rects share one
                            // key.
                            notchJson.put(String.valueOf((notchScreenInfo.notchRects.indexOf(rect)+1)),jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Putting the same notchJson object again on every pass changes
                            // nothing. With no notch, the output holds only width and height.
                            jsonObject.put("notch",notchJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                notchListener.notchSize(jsonObject.toString());
            }
        });


    }


    public interface NotchListener{
        public void notchSize(String size);
    }
}
