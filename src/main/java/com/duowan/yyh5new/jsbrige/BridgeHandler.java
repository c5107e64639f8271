package com.duowan.yyh5new.jsbrige;

/**
 * A native handler the page calls by name through H5WebView.handleMessage.
 */
public interface BridgeHandler {
    /**
     * @param name the name the page called
     * @param data the page's arguments (JSON)
     */
    void handler(String name, String data);
}
