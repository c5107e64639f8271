/*
 * Stat contract that extends event tracing with app and page lifecycle hooks, sending a bean, and
 * raw event reporting by ID.
 */
package com.elretor.gamesdk.common.stat

import com.elretor.gamesdk.common.stat.data.BaseStatBean

interface IImoGameStat : IStat {

    fun appLifeChange(isForeground: Boolean)

    fun onResume(page: String)

    fun onPause()

    fun send(statBean: BaseStatBean)

    fun report(eventId: String, events: Map<String, String>)
}
