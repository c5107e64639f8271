/*
 * Per-client feature switches read by BigoHttpClient.newHttpClientBuilder, each combined there
 * with the matching global helper. Every feature defaults to on, and the Builder can only turn
 * features off or set a user agent. build hands back the Builder's own instance, so Builder calls
 * made after build still change that Config.
 */
package sg.bigo.bigohttp;

public class Config {
    /**
     * null means the global user agent is used.
     */
    private String mUserAgent = null;
    private boolean mEnableUserAgent = true;
    private boolean mEnableCommonFields = true;
    private boolean mEnableSign = true;
    private boolean mEnableToken = true;
    private boolean mEnableBigoHash = true;
    private boolean mEnableHostReplace = true;
    private boolean mEnableBigoDns = true;
    private boolean mEnableSchemeChange = true;
    private boolean mEnableLinkdChannel = true;
    private boolean mEnableStat = true;
    private boolean mEnableDomainFronting = true;
    public String getUserAgent() {
        return mUserAgent;
    }

    public boolean isEnableUserAgent() {
        return mEnableUserAgent;
    }

    public boolean isEnableCommonFields() {
        return mEnableCommonFields;
    }

    public boolean isEnableSign() {
        return mEnableSign;
    }

    public boolean isEnableToken() {
        return mEnableToken;
    }

    public boolean isEnableBigoHash() {
        return mEnableBigoHash;
    }

    public boolean isEnableHostReplace() {
        return mEnableHostReplace;
    }

    public boolean isEnableBigoDns() {
        return mEnableBigoDns;
    }

    public boolean isEnableSchemeChange() {
        return mEnableSchemeChange;
    }

    public boolean isEnableLinkdChannel() {return mEnableLinkdChannel;}

    public boolean isEnableStat() {return mEnableStat;}

    public boolean isEnableDomainFronting() {return mEnableDomainFronting;}

    /**
     * Mutates one Config held from construction; build returns that same object, not a copy.
     */
    public static class Builder {
        Config mConfig = new Config();

        public Config build() {
            return mConfig;
        }

        /**
         * Passing null restores the fallback to the global user agent.
         */
        public Builder userAgent(String userAgent) {
            mConfig.mUserAgent = userAgent;
            return this;
        }

        /**
         * 不设置userAgent.
         */
        public Builder disableUserAgent() {
            // This overrides any userAgent value: BigoRequestInterceptor then receives null.
            mConfig.mEnableUserAgent = false;
            return this;
        }

        /**
         * 不进行公共参数的填充.
         */
        public Builder disableCommonFields() {
            mConfig.mEnableCommonFields = false;
            return this;
        }

        /**
         * 不进行token拦截处理.
         */
        public Builder disableToken() {
            // With token handling off, canChangeSchemeHttp returns true, so the error retry
            // interceptor can be added.
            mConfig.mEnableToken = false;
            return this;
        }

        /**
         * 不进行hash参数的填充.
         */
        public Builder disableBigoHash() {
            mConfig.mEnableBigoHash = false;
            return this;
        }

        /**
         * 不进行接口签名.
         */
        public Builder disableSign() {
            mConfig.mEnableSign = false;
            return this;
        }

        /**
         * 不进行host替换.
         */
        public Builder disableHostReplace() {
            mConfig.mEnableHostReplace = false;
            return this;
        }

        /**
         * 不进行dns替换.
         */
        public Builder disableBigoDns() {
            // The client then uses OkHttp's own DNS even when a global DNS config exists.
            mConfig.mEnableBigoDns = false;
            return this;
        }

        /**
         * Drops the error retry interceptor for this client.
         */
        public Builder disableSchemeChange() {
            mConfig.mEnableSchemeChange = false;
            return this;
        }

        /**
         * Drops the linkd channel hook, which would otherwise be the first application
         * interceptor.
         */
        public Builder disableLinkdChannel() {
            mConfig.mEnableLinkdChannel = false;
            return this;
        }

        /**
         * Drops both the stat application interceptor and the stat network interceptor.
         */
        public Builder disableStat() {
            mConfig.mEnableStat = false;
            return this;
        }

        public Builder disableDomainFronting() {
            mConfig.mEnableDomainFronting = false;
            return this;
        }

    }
}
