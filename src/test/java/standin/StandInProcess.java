package standin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in server (stubs/standin/StandInServer) as its own process for the tests that
 * call a server, once per test JVM, and stops it when the JVM exits. Call
 * {@link #ensureStarted()} from {@code @BeforeClass}.
 *
 * <p>Surefire's argLine points {@code http(s).proxyHost/Port} at it and {@code javax.net.ssl.trustStore}
 * at the certificate the build makes (target/standin/trust.p12); if the port is taken the server takes
 * another and this class moves both proxy ports to it. Its log, one line a request, is
 * target/standin/server.log.
 *
 * <p>Start arguments as used here (key=value; the server's defaults):
 * <ul>
 * <li>{@code deny=denied-device}: device.do answers {@code data: true} when any posted value
 * (gameId, platform, brand, model) is in this list, e.g. after {@code ShadowBuild.setModel("denied-device")}.</li>
 * <li>{@code version=2.0.0}, {@code force=false}: /api/app/upgrade offers this version (forced or not) to an
 * {@code appver} below it; its download URL /download/&lt;pkg&gt;-&lt;version&gt;.apk (64 KB) honours Range (not with {@code ?ranges=none}).</li>
 * <li>{@code users=alice:Alice,bob:Bob,carol:Carol}: known partner-app users (openId:display name); uids are
 * given in that order from 100001, then to new openIds or guests ("guest:" + mid) as they first log in.</li>
 * <li>{@code friends=alice:bob+carol}: getIMOUserInfoList.do's friends of an openId.</li>
 * <li>{@code ads=yyh5game/IMO}: appId/channel pairs getInfos.do has TRADPLUS placements for (code 404 otherwise).</li>
 * </ul>
 * The partner app's login token that getUserInfo.do accepts is {@code <openId>.<challenge>} (openId one of {@code users}), the challenge
 * being the request's {@code key_challenge} (ImoSsoUtil.getChallenge of the verify code).
 * Game server replies are {@code {code, msg, data}}, the channel vendor's (init.do, check.do, upgrade)
 * {@code {status, message, data}}; a wrong signature gets code/status 401, a stale login.do ts 403.
 */
public class StandInProcess {

    public static final String ARGS = "deny=denied-device version=2.0.0 force=false "
            + "users=alice:Alice,bob:Bob,carol:Carol friends=alice:bob+carol ads=yyh5game/IMO";

    /** The server's log, one line a request, beside the trust store the build makes. */
    public static File serverLog() {
        return new File(new File(System.getProperty("javax.net.ssl.trustStore", "target/standin/trust.p12"))
                .getAbsoluteFile().getParentFile(), "server.log");
    }

    /** The server's own TLS port (it answers https://localhost there with a trusted certificate). */
    public static int httpsPort() throws Exception {
        ensureStarted();
        return Integer.getInteger("standin.https");
    }

    public static synchronized void ensureStarted() throws Exception {
        // a system property, as each Robolectric sandbox loads this class anew
        String pid = System.getProperty("standin.pid");
        if (pid != null && ProcessHandle.of(Long.parseLong(pid)).map(ProcessHandle::isAlive).orElse(false)) {
            return;
        }
        File log = serverLog();
        File dir = log.getParentFile();
        Files.deleteIfExists(log.toPath());
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(StandInServer.class.getName());
        cmd.add("port=" + System.getProperty("https.proxyPort", "18080"));
        cmd.add("keystore=" + new File(dir, "standin.p12"));
        cmd.add("parent=" + ProcessHandle.current().pid());
        for (String a : ARGS.split(" ")) {
            cmd.add(a);
        }
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Pattern ready = Pattern.compile("standin ready proxy=(\\d+) .*https=(\\d+)");
        for (int i = 0; i < 300; i++) {
            Matcher m = ready.matcher(log.exists() ? new String(Files.readAllBytes(log.toPath())) : "");
            if (m.find()) {
                for (String scheme : new String[]{"http", "https"}) {
                    System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                    System.setProperty(scheme + ".proxyPort", m.group(1));
                }
                System.setProperty("standin.https", m.group(2));
                System.setProperty("standin.pid", String.valueOf(process.pid()));
                return;
            }
            if (!process.isAlive()) {
                break;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("stand-in server did not start, see " + log);
    }
}
