/*
 * Status codes for a stat bean's status field, plus a mapping from ImoError to these codes.
 */
@file:JvmName("BaseStatBeanKt")

package com.elretor.gamesdk.common.stat.data

import com.elretor.gamesdk.common.data.ImoError

const val STATUS_UNKNOWN = ""

/**
 * 开始
 */
const val STATUS_START = "0"

/**
 * SDK配置未完成
 */
const val STATUS_SDK_CONFIG_UNFINISHED = "1"

/**
 * 未安装IMO
 */
const val STATUS_IMO_UNINSTALLED = "2"

/**
 * SDK不支持
 */
const val STATUS_SDK_UN_SUPPORT = "3"

/**
 * 参数错误
 */
const val STATUS_ARGS_ERROR = "4"

/**
 * im版本太低
 */
const val STATUS_IMO_VERSION_LOW = "5"

/**
 * 打开IM失败
 */
const val STATUS_IN_IMO_FAILED = "6"


/**
 * 根据[ImoError]获取状态类型
 */
@Status
fun getStatusByImoError(error: ImoError): String {
    // For example, COMM_BUNDLE_ERROR and COMM_TO_IMO_DATA_NULL both give STATUS_ARGS_ERROR. Any
    // error not listed falls to STATUS_IN_IMO_FAILED.
    return when (error) {
        ImoError.COMM_NOT_INSTALL_IMO -> STATUS_IMO_UNINSTALLED
        ImoError.COMM_NO_DEP -> STATUS_SDK_UN_SUPPORT
        ImoError.COMM_ARGS_ERROR,
        ImoError.COMM_BUNDLE_ERROR,
        ImoError.COMM_TO_IMO_DATA_NULL -> STATUS_ARGS_ERROR
        ImoError.COMM_IMO_TOO_LOW -> STATUS_IMO_VERSION_LOW
        else -> STATUS_IN_IMO_FAILED
    }
}
