/*
 * Writes a list of strings to a file in the app's private files directory, one Base64-encoded
 * UTF-8 line per entry, and reads them back in the same order. Both methods catch all exceptions:
 * saving logs and may leave a partly written file, and loading returns whatever was decoded before
 * the failure.
 */
package sg.bigo.sdk.blivestat.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

import sg.bigo.sdk.blivestat.log.StatLog;

public class StatisFileUtils {
    public static final String STATIS_CACHE_FILE_NAME = "statis_cache_file";
    public static final String STATIS_SENDING_CACHE_FILE_NAME = "statis_sending_cache_file";

    public static void saveStatisDataByLine(Context context,
                                            LinkedList<String> datas, String fileName) {
        if (context == null || datas == null) {
            return;
        }

        File statisFile = null;
        FileWriter fw = null;
        BufferedWriter writer = null;
        try {
            final File filesDir = context.getFilesDir();
            statisFile = new File(filesDir, fileName);
            if (!statisFile.exists()) {
                statisFile.createNewFile();
            }
            // FileWriter opens without append, so each save replaces the whole previous file. An
            // empty list leaves an empty file.
            fw = new FileWriter(statisFile);
            writer = new BufferedWriter(fw);

            int len = datas.size();
            if (len <= 0) {
                writer.append("");
            } else {
                for (int ii = 0; ii < len; ii++) {
                    // write encode log
                    writer.append(Base64Util.encode(datas.get(ii).getBytes("UTF-8")));
                    writer.newLine();
                    // Flushes at indices 0, 100, 200 and so on, so a failure part-way still leaves
                    // the earlier lines on disk.
                    if (ii % 100 == 0) {
                        writer.flush();
                        fw.flush();
                    }
                }
            }
            writer.flush();
            fw.flush();
        } catch (Exception e) {
            StatLog.e("BLiveStatisSDK", e.getMessage());
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Never returns null: a null context or a missing file gives an empty list.
     */
    public static LinkedList<String> loadDataByLine(Context context, String fileName) {
        LinkedList<String> datas = new LinkedList<>();
        if (context == null) {
            return datas;
        }

        final File filesDir = context.getFilesDir();
        File statisFile = new File(filesDir, fileName);
        if (!statisFile.exists()) {
            return datas;
        }
        FileReader fr = null;
        BufferedReader reader = null;
        try {
            fr = new FileReader(statisFile);
            reader = new BufferedReader(fr);
            String data;
            while ((data = reader.readLine()) != null) {
                // Blank lines are skipped, so the empty file left by saving an empty list loads as
                // an empty list.
                if (!TextUtils.isEmpty(data)) {
                    datas.add(new String(Base64Util.decode(data), "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }
}
