/*
 * Bridges the SDK's stat interfaces to BLiveStatisSDK. Constructing an instance initializes that
 * SDK and passes this object itself as its StatisConfig, so the overridden getters below supply
 * the debug flag and identity values. Lifecycle calls are forwarded unchanged. send and traceEvent
 * both reduce their input to an event ID plus a string map and pass it to report. report stages
 * the values, then reports them immediately in debug or deferred otherwise.
 */
package com.elretor.gamesdk.common.stat

import com.elretor.gamesdk.common.log.TAG_IMO_SDK_STAT
import com.elretor.gamesdk.common.stat.data.BaseStatBean
import com.elretor.gamesdk.common.stat.data.EventType
import com.elretor.gamesdk.instance.ImoInstance

import sg.bigo.common.ProcessUtils
import sg.bigo.sdk.blivestat.BLiveStatisSDK
import sg.bigo.sdk.blivestat.info.config.StatisConfig

class ImoGameStatImpl(appId: Int) : StatisConfig(), IImoGameStat {

    /**
     * Runs once per instance. The app ID comes from the constructor, the process name from the
     * running process, and the config argument is this object.
     */
    init {
        BLiveStatisSDK.instance().initConfig(ImoInstance.context, this, appId, ProcessUtils.getCurrentProcessName())
    }

    override fun onResume(page: String) {
        BLiveStatisSDK.instance().onResume(page)
    }

    override fun onPause() {
        BLiveStatisSDK.instance().pause()
    }

    override fun appLifeChange(isForeground: Boolean) {
        BLiveStatisSDK.instance().appLifeChange(isForeground)
    }

    override fun send(statBean: BaseStatBean) {
        report(statBean.eventId, statBean.formatMap())
    }

    override fun traceEvent(eventType: EventType, eventValues: Map<String, String>) {
        report(eventType.value, eventValues)
    }

    override fun report(eventId: String, events: Map<String, String>) {
        ImoInstance.logger.d(TAG_IMO_SDK_STAT, "report, eventId:$eventId, values:$events")
        val sdk = BLiveStatisSDK.instance()
        val gnStatReportWrapper = sdk.gnStatReportWrapper
        gnStatReportWrapper.putMap(events)
        // ImoInstance.debug picks the mode: immediate reporting while debugging, deferred
        // reporting otherwise. isDebug below reads the same flag.
        if (ImoInstance.debug) {
            gnStatReportWrapper.reportImmediately(eventId)
        } else {
            gnStatReportWrapper.reportDefer(eventId)
        }
    }

    /**
     * These getters answer the stat SDK's config queries. Apart from isDebug, they all return
     * fixed empty or zero values.
     */
    override fun isDebug() = ImoInstance.debug
    override fun getHdid() = ""

    override fun getDeviceid() = ""

    override fun getAdvertisingId() = ""

    override fun getUserId() = ""

    override fun getUid() = 0

    override fun getUserType() = ""

    override fun getLinkType() = ""

    override fun getMac() = ""

    override fun getCountryCode(): String {
        return ""
    }
}
