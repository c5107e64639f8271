/*
 * Keeps stat records in the single stat_cache table. Inserts and deletes are queued in memory and
 * written in batches. The first queued item schedules a flush after ACTION_INTERVAL, and going
 * past MAX_ACTION_SIZE flushes at once on the caller's thread. Each flush schedules another, and
 * the chain stops once a run finds its queue empty and clears its future. Reads flush pending
 * deletes, purge rows older than a week once per process, and merge in inserts that are not yet
 * written. sWriteLock keeps the two flush transactions from overlapping.
 */
package sg.bigo.sdk.blivestat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;

import sg.bigo.sdk.blivestat.BLiveStatisSDK;
import sg.bigo.sdk.blivestat.StatThread;
import sg.bigo.sdk.blivestat.log.StatLog;

class StatCacheTable {

    private static String COLUMN_KEY = "value_key";
    private static String COLUMN_LENGTH = "value_length";
    private static String COLUMN_VALUE = "value";
    private static String COLUMN_PRIORITY = "priority";
    private static String COLUMN_CREATE_TIME = "create_time";
    private static final String CACHE_TABLE_NAME = "stat_cache";
    public static String TAG = "StatCacheDB";
    private static final  String STAT_DIR = "/stat/";
    private static final int MAX_ACTION_SIZE = 20;
    private static final long ACTION_INTERVAL = 1*1000;
    /**
     * 7 days in milliseconds is 604,800,000.
     */
    private static final long EXPIRE_TIME = 7*24*60*60*1000L;//一周的毫秒数

    /**
     * value_key is the primary key. A duplicate key makes SQLiteDatabase.insert return -1 instead
     * of throwing, so the rest of the batch continues.
     */
    private static String CREATE_TABLE_SUF_SQL = " (" + COLUMN_KEY + " VARCHAR(32) PRIMARY KEY NOT NULL, " +
            COLUMN_LENGTH + " INTEGER DEFAULT 0, " + COLUMN_VALUE + " BLOB, " +
            COLUMN_PRIORITY + " INTEGER DEFAULT 0 , " + COLUMN_CREATE_TIME + " BIGINT(64)  )";


    private static ConcurrentLinkedQueue<StatCacheDao> sCacheInsertData = new ConcurrentLinkedQueue<>();
    private static ScheduledFuture sInsertFuture = null;
    private static Semaphore sWriteLock = new Semaphore(1);
    private static Runnable sInsertRunnable = new Runnable() {
        @Override
        public void run() {
            insertAllCache();
        }
    };

    private static ConcurrentLinkedQueue<StatCacheDao> sCacheDeleteData = new ConcurrentLinkedQueue<>();
    private static ScheduledFuture sDeleteFuture = null;
    private static Runnable sDeleteRunnable = new Runnable() {
        @Override
        public void run() {
            deleteAllCache();
        }
    };

    /**
     * The marker file's presence is taken to mean the table exists. Otherwise CREATE TABLE IF NOT
     * EXISTS runs, which does nothing when the table is already there.
     */
    static boolean onCheck() {
        Context context = BLiveStatisSDK.instance().getContext();
        File file = new File(context.getFilesDir().getAbsolutePath() + STAT_DIR + CACHE_TABLE_NAME);
        if (file.exists()) {
            return true;
        }
        else {
            return onCreate(StatCacheDbFactory.getWritableDatabase());
        }
    }

