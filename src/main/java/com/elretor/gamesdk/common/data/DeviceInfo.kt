/*
 * Gson maps deviceId to and from the JSON field device_id.
 */
package com.elretor.gamesdk.common.data

import com.google.gson.annotations.SerializedName

class DeviceInfo {
    @SerializedName("device_id")
    var deviceId: String? = null
}
