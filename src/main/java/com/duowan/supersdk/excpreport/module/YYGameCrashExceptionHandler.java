/*
 * Records uncaught exceptions as files so they can be uploaded on a later run. Constructing it
 * installs it as the process-wide default handler and keeps the previous one. On each crash it
 * writes the stack trace to a file, then passes the crash on to that previous handler.
 */
package com.duowan.supersdk.excpreport.module;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class YYGameCrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    private Context context;

    public YYGameCrashExceptionHandler(Context c) {
        this.context = c.getApplicationContext();
        // Saved before replacing it so the platform's own crash handling still runs afterwards;
        // this is null if no handler was set.
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        onCrash(t, e);
        if (mDefaultExceptionHandler != null) {
            Log.i("CrashHandler", "throw Exception to error");
            mDefaultExceptionHandler.uncaughtException(t, e);
        }

    }

    public void onCrash(final Thread thread, final Throwable ex) {
        // Written on the crashing thread, so the file is on disk before the previous handler runs.
        reportCrash(ex);
    }

    public void reportCrash(Throwable e) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // The full printed stack trace, causes included, becomes the file content.
        e.printStackTrace(pw);
        String errInfo = sw.toString();
        if (this.context != null) {
            File crashdir = new File(this.context.getFilesDir(), "yycrash");
            if (!crashdir.exists()) {
                crashdir.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                // The name is crash plus the current millis, e.g. crash12345, which is the prefix
                // and suffix ExcepCrash later splits; two crashes in the same millisecond would
                // share one file.
                File crash = new File(crashdir, "crash" + System.currentTimeMillis());
                fos = new FileOutputStream(crash);
                fos.write(errInfo.getBytes());
                // Closing here and again in finally is harmless, and the close in finally covers a
                // failed write.
                fos.close();
            } catch (IOException writeError) {
                writeError.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
        }
    }
}
