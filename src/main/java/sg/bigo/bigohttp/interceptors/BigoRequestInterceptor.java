/*
 * Decorates every outgoing request with client identity data before passing it on. It sets the
 * User-Agent header and appends device, locale, location and app fields as query parameters. It
 * then signs a text built from the bigo cookie header, the URL path and query, and the request
 * body, and adds the bigo-hash header when a hash is available. Each of the four constructor
 * collaborators may be null, and a null one skips its step. The signature is computed after the
 * common fields are added, so the signed path includes them.
 */
package sg.bigo.bigohttp.interceptors;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.helper.IBigoHashHelper;
import sg.bigo.bigohttp.helper.ICommonFieldsHelper;
import sg.bigo.bigohttp.helper.ISignHelper;
import sg.bigo.bigohttp.token.HttpTokenInterceptor;
import sg.bigo.bigohttp.utils.AppUtils;

/** @hide */
public class BigoRequestInterceptor implements Interceptor {

    /* User-Agent */
    public static final String USER_AGENT = "User-Agent";

    /**
     * Header names for the hash and the signature produced in intercept.
     */
    public static final String BIGO_HASH = "bigo-hash";
    public static final String BIGO_SIGNATURE = "bigo-signature";

    /**
     * Query parameter names for the common fields built by commonFields().
     */
    public static final String KEY_LNG = "lng";
    public static final String KEY_LAT = "lat";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_CITY = "city";
    public static final String KEY_LANGUAGE = "lan";
    public static final String KEY_TIMEZONE = "tz";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_DPI = "dpi";
    public static final String KEY_RESOLUTION = "resolution";
    public static final String KEY_VERSION_CODE = "clientVersionCode";
    public static final String KEY_VERSION_NAME = "clientVersion";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_OS = "os";
    public static final String KEY_OSVERSION = "osVersion";
    public static final String KEY_VENDOR = "vendor";
    public static final String KEY_MODEL = "model";
    public static final String KEY_NET = "net";
    public static final String KEY_ISP = "isp";
    public static final String KEY_SESSION_ID = "sessionId";

    private static final String TAG = "BigoRequestInterceptor";

    /**
     * When null, intercept leaves any existing User-Agent header as it is.
     */
    private final String mUserAgent;
    private final ICommonFieldsHelper mCommonFieldsHelper;
    private final ISignHelper mSignHelper;
    private final IBigoHashHelper mBigoHashHelper;

