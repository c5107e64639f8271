/*
 * Referrer record keyed by KEY_REFERRER, with Gson field names and a creation timestamp in epoch
 * milliseconds.
 */
package com.elretor.gamesdk.common.monitor

import com.google.gson.annotations.SerializedName

internal class ReferrerMonitorInfo(
        @SerializedName("referrer")
        val referrer: String
) : BaseMonitorInfo(MonitorSP.KEY_REFERRER) {

    @SerializedName("time")
    val time: Long = System.currentTimeMillis()

}
