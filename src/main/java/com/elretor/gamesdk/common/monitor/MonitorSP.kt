/*
 * Holds the storage name and key for persisted referrer records.
 */
package com.elretor.gamesdk.common.monitor

import com.elretor.gamesdk.common.storage.sp.BaseSP

internal object MonitorSP : BaseSP("imo_monitor") {
    const val KEY_REFERRER = "key_referrer"
}
