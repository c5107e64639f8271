/*
 * An SQLiteOpenHelper that picks a separate database file for each process. initProcess must run
 * before the constructor, because the name is read in the super call. Raising STAT_DB_VERSION
 * drops the cache table and recreates it empty. dropStatDbWhenError deletes the file through the
 * SDK's context.
 */
package sg.bigo.sdk.blivestat.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import sg.bigo.sdk.blivestat.BLiveStatisSDK;
import sg.bigo.sdk.blivestat.log.StatLog;
import sg.bigo.sdk.blivestat.utils.Utils;

public class StatCacheDbHelper extends SQLiteOpenHelper {
    private static String STAT_DB_NAME;
    private static final int STAT_DB_VERSION = 3;
    private static final String STAT_DB_NAME_PRE = "bigo_stats";
    private static final String STAT_DB_NAME_SUF = ".db";

    public static void initProcess(final String processName) {
        String childName = Utils.getSubStringAfterChar(processName, ":");
        // A process that Utils.isUIProcess accepts uses "bigo_stats.db". Any other process gets
        // "bigo_stats_", then childName, then ".db", so each process keeps its own file.
        STAT_DB_NAME = (Utils.isUIProcess(processName) ? STAT_DB_NAME_PRE : STAT_DB_NAME_PRE + "_" + childName) + STAT_DB_NAME_SUF;
    }

    StatCacheDbHelper(Context context, DatabaseErrorHandler handler) {
        super(context, STAT_DB_NAME, null, STAT_DB_VERSION, handler);
        Log.d("BLiveStatisSDK", "StatCacheDbHelper :" + STAT_DB_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StatCacheTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cached rows are not migrated: every upgrade discards them. dropTable also removes the
        // marker file that onCheck looks for.
        StatCacheTable.dropTable(db);
        StatCacheTable.onCreate(db);
    }

    /**
     * Does nothing when the SDK has no context. It removes only the file; StatCacheDbFactory
     * rebuilds the helper afterwards.
     */
    static void dropStatDbWhenError(){
        Context context = BLiveStatisSDK.instance().getContext();
        if (context == null) {
            return;
        }
        context.deleteDatabase(STAT_DB_NAME);
        StatLog.e("BLiveStatisSDK", "drop statsdb:" + STAT_DB_NAME);
    }
}
