/*
 * Runs the SDK's daily report periodically on a one-thread scheduler behind a lazily created
 * singleton. defaultScheduleWithFixedDelay starts a fixed-delay job every 15 minutes and runs it
 * at once unless the last run was more recent, in which case it waits out the remainder. The
 * isOnScheduled flag blocks a second schedule until closeNow cancels the job and clears the flag
 * and the context.
 */
package sg.bigo.sdk.blivestat.base;

import android.content.Context;
import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sg.bigo.sdk.blivestat.BLiveStatisSDK;
import sg.bigo.sdk.blivestat.log.StatLog;
import sg.bigo.sdk.blivestat.utils.InternalLog;

public class DAUExecutorScheduled {

    private static final String TAG = "DAUExecutor";
    /**
     * 15 minutes, i.e. 900000 ms, used both as the repeat delay and as the minimum gap after the
     * last run.
     */
    private static final long DAU_SCHEDULE_INTERVAL = 15 * 60 * 1000;

    /**
     * The holder class is loaded, and the instance created, only on the first getInstance call.
     */
    private static class DAUExecutorScheduledHolder {
        static DAUExecutorScheduled sInstance = new DAUExecutorScheduled();
    }

    public static DAUExecutorScheduled getInstance() {
        return DAUExecutorScheduledHolder.sInstance;
    }

    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> dauFuture;
    private Context mContext;

    private boolean isOnScheduled = false;
    /**
     * Survives closeNow, so a later restart can work out how much of the interval is left.
     */
    private long mLastScheduledTs = 0;

    private DAUExecutorScheduled() {
        scheduler = Executors.newScheduledThreadPool(1);
    }

    private Runnable scheduleRunnable = new Runnable() {
        @Override
        public void run() {
            // Falls back to the SDK's context when none was kept, for example after closeNow
            // cleared it.
            if (mContext == null) {
                mContext = BLiveStatisSDK.instance().getContext();
            }
            BLiveStatisSDK.instance().reportDailyReport(mContext);
            mLastScheduledTs = SystemClock.elapsedRealtime();
        }
    };

    private void scheduleWithDelay(Context c,
                                   Runnable runnable,
                                   long delay,
                                   long rate,
                                   TimeUnit unit) {
        if (isOnScheduled) {
            return;
        }
        try {
            dauFuture = scheduler.scheduleWithFixedDelay(runnable, delay, rate, unit);
            mContext = c;
            isOnScheduled = true;
            InternalLog.i("scheduleWithDelay");
            StatLog.e("BLiveStatisSDK", "scheduleWithDelay Done");
        } catch (Exception e) {
            StatLog.e(TAG, "schedulwWithFixedDelay failure :" + e.toString());
            closeNow();
        }
    }

    public void defaultScheduleWithFixedDelay(Context c) {
        long rate = DAU_SCHEDULE_INTERVAL;
        long delay = 0L;
        // mean this is an hot start, the last report is 15+ minutes ago, we report immediately
        if (mLastScheduledTs != 0) {
            long passTime = SystemClock.elapsedRealtime() - mLastScheduledTs;
            // Example: with the last run 5 minutes ago, passTime is 300000 and delay is 600000; 20
            // minutes ago leaves delay at 0.
            if (passTime < DAU_SCHEDULE_INTERVAL) {
                delay = DAU_SCHEDULE_INTERVAL - passTime;
            }
        }
        scheduleWithDelay(c, scheduleRunnable, delay, rate, TimeUnit.MILLISECONDS);
    }

    public boolean isOnScheduled() {
        return isOnScheduled;
    }

    public void closeNow() {
        InternalLog.i("remove schedule");
        if (dauFuture != null) {
            // cancel(false) lets a report that is already running finish.
            dauFuture.cancel(false);
        }
        isOnScheduled = false;
        dauFuture = null;
        mContext = null;
        StatLog.e("BLiveStatisSDK", "DAUExecutorScheduled closeNow Call");
    }

}
