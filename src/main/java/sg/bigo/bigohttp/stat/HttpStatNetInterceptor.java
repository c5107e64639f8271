/*
 * Network-level OkHttp interceptor that copies the connected route's server IP into the current
 * thread's trace before sending the request on. It finds the trace through the ThreadLocal filled
 * by HttpStatInterceptor, so both interceptors run on the same thread for one call.
 */
package sg.bigo.bigohttp.stat;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 统计服务器IP
 */
public class HttpStatNetInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        HttpStatTrace stat = HttpStatManager.getInstance().getStat();

        // chain.connection() is non-null only for a network interceptor; each link is checked so a
        // missing route or address leaves mServerIp unchanged.
        if (stat != null && chain.connection() != null
            && chain.connection().route() != null
            && chain.connection().route().socketAddress() != null
            && chain.connection().route().socketAddress().getAddress() != null) {

            try {
                // A malformed address array is caught and stored as 0 so that the request still
                // proceeds.
                stat.mServerIp = bytes2Ip(chain.connection().route().socketAddress().getAddress().getAddress());
            } catch (Exception e) {
                stat.mServerIp = 0;
            }
        }

        return chain.proceed(req);
    }

    /**
     * Yields the unsigned value of a byte, the same as res & 0xFF: the byte 0xC0 is -64, its low
     * seven bits give 0x40, and the sign adds 0x80, for 192.
     */
    private static int byte2int(byte res) {
        int targets = res & 0x7F;
        if (res < 0) {
            targets |= 0x80;
        }
        return targets;
    }

    private static int bytes2Ip(byte[] res) {
        return byte2int(res[0]) | ((byte2int(res[1]) << 8) | ((byte2int(res[2]) << 16) | (byte2int(res[3]) << 24)));
    }
}
