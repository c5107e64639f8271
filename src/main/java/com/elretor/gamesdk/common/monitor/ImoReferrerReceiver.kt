/*
 * Turns a broadcast that carries a referrer string extra into a referrer record and hands it to
 * the shared monitor; broadcasts without it are ignored.
 */
package com.elretor.gamesdk.common.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elretor.gamesdk.instance.ImoInstance

internal class ImoReferrerReceiver : BroadcastReceiver() {

    companion object {
        private const val REFERRER = "referrer"
    }

    override fun onReceive(context: Context?, intent: Intent) {
        val referrer: String? = intent.getStringExtra(REFERRER)
        if (referrer != null) {
            ImoInstance.monitor.send(ReferrerMonitorInfo(referrer))
        }
    }
}
