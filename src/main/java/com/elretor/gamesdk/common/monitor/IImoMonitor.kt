/*
 * Accepts a monitor record for sending; delivery is left to implementers.
 */
package com.elretor.gamesdk.common.monitor

interface IImoMonitor {

    fun send(info: BaseMonitorInfo)

}
