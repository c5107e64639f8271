/*
 * Uploads crash dumps that are saved in the yycrash folder under the app's files directory as
 * files named crash plus a timestamp, then deletes them. The text of each file is classed as an
 * SDK crash if it mentions either SDK package prefix, and as a game crash otherwise. It is sent
 * through ExceptionReport with the timestamp as the extra argument.
 */
package com.duowan.supersdk.excpreport.module;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.supersdk.excpreport.ExceptionReport;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;

public class ExcepCrash {

    public static void crashReport(Context context) {
        File crashdir = new File(context.getFilesDir(), "yycrash");
        if (crashdir.exists()) {
            File[] files = crashdir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.getName().startsWith("crash")) {
                        return true;
                    }
                    return false;
                }
            });
            if (files != null && files.length > 0) {
                for (File c : files) {
                    // Reads the whole file into one buffer sized by its length; if reading throws,
                    // the buffer stays zero-filled and processing continues.
                    byte[] bs = new byte[Long.valueOf(c.length()).intValue()];
                    try {
                        FileInputStream fis = new FileInputStream(c);
                        fis.read(bs);
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String msg = new String(bs, "utf-8");
                        if (!TextUtils.isEmpty(msg)) {
                            String actTime = null;
                            try {
                                // file name is "crash" followed by the crash timestamp
                                actTime = c.getName().substring(5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A stack trace containing either package prefix counts as an SDK
                            // crash (code 1002); any other text goes to the game crash module
                            // (1001).
                            if (msg.contains("com.yy.yyplaysdk") || msg.contains("com.duowan.supersdk")) {
                                ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_SdkCrash.getCode(), msg, actTime);
                            } else {
                                ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_GameCrash.getCode(), msg, actTime);
                            }
                        }
                        // The file is deleted after its report is queued, and also when its text
                        // is empty, so the next scan does not report it again.
                        c.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

    }
}
