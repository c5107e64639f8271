/*
 * Holds static session ids and sends events to BLiveStatisHttpSender unless sDisabled is set.
 * generateSession creates the session id and exit clears it, so events built before the first or
 * after the second carry a null id.
 */
package sg.bigo.sdk.blivestat;

import android.content.Context;

import java.util.UUID;

import sg.bigo.sdk.blivestat.info.BaseStaticsInfo;
import sg.bigo.sdk.blivestat.log.StatLog;
import sg.bigo.sdk.blivestat.utils.MD5Utils;
import sg.bigo.sdk.blivestat.utils.InternalLog;

public class UploadApi {

    private static final String TAG = "UploadApi";

    /**
     * Public mutable switch; while it is true, reportEvent drops every event, but
     * checkCacheAndSend still triggers sending.
     */
    public static boolean sDisabled = false;

    private static String sessionId;
    /**
     * A separate id that is only stored and returned here; generateSession and exit do not touch
     * it.
     */
    private static String sessionIdUI;


    static void generateSession() {
        try {
            // The id is the first 20 characters of the MD5Utils.md5 result for a random UUID. If
            // this throws, the previous id stays in place.
            sessionId = MD5Utils.md5(UUID.randomUUID().toString())
                    .substring(0, 20);
            StatLog.d(TAG, "generate new session:%s" + sessionId);
        } catch (Exception e) {
            StatLog.e(TAG, "generateSession exception:" + e);
        }
    }

    static void exit() {
        sessionId = null;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getSessionIdUI() {
        return sessionIdUI;
    }

    public static void setSessionIdUI(String sessionIdUI) {
        UploadApi.sessionIdUI = sessionIdUI;
    }

    /**
     * Runs triggerSend on a StatThread worker instead of the caller's thread; the context argument
     * is not used.
     */
    public static void checkCacheAndSend(Context context) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                BLiveStatisHttpSender.getInstance().triggerSend();
            }
        };
        StatThread.post(task);
    }

    /**
     * The context is not used here; the immediately flag is passed straight to the sender.
     */
    static void reportEvent(Context context, BaseStaticsInfo info, boolean immediately) {
        if (UploadApi.sDisabled) {
            InternalLog.i("UploadApi reportEvent but disabled");
            return;
        }

        if (InternalLog.canLog()) {
            InternalLog.i("ReportEvent -> " + info.getClass().getSimpleName() + ", " + info);
        }
        BLiveStatisHttpSender.getInstance().send(info, immediately);
    }

    /**
     * Shorthand that sends the event with immediately set to false.
     */
    static void reportEvent(Context context, BaseStaticsInfo info) {
        reportEvent(context, info, false);
    }
}
