/*
 * Robolectric tests of the SDK's update download, report sending and exception reporting, checked
 * against the request lines the test server logs and the intents the app starts. Downloads are
 * followed until the install intent appears. The file is then cut short on disk and the download
 * started again, to check that it resumes or starts over. Other tests cover report signing, retry
 * timing, a read timeout, the retry by IP, form encoding, and a crash that is written through the
 * uncaught-exception handler and uploaded after a simulated restart.
 */
package com.duowan.supersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.download.AppDownFactory;
import com.duowan.supersdk.entity.SdkUpdateEntity;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.excpreport.report.ExpReportQueue;
import com.duowan.supersdk.http.CustomExecutor;
import com.duowan.supersdk.http.HttpRequestManager;
import com.duowan.supersdk.http.NetWorkUtils;
import com.duowan.supersdk.http.ReferenceType;
import com.duowan.supersdk.http.RequestAsyncTask;
import com.duowan.supersdk.http.ResponseErrorListener;
import com.duowan.supersdk.http.ResponseListener;
import com.duowan.supersdk.report.ReportQueue;
import com.duowan.supersdk.util.JUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Update and download, signed reports and their retries, exception reports and crash capture. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest extends SdkTestBase {

    /**
     * Drains every activity the app has started and keeps the last ACTION_VIEW intent, repeating
     * until one is found; other started intents are dropped on the way. The intent must carry the
     * Android package MIME type, which is how installing an APK is requested.
     */
    private Intent awaitInstall() throws Exception {
        final Intent[] install = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // getNextStartedActivity removes each intent it returns, so this loop empties the
                // queue and later calls see only new starts.
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (Intent.ACTION_VIEW.equals(next.getAction())) {
                        install[0] = next;
                    }
                }
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        return install[0];
    }

    @Test
    public void offeredUpdateDownloadsResumesAndAsksToInstall() throws Exception {
        initSdk();
        // The test waits until init's update dialog is on screen before acting on it.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // External storage is reported as mounted before confirming, so the download has somewhere
        // to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clicks the dialog's confirm button, found by its label.
        click("确定");
        File apk = new File(awaitInstall().getData().getPath());
        byte[] whole = Files.readAllBytes(apk.toPath());
        // The complete file is 64 KiB, and this copy is the reference for the resumed download.
        assertEquals(64 * 1024, whole.length);

        // Cutting the file to 1000 bytes leaves a partial download for the next start to continue.
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(1000);
        }
        // Waits for a download request answered 206, and takes the third space-separated field of
        // that log line as the request path, the same field that holds /app/log.do in lines like
        // "POST host /app/log.do".
        String url = awaitServerLog("/download/", "-> 206").split(" ")[2];
        url = "https://upgrade.sdkvendor.example" + url;
        AppDownFactory.getInstance().createDownApp(app, url, "2.0.0");
        AppDownFactory.getInstance().startDown(app, url);
        awaitInstall();
        // The continued file must match the complete first download byte for byte.
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void downloadStartsOverWhenTheServerIgnoresTheRange() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ranges=none makes the test server ignore the Range header, so a continued download gets
        // the whole file back instead of the rest.
        String url = "https://upgrade.sdkvendor.example/download/com.duowan.yyh5new-2.0.0.apk?ranges=none";
        AppDownFactory.getInstance().createDownApp(app, url, "2.0.0");
        AppDownFactory.getInstance().startDown(app, url);
        File apk = new File(awaitInstall().getData().getPath());
        byte[] whole = Files.readAllBytes(apk.toPath());
        assertEquals(64 * 1024, whole.length);

        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(1000);
        }
        // After the cut, the file must be written again from the start, not have the full body
        // appended to the 1000 bytes left, for it to equal the original.
        AppDownFactory.getInstance().createDownApp(app, url, "2.0.0");
        AppDownFactory.getInstance().startDown(app, url);
        awaitInstall();
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void twoDownloadsRunAtATimeAndAWaitingOneTakesAFreedPlace() {
        // no storage: the tasks take their places without loading anything
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppDownFactory downs = AppDownFactory.getInstance();
        String[] urls = {"https://upgrade.sdkvendor.example/download/a.apk",
                "https://upgrade.sdkvendor.example/download/b.apk", "https://upgrade.sdkvendor.example/download/c.apk"};
        for (String url : urls) {
            downs.createDownApp(app, url, "1");
            downs.startDown(app, url);
        }
        // With three downloads started, only two are running and the third waits.
        assertEquals(2, downs.getDowningFileNames(app).size());
        assertTrue(downs.isDownWaiting(urls[2]));
        // Stopping the first frees a place, and the waiting third moves into the running set at
        // once.
        downs.stopDown(app, urls[0]);
        assertFalse(downs.isDownWaiting(urls[2]));
        assertTrue(downs.getDowningFileNames(app).contains(urls[2]));
        // The remaining downloads are stopped because newProcess does not reset AppDownFactory,
        // and tasks left here would carry into later tests.
        downs.stopDown(app, urls[1]);
        downs.stopDown(app, urls[2]);
    }

    @Test
    public void forcedUpdateHoldsLogin() throws Exception {
        // updateEntity is replaced by reflection with a forced update parsed from JSON, as if the
        // server had sent it.
        initSdk();
        set(ProxySdk.class, ProxySdk.createIntance(), "updateEntity",
                new Gson().fromJson("{\"status\":200,\"data\":{\"force\":true}}", SdkUpdateEntity.class));
        DwSuperPlatform.login(game, "guest");
        // 50 rounds of idling with a 20 ms sleep give about a second for a login result, and none
        // may arrive while the update is forced.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(results.isEmpty());
    }

    @Test
    public void reportsAreSignedWithTheSecondTheySay() throws Exception {
        initSdk();
        // The install report sent during init is logged with its time and key fields.
        String line = awaitServerLog("/c.gif", "action=install");
        // Each pattern needs a brace or a space before the name, so a field such as xtime= is not
        // matched.
        Matcher time = Pattern.compile("[{ ]time=(\\d+)").matcher(line);
        Matcher key = Pattern.compile("[{ ]key=(\\w+)").matcher(line);
        assertTrue(line, time.find() && key.find());
        // The key must be the lowercase hex MD5 of a fixed prefix, the logged time and a fixed
        // suffix, so it is tied to the second the report states.
        assertEquals(JUtils.md5("ddmgevent" + time.group(1) + "HiidoYYSystem").toLowerCase(), key.group(1));
    }

    @Test
    public void failedReportIsRetriedAtTheSameAddressThreeSecondsLater() throws Exception {
        ReportQueue queue = new ReportQueue();
        queue.startQueue();
        // The report goes to a path the server answers with 404, which takes the queue down its
        // failure path.
        queue.addReport("https://hlog.hiido.com/c.gif/missing?", "act=retry");
        awaitServerLog("/c.gif/missing {act=retry} -> 404");
        // mHandler is read by reflection so the test can watch the queue's pending messages.
        final Handler handler = (Handler) get(ReportQueue.class, queue, "mHandler");
        // A pending message with what 1 shows a retry has been scheduled after the first 404.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return handler.hasMessages(1);
            }
        });
        // After 2900 ms of looper time and a real 300 ms pause, the path must still have exactly
        // one request, so the retry did not run early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        Thread.sleep(300);
        assertEquals(1, serverLogLines("/c.gif/missing {act=retry} -> 404"));
        // Another 200 ms brings looper time to 3100 ms, past three seconds, and the second request
        // to the same path must follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverLogLines("/c.gif/missing {act=retry} -> 404") == 2;
            }
        });
        // stopped before its last try, which goes to the collector's IP address
        queue.quit();
    }

    @Test
    public void stalledReplyEndsAtTheReadTimeout() throws Exception {
        // Port 0 takes any free port, with a backlog of 1 on the loopback address.
        try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // takes the request, sends the head and 2 of the 10 bytes it promises, then nothing for 10 s
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nok".getBytes());
                    // The server then waits up to 10 s for a byte that never comes, which keeps
                    // the connection open with 8 of the 10 promised body bytes unsent.
                    s.setSoTimeout(10000);
                    s.getInputStream().read();
                } catch (IOException ignored) {
                }
            }).start();
            final ReferenceType<String> result = new ReferenceType<>(null);
            // httpGetRequest runs on its own thread with a 500 ms timeout, so the test can bound
            // the whole call through the Future.
            Future<Integer> code = Executors.newSingleThreadExecutor().submit(() -> NetWorkUtils.httpGetRequest(
                    "http://127.0.0.1:" + server.getLocalPort() + "/c.gif?act=stall", result, 500));
            // The 200 from the reply head is returned, while the stalled body shows up as a
            // SocketTimeoutException in result.exception. The 5 s limit on get shows the call
            // ended at the read timeout, before the server's 10 s wait.
            assertEquals(200, (int) code.get(5, TimeUnit.SECONDS));
            assertTrue(String.valueOf(result.exception), result.exception instanceof SocketTimeoutException);
        }
    }

    @Test
    public void failedRequestIsTriedAgainByIpOverHttps() throws Exception {
        final boolean[] failed = new boolean[1];
        // The request goes to a path the server answers with 404, and there is no success
        // listener.
        RequestAsyncTask task = new RequestAsyncTask("https://game-api.example/missing.do", null,
                new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        failed[0] = true;
                    }
                });
        task.executeOnExecutor(CustomExecutor.getAsyncTaskExecutor());
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed[0];
            }
        });
        // After the failure, mUrl holds HTTPS on ExpReportQueue.HOSTIP with the same path, and the
        // server logged that path twice, once for each try.
        assertEquals("https://" + ExpReportQueue.HOSTIP + "/missing.do", task.mUrl);
        assertEquals(2, serverLogLines("/missing.do {} -> 404"));
    }

    @Test
    public void formBodiesAreUrlEncoded() throws Exception {
        final String[] reply = new String[1];
        // The value holds +, /, =, & and JSON. The server's echo must show it whole as a single
        // field, which it can only do if the form body was URL-encoded.
        HttpRequestManager.getInstance().postMapRequest("https://hlog.hiido.com/c.gif",
                Collections.singletonMap("act", "a+b/c==&{\"x\":1}"), new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        reply[0] = response;
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        reply[0] = "error " + e;
                    }
                });
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        // The server echoes the decoded field and the field count.
        assertEquals("ok act=a+b/c==&{\"x\":1} fields=1", reply[0]);
    }

    @Test
    public void exceptionReportsArePosted() throws Exception {
        initSdk();
        // The report is sent from the queue's own thread, so the loop below only sleeps and never
        // idles the main looper.
        ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "check.do timed out");
        // sent from the queue's own thread, with the main looper left alone
        for (int i = 0; i < 200 && serverLogLines("msg=check.do timed out") == 0; i++) {
            Thread.sleep(50);
        }
        // Exactly one request carries the message, so it was sent once.
        assertEquals(1, serverLogLines("msg=check.do timed out"));
        // That request went to /app/log.do with code 1004 and was answered 200.
        awaitServerLog("/app/log.do", "code=1004", "msg=check.do timed out", "-> 200");
    }

    @Test
    public void crashIsWrittenBeforeHandingOnAndUploadedAtTheNextInit() throws Exception {
        // Crash files are expected in the yycrash folder under the app's files directory.
        final File crashDir = new File(app.getFilesDir(), "yycrash");
        final boolean[] writtenFirst = new boolean[1];
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is set before init, so the SDK's crash handler is installed over it and
        // passes crashes on to it. When a crash reaches it, it records whether exactly one crash
        // file already exists.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                String[] files = crashDir.list();
                writtenFirst[0] = files != null && files.length == 1;
            }
        });
        try {
            initSdk();
            // The handler now in place is called directly with an exception, without throwing on
            // any thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("game over"));
        } finally {
            // The platform handler is put back even if init fails, so later tests keep it.
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
        assertTrue(writtenFirst[0]);

        // newProcess drops the SDK's singletons as a restart would, while the crash file stays on
        // disk for the second init to find.
        newProcess();
        initSdk();
        // The upload is a POST to /app/log.do with code 100 and encrypt=1.
        awaitServerLog("POST collector.example /app/log.do", "code=100", "encrypt=1");
        // The crash file must be gone once it has been uploaded.
        assertEquals(0, crashDir.list().length);
    }
}
