/*
 * Stand-in for the vendor's anti-plugin library (com.yy.yp.Ypc), which can't be had here: it keeps
 * the configuration it is started with and checks nothing.
 */
package com.yy.yp;

import android.content.Context;

public class Ypc {
    public static String lastConfig;

    public void initialize(Context context, String config) {
        lastConfig = config;
    }
}
