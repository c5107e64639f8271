/*
 * These tests exercise the HTTP library through one GlobalConfig built in setUp, with every helper
 * supplied by this class: token, signature, hash, logging, host replace, DNS, scheme change,
 * stats, linkd channel and domain fronting. Requests go to a local HttpServer that records each
 * one into mSeen and answers "ok <path>". It replies 200, except 401 for /auth without the valid
 * cookie and 404 for /missing. A second socket accepts connections and closes them, so TLS
 * handshakes there fail. The DNS fetcher state is static because the cache is per process.
 * Resetting sInited and ConfigWrapper lets each test run init again.
 */
package sg.bigo.bigohttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInProcess;

import sg.bigo.bigohttp.dns.DNSFetchCallback;
import sg.bigo.bigohttp.dns.DNSFetcher;
import sg.bigo.bigohttp.dns.DNSStatResult;
import sg.bigo.bigohttp.dns.DnsEventListener;
import sg.bigo.bigohttp.dns.HttpDnsCache;
import sg.bigo.bigohttp.dns.IDnsConfig;
import sg.bigo.bigohttp.dns.LinkStateChangeObserver;
import sg.bigo.bigohttp.domainfronting.DomainFrontingHelper;
import sg.bigo.bigohttp.helper.ICommonFieldsHelper;
import sg.bigo.bigohttp.helper.ILogHelper;
import sg.bigo.bigohttp.helper.Sign3Helper;
import sg.bigo.bigohttp.hostreplace.HostReplaceHelper;
import sg.bigo.bigohttp.impl.DefaultDomainFrontingSwitcherImpl;
import sg.bigo.bigohttp.impl.DefaultHostSwitcherImpl;
import sg.bigo.bigohttp.impl.HTTPHostReplaceHelper;
import sg.bigo.bigohttp.linkd.LinkdChannel;
import sg.bigo.bigohttp.scheme.HttpSchemeChangeHelper;
import sg.bigo.bigohttp.stat.HttpHandler;
import sg.bigo.bigohttp.stat.HttpStatUnit;
import sg.bigo.bigohttp.token.ITokenHelper;
import sg.bigo.bigohttp.token.TokenResult;
import sg.bigo.bigohttp.utils.AsynToSyn;
import sg.bigo.bigohttp.utils.NetworkUtils;

