package sg.bigo.bigohttp.token;

import sg.bigo.bigohttp.Callback;

/**
 * Supplies the cookie that the interceptor sends under BIGO_COOKIE. fetchToken must invoke its
 * callback on every outcome, or the caller blocks until the 30 s timeout.
 */
public interface ITokenHelper {
    /**
     *
     * @param callback :
     *                 1 Mandatory Requirement:
     *                 whatever http token succ/fail, must invoke this callback for sync operation from bigo-http.
     *
     *                 2 data-structure of http cookie
     *                 2.1 key constant: {@link HttpTokenInterceptor#BIGO_COOKIE}
     */
    void fetchToken(Callback<TokenResult> callback);

    /**
     * fetch cookie local. if no cache, return empty string
     * @return cookie
     */
    String getToken();

}
