package com.elretor.gamesdk.common.stat.data

/**
 * The BaseStatBean Event type
 * @see EventKey
 */
enum class EventType(val value: String) {

    /**广告收益*/
    REVENUE(EventKey.Revenue.E_KEY)
}
