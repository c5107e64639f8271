/*
 * Builds OkHttp client builders whose interceptor chain comes from two layers: the process-wide
 * GlobalConfig that init stores once, and a per-client Config. A feature is added only when the
 * per-client flag is on and the global helper it needs is non-null. init must run first, or
 * newHttpClientBuilder(Config) throws. Application interceptors run in the order they are added:
 * the linkd channel hook, pre-connect, stats, three unconditional interceptors, token, request
 * decoration, host replace, domain fronting, then error retry. A single lazily created HttpDns is
 * shared by every builder.
 */
package sg.bigo.bigohttp;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import sg.bigo.bigohttp.dns.HttpDns;
import sg.bigo.bigohttp.dns.HttpDnsCache;
import sg.bigo.bigohttp.dns.IDnsConfig;
import sg.bigo.bigohttp.domainfronting.HttpDomainFrontingInterceptor;
import sg.bigo.bigohttp.hostreplace.HttpHostReplaceInterceptor;
import sg.bigo.bigohttp.interceptors.BigoRequestInterceptor;
import sg.bigo.bigohttp.interceptors.HttpNetLoggingInterceptor;
import sg.bigo.bigohttp.interceptors.HttpXlogInterceptor;
import sg.bigo.bigohttp.interceptors.MissingInternetPermissionExceptionFixInterceptor;
import sg.bigo.bigohttp.interceptors.PreConnectInterceptor;
import sg.bigo.bigohttp.interceptors.ProxyTypeNPEFixInterceptor;
import sg.bigo.bigohttp.interceptors.SSLSessionNPEFixInterceptor;
import sg.bigo.bigohttp.linkd.LinkdChannelHookInterceptor;
import sg.bigo.bigohttp.scheme.HttpErrorRetryInterceptor;
import sg.bigo.bigohttp.stat.HttpStatHelper;
import sg.bigo.bigohttp.stat.HttpStatInterceptor;
import sg.bigo.bigohttp.stat.HttpStatManager;
import sg.bigo.bigohttp.stat.HttpStatNetInterceptor;
import sg.bigo.bigohttp.token.HttpTokenInterceptor;
import sg.bigo.bigohttp.utils.AppUtils;

public class BigoHttpClient {
    public static final String XLOG_TAG = "bigo-http";
    private static HttpDns sDns;
    private static boolean sInited;

    /**
     * Uses a default Config, so every per-client feature is on and the result depends only on
     * which global helpers were set; init is still required.
     */
    public static OkHttpClient.Builder newHttpClientBuilder() {
        return newHttpClientBuilder(new Config());
    }

    /**
     * Returns OkHttp's copy of an existing client's settings, without checking init and without
     * adding any interceptor from this class.
     */
    public static OkHttpClient.Builder newHttpClientBuilder(OkHttpClient client) {
        return client.newBuilder();
    }

    public static OkHttpClient.Builder newHttpClientBuilder(Config config) {
        if (!ConfigWrapper.isInit()) {
            throw new RuntimeException("you should call init first!");
        }
        GlobalConfig globalConfig = ConfigWrapper.getConfig();

        // Both layers must agree, e.g. a default Config with no GlobalConfig.withDNS call leaves
        // OkHttp's own DNS in place.
        boolean isEnableBigoDns = config.isEnableBigoDns() && isEnableBigoDns();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (isEnableBigoDns) {
            builder.dns(getBigoDns(globalConfig));
        }

        // A per-client user agent wins over the global one, whose default is "BigoHttpClient";
        // whether it is sent at all is decided later by isEnableUserAgent.
        String userAgent = config.getUserAgent() == null ? globalConfig.userAgent() : config.getUserAgent();

        // Added before every other application interceptor, so it sees each call first and its
        // result passes back through none of the later ones.
        if (isEnableLinkdChannel() && config.isEnableLinkdChannel()) {
            builder.addInterceptor(new LinkdChannelHookInterceptor(globalConfig.getLinkdChannel(), config.isEnableToken()));
        }

        builder
                .addInterceptor(new PreConnectInterceptor());

        // Stats needs a pair, one application-level and one network-level interceptor, so both the
        // whole call and each network exchange are observed.
        if (isEnableStat() && config.isEnableStat()) {
            builder.addInterceptor(new HttpStatInterceptor()).addNetworkInterceptor(new HttpStatNetInterceptor());
        }

        builder
                .addInterceptor(new ProxyTypeNPEFixInterceptor())
                .addInterceptor(new MissingInternetPermissionExceptionFixInterceptor())
                .addInterceptor(new SSLSessionNPEFixInterceptor());

        // The inner check always passes here because the outer condition already required the
        // per-client token flag, so the global token helper is always handed over.
        if (isEnableToken() && config.isEnableToken()) {
            builder.addInterceptor(new HttpTokenInterceptor(
                    config.isEnableToken() ? globalConfig.tokenHelper() : null));
        }

        // Always added, even when every feature is off; each disabled feature, or a missing global
        // helper, reaches the interceptor as null.
        builder
                .addInterceptor(new BigoRequestInterceptor(
                        config.isEnableUserAgent() ? userAgent : null,
                        config.isEnableCommonFields() ? globalConfig.commonFieldsHelper() : null,
                        config.isEnableSign() ? globalConfig.signHelper() : null,
                        config.isEnableBigoHash() ? globalConfig.bigoHashHelper() : null
                ));

        if (config.isEnableHostReplace() && isEnableHostReplace()) {
            builder.addInterceptor(new HttpHostReplaceInterceptor());
        }

        if (config.isEnableDomainFronting() && isEnableDomainFronting()) {
            builder.addInterceptor(new HttpDomainFrontingInterceptor());
        }

        // The retry interceptor is added only when token handling is not active for this client
        // (see canChangeSchemeHttp).
        if (config.isEnableSchemeChange() && isEnableSchemeChange() && canChangeSchemeHttp(config)) {
            builder.addInterceptor(new HttpErrorRetryInterceptor());
        }

        // Network interceptors run after all application interceptors, once per network exchange,
        // so this sees the request as finally rewritten.
        builder.addNetworkInterceptor(new HttpXlogInterceptor());

        // isRelease reports true when no config is stored, so the logging interceptor is added
        // only for a config built with setDebug(true).
        if (!ConfigWrapper.isRelease()) {
            builder.addNetworkInterceptor(new HttpNetLoggingInterceptor());
        }

        // OkHttp uses this interval for HTTP/2 and web socket pings.
        builder.pingInterval(5, TimeUnit.SECONDS)       // 5秒发送一次ping, 检测长连接是否正常.
                ;
        return builder;
    }

