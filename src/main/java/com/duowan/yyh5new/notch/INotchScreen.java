/*
 * Contract for device-specific notch support: detecting a notch, reporting notch rectangles
 * through a callback, and letting content draw under the notch, plus the result type and callback
 * that carry the combined notch info.
 */
package com.duowan.yyh5new.notch;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

public interface INotchScreen {

    /**
     * 是否是刘海屏
     */
    public boolean hasNotch(Activity activity);

    /**
     * 获取刘海区域
     */
    public void getNotchRect(Activity activity, NotchSizeCallback callback);

    /**
     * 设置内容覆盖刘海区显示
     */
    public void setDisplayInNotch(Activity activity);



    public interface NotchSizeCallback{
        void onResult(List<Rect> notchSizes);
    }


    class NotchScreenInfo {
        /**
         * 是否有刘海屏
         */
        public boolean hasNotch;

        /**
         * 刘海的位置数据集合
         */
        public List<Rect> notchRects;
    }

    interface NotchScreenCallback {
        /**
         * 刘海屏信息回调
         * @param notchScreenInfo NotchScreenInfo
         */
        void onResult(NotchScreenInfo notchScreenInfo);
    }
}
