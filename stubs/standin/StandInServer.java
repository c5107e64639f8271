/*
 * Stand-in for every server the code calls and that can't be had here: the game's server
 * (game-api.example), its ad config (ads-config.example), the channel SDK vendor's login and upgrade
 * servers (login(.sdkvendor).example, upgrade(.sdkvendor).example), the analytics collector
 * (hlog.hiido.com and its 14.17.112.x fallbacks), the exception collector (collector.example,
 * 203.0.113.10), the partner SDK's referrer monitor (monitor.example) and the stats collectors (report.example, collector-*.example, 203.0.113.x).
 * It is none of those servers: it answers each path the code calls on this machine, computing every
 * answer from the request in the shape the code's own parser reads, and prints one line a request.
 *
 * Reached through the JVM's proxy settings: the front port takes CONNECT (tunnelled to the TLS
 * side, one certificate naming every host) and plain proxy requests (passed to the HTTP side).
 * The HTTP and TLS sides listen on 127.0.0.1:80 and :443 when they can, for clients that bypass
 * the proxy with their own DNS. Start arguments are key=value, see StandInProcess.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import sg.bigo.common.CryptUtils;
import sg.bigo.sdk.blivestat.base.generalstat.AbstractCommonStats;
import sg.bigo.svcapi.proto.ProtoHelper;

public class StandInServer {

    // secrets the client code signs with (InitHelper, SdkConst.CLIENTKEY, YYImoSdkAdapter) and the
    // stats key (BLiveStatisHttpSender): a real server shares them with its client
    private static final String INIT_SALT = "SIGN_SALT_PLACEHOLDER";
    private static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
    private static final String IMO_SECRET = "<IMO_SIGN_SECRET>";
    private static final String STATS_KEY = "REPLACE_ME_KEY16";
    private static final int APK_SIZE = 64 * 1024;

    private final Map<String, String> conf = new HashMap<>();
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, String> uids = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    public static void main(String[] args) throws Exception {
        new StandInServer(args).start();
    }

    StandInServer(String[] args) {
        conf.put("port", "18080");
        conf.put("keystore", "target/standin/standin.p12");
        conf.put("deny", "");
        conf.put("version", "2.0.0");
        conf.put("force", "false");
        conf.put("users", "alice:Alice,bob:Bob,carol:Carol");
        conf.put("friends", "alice:bob+carol");
        conf.put("ads", "yyh5game/IMO");
        for (String a : args) {
            int eq = a.indexOf('=');
            conf.put(a.substring(0, eq), a.substring(eq + 1));
        }
        for (String u : list("users")) {
            String[] p = u.split(":", 2);
            users.put(p[0], p.length > 1 ? p[1] : p[0]);
            uidOf(p[0]);
        }
    }

    void start() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer http = bind(HttpServer.create(), lo, 80);
        HttpsServer https = bind(HttpsServer.create(), lo, 443);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(conf.get("keystore"))) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
        ServerSocket front;
        try {
            front = new ServerSocket(Integer.parseInt(conf.get("port")), 50, lo);
        } catch (IOException e) {
            front = new ServerSocket(0, 50, lo);
        }
        if (conf.containsKey("parent")) {
            ProcessHandle.of(Long.parseLong(conf.get("parent")))
                    .ifPresent(h -> h.onExit().thenRun(() -> System.exit(0)));
        }
        System.out.println("standin ready proxy=" + front.getLocalPort() + " http=" + http.getAddress().getPort()
                + " https=" + https.getAddress().getPort());
        System.out.flush();
        while (true) {
            Socket client = front.accept();
            pool.execute(() -> tunnel(client, http.getAddress().getPort(), https.getAddress().getPort()));
        }
    }

    /** On the given port when free (80 and 443 need root), else on any. */
    private static <T extends HttpServer> T bind(T server, InetAddress lo, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress(lo, port), 0);
        } catch (IOException e) {
            server.bind(new InetSocketAddress(lo, 0), 0);
        }
        return server;
    }

    /**
     * CONNECT goes to the TLS side whatever host it names; a plain proxy request goes, head and
     * all, to the HTTP side, which reads its absolute URI and Host header.
     */
    private void tunnel(Socket client, int httpPort, int httpsPort) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                if (b == '\n') {
                    break;
                }
            }
            String line = head.toString("ISO-8859-1");
            boolean connect = line.startsWith("CONNECT ");
            if (connect) {
                // the rest of the CONNECT head ends with an empty line
                int last = '\n';
                while ((b = in.read()) != -1 && !(b == '\n' && last == '\n')) {
                    last = b == '\r' ? last : b;
                }
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            }
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), connect ? httpsPort : httpPort)) {
                if (!connect) {
                    s.getOutputStream().write(head.toByteArray());
                }
                pool.execute(() -> pipe(s, c));
                pipe(c, s);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? ex.getRequestURI().getHost() : host.replaceFirst(":\\d+$", "");
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!path.equals("/stats") && (type == null || !type.startsWith("application/json"))) {
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        Object[] reply;
        try {
            reply = answer(ex, host, path, p, body);
        } catch (RuntimeException e) {
            reply = new Object[]{500, "text/plain", e.toString()};
        }
        int code = (Integer) reply[0];
        byte[] out = reply[2] instanceof byte[] ? (byte[]) reply[2] : String.valueOf(reply[2]).getBytes(StandardCharsets.UTF_8);
        String shown = reply[2] instanceof byte[] ? out.length + " bytes" : (String) reply[2];
        System.out.println(ex.getRequestMethod() + " " + host + " " + path + " " + p + " -> " + code + " "
                + (shown.length() > 160 ? shown.substring(0, 160) + "..." : shown));
        System.out.flush();
        ex.getResponseHeaders().add("Content-Type", (String) reply[1]);
        if (reply.length > 3) {
            ex.getResponseHeaders().add("Content-Range", (String) reply[3]);
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** {status, content type, body[, content range]} for one request. */
    private Object[] answer(HttpExchange ex, String host, String path, Map<String, String> p, byte[] body) {
        switch (path) {
            case "/h5chlpics.do":
                return game(p.get("gameId").isEmpty() ? err(400, "gameId missing")
                        : ok(map("gameUrl", "https://game-api.example/game/" + p.get("gameId") + "/index.html?channel="
                        + p.get("channel") + "&platform=" + p.get("platform"))));
            case "/system/device.do":
                boolean denied = false;
                for (String v : p.values()) {
                    denied |= !v.isEmpty() && list("deny").contains(v);
                }
                return game(ok(denied));
            case "/userCode/getUserInfo.do":
                return game(userInfo(p));
            case "/login/login.do":
                return game(login(p));
            case "/userCode/getIMOUserInfoList.do":
                return game(friends(p));
            case "/appChannel/getInfos.do":
                return game(ads(p));
            case "/init.do":
                return game(init(p));
            case "/check.do":
                return game(check(p));
            case "/api/app/upgrade":
                return game(upgrade(host, p));
            case "/c.gif":
                return new Object[]{200, "text/plain", "ok act=" + p.get("act") + " fields=" + p.size()};
            case "/app/log.do":
                return new Object[]{200, "text/plain", "ok code=" + p.get("code") + " fields=" + p.size()};
            case "/stats":
                return stats(p, body);
            case "/monitor/referrer":
                return referrer(new String(body, StandardCharsets.UTF_8));
            default:
                if (path.startsWith("/download/")) {
                    return download(path, p.get("ranges").equals("none") ? null : ex.getRequestHeaders().getFirst("Range"));
                }
                return new Object[]{404, "text/plain", "no such path on the stand-in: " + path};
        }
    }

    // ---- game server (game-api.example): replies {code, msg, data} ----

    private Map<String, Object> userInfo(Map<String, String> p) {
        Map<String, String> ext = flatJson(p.get("extParams"));
        String openId;
        if (!p.get("code").isEmpty()) {
            // the partner app's token is "<openId>.<challenge>", the challenge it was asked to sign
            // in for; the verifier sent here is Base64 of the Base64 of the verify code
            String token = p.get("code");
            int dot = token.lastIndexOf('.');
            String verifier = ext.getOrDefault("code_verifier", "");
            String challenge;
            try {
                byte[] code = Base64.getDecoder().decode(Base64.getDecoder().decode(verifier));
                challenge = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(code));
            } catch (Exception e) {
                return err(401, "bad code_verifier");
            }
            if (dot < 0 || !token.substring(dot + 1).equals(challenge)) {
                return err(401, "code_verifier does not match the token");
            }
            openId = token.substring(0, dot);
        } else if (ext.containsKey("openId")) {
            openId = rawOpenId(ext.get("openId"));
        } else {
            return err(400, "code or openId missing");
        }
        if (!users.containsKey(openId)) {
            return err(404, "unknown user " + openId);
        }
        return ok(map("openId", openId, "display_name", users.get(openId)));
    }

    private Map<String, Object> login(Map<String, String> p) {
        String ts = p.get("ts");
        String sign = sha1(IMO_SECRET + p.get("appId") + p.get("channel") + p.get("mid") + ts);
        if (!sign.equalsIgnoreCase(p.get("sign"))) {
            return err(401, "sign error");
        }
        if (Math.abs(System.currentTimeMillis() - parseLong(ts)) > 10 * 60 * 1000L) {
            return err(403, "ts expired");
        }
        String openId = rawOpenId(p.get("openId"));
        String key = openId.isEmpty() ? "guest:" + p.get("mid") : openId;
        String uid = uidOf(key);
        return ok(map("guid", Long.parseLong(uid), "tuid", openId.isEmpty() ? p.get("mid") : openId,
                "sid", sha1(uid + ":" + ts + ":" + p.get("mid")).substring(0, 32),
                "extParam", openId.isEmpty() ? "" : toJson(map("display_name", users.getOrDefault(openId, "")))));
    }

    private Map<String, Object> friends(Map<String, String> p) {
        String openId = rawOpenId(flatJson(p.get("extParams")).getOrDefault("openId", ""));
        if (openId.isEmpty()) {
            return err(400, "openId missing");
        }
        List<Object> data = new ArrayList<>();
        for (String f : list("friends")) {
            String[] kv = f.split(":", 2);
            if (kv[0].equals(openId) && kv.length > 1) {
                for (String friend : kv[1].split("\\+")) {
                    data.add(map("guid", uidOf(friend), "displayName", users.getOrDefault(friend, friend),
                            "icon", "https://game-api.example/avatar/" + friend + ".png"));
                }
            }
        }
        return ok(data);
    }

    private Map<String, Object> ads(Map<String, String> p) {
        String app = p.get("appId") + "/" + p.get("channel");
        if (!list("ads").contains(app)) {
            return err(404, "no ad config for " + app);
        }
        Map<String, Object> data = map("openPromote", 1, "oriention", 1);
        for (String kind : new String[]{"banner", "insertPic", "incentiveVideo"}) {
            data.put(kind, map("source", "TRADPLUS", "placementId", sha1(app + "/" + kind).substring(0, 16).toUpperCase()));
        }
        return ok(data);
    }

    // ---- partner SDK's monitor (monitor.example): the posted record's JSON ----

    /** Reads the referrer record; the answer gives its utm fields and when it was received. */
    private static Object[] referrer(String json) {
        JsonObject info;
        try {
            info = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return new Object[]{400, "application/json", toJson(map("error", "body is not a JSON object"))};
        }
        if (!info.has("referrer")) {
            return new Object[]{400, "application/json", toJson(map("error", "referrer missing"))};
        }
        String referrer = info.get("referrer").getAsString();
        return new Object[]{200, "application/json", toJson(map("referrer", referrer,
                "fields", new LinkedHashMap<>(form(referrer)),
                "time", info.has("time") ? info.get("time").getAsLong() : 0))};
    }

    // ---- channel SDK vendor (login(.sdkvendor).example, upgrade(.sdkvendor).example): {status, message, data} ----

    private Map<String, Object> init(Map<String, String> p) {
        if (!signed(p, INIT_SALT)) {
            return vendor(401, "sign error", null);
        }
        return vendor(200, "ok", map("recharge", true, "rechargeTips", "recharge open for " + p.get("appId"),
                "channelExtra", toJson(map("channelCode", p.get("channel")))));
    }

    private Map<String, Object> check(Map<String, String> p) {
        if (!signed(p, CLIENT_KEY)) {
            return vendor(401, "sign error", null);
        }
        String tuid = p.get("source");
        String uid = uidOf(tuid.isEmpty() ? "guest:" + p.get("mid") : tuid);
        return vendor(200, "ok", map("uid", Long.parseLong(uid), "tuid", tuid, "command", 0,
                "sid", sha1(uid + ":" + p.get("time") + ":" + p.get("code")).substring(0, 32), "loginTips", "",
                "credit", "0", "extend", p.get("selfExtra"), "nickname", users.getOrDefault(tuid, ""),
                "portrait", "", "gender", 0));
    }

    private Map<String, Object> upgrade(String host, Map<String, String> p) {
        String current = conf.get("version");
        if (compareVersions(p.get("appver"), current) >= 0) {
            return vendor(200, "up to date", null);
        }
        return vendor(200, "ok", map("title", "Version " + current, "description",
                "Update " + p.get("pkg") + " from " + p.get("appver") + " to " + current,
                "url", "https://" + host + "/download/" + p.get("pkg") + "-" + current + ".apk", "urlType", "DOWNLOAD",
                "nextver", current, "pkgsize", APK_SIZE, "force", Boolean.parseBoolean(conf.get("force"))));
    }

    /**
     * The file's bytes come from its name; "bytes=N-" gets the rest with 206, or 416 past the end
     * (a URL with ?ranges=none, as a server without ranges, gets the whole file with 200).
     */
    private Object[] download(String path, String range) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[APK_SIZE];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (name[i % name.length] + i / name.length);
        }
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
        if (!m.find()) {
            return new Object[]{200, "application/vnd.android.package-archive", apk};
        }
        int from = Integer.parseInt(m.group(1));
        if (from >= apk.length) {
            return new Object[]{416, "text/plain", "", "bytes */" + apk.length};
        }
        byte[] rest = java.util.Arrays.copyOfRange(apk, from, apk.length);
        return new Object[]{206, "application/vnd.android.package-archive", rest,
                "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length};
    }

    // ---- stats collectors: AES (the code's key) over gzip over marshalled stats ----

    private Object[] stats(Map<String, String> p, byte[] body) {
        byte[] plain = body;
        if ("1".equals(p.get("encrypt"))) {
            plain = CryptUtils.decryptAes(body, STATS_KEY.getBytes());
            if (plain == null) {
                return new Object[]{400, "text/plain", "undecryptable"};
            }
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(plain))) {
            plain = in.readAllBytes();
        } catch (IOException e) {
            // sent without gzip when compressing failed
        }
        String events = countEvents(plain);
        return new Object[]{events.startsWith("unreadable") ? 400 : 200, "text/plain", "events=" + events};
    }

    /**
     * A payload is ProtoHelper's header (whole length, uri) then the marshalled stats. A common stats
     * batch (uri 1051, 2000 or 3051 shifted left by 8, or 1) is read back with the code's own
     * classes and logged with its event ids; any other uri is one event (install, register, login, daily
 * report), logged with its uri.
     */
    private static String countEvents(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < ProtoHelper.HEADER_SIZE || buf.getInt(0) != data.length) {
            return "unreadable(" + data.length + " bytes without header)";
        }
        int uri = buf.getInt(4);
        int puid = uri == (2000 << 8 | 1) ? AbstractCommonStats.LIKE_PUID
                : uri == (3051 << 8 | 1) ? AbstractCommonStats.ID_PUID : 0;
        if (uri != (1051 << 8 | 1) && puid == 0) {
            return "1 uri=" + uri;
        }
        buf.position(ProtoHelper.HEADER_SIZE);
        try {
            AbstractCommonStats stats = AbstractCommonStats.getInstance(puid);
            stats.unmarshall(buf);
            StringBuilder ids = new StringBuilder();
            for (var event : stats.events) {
                ids.append(ids.length() == 0 ? " " : ",").append(event.event_id);
            }
            return stats.events.size() + ids.toString();
        } catch (Exception e) {
            return "unreadable(" + e + ")";
        }
    }

    // ---- helpers ----

    /** The md5 InitHelper and LoginHelper sign with: sorted raw "k=v" joined by '&', then the secret. */
    private static boolean signed(Map<String, String> p, String secret) {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        for (String nullAs : new String[]{"", "null"}) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(e.getValue().isEmpty() ? nullAs : e.getValue());
            }
            if (digest("MD5", sb + secret).equalsIgnoreCase(sign)) {
                return true;
            }
        }
        return false;
    }

    /** The app keeps the openId Base64-encoded; a value that isn't Base64 is taken as it is. */
    private static String rawOpenId(String v) {
        if (v == null || v.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(v), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return v;
        }
    }

    private synchronized String uidOf(String key) {
        return uids.computeIfAbsent(key, k -> String.valueOf(100001 + uids.size()));
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String s : conf.get(key).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = parseLong(i < x.length ? x[i] : "0") - parseLong(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Missing keys read as "". */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new TreeMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                m.put(pair, "");
            }
        }
        return m;
    }

    /** A flat JSON object of strings, as org.json writes a Map. */
    private static Map<String, String> flatJson(String json) {
        Map<String, String> m = new HashMap<>();
        Matcher mt = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json == null ? "" : json);
        while (mt.find()) {
            m.put(mt.group(1), mt.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return m;
    }

    private static Object[] game(Map<String, Object> reply) {
        return new Object[]{200, "application/json; charset=utf-8", toJson(reply)};
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 200, "msg", "ok", "data", data);
    }

    private static Map<String, Object> err(int code, String msg) {
        return map("code", code, "msg", msg, "data", null);
    }

    private static Map<String, Object> vendor(int status, String message, Object data) {
        return map("status", status, "message", message, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String toJson(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        }
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) {
                sb.append(sb.length() == 0 ? "[" : ",").append(toJson(e));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        for (char c : o.toString().toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + sb + "\"";
    }

    private static String sha1(String s) {
        return digest("SHA-1", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
