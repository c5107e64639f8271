/*
 * Holds the one GlobalConfig that BigoHttpClient.init stores. With nothing stored, isRelease
 * reports true and clientIp reports 0.
 */
package sg.bigo.bigohttp;

public class ConfigWrapper {
    public static final String TAG = BigoHttpClient.XLOG_TAG;

    private static GlobalConfig sConfig;

    static void setConfig(GlobalConfig config) {
        sConfig = config;
    }

    static boolean isInit() {
        return sConfig != null;
    }

    public static GlobalConfig getConfig() {
        return sConfig;
    }

    public static boolean isRelease() {
        GlobalConfig config = sConfig;
        return config == null ? true : config.isRelease();
    }

    public static int clientIp() {
        GlobalConfig config = getConfig();
        if (config == null) {
            return 0;
        }

        if (config.dnsConfig() == null) {
            return 0;
        }

        // Also 0 when a config exists but has no DNS config.
        return config.dnsConfig().getClientIp();
    }
}
