/*
 * Static entry point for the stats cache database. initStatDb must run first: it fixes the
 * per-process database name and builds the helper with a corruption handler, and the database
 * getters throw until then. Insert and delete calls pass straight through to StatCacheTable, which
 * batches them. insertOldCache imports Base64 strings as new records with priority 0.
 */
package sg.bigo.sdk.blivestat.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

import sg.bigo.sdk.blivestat.log.StatLog;

public class StatCacheDbFactory {
    private static StatCacheDbHelper sStatCacheDbHelper;
    /**
     * Once set, this flag is never cleared, so the handler reacts only to the first corruption in
     * the process.
     */
    private static boolean sIsErrorHappenBefore = false;

    public static void initStatDb(final Context context, final String processName) {
        StatCacheDbHelper.initProcess(processName);
        DatabaseErrorHandler handler = new DatabaseErrorHandler() {
            @Override
            public void onCorruption(final SQLiteDatabase dbObj) {
                if (sIsErrorHappenBefore) {
                    return;
                }
                StatLog.e("BLiveStatisSDK", "statdb error happen:" + dbObj.getPath());
                sIsErrorHappenBefore = true;
                // The database file is deleted first, and then initStatDb runs again. That
                // replaces sStatCacheDbHelper with a new helper that recreates the file on its
                // next open.
                StatCacheDbHelper.dropStatDbWhenError();
                StatCacheDbFactory.initStatDb(context, processName);//错误后重新建库
            }
        };
        sStatCacheDbHelper = new StatCacheDbHelper(context, handler);
    }

    public static boolean delete(StatCacheDao dao) {
        return StatCacheTable.delete(dao);
    }

    /**
     * Wraps raw bytes in a record with a fresh key, the current wall-clock time and priority 0.
     * The write is queued, not performed at once.
     */
    private static boolean insert(byte[] values) {
        if (values == null) {
            return false;
        }
        StatCacheDao dao = new StatCacheDao();
        String key = generateKey();
        long createTime = System.currentTimeMillis();
        dao.setKey(key);
        dao.setPriority(0);
        dao.setCreateTime(createTime);
        dao.setValue(values);
        return StatCacheTable.insert(dao);
    }

    public static boolean insert(StatCacheDao dao) {
        if (dao == null) {
            return false;
        }
        return StatCacheTable.insert(dao);
    }

    public static boolean insertOldCache(List<String> values) {
        // Returns false only for a null or empty list. Otherwise it returns true, even when
        // entries are empty and skipped or when single inserts fail.
        if (values == null || values.size() <= 0) {
            StatLog.d("BLiveStatisSDK", "cacheData is null");
            return false;
        }
        int size = values.size();
        for (int i = 0; i < size; i++) {
            String value = values.get(i);
            if (!TextUtils.isEmpty(value)){
                // Base64.decode throws IllegalArgumentException on malformed input, which ends the
                // loop for the remaining entries.
                insert(Base64.decode(value, Base64.DEFAULT));
            }
        }
        return true;
    }

    public static PriorityBlockingQueue<StatCacheDao> getStatCacheData(int size) {
        return StatCacheTable.getStatCacheData(size);
    }

    static SQLiteDatabase getWritableDatabase() {
        checkInit();
        return sStatCacheDbHelper.getWritableDatabase();
    }

    static SQLiteDatabase getReadableDatabase() {
        checkInit();
        return sStatCacheDbHelper.getReadableDatabase();
    }

    /**
     * Guards both database getters against use before initStatDb.
     */
    private static void checkInit() {
        if (sStatCacheDbHelper == null) {
            throw new IllegalArgumentException("statDb has not been init !!!! should call initStatDb first");
        }
    }

    /**
     * Prefixes the decimal elapsedRealtime to a 36-character UUID string. For example, 123456
     * gives 42 characters, which are cut to the first 31, so only the first 25 UUID characters
     * remain.
     */
    public static String generateKey() {
        String uuid = SystemClock.elapsedRealtime() + UUID.randomUUID().toString();
        if (uuid.length() > 32) {
            uuid = uuid.substring(0, 31);
        }
        return uuid;
    }
}
