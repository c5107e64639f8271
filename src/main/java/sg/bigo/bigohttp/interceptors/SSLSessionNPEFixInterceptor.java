/*
 * Turns a NullPointerException from the rest of the chain into an IOException when its message
 * fits the pattern below. Any other one is rethrown unchanged.
 */
package sg.bigo.bigohttp.interceptors;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class SSLSessionNPEFixInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        try
        {
            return chain.proceed(chain.request());
        }
        catch (final NullPointerException ex)
        {
            ex.printStackTrace();
            final String msg = ex.getMessage();
            // matches needs the whole lowercased message to fit: "SSL_SESSION was null" passes,
            // but "no ssl_session" does not. A null or empty message never converts.
            if (!TextUtils.isEmpty(msg) && msg.toLowerCase().matches("ssl_session.*null"))
                throw new IOException(msg);
            throw ex;
        }
    }
}
