package sg.bigo.sdk.blivestat;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import sg.bigo.sdk.blivestat.base.DAUExecutorScheduled;
import sg.bigo.sdk.blivestat.base.generalstat.BigoCommonStats;
import sg.bigo.sdk.blivestat.database.StatCacheDbFactory;
import sg.bigo.sdk.blivestat.info.config.StatisConfig;
import sg.bigo.sdk.blivestat.utils.HttpUtils;
import sg.bigo.sdk.blivestat.utils.StatAccountChangeHelper;
import standin.StandInProcess;
import sg.bigo.svcapi.proto.Marshallable;

/**
 * Starts the stats SDK the way the partner SDK does (ImoGameStatImpl: app key 1005, a config whose
 * overrides all give the defaults) on each test's new Application, its hosts resolved to this
 * machine, and records what the sender starts and finishes.
 */
final class StatTestSupport {
    static final int APP_KEY = 1005;

    /** Events of each payload the sender starts, and the response codes it gets. */
    static final List<List<String>> started = Collections.synchronizedList(new ArrayList<List<String>>());
    static final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

    static Application init() throws Exception {
        return init(new StatisConfig());
    }

    static Application init(StatisConfig config) throws Exception {
        StandInProcess.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        // The SDK starts once a process; each test has a new Application and a new session.
        quiet();
        set(sdk, "mIsInit", false);
        set(sdk, "mState", BLiveStatisSDK.STATE_INVALID);
        ((AtomicBoolean) get(sdk, "hasReportInstallRun")).set(false);
        DAUExecutorScheduled.getInstance().closeNow();
        set(DAUExecutorScheduled.getInstance(), "mLastScheduledTs", 0L);
        StatAccountChangeHelper.setPreAccount(0, 0, null);
        sdk.setSampleReportConfig(null);
        sdk.setBackupHost("{}");
        set(sdk, "mGeneralEventStats", null);
        set(sdk, "mAlarmDataPool", null);
        set(sdk, "mDisabled", false);
        UploadApi.sDisabled = false;
        Object baseEventApi = get(sdk, "mBaseEventApi");
        set(baseEventApi, "mInstallVersionNo", -1);
        set(baseEventApi, "mInstallVersionName", "");
        sdk.setExternDns(host -> Collections.singletonList(InetAddress.getByName("127.0.0.1")));
        sdk.setReportUrl(reportUrl());
        sdk.initConfig(app, config, APP_KEY, app.getPackageName());
        sdk.setSenderCallback(new BLiveStatisSDK.StatisSenderCallback() {
            @Override
            public void onStartSendEvent(int count, List<Pair<String, Long>> events) {
                List<String> ids = new ArrayList<>();
                for (Pair<String, Long> e : events) {
                    ids.add(e.first);
                }
                started.add(ids);
            }

            @Override
            public void onEventSendSuccessly(int count, List<Pair<String, Long>> events, int code, int ms) {
                codes.add(code);
            }

            @Override
            public void onEventSendFailed(int count, List<Pair<String, Long>> events) {
            }
        });
        // what init started (the resend of events an earlier test left cached) is done first
        quiet();
        logMark = serverLog().size();
        started.clear();
        codes.clear();
        return app;
    }

    static void set(Object target, String name, Object value) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static int logMark;
    private static String reportUrl;

    /**
     * The collector's URL on this test JVM's stand-in. The stats client connects to port 443 of
     * the hosts' address itself (no proxy), and another test JVM on this machine may hold that
     * port, so the stand-in's own TLS port is named; the query marks this JVM's posts in its log.
     */
    static String reportUrl() throws Exception {
        if (reportUrl == null) {
            reportUrl = "https://report.example:" + StandInProcess.httpsPort() + "/stats?run=" + ProcessHandle.current().pid();
        }
        return reportUrl;
    }

    /** The stand-in's log lines for this JVM's encrypted stats posts since init. */
    static List<String> statsPosts() {
        List<String> lines = serverLog();
        List<String> posts = new ArrayList<>();
        for (String line : lines.subList(Math.min(logMark, lines.size()), lines.size())) {
            if (line.startsWith("POST ") && line.contains(" /stats {encrypt=1, run=" + ProcessHandle.current().pid() + "} ")) {
                posts.add(line);
            }
        }
        return posts;
    }

    /** Whether one of those lines holds every given text. */
    static boolean posted(String... texts) {
        for (String line : statsPosts()) {
            boolean all = true;
            for (String text : texts) {
                all &= line.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static List<String> serverLog() {
        try {
            return Files.readAllLines(StandInProcess.serverLog().toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns once both stat threads have finished what was posted before. */
    static void drain() throws Exception {
        CountDownLatch both = new CountDownLatch(2);
        Runnable meet = () -> {
            both.countDown();
            try {
                both.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        };
        ScheduledFuture<?> a = StatThread.post(meet);
        ScheduledFuture<?> b = StatThread.post(meet);
        a.get();
        b.get();
    }

    /** Returns once what the stat threads had to do is handed to the collector and answered. */
    static void quiet() throws Exception {
        drain();
        drain();
        await("sends answered", () -> HttpUtils.getCurRunCallCount() == 0);
    }

    /** Waits for work on the SDK's own executor threads. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!isDone(done)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static boolean isDone(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    /** Rows of stat_cache, read through the SDK's own database connection: key, create_time, value. */
    static List<Object[]> rows() {
        SQLiteDatabase db;
        try {
            Method open = StatCacheDbFactory.class.getDeclaredMethod("getReadableDatabase");
            open.setAccessible(true);
            db = (SQLiteDatabase) open.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        List<Object[]> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT value_key, create_time, value FROM stat_cache", null)) {
            while (c.moveToNext()) {
                rows.add(new Object[]{c.getString(0), c.getLong(1), c.getBlob(2)});
            }
        }
        return rows;
    }

    /** A payload as protoToByteBuffer writes it, decoded into proto; returns the header's uri. */
    static int decode(byte[] payload, Marshallable proto) throws Exception {
        ByteBuffer bb = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        if (bb.getInt() != payload.length) {
            throw new AssertionError("length in header differs");
        }
        int uri = bb.getInt();
        proto.unmarshall(bb);
        if (bb.hasRemaining()) {
            throw new AssertionError(bb.remaining() + " bytes left after " + proto.getClass().getSimpleName());
        }
        return uri;
    }

    static BigoCommonStats decodeStats(byte[] payload) throws Exception {
        BigoCommonStats stats = new BigoCommonStats();
        decode(payload, stats);
        return stats;
    }

    private StatTestSupport() {
    }
}
