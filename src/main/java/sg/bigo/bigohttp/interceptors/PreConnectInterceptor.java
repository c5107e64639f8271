/*
 * Lets a pre-connect request open a connection without exchanging HTTP data. For such a request it
 * reads OkHttp's RealInterceptorChain interceptor list by reflection. It removes the
 * CallServerInterceptor and appends a stub that answers with an empty 200 response. Other requests
 * pass through untouched. The edit must happen before chain.proceed so the later steps see the
 * changed list.
 */
package sg.bigo.bigohttp.interceptors;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.CallServerInterceptor;
import okhttp3.internal.http.RealInterceptorChain;

import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.PreConnectRequest;

/** @hide */
public class PreConnectInterceptor implements Interceptor {

    private static final String TAG = "PreConnectInterceptor";
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Ordinary requests skip the reflection entirely.
        if (!PreConnectRequest.isPreconnectRequest(chain.request())) {
            return chain.proceed(chain.request());
        }

        List<Interceptor> interceptors;
        try {
            // Depends on the private field name interceptors inside RealInterceptorChain; if the
            // lookup fails, control goes to the catch below.
            Field interceptorsField = RealInterceptorChain.class.getDeclaredField("interceptors");
            interceptorsField.setAccessible(true);
            interceptors = (List<Interceptor>) interceptorsField.get(chain);
        } catch (Exception e) {
            // fail fast on non-release builds
            if (!ConfigWrapper.isRelease()){
                throw new RuntimeException("hook okhttp interceptors fail! " + e);
            } else {
                Log.e(TAG, "hook interceptors fail:" + e);
                // On release builds the request continues through the unmodified chain, so it is
                // sent like a normal call.
                return chain.proceed(chain.request());
            }
        }

        // 用自定义interceptor替换callserver，预连接请求不真正发送数据
        Iterator<Interceptor> it = interceptors.iterator();
        while (it.hasNext()) {
            Interceptor interceptor = it.next();
            if (interceptor instanceof CallServerInterceptor) {
                it.remove(); // 干掉callserver，
                // Only the first CallServerInterceptor found is removed.
                break;
            }
        }

        // Appended at the end so the stub takes the removed interceptor's place as the last step.
        interceptors.add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Requests that are not pre-connect are forwarded instead of answered.
                if (!PreConnectRequest.isPreconnectRequest(chain.request())) {
                    return chain.proceed(chain.request());
                }
                // Fabricated reply: code 200, message OK, an HTTP_2 protocol label whatever the
                // connection uses, and an empty body with no media type.
                return new Response.Builder().request(chain.request()).code(200)
                        .message("OK").protocol(Protocol.HTTP_2).body(ResponseBody.create(null, "")).build();
            }
        });

        return chain.proceed(chain.request());
    }
}
