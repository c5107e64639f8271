/*
 * Base stat contract: trace one event, chosen by EventType, with its string key-value pairs.
 */
package com.elretor.gamesdk.common.stat

import com.elretor.gamesdk.common.stat.data.EventType

interface IStat {

    /**
     * 事件跟踪
     */
    fun traceEvent(eventType: EventType, eventValues: Map<String, String>)
}
