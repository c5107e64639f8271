/*
 * Monitor records save themselves as JSON under their own key while pending and delete the saved
 * copy once finished. Setting state is what drives this storage, so progress is recorded by
 * changing state rather than by saving directly. load restores a record of the concrete type the
 * caller passes in.
 */
package com.elretor.gamesdk.common.monitor

import androidx.annotation.IntDef

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.elretor.gamesdk.common.data.DeviceInfo
import com.elretor.gamesdk.common.json.fromJsonErrorNull
import com.elretor.gamesdk.common.json.toJsonErrorNull

import java.lang.reflect.Type

/**
 * spKey is marked Expose, but getGson does not enable expose-only filtering, so the key is written
 * into the JSON along with the other fields.
 */
abstract class BaseMonitorInfo(
    @Expose private val spKey: String
) {

    companion object {

        const val STATE_START = 0
        const val STATE_SENDING = 1
        const val STATE_FINISH = 2

        @IntDef(STATE_START, STATE_SENDING, STATE_FINISH)
        @Retention(AnnotationRetention.RUNTIME)
        annotation class State

        fun load(spKey: String, typeOfT: Type): BaseMonitorInfo? {
            return fromJsonErrorNull(MonitorSP.spGetString(spKey, ""), typeOfT)
        }

    }

    @SerializedName("device_info")
    var deviceInfo: DeviceInfo? = null

    @State
    @SerializedName("state")
    var state: Int = STATE_START
        set(value) {
            field = value
            // Persist while in progress; drop the saved copy once finished.
            when (value) {
                STATE_START, STATE_SENDING -> {
                    // If serialization fails, the previously saved copy stays as it was.
                    this.toJsonErrorNull()?.let { saveJson ->
                        MonitorSP.spApplyString(spKey, saveJson)
                    }
                }
                STATE_FINISH -> {
                    MonitorSP.spApplyRemove(spKey)
                }
            }
        }

    fun postJson(): String? {
        if (deviceInfo == null) {
            deviceInfo = DeviceInfo()
        }
        return this.toJsonErrorNull()
    }

}
