/*
 * Android StringDef annotation that limits a String to the listed status constants; RUNTIME
 * retention keeps it visible through reflection.
 */
package com.elretor.gamesdk.common.stat.data

import androidx.annotation.StringDef

/**
 * 什么状态
 */
@StringDef(STATUS_START,
        STATUS_ARGS_ERROR,
        STATUS_IMO_UNINSTALLED,
        STATUS_SDK_CONFIG_UNFINISHED,
        STATUS_SDK_UN_SUPPORT,
        STATUS_IN_IMO_FAILED,
        STATUS_IMO_VERSION_LOW)
@Retention(AnnotationRetention.RUNTIME)
annotation class Status
