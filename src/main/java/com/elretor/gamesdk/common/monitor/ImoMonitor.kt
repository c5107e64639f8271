/*
 * Queues monitor records and posts each one as JSON to a fixed endpoint, one at a time. Callers
 * hand records to send, which marks them started and pushes them into a one-slot channel. A single
 * coroutine drains that channel in order and posts each record on the network dispatcher. At
 * startup a second coroutine reloads any record stored under the RECOVER_INFO keys and feeds it
 * into the same channel. All coroutines run under a supervisor job on the UI dispatcher, so one
 * failing child does not cancel the others.
 */
package com.elretor.gamesdk.common.monitor

import com.elretor.gamesdk.common.concurrent.coroutine.AppDispatchers
import com.elretor.gamesdk.common.data.FailedMsg
import com.elretor.gamesdk.common.data.ImoResult
import com.elretor.gamesdk.instance.ImoInstance
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ImoMonitor : IImoMonitor, CoroutineScope {

    companion object {
        private const val MONITOR_URL = "https://monitor.example/monitor/referrer"
        /**
         * 需要恢复的SP key 及其class
         */
        private val RECOVER_INFO = mapOf<String, Class<out BaseMonitorInfo>>(
                MonitorSP.KEY_REFERRER to ReferrerMonitorInfo::class.java)
    }

    private val delegate = CoroutineScope(SupervisorJob() + AppDispatchers.UI)
    /**
     * With capacity 1, a second pending record suspends its sender until the collector takes the
     * first.
     */
    private val channel = Channel<BaseMonitorInfo>(1)

    init {
        // collect data
        launch {
            // Records are handled strictly in order, and the next one waits until the current post
            // returns.
            for (info in channel) {
                handle(info)
            }
        }
        // recover data
        launch {
            RECOVER_INFO.forEach { (key, clazz) ->
                val info = BaseMonitorInfo.load(key, clazz)
                if (info != null) {
                    sendChannel(info)
                }
            }
        }
    }

    override fun send(info: BaseMonitorInfo) {
        launch {
            info.state = BaseMonitorInfo.STATE_START
            sendChannel(info)
        }
    }

    private suspend fun sendChannel(info: BaseMonitorInfo) {
        channel.send(info)
    }

    private suspend fun handle(info: BaseMonitorInfo) {
        // State is STATE_SENDING while posting and becomes STATE_FINISH only on success, so a
        // failure stays at STATE_SENDING.
        info.state = BaseMonitorInfo.STATE_SENDING
        // If postJson yields null, the result is a DATA_NULL failure and no request is made.
        val result = withContext(AppDispatchers.network) {
            val data: String = info.postJson()
                    ?: return@withContext ImoResult.Failed(FailedMsg.DATA_NULL)
            ImoInstance.httpClient.postJson<PostResult>(
                    MONITOR_URL,
                    data)
        }
        if (result is ImoResult.Success) {
            info.state = BaseMonitorInfo.STATE_FINISH
        }
    }

    override val coroutineContext: CoroutineContext
        get() = delegate.coroutineContext

    class PostResult
}
