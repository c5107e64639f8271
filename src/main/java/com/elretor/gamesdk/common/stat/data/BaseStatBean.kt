/*
 * Base for stat events. It holds the common fields and flattens them into an ordered string map
 * for reporting. A subclass fixes eventId through the constructor, sets status and the other
 * public fields, and may add its own keys in formatMap. ImoGameStatImpl.send reports that map
 * under eventId.
 */
package com.elretor.gamesdk.common.stat.data

import androidx.annotation.CallSuper

import com.elretor.gamesdk.common.log.TAG_IMO_SDK_STAT
import com.elretor.gamesdk.instance.ImoInstance

import sg.bigo.common.PackageUtils

/**
 * 数据统计
 */
abstract class BaseStatBean(val eventId: String = "") {

    /**
     * Read from ImoInstance.config when the bean is constructed, so a later change to the config
     * does not reach an existing bean.
     */
    private var clientId: String = ImoInstance.config.appId
    private var packageName = PackageUtils.getPackageName()
    private var sdkVersion: String = "1.0.74"
    /**
     * The Status annotation restricts this to the listed STATUS_ constants.
     */
    @Status
    var status: String = STATUS_UNKNOWN
    var imoPackageName: String = ""
    var imoVersion: String = ""
    var errorCode: String = ""
    var scene: String = ""

    /**
     * An override must call super and add its keys to the returned map. LinkedHashMap keeps keys
     * in the order they are written below, and run returns the map handed back by the last
     * checkPut.
     */
    @CallSuper
    open fun formatMap(): MutableMap<String, String> {
        return LinkedHashMap<String, String>().run {
            checkPut(CLIENT_ID, clientId)
            checkPut(PACKAGE_NAME, packageName)
            checkPut(SDK_VERSION, sdkVersion)
            checkPut(STATUS, status)
            checkPut(IMO_PACKAGE_NAME, imoPackageName)
            checkPut(IMO_VERSION, imoVersion)
            checkPut(ERROR_CODE, errorCode)
            checkPut(SCENE, scene)
        }
    }

    /**
     * Puts the value only when it is not empty.
     */
    fun MutableMap<String, String>.checkPut(key: String, value: String): MutableMap<String, String> {
        if (value.isNotEmpty()) {
            this[key] = value
        } else {
            // An empty value is only logged; the key stays absent from the map.
            ImoInstance.logger.d(TAG_IMO_SDK_STAT, "checkPut, $key:$value is valid")
        }
        return this
    }

    override fun toString(): String {
        return "BaseStatBean(eventId='$eventId', clientId='$clientId', packageName='$packageName', sdkVersion='$sdkVersion', status='$status', imoPackageName='$imoPackageName', imoVersion='$imoVersion', scene='$scene')"
    }


    companion object {
        const val CLIENT_ID = "client_id"
        const val PACKAGE_NAME = "package_name"
        const val SDK_VERSION = "sdk_version"
        const val STATUS = "status"
        const val IMO_PACKAGE_NAME = "imo_package_name"
        const val IMO_VERSION = "imo_version"
        const val SCENE = "scene"
        const val ERROR_CODE = "error_code"
    }
}
