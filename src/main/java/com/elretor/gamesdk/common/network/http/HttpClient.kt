/*
 * Wraps an OkHttp client obtained from the BigoHttp library and turns HTTP responses into typed
 * ImoResult values. Construction first initialises the library's global config (debug flag from
 * ImoInstance, host replacement, logging routed to ImoInstance.logger) and only then asks it for a
 * client builder. Each request is enqueued asynchronously; the body is read as text, parsed by the
 * shared gson into the reified type T, and mapped to Success, Failed(HTTP_REQ_FAILED) on an
 * IOException, or Failed(JSON_ERROR) when parsing throws or yields null. Three suspending variants
 * resume a cancellable coroutine, and one variant reports through a callback instead.
 */
package com.elretor.gamesdk.common.network.http

import com.google.gson.reflect.TypeToken
import com.elretor.gamesdk.common.data.FailedMsg
import com.elretor.gamesdk.common.data.ImoResult
import com.elretor.gamesdk.common.json.TAG_GSON
import com.elretor.gamesdk.common.json.gson
import com.elretor.gamesdk.instance.ImoInstance
import java.io.IOException
import java.util.HashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import sg.bigo.bigohttp.BigoHttpClient
import sg.bigo.bigohttp.Config
import sg.bigo.bigohttp.GlobalConfig
import sg.bigo.bigohttp.helper.ILogHelper
import sg.bigo.bigohttp.hostreplace.HostReplaceEventListener
import sg.bigo.bigohttp.impl.DefaultHostSwitcherImpl
import sg.bigo.bigohttp.impl.HTTPHostReplaceHelper

/**
 * Each instance runs the global BigoHttp init in its constructor and keeps its own OkHttpClient.
 */