    public BigoRequestInterceptor(String userAgent, ICommonFieldsHelper commonFieldsHelper,
                                  ISignHelper signHelper, IBigoHashHelper bigoHashHelper) {
        mUserAgent = userAgent;
        mCommonFieldsHelper = commonFieldsHelper;
        mSignHelper = signHelper;
        mBigoHashHelper = bigoHashHelper;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();

        // add common field
        if (mUserAgent != null) {
            // header() replaces any User-Agent already on the request instead of adding a second
            // one.
            requestBuilder.header(USER_AGENT, mUserAgent);
        }
        Map<String, String> commonFields = commonFields();
        HttpUrl httpUrl;
        // commonFields() returns null without a fields helper; the original URL is then kept and
        // also used for signing.
        if (commonFields != null && commonFields.size() > 0) {
            HttpUrl.Builder urlBuilder = chain.request().url().newBuilder();
            for (Map.Entry<String, String> entry : commonFields.entrySet()) {
                // addQueryParameter appends, so a name already in the URL, such as lan, ends up
                // twice.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = urlBuilder.build();
            requestBuilder.url(httpUrl);
        } else {
            httpUrl = chain.request().url();
        }

        // Read from the incoming request, not the builder; a missing cookie signs as empty, making
        // the base start with a dot, as in .path.body.
        String bigocookie = chain.request().header(HttpTokenInterceptor.BIGO_COOKIE);
        if (bigocookie == null) {
            bigocookie = "";
        }

        if (mSignHelper != null) {
            // 签名原文：cookie.path.body
            StringBuilder base = new StringBuilder(128);
            base.append(bigocookie);
            base.append(".");
            final String url = httpUrl.toString();
            final int index = url.indexOf("://");
            if (index >= 0) {
                int start = index + 3;
                int slashIdx = url.indexOf('/', start);
                if (slashIdx >=0) {
                    base.append(url.substring(slashIdx));
                }
            }
            base.append(".");

            RequestBody origBody = chain.request().body();
            if (origBody != null) {
                Buffer buffer = new Buffer();
                // The whole body is copied into memory and decoded with the platform default
                // charset before joining the base.
                origBody.writeTo(buffer);
                base.append(new String(buffer.readByteArray()));
            }
            String sign = mSignHelper.makeSign(base.toString());
            Log.d(TAG, "signing request, got " + sign);
            // header() overwrites any bigo-signature already present on the request.
            requestBuilder.header(BIGO_SIGNATURE, sign);
        }
        // end

        if (mBigoHashHelper != null) {
            String hash = mBigoHashHelper.getBigohash();
            // A null or empty hash leaves the header off.
            if (!TextUtils.isEmpty(hash)) {
                requestBuilder.header(BIGO_HASH, hash);
            }
        }

        // The built request carries the new URL, the added headers and the original body.
        return chain.proceed(requestBuilder.build());
    }

    /**
     * Builds a fresh map on every call, so each request reflects the helper's current values.
     */
    private Map<String, String> commonFields() {
        if (mCommonFieldsHelper != null) {
            Map<String, String> map = new HashMap<>();
            Context context = AppUtils.getContext();
            map.put(KEY_LNG, String.valueOf(mCommonFieldsHelper.getLng()));
            map.put(KEY_LAT, String.valueOf(mCommonFieldsHelper.getLat()));
            // The "" + prefix turns a null helper value into the text "null" instead of throwing.
            map.put(KEY_COUNTRY, "" + mCommonFieldsHelper.getCountry());
            map.put(KEY_PROVINCE, "" + mCommonFieldsHelper.getProvince());
            map.put(KEY_CITY, "" + mCommonFieldsHelper.getCity());
            // Raw offset in whole hours, ignoring daylight saving; integer division truncates
            // toward zero, so -12600000 ms gives -3 and 19800000 ms gives 5.
            map.put(KEY_TIMEZONE, "" + TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60);
            map.put(KEY_LANGUAGE, mCommonFieldsHelper.getLanguage()+ "");
            map.put(KEY_DEVICE_ID, "" + mCommonFieldsHelper.getDeviceId());
            map.put(KEY_OS, "Android");
            map.put(KEY_OSVERSION, "" + Build.VERSION.RELEASE);
            map.put(KEY_VENDOR, "" + Build.MANUFACTURER);
            map.put(KEY_MODEL, "" + Build.MODEL);

            String dpi = "";
            String resolution = "";
            // Without an application context, dpi and resolution are sent as empty strings.
            if (context != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                dpi = "" + metrics.densityDpi;
                // Format is width_height in pixels, for example 1080_2340.
                resolution = "" + metrics.widthPixels + "_" + metrics.heightPixels;
            }
            map.put(KEY_DPI, dpi);
            map.put(KEY_RESOLUTION, resolution);
            map.put(KEY_VERSION_CODE, "" + mCommonFieldsHelper.getVersionCode());
            map.put(KEY_VERSION_NAME, "" + mCommonFieldsHelper.getVersionName());
            map.put(KEY_CHANNEL, "" + mCommonFieldsHelper.getChannel());
            map.put(KEY_NET, "" + mCommonFieldsHelper.getNet());
            map.put(KEY_ISP, "" + mCommonFieldsHelper.getIsp());
            map.put(KEY_SESSION_ID, "" + mCommonFieldsHelper.getSessionId());
            return map;
        }
        return null;
    }
}
