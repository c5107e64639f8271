package sg.bigo.bigohttp.interceptors;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * A SecurityException (the app lacks the INTERNET permission) becomes an IOException, so callers
 * see an ordinary call failure.
 */
public final class MissingInternetPermissionExceptionFixInterceptor implements Interceptor {

    @Override public Response intercept(@NonNull Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (SecurityException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
