/*
 * Supplies the per-request location, locale, app-version, network, session and device values that
 * BigoRequestInterceptor turns into query parameters.
 */
package sg.bigo.bigohttp.helper;

/** @hide */
public interface ICommonFieldsHelper {
    int getLat();

    int getLng();

    String getCountry();

    String getProvince();

    String getCity();

    String getLanguage();

    String getSessionId();

    String getVersionCode();

    String getVersionName();

    String getNet();

    String getIsp();

    String getDeviceId();

    String getChannel();
}