class HttpClient(
    val config: HttpConfig
): IHttpClient {

    companion object {
        const val TAG = "HttpClient"
    }

    /**
     * Assigned once in init and exposed read-only through okHttpClient.
     */
    private var _okHttpClient: OkHttpClient

    /**
     * Must be public because the public inline request functions below are expanded at call sites
     * and cannot reach the private backing field.
     */
    val okHttpClient: OkHttpClient
        get() = _okHttpClient

    init {
        BigoHttpClient.init(
            GlobalConfig.Builder().setDebug(ImoInstance.debug)
                .withHostReplace(
                    DefaultHostSwitcherImpl(),
                    object : HostReplaceEventListener {
                        // Called by the library whenever a host swap rewrites a URL; both URLs are
                        // logged at debug level.
                        override fun onUrlReplaceHappen(oldUrl: String?, newUrl: String?) {
                            ImoInstance.logger.d(
                                TAG,
                                "oldUrl:" + oldUrl + "\n" + "newUrl:" + newUrl
                            )
                        }
                    })
                .withLog(
                    object : ILogHelper {
                        // Each level maps one-to-one onto ImoInstance.logger; a null tag falls
                        // back to TAG and a null message to an empty string.
                        override fun v(tag: String?, msg: String?) {
                            ImoInstance.logger.v(tag ?: TAG, msg ?: "")
                        }

                        override fun d(tag: String?, msg: String?) {
                            ImoInstance.logger.d(tag ?: TAG, msg ?: "")
                        }

                        override fun i(tag: String?, msg: String?) {
                            ImoInstance.logger.i(tag ?: TAG, msg ?: "")
                        }

                        override fun w(tag: String?, msg: String?) {
                            ImoInstance.logger.w(tag ?: TAG, msg ?: "")
                        }

                        override fun e(tag: String?, msg: String?) {
                            ImoInstance.logger.e(tag ?: TAG, msg ?: "")
                        }
                    }
                ).build(ImoInstance.context)
        )
        // Built from a Config with all builder defaults, after BigoHttpClient.init has run above.
        _okHttpClient =
            BigoHttpClient.newHttpClientBuilder(
                Config.Builder()
                    .build()
            )
                .build()
    }

    /**
     * This and the next two methods forward to the static HTTPHostReplaceHelper, so the host
     * mappings are not held by this instance.
     */
    override fun setBackupHost(hosts: HashMap<String, String>) {
        HTTPHostReplaceHelper.setBackupHost(hosts)
    }

    override fun addBackupHost(originHost: String, newHost: String) {
        HTTPHostReplaceHelper.addBackupHost(originHost, newHost)
    }

    override fun addBackupHosts(hosts: HashMap<String, String>) {
        HTTPHostReplaceHelper.addBackupHosts(hosts)
    }

    /**
     * Inline with reified T so that TypeToken<T> captures the full generic type, such as
     * List<Foo>, at each call site.
     */
    suspend inline fun <reified T> get(url: String): ImoResult<T> =
        suspendCancellableCoroutine {
            val request = Request.Builder().url(url).build()
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val result: ImoResult<T> = ImoResult.Failed(FailedMsg.HTTP_REQ_FAILED)
                    // Once the waiting coroutine is cancelled, isActive is false and the failure
                    // result is dropped rather than resumed.
                    if (it.isActive) {
                        it.resume(result)
                    }
                }
                override fun onResponse(call: Call, response: Response) {
                    // use closes the response after reading; a missing body gives null text.
                    val text = response.use { it.body()?.string() }
                    val result: T? =
                        try {
                            // Gson returns null for null or empty input, so an empty body ends as
                            // JSON_ERROR; malformed text such as "{bad" throws, and the catch
                            // below also turns that into null.
                            gson.fromJson(text, object : TypeToken<T>() {}.type)
                        } catch (e: Exception) {
                            ImoInstance.logger.w(TAG_GSON, "fromJsonErrorNull, e=$e")
                            null
                        }
                    ImoInstance.logger.d(TAG, "request, result:${result}")
                    // Null here covers three cases: no body, an empty body, and a parse exception.
                    if (result == null) {
                        val result: ImoResult<T> = ImoResult.Failed(FailedMsg.JSON_ERROR)
                        if (it.isActive) {
                            it.resume(result)
                        }
                    } else {
                        if (it.isActive) {
                            // The inner result shadows the parsed value and wraps it; it is built
                            // only when the coroutine is still active.
                            val result: ImoResult<T> = ImoResult.Success(result)
                            it.resume(result)
                        }
                    }
                }
            })
        }

    /**
     * Sends the json string unchanged as the POST body with content type application/json;
     * charset=utf-8, then follows the same parse and resume path as get.
     */
    suspend inline fun <reified T> postJson(url: String, json: String): ImoResult<T> =
        suspendCancellableCoroutine {
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
            val request = Request.Builder()
                .url(url).post(body).build()
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val result: ImoResult<T> = ImoResult.Failed(FailedMsg.HTTP_REQ_FAILED)
                    if (it.isActive) {
                        it.resume(result)
                    }
                }
                override fun onResponse(call: Call, response: Response) {
                    val text = response.use { it.body()?.string() }
                    val result: T? =
                        try {
                            gson.fromJson(text, object : TypeToken<T>() {}.type)
                        } catch (e: Exception) {
                            ImoInstance.logger.w(TAG_GSON, "fromJsonErrorNull, e=$e")
                            null
                        }
                    ImoInstance.logger.d(TAG, "request, result:${result}")
                    // As in get, JSON_ERROR is reported both for an unparsable body and for one
                    // that parses to null.
                    if (result == null) {
                        val result: ImoResult<T> = ImoResult.Failed(FailedMsg.JSON_ERROR)
                        if (it.isActive) {
                            it.resume(result)
                        }
                    } else {
                        if (it.isActive) {
                            val result: ImoResult<T> = ImoResult.Success(result)
                            it.resume(result)
                        }
                    }
                }
            })
        }

    /**
     * Callback variant for a caller-built Request; callback is crossinline because it is invoked
     * inside the anonymous Callback, and it runs on the OkHttp callback thread, not the caller's.
     */
    inline fun <reified T> request(request: Request, crossinline callback: (ImoResult<T>) -> Unit) {
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Unlike the suspending variants there is no active check, so the callback fires
                // exactly once for each failure or response.
                callback.invoke(ImoResult.Failed(FailedMsg.HTTP_REQ_FAILED))
            }
            override fun onResponse(call: Call, response: Response) {
                val text = response.use { it.body()?.string() }
                val result: T? =
                    try {
                        gson.fromJson(text, object : TypeToken<T>() {}.type)
                    } catch (e: Exception) {
                        ImoInstance.logger.w(TAG_GSON, "fromJsonErrorNull, e=$e")
                        null
                    }
                ImoInstance.logger.d(TAG, "request, result:${result}")
                if (result == null) {
                    callback.invoke(ImoResult.Failed(FailedMsg.JSON_ERROR))
                } else {
                    callback.invoke(ImoResult.Success(result))
                }
            }
        })
    }

    /**
     * Suspending form of the callback variant, letting the caller set the method, headers and body
     * on the Request.
     */
    suspend inline fun <reified T> request(request: Request): ImoResult<T> =
        suspendCancellableCoroutine {
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val result: ImoResult<T> = ImoResult.Failed(FailedMsg.HTTP_REQ_FAILED)
                    if (it.isActive) {
                        it.resume(result)
                    }
                }
                override fun onResponse(call: Call, response: Response) {
                    val text = response.use { it.body()?.string() }
                    val result: T? =
                        try {
                            gson.fromJson(text, object : TypeToken<T>() {}.type)
                        } catch (e: Exception) {
                            ImoInstance.logger.w(TAG_GSON, "fromJsonErrorNull, e=$e")
                            null
                        }
                    ImoInstance.logger.d(TAG, "request, result:${result}")
                    // Same mapping as get: parsed null becomes JSON_ERROR, and either outcome is
                    // resumed only while the coroutine is active.
                    if (result == null) {
                        val result: ImoResult<T> = ImoResult.Failed(FailedMsg.JSON_ERROR)
                        if (it.isActive) {
                            it.resume(result)
                        }
                    } else {
                        if (it.isActive) {
                            val result: ImoResult<T> = ImoResult.Success(result)
                            it.resume(result)
                        }
                    }
                }
            })
        }
}
