/*
 * Process-wide settings and pluggable helpers, built once through Builder and handed to
 * BigoHttpClient.init. Every helper defaults to null, and a null helper is what keeps the matching
 * feature out of every client built later. Release mode and the user agent "BigoHttpClient" are
 * the defaults. build needs a Context and keeps only its application context, which init later
 * casts to Application when stats are enabled.
 */
package sg.bigo.bigohttp;

import android.content.Context;

import androidx.annotation.NonNull;

import sg.bigo.bigohttp.dns.DNSFetcher;
import sg.bigo.bigohttp.dns.DnsEventListener;
import sg.bigo.bigohttp.dns.IDnsConfig;
import sg.bigo.bigohttp.domainfronting.DomainFrontingEventListener;
import sg.bigo.bigohttp.domainfronting.IDomainFrontingSwitcher;
import sg.bigo.bigohttp.helper.IBigoHashHelper;
import sg.bigo.bigohttp.helper.ICommonFieldsHelper;
import sg.bigo.bigohttp.helper.ILogHelper;
import sg.bigo.bigohttp.helper.ISchemeChangeHelper;
import sg.bigo.bigohttp.helper.ISignHelper;
import sg.bigo.bigohttp.hostreplace.HostReplaceEventListener;
import sg.bigo.bigohttp.hostreplace.IHostSwitcher;
import sg.bigo.bigohttp.linkd.LinkdChannel;
import sg.bigo.bigohttp.stat.IReportHttpStat;
import sg.bigo.bigohttp.token.ITokenHelper;

public class GlobalConfig {
    private Context mAppContext = null;
    private String mUserAgent = "BigoHttpClient";
    /**
     * Defaults to release, which keeps the network logging interceptor off until setDebug(true) is
     * called.
     */
    private boolean mRelease = true;
    private ICommonFieldsHelper mCommonFieldsHelper = null;
    private ITokenHelper mTokenHelper = null;
    private ISignHelper mSignHelper = null;
    private IBigoHashHelper mBigoHashHelper = null;
    private IHostSwitcher mHostSwitcher = null;
    private HostReplaceEventListener mHostReplaceListener = null;
    private IDnsConfig mDnsConfig = null;
    /**
     * Taken from the DNS config when withDNS runs and not refreshed afterwards.
     */
    private DNSFetcher mDnsFetcher = null;
    private DnsEventListener mDnsListener = null;
    private ISchemeChangeHelper mSchemeChangeHelper = null;
    private IReportHttpStat mHttpStatImpl = null;
    private LinkdChannel mLinkdChannel = null;
    private IDomainFrontingSwitcher mDomainFrontingSwitcher = null;
    private DomainFrontingEventListener mDomainFrontingEventListener = null;

    /**
     * Private, so instances come only from Builder.
     */
    private GlobalConfig() {
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public String userAgent() {
        return mUserAgent;
    }

    public boolean isRelease() {
        return mRelease;
    }

    public ICommonFieldsHelper commonFieldsHelper() {
        return mCommonFieldsHelper;
    }

    public ITokenHelper tokenHelper() {
        return mTokenHelper;
    }

    public ISignHelper signHelper() {
        return mSignHelper;
    }

    public IBigoHashHelper bigoHashHelper() {
        return mBigoHashHelper;
    }

    public IHostSwitcher hostSwitcher() {
        return mHostSwitcher;
    }

    public IDnsConfig dnsConfig() {
        return mDnsConfig;
    }

    public DNSFetcher dnsFetcher() {
        return mDnsFetcher;
    }

    public HostReplaceEventListener getHostReplaceListener() {
        return mHostReplaceListener;
    }

    public DnsEventListener getDnsListener() {
        return mDnsListener;
    }

    public ISchemeChangeHelper getSchemeChangeHelper() {
        return mSchemeChangeHelper;
    }

    public IReportHttpStat getStatImpl() {
        return mHttpStatImpl;
    }

    public LinkdChannel getLinkdChannel() {
        return mLinkdChannel;
    }

    public IDomainFrontingSwitcher getDomainFrontingImpl() {
        return mDomainFrontingSwitcher;
    }

    public DomainFrontingEventListener getDomainFrontingEventListener() {
        return mDomainFrontingEventListener;
    }

    public static class Builder {
        /**
         * Every setter writes into this single instance, and build returns it rather than a copy.
         */
        GlobalConfig mConfig = new GlobalConfig();

        /**
         * Only the application context is kept, which avoids holding a shorter-lived context
         * passed by the caller.
         */
        public GlobalConfig build(@NonNull Context context) {
            mConfig.mAppContext = context.getApplicationContext();
            return mConfig;
        }

        public Builder userAgent(String userAgent) {
            mConfig.mUserAgent = userAgent;
            return this;
        }

        /**
         * Stored inverted: setDebug(true) makes isRelease return false.
         */
        public Builder setDebug(boolean isDebugVersion) {
            mConfig.mRelease = !isDebugVersion;
            return this;
        }

        public Builder withCommonFields(ICommonFieldsHelper commonFields) {
            mConfig.mCommonFieldsHelper = commonFields;
            return this;
        }

        public Builder withToken(ITokenHelper tokenHelper) {
            mConfig.mTokenHelper = tokenHelper;
            return this;
        }

        public Builder withSignature(ISignHelper signHelper) {
            mConfig.mSignHelper = signHelper;
            return this;
        }

        public Builder withBigoHash(IBigoHashHelper helper) {
            mConfig.mBigoHashHelper = helper;
            return this;
        }

        /**
         * Sets the process-wide helper in Log immediately instead of storing it in this config, so
         * it takes effect even if build or init is never called and replaces any earlier helper.
         */
        public Builder withLog(ILogHelper helper) {
            Log.setLogHelper(helper);
            return this;
        }

        /**
         * @param hostSwitcher the host switcher
         * @param listener the host replace event listener
         */
        public Builder withHostReplace(IHostSwitcher hostSwitcher, HostReplaceEventListener listener) {
            mConfig.mHostSwitcher = hostSwitcher;
            mConfig.mHostReplaceListener = listener;
            return this;
        }

        /**
         * The fetcher is read from the DNS config only when that config is non-null.
         */
        public Builder withDNS(IDnsConfig dnsConfig, DnsEventListener listener) {
            mConfig.mDnsConfig = dnsConfig;
            mConfig.mDnsListener = listener;
            if (dnsConfig != null) {
                mConfig.mDnsFetcher = dnsConfig.fetcher();
            }
            return this;
        }

        /**
         * A non-null helper lets BigoHttpClient add the error retry interceptor, subject to the
         * token rule in canChangeSchemeHttp.
         */
        public Builder withSchemeChange(final ISchemeChangeHelper helper) {
            mConfig.mSchemeChangeHelper = helper;
            return this;
        }

        /**
         * A non-null implementation makes init register it with HttpStatManager and set up
         * HttpStatHelper.
         */
        public Builder withStat(IReportHttpStat impl) {
            mConfig.mHttpStatImpl = impl;
            return this;
        }

        public Builder withLinkdChannel(LinkdChannel linkdChannel) {
            mConfig.mLinkdChannel = linkdChannel;
            return this;
        }

        public Builder withDomainFronting(IDomainFrontingSwitcher impl, DomainFrontingEventListener eventListener) {
            mConfig.mDomainFrontingSwitcher = impl;
            mConfig.mDomainFrontingEventListener = eventListener;
            return this;
        }

    }
}