    /**
     * synchronized so two concurrent callers cannot both pass the once-only check. The config is
     * stored before the stat check because isEnableStat reads it back through ConfigWrapper.
     * sInited is set last, so an exception from the stat setup leaves it false.
     */
    public static synchronized void init(@NonNull GlobalConfig config) {
        if (isInited()) {
            throw new RuntimeException("BigoHttpClient can only init once!");
        }

        AppUtils.init(config.getAppContext());
        ConfigWrapper.setConfig(config);
        if (isEnableStat()) {
            HttpStatManager.getInstance().setReportHttpStat(config.getStatImpl());
            // The cast requires the context's application context to be an Application instance.
            HttpStatHelper.init((Application) config.getAppContext().getApplicationContext());
        }

        sInited = true;
    }

    /**
     * This flag becomes true after ConfigWrapper.isInit does, since the config is stored earlier
     * in init.
     */
    static boolean isInited() {
        return sInited;
    }

    /**
     * Creates the HttpDns only on the first call; the DNS strategy type is set before
     * construction, and the config passed on later calls is ignored.
     */
    private static synchronized HttpDns getBigoDns(GlobalConfig config) {
        if (sDns == null) {
            IDnsConfig dnsConfig = config.dnsConfig();
            if (dnsConfig != null) {
                HttpDnsCache.setDNSStrategyType(dnsConfig.getDNSStragegyType());
            }
            sDns = new HttpDns();
        }
        return sDns;
    }

    /**
     * Like the other isEnable checks below, this yields false when no global config is stored or
     * the helper it depends on is null.
     */
    private static boolean isEnableHostReplace() {
        GlobalConfig config = ConfigWrapper.getConfig();
        return config != null && config.hostSwitcher() != null;
    }

    private static boolean isEnableBigoDns() {
        GlobalConfig config = ConfigWrapper.getConfig();
        return config != null && config.dnsConfig() != null;
    }

    private static boolean isEnableSchemeChange() {
        GlobalConfig config = ConfigWrapper.getConfig();
        return config != null && config.getSchemeChangeHelper() != null;
    }

    private static boolean isEnableStat() {
        GlobalConfig config = ConfigWrapper.getConfig();
        return config != null && config.getStatImpl() != null;
    }

    private static boolean isEnableLinkdChannel() {
        GlobalConfig config = ConfigWrapper.getConfig();
        return config != null && config.getLinkdChannel() != null;
    }

    private static boolean isEnableToken() {
        GlobalConfig config = ConfigWrapper.getConfig();
        return config != null && config.tokenHelper() != null;
    }

    private static boolean isEnableDomainFronting() {
        GlobalConfig config = ConfigWrapper.getConfig();
        return config != null && config.getDomainFrontingImpl() != null;
    }

    /**
     * Worked cases: with the per-client token flag off, the result is true; with it on and a
     * global token helper set, the result is false, so no retry interceptor; with it on and no
     * helper, the result is true.
     */
    private static boolean canChangeSchemeHttp(Config config) {
        if (!config.isEnableToken())
            return true;

        GlobalConfig globalConfig = ConfigWrapper.getConfig();
        if (globalConfig == null)
            return false;
        return globalConfig.tokenHelper() == null;
    }


}
