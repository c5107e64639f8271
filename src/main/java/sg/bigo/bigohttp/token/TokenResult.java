/*
 * Holds the outcome of a token fetch as a cookie string and a status code. Only CODE_SUCC (0)
 * counts as success, and HttpTokenInterceptor sends the cookie in the bigo-cookie header only in
 * that case.
 */
package sg.bigo.bigohttp.token;

import androidx.annotation.IntDef;

public class TokenResult {
    private String cookie = null;
    private int code = CODE_SUCC;
    public static final int CODE_SUCC = 0;
    public static final int CODE_TIMEOUT = 1100;
    public static final int CODE_SERVICE_UNBUND = 1101;
    public static final int CODE_INVALID = 1102;
    public static final int CODE_UNKNOWN = 1103;

    @IntDef({CODE_SUCC, CODE_TIMEOUT, CODE_SERVICE_UNBUND, CODE_INVALID})
    @interface TokenResultCode {
    }

    public TokenResult(String cookie, @TokenResultCode int code) {
        this.cookie = cookie;
        this.code = code;
    }

    public String getCookie() {
        // A null cookie is read as an empty string, so callers never receive null.
        return cookie == null ? "" : cookie;
    }

    public @TokenResultCode
    int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == CODE_SUCC;
    }

}
