/*
 * Queries HwNotchSizeUtil, a Huawei system class, for notch information through reflection, so
 * this compiles and runs on devices that lack it. Any reflection failure is logged, and the
 * default value is returned.
 */
package com.duowan.yyh5new.aspectscreen;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class HuaweiAspetPro {

    public static int getAspetHeight(Context context) {
        // Defaults to {0, 0}, so a missing class or method yields height 0.
        int ret[] = {0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // getNotchSize is static; invoke ignores the receiver for static methods, so passing
            // the Class object works.
            ret = (int[]) get.invoke(HwNotchSizeUtil);//int[0]值为刘海宽度 int[1]值为刘海高度
        } catch (ClassNotFoundException e) {
            Log.e("peter", "ClassNotFoundException" + ret);
        } catch (NoSuchMethodException e) {
            Log.e("peter", "ClassNotFoundException" + ret);
        } catch (Exception e) {
            Log.e("peter", "ClassNotFoundException" + ret);
        } finally {
            Log.e("peter", "ret" + ret[0] + " " + ret[1]);
            // Returning from finally yields ret[1] on every path and discards any pending
            // exception; a missing class gives 0.
            return ret[1];
        }

    }

    public static boolean isAspetScreen(Context context) {

        //hasNotchInScreen方法返回true 代表是刘海屏，返回false 则不是刘海屏
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("peter", "ClassNotFoundException" + ret);
        } catch (NoSuchMethodException e) {
            Log.e("peter", "NoSuchMethodException" + ret);
        } catch (Exception e) {
            Log.e("peter", "Exception" + ret);
        } finally {

            Log.e("peter", "huawei" + ret);
            // As above, the finally return gives false whenever reflection fails.
            return ret;
        }

    }
}