    static boolean onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + CACHE_TABLE_NAME + CREATE_TABLE_SUF_SQL;
        try {
            Log.d(TAG, "onCreate path:" + db.getPath() + ",version=" + db.getVersion());
            db.execSQL(sql);
        } catch (Exception e) {
            StatLog.e(TAG, "create statCacheTable error:" + e.getMessage());
            return false;
        }
        Log.d(TAG, "onCreate Table" + " sql:" + sql);
        return true;
    }

    static boolean dropTable(SQLiteDatabase db) {
        try {
            String delSql = " DROP TABLE " + CACHE_TABLE_NAME;
            db.execSQL(delSql);
        } catch (Exception e) {
            StatLog.e(TAG, "dropTable statCacheTable error:" + e.getMessage());
            return false;
        }
        // The marker file is removed only after the drop succeeds.
        deleteTableExistsId();
        return true;
    }

    private static void deleteTableExistsId() {
        Context context = BLiveStatisSDK.instance().getContext();
        File file = new File(context.getFilesDir().getAbsolutePath() + STAT_DIR + CACHE_TABLE_NAME);
        if (file.exists()){
            file.delete();
        }
    }

    //~ insert
    static boolean insert(StatCacheDao dao) {
        if (dao == null || dao.getValue() == null) {
            Log.e("BLiveStatisSDK", "insert value is null ");
            return false;
        }

        // The record is queued before the size check. The 21st pending record therefore triggers
        // an immediate flush that writes all 21.
        sCacheInsertData.add(dao);
        if (sCacheInsertData.size() > MAX_ACTION_SIZE) {
            StatThread.cancel(sInsertFuture);
            sInsertRunnable.run();
        }else{
            // A null future means no flush chain is running, so one is started. Later inserts
            // inside the interval just join the queue.
            if (sInsertFuture == null) {
                sInsertFuture = StatThread.postDelay(sInsertRunnable, ACTION_INTERVAL);
            }
        }
        return true;
    }

    private static void insertAllCache() {
        if (sCacheInsertData.isEmpty()) {
            sInsertFuture = null;
            return;
        }
        if (TextUtils.isEmpty(CACHE_TABLE_NAME)) {
            Log.e("BLiveStatisSDK", "insert data from " + CACHE_TABLE_NAME + " error ");
            return;
        }
        SQLiteDatabase db = StatCacheDbFactory.getWritableDatabase();

        // The batch is a snapshot. Records added during the flush stay in sCacheInsertData for the
        // next round. removeAll matches by equals, which means key plus createTime.
        ConcurrentLinkedQueue<StatCacheDao> insertData = new ConcurrentLinkedQueue<>(sCacheInsertData);
        sCacheInsertData.removeAll(insertData);
        long startMillis = SystemClock.elapsedRealtime();
        try {
            sWriteLock.acquire();
            db.beginTransaction();
            for (StatCacheDao cacheDao : insertData) {
                byte[] data = cacheDao.getValue();
                int length = data.length;
                ContentValues values = new ContentValues();
                values.put(COLUMN_KEY, cacheDao.getKey());
                values.put(COLUMN_LENGTH, length);
                values.put(COLUMN_VALUE, data);
                values.put(COLUMN_PRIORITY, cacheDao.getPriority());
                values.put(COLUMN_CREATE_TIME, cacheDao.getCreateTime());
                db.insert(CACHE_TABLE_NAME, null, values);
            }
            // Reached only after every row is inserted. An exception instead makes endTransaction
            // roll back the whole batch. Those records have already left the queue and are not put
            // back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            StatLog.e("BLiveStatisSDK", "insert error:" + e.getMessage());
        } finally {
            db.endTransaction();
            sWriteLock.release();
        }

        // Every flush schedules another. The next run that finds the queue empty sets the future
        // to null, which ends the chain.
        sInsertFuture = StatThread.postDelay(sInsertRunnable, ACTION_INTERVAL);
        long endMillis = SystemClock.elapsedRealtime();
        long cost = endMillis - startMillis;
        Log.d(TAG, "insert data size:" + insertData.size() + ", cost:" + cost);
    }

    //~ delete
    static boolean delete(StatCacheDao dao) {
        if (TextUtils.isEmpty(CACHE_TABLE_NAME) || dao == null) {
            Log.d(TAG, "delete data from " + CACHE_TABLE_NAME + " error ");
            return false;
        }

        // A record still waiting to be inserted is simply dropped from memory and never reaches
        // the database. This relies on equals matching key and createTime.
        if (sCacheInsertData.remove(dao)){
            Log.d(TAG, "delete data key from memory:" + dao.getKey());
            return true;
        }

        sCacheDeleteData.add(dao);
        if (sCacheDeleteData.size() > MAX_ACTION_SIZE) {
            StatThread.cancel(sDeleteFuture);
            sDeleteRunnable.run();
        }else{
            if (sDeleteFuture == null) {
                sDeleteFuture = StatThread.postDelay(sDeleteRunnable, ACTION_INTERVAL);
            }
        }
        return true;
    }

    private static void deleteAllCache() {
        if (sCacheDeleteData.isEmpty()) {
            sDeleteFuture = null;
            return;
        }

        // This uses the same snapshot-then-remove pattern as insertAllCache, so deletes queued
        // during the flush wait for the next run.
        ConcurrentLinkedQueue<StatCacheDao> deleteData = new ConcurrentLinkedQueue<>(sCacheDeleteData);
        sCacheDeleteData.removeAll(deleteData);

        SQLiteDatabase db = StatCacheDbFactory.getWritableDatabase();

        long startMillis = SystemClock.elapsedRealtime();
        try {
            sWriteLock.acquire();
            db.beginTransaction();
            for (StatCacheDao dao:deleteData){
                // delete old data
                String whereClause = COLUMN_KEY + " = ?";
                // The key is passed as a bound argument. Rows are matched by key only, not by
                // createTime.
                db.delete(CACHE_TABLE_NAME, whereClause, new String[]{dao.getKey()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            StatLog.e("BLiveStatisSDK", "deleteAllCache error:" + e.getMessage());
        } finally {
            db.endTransaction();
            sWriteLock.release();
        }

        // Keeps the delete chain alive until a run finds nothing queued.
        sDeleteFuture = StatThread.postDelay(sDeleteRunnable, ACTION_INTERVAL);
        long endMillis = SystemClock.elapsedRealtime();
        long cost = endMillis - startMillis;
        Log.d(TAG, "deleteAllCache size:" + deleteData.size() + " ,cost:" + cost);
    }

    //~ query

    static PriorityBlockingQueue<StatCacheDao> getStatCacheData(int size) {
        // Runs before the argument checks, so even a call with size 0 can purge expired rows.
        deleteExpireData();
        PriorityBlockingQueue<StatCacheDao> list = new PriorityBlockingQueue<>(8);
        if (TextUtils.isEmpty(CACHE_TABLE_NAME) || size <= 0) {
            Log.d(TAG, "getStatCacheData TableName:" + CACHE_TABLE_NAME);
            return list;
        }

        // Pending deletes are written synchronously before the query, so rows already handed off
        // for deletion do not come back. The future is cleared first, and the run then schedules a
        // fresh one.
        if (!sCacheDeleteData.isEmpty()) {
            StatThread.cancel(sDeleteFuture);
            sDeleteFuture = null;
            sDeleteRunnable.run();
        }

        SQLiteDatabase db = StatCacheDbFactory.getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        // The query selects the size newest rows by create_time. The PriorityBlockingQueue then
        // reorders them by StatCacheDao.compareTo, so the order taken from the queue is not the
        // SQL order.
        sql.append("  SELECT ").append(COLUMN_KEY).append(" ,").append(COLUMN_CREATE_TIME)
                .append(", ").append(COLUMN_PRIORITY).append(", ").append(COLUMN_VALUE)
                .append(" FROM ").append(CACHE_TABLE_NAME).append(" ORDER BY ").append(COLUMN_CREATE_TIME)
                .append(" DESC ").append(" LIMIT ").append(size);

        Cursor cursor = db.rawQuery(sql.toString(), null);
        try {
            while (cursor.moveToNext()) {
                // A row that fails to read is logged and skipped, and the other rows are still
                // returned.
                try {
                    StatCacheDao dao = new StatCacheDao();
                    int keyIndex = cursor.getColumnIndexOrThrow(COLUMN_KEY);
                    int createTimeIndex = cursor.getColumnIndexOrThrow(COLUMN_CREATE_TIME);
                    int priorityIndex = cursor.getColumnIndexOrThrow(COLUMN_PRIORITY);
                    int valueIndex = cursor.getColumnIndexOrThrow(COLUMN_VALUE);
                    String key = cursor.getString(keyIndex);
                    long createTime = cursor.getLong(createTimeIndex);
                    int priority = cursor.getInt(priorityIndex);
                    byte[] value = cursor.getBlob(valueIndex);

                    dao.setKey(key);
                    dao.setCreateTime(createTime);
                    dao.setPriority(priority);
                    dao.setValue(value);

                    list.add(dao);
                } catch (Exception e) {
                    StatLog.e("BLiveStatisSDK", "getStatCacheData error:" + e.getMessage());
                }
            }
        } finally {
            cursor.close();
        }

        // Unwritten inserts are added on top of the size rows read, so the result can hold more
        // than size entries.
        if (!sCacheInsertData.isEmpty()){
            list.addAll(sCacheInsertData);
        }

        Log.d(TAG, "getStatCacheData dataSize is:" + list.size());
        return list;
    }

    /**
     * Set after the first purge attempt whether or not it succeeded, so the purge runs at most
     * once per process.
     */
    private static boolean isDeleteExpire = false;

    private static void deleteExpireData() {
        if (isDeleteExpire) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        SQLiteDatabase db = StatCacheDbFactory.getWritableDatabase();
        // The current time is written into the SQL as a literal. A row created 8 days earlier
        // gives 691,200,000, which is greater than 604,800,000, so it is deleted.
        String deleteSql = "DELETE FROM " + CACHE_TABLE_NAME + " WHERE ("
                + currentTime + "-" + COLUMN_CREATE_TIME + ") > " + EXPIRE_TIME;
        try {
            db.execSQL(deleteSql);
        } catch (Exception e) {
            StatLog.e("BLiveStatisSDK", "deleteExpireData error:" + e.getMessage() + ",table:" + CACHE_TABLE_NAME);
        }
        isDeleteExpire = true;
    }

    //~ size
    static int dataSizeInDb(SQLiteDatabase db) {
        if (TextUtils.isEmpty(CACHE_TABLE_NAME)) {
            return 0;
        }
        final String colName = "sizeCount";
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT count(*) as ").append(colName).append(" FROM ").append(CACHE_TABLE_NAME);
        Cursor cursor = db.rawQuery(sql.toString(), null);
        if (cursor == null) {
            Log.d(TAG, "dataSizeInDb cursor is null,table:" + CACHE_TABLE_NAME);
            return 0;
        }
        int length = 0;
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(colName);
            length = cursor.getInt(columnIndex);
        }
        cursor.close();
        Log.d("BLiveStatisSDK", "cacheDB size:" + length);
        return length;
    }
}
