/*
 * Blocking HttpURLConnection helpers that send a GET or a POST, optionally with an explicit Host
 * header, and read the whole reply as UTF-8 text into a ReferenceType holder. Each returns the
 * status code, or -1 when no status was obtained. On success holder.value gets the body. On any
 * failure, including a non-200 status, holder.exception gets the exception and value is left
 * untouched. They block the calling thread for up to the timeout on connect and on each read, so
 * callers run them on worker threads.
 */
package com.duowan.supersdk.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class NetWorkUtils {

    /**
     * Sends a GET with a fixed referer header, using timeout in milliseconds for both the connect
     * and each read. A 200 reply is read in 2048-byte chunks and held fully in memory before it is
     * decoded.
     */
    public static int httpGetRequest(String urlString, ReferenceType<String> result, int timeout) {
        URL url = null;
        int code = -1;
        HttpURLConnection conn = null;
        InputStream is_down = null;
        ByteArrayOutputStream baos = null;
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("referer", "http://portal.example");
            //设置请求方法
            conn.setRequestMethod("GET");
            //设置连接超时
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            //连接网络
            conn.connect();
            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                is_down = conn.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];
                int len;
                // read returns -1 at end of stream; the loop also stops on a zero-byte read.
                while ((len = is_down.read(buf)) > 0) {
                    baos.write(buf, 0, len);
                }
                String data = new String(baos.toByteArray(), "UTF-8");
                if (result != null) {
                    result.value = data;
                }
            } else {
                // Thrown after code is assigned, so the caller gets both the real status, for
                // example 404, and this exception in result.exception.
                throw new Exception("网络错误:" + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.exception = e;
            }
        } finally {
            // Only the reading streams are closed here, and a failure while closing is printed
            // without changing the returned code.
            if (is_down != null) {
                try {
                    is_down.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return code;
    }




    /**
     * Same flow as httpGetRequest, but when isCDN is true and hostname is non-empty the Host
     * header is overridden. The request then goes to the address in urlString while naming
     * hostname as the virtual host. With isCDN false the hostname argument is ignored.
     */
    public static int httpGetHostRequest(String urlString, boolean isCDN, String hostname, ReferenceType<String> result, int timeout) {
        URL url = null;
        int code = -1;
        HttpURLConnection conn = null;
        InputStream is_down = null;
        ByteArrayOutputStream baos = null;
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("referer", "http://portal.example");
            if (isCDN && !TextUtils.isEmpty(hostname)) {
                // Depends on the static block at the end of the class, which keeps
                // HttpURLConnection from dropping a caller-set Host header.
                conn.setRequestProperty("Host", hostname);
            }
            //设置请求方法
            conn.setRequestMethod("GET");
            //设置连接超时
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            //连接网络
            conn.connect();
            code = conn.getResponseCode();
            Log.e("imo", "httpGetHostRequest: " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                is_down = conn.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];
                int len;
                while ((len = is_down.read(buf)) > 0) {
                    baos.write(buf, 0, len);

                }
                String data = new String(baos.toByteArray(), "UTF-8");
                if (result != null) {
                    result.value = data;
                }
            } else {
                throw new Exception("网络错误:" + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.exception = e;
            }
        } finally {
            if (is_down != null) {
                try {
                    is_down.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return code;
    }



    /**
     * A non-null params array is written as the body and the method becomes POST, even when the
     * array has zero length. With null, no body is sent and the connection keeps its default
     * method, GET. getOutputStream opens the connection, so in the POST case the later connect()
     * call has no further effect.
     */
    public static int httpPostRequest(String urlString, byte[] params, ReferenceType<String> result, int timeout) {
        URL url = null;
        int code = -1;
        HttpURLConnection conn = null;
        InputStream is_down = null;
        ByteArrayOutputStream baos = null;
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("referer", "http://portal.example");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if (params != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Closed right after writing so the whole body is sent before the status is read.
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(params);
                dos.close();
            }
            //连接网络
            conn.connect();
            code = conn.getResponseCode();
            Log.e("imo", "httpPostRequest: " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                is_down = conn.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];
                int len;
                while ((len = is_down.read(buf)) > 0) {
                    baos.write(buf, 0, len);
                }
                String data = new String(baos.toByteArray(), "UTF-8");
                if (result != null) {
                    result.value = data;
                }
            } else {
                throw new Exception("网络异常：" + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.exception = e;
            }
        } finally {
            if (is_down != null) {
                try {
                    is_down.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return code;
    }



    /**
     * POST counterpart of httpGetHostRequest, following the same body and method rules as
     * httpPostRequest. The Host header is overridden only when bCdn is true and hostname is
     * non-empty. Unlike httpPostRequest, it sends no referer header and does not log the status.
     */
    public static int httpPostHostRequest(String urlString, byte[] params, boolean bCdn, String hostname, ReferenceType<String> result, int timeout) {
        URL url = null;
        int code = -1;
        HttpURLConnection conn = null;
        InputStream is_down = null;
        ByteArrayOutputStream baos = null;
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Set before getOutputStream, because request headers can no longer be changed once
            // the connection is open.
            if (bCdn && !TextUtils.isEmpty(hostname)) {
                conn.setRequestProperty("Host", hostname);
            }
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if (params != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(params);
                dos.close();
            }
            //连接网络
            conn.connect();
            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                is_down = conn.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];
                int len;
                while ((len = is_down.read(buf)) > 0) {
                    baos.write(buf, 0, len);
                }
                String data = new String(baos.toByteArray(), "UTF-8");
                if (result != null) {
                    result.value = data;
                }
            } else {
                throw new Exception("网络异常：" + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.exception = e;
            }
        } finally {
            if (is_down != null) {
                try {
                    is_down.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return code;
    }


    /**
     * Makes, as the process-wide default for later HttpsURLConnections, a TLS socket factory from
     * a context initialised with null key and trust managers, which means the default managers
     * plus a fresh SecureRandom. A failure is printed and leaves the previous default in place.
     */
    public static void trustAllHosts() {

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static {
        // Runs once at class load, before any request here. The JDK's HttpURLConnection treats
        // Host as a restricted header and drops it unless this property is true.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

}