/**
 * The HTTP library as its callers use it: one GlobalConfig with every helper, clients from
 * BigoHttpClient.newHttpClientBuilder(Config), requests to a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class BigoHttpClientTest {

    /** "localhost" -> 127.0.0.1, first octet in the lowest byte as the DNS server sends it. */
    private static final int LOOPBACK_INT = 127 | (1 << 24);

    // HttpDnsCache is one per process and registers with the fetcher once: the fetcher is static.
    private static final Map<String, ArrayList<Integer>> sDnsAnswer = new HashMap<>();
    /**
     * Gains one permit per fetch, so tests count fetches with tryAcquire. linkUp drains it, so
     * only fetches after a link change are counted.
     */
    private static final Semaphore sDnsFetches = new Semaphore(0);
    /**
     * Holds the observer the library passes to observeLink. linkUp drives link changes through it.
     */
    private static volatile LinkStateChangeObserver sLinkObserver;
    /**
     * getClientIp returns this value, and linkUp raises it by one before each link change.
     */
    private static int sClientIp = 1;
    private static final DNSFetcher sFetcher = new DNSFetcher() {
        @Override
        public void fetch(Set<String> hostList, DNSFetchCallback callback) {
            // Answers at once with a copy of sDnsAnswer, so a later clear in linkUp cannot change
            // an answer already delivered.
            callback.onSuccess(new HashMap<>(sDnsAnswer));
            sDnsFetches.release();
        }

        @Override
        public void observeLink(LinkStateChangeObserver observer) {
            sLinkObserver = observer;
        }
    };
    private static final IDnsConfig sDnsConfig = new IDnsConfig() {
        public DNSFetcher fetcher() { return sFetcher; }
        public String getProcessName() { return "com.duowan.yyh5new"; }
        public Set<String> getPrefetchDNSHost() { return new HashSet<>(); }
        public int getDNSStragegyType() { return 2; }
        public HashSet<String> getKnowHostForDNS() { return new HashSet<>(); }
        public HashMap<String, String> getHardCodeDNSMap() { return new HashMap<>(); }
        public int getClientIp() { return sClientIp; }
    };

    private HttpServer mServer;
    private ServerSocket mClosingServer;
    private String mBase;
    /**
     * Filled on the server's threads and polled by the test thread, hence a blocking queue.
     */
    private final BlockingQueue<Seen> mSeen = new LinkedBlockingQueue<>();
    /**
     * The only bigo-cookie value /auth accepts. Any other value, or none, gets 401.
     */
    private volatile String mValidToken = "t1";

    /**
     * What getToken returns before any fetch. Tests set it to stale or empty to force the token
     * paths.
     */
    private volatile String mCachedToken = "t1";
    /**
     * Each fetchToken takes one answer from this queue. poll returns null when the test queued
     * none.
     */
    private final BlockingQueue<TokenResult> mTokenAnswers = new LinkedBlockingQueue<>();
    private final AtomicInteger mTokenFetches = new AtomicInteger();
    private final List<String> mLogs = new ArrayList<>();
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Each entry holds the cache's and the server's address lists for one lookup, in that order.
     */
    private final List<List<InetAddress>[]> mDnsResults = new ArrayList<>();
    private final HashMap<String, Integer> mKnownPorts = new HashMap<>();
    private final BlockingQueue<ArrayList<HttpStatUnit>> mStatReports = new LinkedBlockingQueue<>();
    /**
     * Picks how requests use the linkd channel. Set to false, the channel answers with null.
     */
    private volatile int mLinkdStrategy = LinkdChannel.HTTP_LINKD;
    private volatile boolean mLinkdAnswers = true;

    static class Seen {
        final URI uri;
        final Headers headers;
        final String body;

        Seen(URI uri, Headers headers, String body) {
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. Binding to loopback keeps the server off other
        // interfaces.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // The body is read before responding so the signature test can compare it.
            String body = new String(exchange.getRequestBody().readAllBytes());
            mSeen.add(new Seen(exchange.getRequestURI(), exchange.getRequestHeaders(), body));
            String path = exchange.getRequestURI().getPath();
            int code = 200;
            // /auth answers 401 unless the bigo-cookie header equals mValidToken. That is what
            // triggers the token retry.
            if (path.equals("/auth") && !mValidToken.equals(exchange.getRequestHeaders().getFirst("bigo-cookie"))) {
                code = 401;
            } else if (path.equals("/missing")) {
                code = 404;
            }
            // For a request to /h1 the body is "ok /h1". answer then joins code and body, as in
            // "200 ok /h1".
            byte[] answer = ("ok " + path).getBytes();
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
        // A port that takes the connection and closes it: a TLS handshake there fails.
        mClosingServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread closer = new Thread(() -> {
            while (!mClosingServer.isClosed()) {
                try (Socket s = mClosingServer.accept()) {
                    // Reads one byte, which is the start of a TLS client hello, and then
                    // try-with-resources closes the socket, so the handshake fails.
                    s.getInputStream().read();
                } catch (IOException ignored) {
                }
            }
        });
        // The accept loop is a daemon thread, so it never keeps the JVM alive; closing the socket
        // in tearDown ends it.
        closer.setDaemon(true);
        closer.start();

        // init runs only once per process unless sInited is cleared, and the config from the
        // previous test is dropped too.
        Field inited = BigoHttpClient.class.getDeclaredField("sInited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        ConfigWrapper.setConfig(null);
        Application app = RuntimeEnvironment.getApplication();
        BigoHttpClient.init(new GlobalConfig.Builder()
                .userAgent("GlobalAgent")
                .setDebug(true)
                .withCommonFields(new Fields())
                .withToken(new ITokenHelper() {
                    @Override
                    public void fetchToken(Callback<TokenResult> callback) {
                        mTokenFetches.incrementAndGet();
                        // Answers on a new thread, as an asynchronous fetch would. With nothing
                        // queued the callback gets null.
                        new Thread(() -> callback.onFinish(mTokenAnswers.poll())).start();
                    }

                    @Override
                    public String getToken() {
                        return mCachedToken;
                    }
                })
                .withSignature(new Sign3Helper())
                .withBigoHash(() -> "hash-1")
                .withLog(new Logs())
                .withHostReplace(new DefaultHostSwitcherImpl(),
                        (orig, replaced) -> mEvents.add("replace " + orig + " " + replaced))
                .withDNS(sDnsConfig, new DnsEventListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onDnsResolveResult(String host, List<InetAddress> fromCache, List<InetAddress> fromServer) {
                        mDnsResults.add(new List[]{fromCache, fromServer});
                    }

                    @Override
                    public void onLinkdDnsResolveDiffFromSystem(String host, List<InetAddress> diffLinkd, List<InetAddress> diffSystem) {
                    }
                })
                .withSchemeChange(() -> mKnownPorts)
                .withStat(list -> mStatReports.add(list))
                .withLinkdChannel(new LinkdChannel() {
                    @Override
                    public void proceed(Request request, Callback<Response> callback) {
                        // /moved gets a 302 whose Location is /h8, and any other path gets 200.
                        // The body names the path, so tests can tell a linkd answer from the
                        // server's "ok" answer.
                        boolean moved = request.url().encodedPath().equals("/moved");
                        callback.onFinish(!mLinkdAnswers ? null : new Response.Builder().request(request)
                                .protocol(Protocol.HTTP_1_1).code(moved ? 302 : 200).message("OK")
                                .header("Location", "/h8")
                                .body(ResponseBody.create(MediaType.parse("text/plain"), "linkd " + request.url().encodedPath()))
                                .build());
                    }

                    @Override
                    public int getStrategy() {
                        return mLinkdStrategy;
                    }
                })
                .withDomainFronting(new DefaultDomainFrontingSwitcherImpl(),
                        (newUrl, oriUrl, frontHost) -> mEvents.add("front " + newUrl + " " + oriUrl + " " + frontHost))
                .build(app));
    }

    @After
    public void tearDown() throws IOException {
        mServer.stop(0);
        mClosingServer.close();
        // Backup and fronting hosts are static, so they are cleared to keep them from reaching the
        // next test.
        HTTPHostReplaceHelper.setBackupHost(null);
        DomainFrontingHelper.setFrontingDomainHost(null);
    }

    private OkHttpClient client(Config config) {
        // NO_PROXY keeps system proxy settings from routing loopback traffic.
        OkHttpClient client = BigoHttpClient.newHttpClientBuilder(config).proxy(Proxy.NO_PROXY).build();
        Dns dns = client.dns();
        // names of other machines are never looked up, whatever the library makes of a URL
        return client.newBuilder().dns(host -> {
            if (!host.equals("localhost") && !host.equals("127.0.0.1")) {
                throw new UnknownHostException(host);
            }
            // Delegates to the library's own DNS, so its cache and stats still run for localhost.
            return dns.lookup(host);
        }).build();
    }

    private static Response get(OkHttpClient client, String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    private static String answer(OkHttpClient client, String url) throws IOException {
        try (Response response = get(client, url)) {
            // Closes the response after reading it, so connections return to the pool.
            return response.code() + " " + response.body().string();
        }
    }

    private Seen seen() throws InterruptedException {
        Seen seen = mSeen.poll(5, TimeUnit.SECONDS);
        assertNotNull("server got no request", seen);
        return seen;
    }

    private String closingHttpsUrl(String path) {
        return "https://localhost:" + mClosingServer.getLocalPort() + path;
    }

    @Test
    public void clientFromGlobalConfigReachesServerWithItsUserAgent() throws Exception {
        // A Config without a user agent takes the global "GlobalAgent". A per-client agent, as in
        // the next request, replaces it.
        assertEquals("200 ok /h1", answer(client(new Config()), mBase + "/h1"));
        assertEquals("GlobalAgent", seen().headers.getFirst("User-Agent"));

        answer(client(new Config.Builder().userAgent("ClientAgent").build()), mBase + "/h1");
        assertEquals("ClientAgent", seen().headers.getFirst("User-Agent"));
    }

    // common fields in the query, signature over cookie.path?query.body, hash header
    @Test
    public void requestCarriesCommonFieldsSignatureAndHash() throws Exception {
        Request post = new Request.Builder().url(mBase + "/h2?x=1")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"a\":1}")).build();
        client(new Config()).newCall(post).execute().close();

        Seen seen = seen();
        String query = seen.uri.getRawQuery();
        // Common fields are appended after the request's own query, so x=1 stays first.
        assertTrue(query, query.startsWith("x=1&"));
        assertTrue(query, query.contains("country=SG") && query.contains("deviceId=dev-1")
                && query.contains("os=Android") && query.contains("clientVersionCode=12"));
        // For this post the signed text is "t1." + "/h2" + "?" + the full query + "." + {"a":1},
        // which is the cookie.path?query.body shape.
        String signed = "t1." + seen.uri.getRawPath() + "?" + query + "." + seen.body;
        assertEquals(new Sign3Helper().makeSign(signed), seen.headers.getFirst("bigo-signature"));
        assertEquals("hash-1", seen.headers.getFirst("bigo-hash"));
        assertEquals("t1", seen.headers.getFirst("bigo-cookie"));
    }

    @Test
    public void unauthorizedRequestIsRetriedWithFetchedToken() throws Exception {
        // The stale cookie gets 401. The library fetches once, receives "fresh" and sends again,
        // so the server sees two requests.
        mCachedToken = "stale";
        mValidToken = "fresh";
        mTokenAnswers.add(new TokenResult("fresh", TokenResult.CODE_SUCC));

        assertEquals("200 ok /auth", answer(client(new Config()), mBase + "/auth"));
        assertEquals("stale", seen().headers.getFirst("bigo-cookie"));
        assertEquals("fresh", seen().headers.getFirst("bigo-cookie"));
        assertEquals(1, mTokenFetches.get());
    }

    @Test
    public void emptyTokenIsFetchedBeforeSendingAndFailedFetchesEndInServersAnswer() throws Exception {
        // An empty cached token makes the library fetch before sending, so the first request the
        // server sees already carries "fresh".
        mCachedToken = "";
        mValidToken = "fresh";
        mTokenAnswers.add(new TokenResult("fresh", TokenResult.CODE_SUCC));
        OkHttpClient client = client(new Config());
        assertEquals("200 ok /auth", answer(client, mBase + "/auth"));
        assertEquals("fresh", seen().headers.getFirst("bigo-cookie"));

        // every fetch fails: after the retries the request goes once, without a cookie (on the
        // linkd channel, which such requests take, when it is on)
        client = client(new Config.Builder().disableLinkdChannel().build());
        mTokenFetches.set(0);
        // Four failing answers are queued, and all four are used. After that the request is sent
        // once without a cookie and gets 401, with no second request behind it.
        for (int i = 0; i < 4; i++) {
            mTokenAnswers.add(new TokenResult("", TokenResult.CODE_INVALID));
        }
        assertEquals("401 ok /auth", answer(client, mBase + "/auth"));
        assertNull(seen().headers.getFirst("bigo-cookie"));
        assertNull(mSeen.poll());
        assertEquals(4, mTokenFetches.get());
    }

    private void linkUp() {
        // Only localhost is answered, with LOOPBACK_INT.
        sDnsAnswer.clear();
        ArrayList<Integer> ips = new ArrayList<>();
        ips.add(LOOPBACK_INT);
        sDnsAnswer.put("localhost", ips);
        // Permits from earlier fetches are discarded, so the next count covers only this link
        // change.
        sDnsFetches.drainPermits();
        // a client IP other than the last fetch's: the link change fetches again
        sClientIp++;
        sLinkObserver.onLinkStateChanged(true);
    }

    // addresses fetched from the DNS server serve the lookup
    @Test
    public void lookupIsServedFromFetchedDnsCache() throws Exception {
        OkHttpClient client = client(new Config());
        linkUp();
        // The fetch must already have happened by the time onLinkStateChanged returns, since
        // tryAcquire here does not wait.
        assertTrue(sDnsFetches.tryAcquire());

        assertEquals("200 ok /h4", answer(client, mBase + "/h4"));
        List<InetAddress>[] result = mDnsResults.get(mDnsResults.size() - 1);
        assertTrue(String.valueOf(result[0]), result[0].contains(InetAddress.getByAddress(new byte[]{127, 0, 0, 1})));
        assertNull(result[1]);
    }

    @Test
    public void expiredDnsCacheFallsBackToSystemAndFetchesAgain() throws Exception {
        OkHttpClient client = client(new Config());
        linkUp();
        // 11 minutes pass (the cache keeps wall-clock times)
        long past = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(11);
        for (String name : new String[]{"mFetchedTime", "mLastAttemptFetchTime"}) {
            Field field = HttpDnsCache.class.getDeclaredField(name);
            field.setAccessible(true);
            // Both times move into the past, so the cache counts as expired and as due for another
            // fetch.
            field.set(HttpDnsCache.getInstance(), past);
        }

        assertEquals("200 ok /h4", answer(client, mBase + "/h4"));
        List<InetAddress>[] result = mDnsResults.get(mDnsResults.size() - 1);
        // The cache gave nothing, and the system resolver answered instead.
        assertNull(result[0]);
        assertTrue(String.valueOf(result[1]), result[1].size() > 0);
        // Two permits are expected: one from linkUp's fetch and one from the fetch this expired
        // lookup starts.
        assertTrue("no new fetch", sDnsFetches.tryAcquire(2, 5, TimeUnit.SECONDS));
    }

    // a host's front and back lists come back from storage, as after a restart, each as its own list
    @Test
    public void frontAndBackAddressesReloadSeparately() throws Exception {
        HashMap<String, ArrayList<Integer>> front = new HashMap<>();
        front.put("localhost", new ArrayList<>(List.of(127 | (2 << 24))));
        HashMap<String, ArrayList<Integer>> back = new HashMap<>();
        back.put("localhost", new ArrayList<>(List.of(127 | (3 << 24))));
        HttpDnsCache cache = HttpDnsCache.getInstance();
        cache.fetchHostDnsResultFromServerSuccess(front, back, 7);
        Field loaded = HttpDnsCache.class.getDeclaredField("mLoaded");
        loaded.setAccessible(true);
        // Clearing mLoaded makes the next lookup reload from storage instead of using the
        // in-memory lists.
        loaded.set(cache, false);

        cache.lookupFromCache("localhost");
        DNSStatResult stat = HttpDnsCache.getDNSStatResult();
        assertEquals(List.of(InetAddress.getByAddress(new byte[]{127, 0, 0, 2})), stat.mStatDnsFrontLinkd.get());
        assertEquals(List.of(InetAddress.getByAddress(new byte[]{127, 0, 0, 3})), stat.mStatDnsBackLinkd.get());
    }

    // backup host (with its port) replaces the URL's host before the request leaves
    @Test
    public void backupHostReplacesRequestHost() throws Exception {
        String backup = "127.0.0.1:" + mServer.getAddress().getPort();
        HTTPHostReplaceHelper.addBackupHost("api.example", backup);

        assertEquals("200 ok /h5", answer(client(new Config()), "http://api.example/h5"));
        assertEquals("/h5", seen().uri.getPath());
        // Both URLs end in "?" because the common fields were already added to the query before
        // the host was replaced.
        assertTrue(mEvents.get(0), mEvents.get(0).startsWith("replace http://api.example/h5?"));
        assertTrue(mEvents.get(0), mEvents.get(0).contains(" http://" + backup + "/h5?"));
    }

    @Test
    public void backupHostThatIsNoDomainIsIgnored() {
        // A value with a space and a slash is no host, so toBigoUrl returns the URL unchanged.
        HTTPHostReplaceHelper.addBackupHost("api.example", "not a host/");
        assertEquals("http://api.example/x", HostReplaceHelper.toBigoUrl("http://api.example/x"));
    }

    // https host swapped for the front domain, Host header set
    @Test
    public void domainFrontingSendsToFrontWithOriginalHostHeader() throws Exception {
        // The pair gives localhost as the address to connect to and front.example as the Host the
        // server sees, as the log line below shows.
        DomainFrontingHelper.addFrontingDomainHost("cdn.example", Pair.create("localhost", "front.example"));
        int port = StandInProcess.httpsPort();
        String url = "https://cdn.example:" + port + "/h6";

        // Token and common fields are off, so the path arrives bare and the log line can be
        // matched exactly with an empty {}.
        Config config = new Config.Builder().disableToken().disableCommonFields().build();
        assertEquals("404 no such path on the stand-in: /h6", answer(client(config), url));
        assertTrue(Files.readAllLines(StandInProcess.serverLog().toPath()).contains(
                "GET front.example /h6 {} -> 404 no such path on the stand-in: /h6"));
        assertEquals("front " + HttpUrl.get("https://localhost:" + port + "/h6") + " " + HttpUrl.get(url) + " front.example",
                mEvents.get(0));
    }

    // a failed plain http request is retried over https on the known port; a failed https
    // request is never resent over plain http
    @Test
    public void failedHttpIsRetriedOverHttpsOnKnownPort() throws Exception {
        // The http request to the closing port fails. The test expects a retry over https on the
        // port the helper process serves, which then answers 404.
        mKnownPorts.put("https://localhost", StandInProcess.httpsPort());
        String closingHttp = "http://localhost:" + mClosingServer.getLocalPort() + "/h7";
        assertEquals("404 no such path on the stand-in: /h7",
                answer(client(new Config.Builder().disableToken().disableCommonFields().build()), closingHttp));
    }

    @Test
    public void failedHttpsIsNotResentOverHttp() throws Exception {
        // An http port is known for localhost, yet the failed https call must throw and the local
        // server must see nothing.
        mKnownPorts.put("http://localhost", mServer.getAddress().getPort());
        try {
            answer(client(new Config.Builder().disableToken().build()), closingHttpsUrl("/h7"));
            fail("https request was resent over plain http");
        } catch (IOException expected) {
        }
        assertNull(mSeen.poll());
    }

    @Test
    public void noSchemeRetryForClientsUsingToken() throws Exception {
        // Same setup as the retry test, but the default Config uses token handling, so the failure
        // has to surface as an IOException.
        mKnownPorts.put("https://localhost", StandInProcess.httpsPort());
        try {
            answer(client(new Config()), "http://localhost:" + mClosingServer.getLocalPort() + "/h7");
            fail("retried although the client uses token handling");
        } catch (IOException expected) {
        }
    }

    @Test
    public void linkdOnlyStrategyAnswersThroughLinkdChannel() throws Exception {
        // The linkd channel answers and the server is never reached. The /moved request follows
        // the 302 to /h8, and linkd answers that too.
        mLinkdStrategy = LinkdChannel.LINKD_ONLY;
        assertEquals("200 linkd /h8", answer(client(new Config()), mBase + "/h8"));
        // the redirect's follow-up request is the one sent next
        assertEquals("200 linkd /h8", answer(client(new Config()), mBase + "/moved"));
        assertNull(mSeen.poll());
    }

    @Test
    public void linkdFailureFallsBackToHttp() throws Exception {
        // With LINKD_HTTP, a null answer from the channel falls back to plain HTTP, and the server
        // sees the request.
        mLinkdStrategy = LinkdChannel.LINKD_HTTP;
        mLinkdAnswers = false;
        assertEquals("200 ok /h8", answer(client(new Config()), mBase + "/h8"));
        assertEquals("/h8", seen().uri.getPath());
    }

    // a pre-connect request opens the connection and sends nothing
    @Test
    public void preConnectOpensConnectionWithoutSending() throws Exception {
        OkHttpClient client = client(new Config());
        // The pre-connect call is expected to return 200 with an empty body and leave one pooled
        // connection, while the server gets no request within 200 ms.
        try (Response response = client.newCall(PreConnectRequest.create(mBase + "/pre")).execute()) {
            assertEquals(200, response.code());
            assertEquals("", response.body().string());
        }
        assertEquals(1, client.connectionPool().connectionCount());
        assertNull(mSeen.poll(200, TimeUnit.MILLISECONDS));
    }

    private static void drainStatThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The stat looper runs tasks in order, so once this posted task runs, the stat work queued
        // before it has finished.
        new Handler(HttpHandler.get().getLooper()).post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    // stats of one path are grouped and reported when the app goes to the background
    @Test
    public void statsAreGroupedByPathAndFlushedInBackground() throws Exception {
        // A started activity keeps the app in the foreground, so stats are held until it stops.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        OkHttpClient client = client(new Config.Builder().disableLinkdChannel().build());
        answer(client, mBase + "/stat?a=1");
        answer(client, mBase + "/stat?a=2");
        drainStatThread();
        assertNull(mStatReports.poll());

        activity.pause().stop();
        ArrayList<HttpStatUnit> report = mStatReports.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report in background", report);
        assertEquals(1, report.size());
        HttpStatUnit unit = report.get(0);
        // The query is dropped from uri, so "/stat?a=1" and "/stat?a=2" count as one unit with
        // c_total 2. c_host_name counts requests per host.
        assertEquals(mBase + "/stat", unit.uri);
        assertEquals(2, unit.c_total);
        assertEquals(2, unit.c_reply_200);
        assertEquals("{\"localhost\":\"2\"}", unit.c_host_name);
    }

    @Test
    public void failedRequestCountsAsNoReplyAndFifthPathFlushesAtOnce() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        OkHttpClient client = client(new Config.Builder().disableLinkdChannel().build());
        int closedPort;
        // Opening and closing a socket gives a port where nobody listens, so the connection is
        // refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        try {
            get(client, "http://localhost:" + closedPort + "/refused");
            fail("connected to a closed port");
        } catch (IOException expected) {
        }
        // The four answered paths plus /refused make five distinct paths, and the test expects
        // that to flush a report while the app is still in the foreground.
        for (int i = 1; i <= 4; i++) {
            answer(client, mBase + "/s" + i);
        }
        ArrayList<HttpStatUnit> report = mStatReports.poll(5, TimeUnit.SECONDS);
        assertNotNull("five paths did not flush", report);
        assertEquals(5, report.size());
        for (HttpStatUnit unit : report) {
            boolean refused = unit.uri.endsWith("/refused");
            assertEquals(unit.uri, refused ? 1 : 0, unit.c_total_noreply);
            assertEquals(unit.uri, refused ? 1 : 0, unit.c_noreply_other_err);
            assertEquals(unit.uri, refused ? 0 : 1, unit.c_reply_200);
        }
        activity.pause().stop();
    }

    @Test
    public void debugBuildLogsNetworkAndNon200Answers() throws Exception {
        // setDebug(true) in setUp is what makes the library log the request and the non-200
        // status.
        assertEquals("404 ok /missing", answer(client(new Config()), mBase + "/missing"));
        String logs = String.join("\n", mLogs);
        assertTrue(logs, logs.contains("--> networking " + mBase + "/missing?"));
        assertTrue(logs, logs.contains(", status code=404"));
    }

    @Test
    public void missingInternetPermissionBecomesIOException() {
        // With library DNS off, this dns function is used directly. The SecurityException it
        // throws must reach the caller as the cause of an IOException.
        OkHttpClient client = BigoHttpClient.newHttpClientBuilder(new Config.Builder().disableBigoDns().build())
                .proxy(Proxy.NO_PROXY)
                .dns(host -> {
                    throw new SecurityException("Permission denied (missing INTERNET permission?)");
                })
                .build();
        try {
            get(client, mBase + "/h11");
            fail("no IOException");
        } catch (IOException e) {
            assertTrue(e.getCause() instanceof SecurityException);
        }
    }

    // a late answer to a timed-out call must not answer the next call
    @Test
    public void asynToSynTimesOutAndIgnoresLateAnswer() {
        AtomicReference<Callback<String>> late = new AtomicReference<>();
        // The first call stores its callback and never answers. Any later call answers "second" at
        // once.
        AsynToSyn<String, RuntimeException> sync = new AsynToSyn<>(callback -> {
            if (late.get() == null) {
                late.set(callback);
            } else {
                callback.onFinish("second");
            }
        }, "default", 50);

        // Nothing answers within 50 ms, so execute returns the default.
        assertEquals("default", sync.execute());
        // This late answer belongs to the timed-out call, so the next execute must ignore it and
        // return "second".
        late.get().onFinish("first");
        assertEquals("second", sync.execute());
    }

    @Test
    public void networkUtilsTellsNetworkType() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile LTE is reported as NET_4G, wifi as NET_WIFI, and no active network as unknown and
        // not available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkUtils.NET_4G, NetworkUtils.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkUtils.NET_WIFI, NetworkUtils.getNetworkType());
        // The text starts with the network type, then the given number, as in "<wifi type>/7/".
        String info = HttpSchemeChangeHelper.getSelfDefinedInfo(7);
        assertTrue(info, info.startsWith(NetworkUtils.NET_WIFI + "/7/"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkUtils.NET_UNKNOWN_TYPE, NetworkUtils.getNetworkType());
        assertTrue(!NetworkUtils.isNetworkAvailable());
    }

    private class Logs implements ILogHelper {
        /**
         * mLogs is a plain ArrayList, so add is synchronized in case log calls arrive from several
         * threads.
         */
        private synchronized void add(String msg) {
            mLogs.add(msg);
        }

        public void v(String tag, String msg) { add(msg); }
        public void i(String tag, String msg) { add(msg); }
        public void d(String tag, String msg) { add(msg); }
        public void w(String tag, String msg) { add(msg); }
        public void e(String tag, String msg) { add(msg); }
    }

    /**
     * Fixed values that the common-fields test looks for in the query. getVersionCode's "12" is
     * sent as clientVersionCode.
     */
    private static class Fields implements ICommonFieldsHelper {
        public int getLat() { return 1; }
        public int getLng() { return 2; }
        public String getCountry() { return "SG"; }
        public String getProvince() { return "p"; }
        public String getCity() { return "c"; }
        public String getLanguage() { return "en"; }
        public String getSessionId() { return "s-1"; }
        public String getVersionCode() { return "12"; }
        public String getVersionName() { return "1.2"; }
        public String getNet() { return "wifi"; }
        public String getIsp() { return "isp"; }
        public String getDeviceId() { return "dev-1"; }
        public String getChannel() { return "ch"; }
    }
}
