/*
 * Aggregates alarm samples per metric and reports them in batches through the sender's reportAlarm
 * under one event id. addAlarmMetric merges each sample into the pack for its metric name. It
 * stamps the time of the first unsent sample and, while in the foreground, arms a single delayed
 * flush one interval later. Entering the background cancels that flush. Entering the foreground
 * flushes at once if the interval has already passed, or re-arms the flush for the time that
 * remains. Logout cancels the timer and flushes immediately, and every flush empties the pool and
 * resets the timestamp.
 */
package sg.bigo.sdk.blivestat.alarm;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import sg.bigo.sdk.blivestat.BLiveGeneralEventStats;
import sg.bigo.sdk.blivestat.StatThread;

public final class AlarmDataPool {

    /**
     * One minute in milliseconds, counted from the oldest unsent sample to the flush.
     */
    private static final long   SEND_INTERVAL = 60000L;
    private static final String EVENT_ID     = "050101040";

    /**
     * One pack per metric name, living until the next flush; repeated samples for a name merge
     * into the same pack.
     */
    private Map<String, AlarmDataPack> mDatas;
    /**
     * Non-null while a delayed flush is pending, which is how sendDataDelayedIfNeed avoids arming
     * a second one.
     */
    private ScheduledFuture            mSendDataFuture;
    private Runnable                   mSendDataTask;
    private boolean                    mInBackground;
    /**
     * elapsedRealtime of the first sample added since the last flush; 0 means nothing has been
     * stamped yet.
     */
    private long                       mLastDataTs;
    private BLiveGeneralEventStats     mSender;

    public AlarmDataPool(Context context, BLiveGeneralEventStats sender) {
        mDatas = new HashMap<>();
        mSendDataFuture = null;
        mSender = sender;
        mInBackground = false;
    }

    public void onLogout() {
        removeSendTask();
        doSendDatas();
    }

    public void enterForeground() {
        mInBackground = false;
        if (mDatas.isEmpty())
            return;

        // Example: the first sample comes at 10 s and the foreground returns at 40 s, so passTime
        // is 30000 and the flush is re-armed for 30000 ms; returning at 75 s gives 65000 and
        // flushes now.
        if (mLastDataTs != 0) {
            long passTime = SystemClock.elapsedRealtime() - mLastDataTs;
            if (passTime >= SEND_INTERVAL) {
                doSendDatas();
            } else {
                sendDataDelayedIfNeed(SEND_INTERVAL - passTime);
            }
        }
    }

    public void enterBackground() {
        mInBackground = true;
        removeSendTask();
    }

    /**
     * The requested delay is ignored while a flush is pending, so later samples never push the
     * deadline back.
     */
    private void sendDataDelayedIfNeed(long delay) {
        if (mSendDataFuture != null)
            return;
        mSendDataFuture = StatThread.postDelay(new Runnable() {
            @Override
            public void run() {
                // Cleared before flushing so that the next sample can arm a fresh timer.
                mSendDataFuture = null;
                doSendDatas();
            }
        }, delay);
    }

    private void removeSendTask() {
        StatThread.cancel(mSendDataFuture);
        mSendDataFuture = null;
    }

    /**
     * Synchronized with addAlarmMetric so that no sample lands between converting the packs and
     * clearing the map.
     */
    private synchronized void doSendDatas() {
        mLastDataTs = 0;
        if (mDatas.isEmpty())
            return;

        Collection<AlarmDataPack> vals = mDatas.values();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (AlarmDataPack pack : vals) {
            list.add(pack.toEventmap());
        }
        // The packs are already copied into event maps here, so clearing before the report only
        // drops the aggregates.
        mDatas.clear();

        mSender.reportAlarm(EVENT_ID, list);
    }

    public synchronized void addAlarmMetric(String metricName, String type, boolean ok, int costTime, String code, boolean netOK) {
        AlarmDataPack pack = mDatas.get(metricName);
        if (pack == null) {
            pack = new AlarmDataPack();
            mDatas.put(metricName, pack);
        }
        // Only the first sample after a flush sets the stamp, so the one-minute deadline counts
        // from the oldest buffered sample.
        if (mLastDataTs == 0) {
            mLastDataTs = SystemClock.elapsedRealtime();
        }
        pack.addMetric(metricName, type, ok, costTime, code, netOK);

        // if in backgroup do not start delay send task
        if (!mInBackground) {
            sendDataDelayedIfNeed(SEND_INTERVAL);
        }
    }

    /**
     * Accumulates the samples for one metric; metric and type are overwritten by each sample, so
     * the latest values win.
     */
    private static final class AlarmDataPack {

        private String       metric;
        private String       type;
        private int          countSum;
        private int          countA;
        private int          countB;
        private int          countC;
        private int          countD;
        private int          timeSumA;
        private int          timeSumB;
        private int          timeSumC;
        private int          timeSumD;
        private int          nolinkd;
        private Map<String, Integer> codeMap;

        AlarmDataPack() {
            countSum = 0;
            countA = 0;
            countB = 0;
            countC = 0;
            countD = 0;
            timeSumA = 0;
            timeSumB = 0;
            timeSumC = 0;
            timeSumD = 0;
            nolinkd = 0;
            codeMap = new HashMap<String, Integer>();
        }

        /**
         * countSum counts every sample, and nolinkd counts failures while the network was down.
         * Only successful samples feed the code tally and the latency buckets: A is 0–200, B
         * 201–500, C 501–2000, and D holds the rest, including negative times. Example: costTime
         * 350 raises countB and adds 350 to timeSumB.
         */
        public void addMetric(String metric, String type, boolean ok, int costTime, String code, boolean netOK) {
            this.metric = metric;
            this.type = type;
            countSum++;
            if (!ok && !netOK) {
                nolinkd++;
            }

            if (ok) {
                if (!TextUtils.isEmpty(code)) {
                    String key = "code_" + code;
                    Integer val = codeMap.get(key);
                    if (val == null) {
                        codeMap.put(key, 1);
                    } else {
                        codeMap.put(key, val + 1);
                    }
                }

                if (costTime >= 0 && costTime <= 200) {
                    countA++;
                    timeSumA += costTime;
                } else if (costTime > 200 && costTime <= 500) {
                    countB++;
                    timeSumB += costTime;
                } else if (costTime > 500 && costTime <= 2000) {
                    countC++;
                    timeSumC += costTime;
                } else {
                    countD++;
                    timeSumD += costTime;
                }
            }
        }

        /**
         * Averages use integer division and are 0 for an empty bucket, e.g. timeSumA 250 over 2
         * samples gives 125. Each code tally is added as an extra "code_<code>" key next to the
         * fixed fields.
         */
        public Map<String, String> toEventmap() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("metric", metric);
            map.put("type", type);
            map.put("countSum", String.valueOf(countSum));
            map.put("countA", String.valueOf(countA));
            map.put("countB", String.valueOf(countB));
            map.put("countC", String.valueOf(countC));
            map.put("countD", String.valueOf(countD));
            map.put("avgA", String.valueOf(countA == 0 ? 0 : timeSumA / countA));
            map.put("avgB", String.valueOf(countB == 0 ? 0 : timeSumB / countB));
            map.put("avgC", String.valueOf(countC == 0 ? 0 : timeSumC / countC));
            map.put("avgD", String.valueOf(countD == 0 ? 0 : timeSumD / countD));
            map.put("nolinkd", String.valueOf(nolinkd));

            // put code map
            for (Map.Entry<String, Integer> entry : codeMap.entrySet()) {
                map.put(entry.getKey(), entry.getValue().toString());
            }

            return map;
        }
    }
}
