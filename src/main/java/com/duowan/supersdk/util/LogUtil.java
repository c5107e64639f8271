package com.duowan.supersdk.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duowan.supersdk.app.MessageConst;
import com.duowan.supersdk.app.MessageManager;
import com.duowan.supersdk.app.TModule;

/**
 * The SDK's log: the tag is a class, an object or a text; debug and info lines are written only
 * while TModule is in debug mode.
 */
public class LogUtil {
    private static boolean debug = TModule.getIsDebug();

    /**
     * Follows TModule.setIsDebug through its MESSAGE_DEBUG_CHANGE notice.
     */
    public static void registerObserver() {
        MessageManager.getInstance().addObserver(OBSERVER);
    }

    private static final Handler.Callback OBSERVER = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MessageConst.MESSAGE_DEBUG_CHANGE) {
                debug = TModule.getIsDebug();
            }
            return false;
        }
    };

    private static String tag(Object tag) {
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    public static void debug(Object tag, String msg) {
        if (debug) {
            Log.d(tag(tag), msg);
        }
    }

    public static void info(Object tag, String msg) {
        if (debug) {
            Log.i(tag(tag), msg);
        }
    }

    public static void warn(Object tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public static void error(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void error(Object tag, Throwable e) {
        Log.e(tag(tag), String.valueOf(e), e);
    }
}
