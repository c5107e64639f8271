package com.elretor.game.common.util

object DeviceUtil {

    /**
     * Cores this process may use, at least 1.
     */
    val numberOfCPUCores: Int
        get() = Runtime.getRuntime().availableProcessors()
}
