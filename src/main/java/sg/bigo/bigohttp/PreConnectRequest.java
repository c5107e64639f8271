/*
 * Creates requests marked by a class-object tag and recognises them by an identity check on that
 * tag.
 */
package sg.bigo.bigohttp;

import okhttp3.Request;

/**
 * 预连接请求
 */
public class PreConnectRequest {

    /**
     * 创建<strong>预连接</strong>请求
     */
    public static Request create(String url) {
        return new Request.Builder()
                .url(url)
                .tag(PreConnectRequest.class)
                .build();
    }

    /**
     * Requests without this exact tag return false.
     */
    public static boolean isPreconnectRequest(Request request) {
        return request.tag() == PreConnectRequest.class;
    }
}
