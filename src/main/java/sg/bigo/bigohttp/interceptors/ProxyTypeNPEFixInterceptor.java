/*
 * Catches NullPointerException from the rest of the chain and prints its stack trace. On release
 * builds it rethrows as IOException in two recognized cases. One is a message about a null
 * Proxy.type() call. The other is a generic null-reference message whose top stack frame is in
 * RetryAndFollowUpInterceptor.java at the line held in LINE. Any other NullPointerException is
 * rethrown as it was.
 */
package sg.bigo.bigohttp.interceptors;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import sg.bigo.bigohttp.ConfigWrapper;

/**
 * 将okhttp内部已知的空指针异常转换为IOException，
 * 非release版本直接抛出RuntimeException。
 */
public final class ProxyTypeNPEFixInterceptor implements Interceptor {

    @Override public Response intercept(@NonNull Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (NullPointerException e) {
            e.printStackTrace();
            // Thrown before any message matching, so on non-release builds no NullPointerException
            // is turned into an IOException.
            if (!ConfigWrapper.isRelease()) {
                throw new RuntimeException("NPE when req: " + chain.request().url(), e);
            }
            String message = e.getMessage();
            // Two message spellings are checked, with and without quotes around the method
            // signature.
            if (!TextUtils.isEmpty(message) &&
                    (message.contains("Attempt to invoke virtual method java.net.Proxy$Type java.net.Proxy.type() on a null object reference")
                            || message.contains("Attempt to invoke virtual method 'java.net.Proxy$Type java.net.Proxy.type()' on a null object reference"))) {
                // As an IOException, the failure reaches OkHttp callers through their normal I/O
                // error path.
                throw new IOException(message);
            }

            if (!TextUtils.isEmpty(message) &&
                    message.contains("Attempt to invoke a virtual method on a null object reference")) {
                StackTraceElement stackTraceElement = e.getStackTrace()[0];
                if (stackTraceElement != null && "RetryAndFollowUpInterceptor.java".equals(stackTraceElement.getFileName())) {
                    final int LINE = 1282;
                    // File name and line must both match; any other position falls through to
                    // rethrow the original exception.
                    if (LINE == stackTraceElement.getLineNumber()) {
                        throw new IOException(message);
                    }
                }
            }
            throw e;
        }
    }
}
