/*
 * Enumerates result codes with message keys, grouped by range: 0 for success, -1xx common, -2xx
 * auth, -3xx share, -4xx login and -5xx pay. When the companion initializes, a SparseArray maps
 * each code back to its constant, and getErrorByCode uses it to turn a numeric code into an
 * ImoError.
 */
package com.elretor.gamesdk.common.data

import android.util.SparseArray

enum class ImoError(val code: Int, val msg: String) {
    OK(0, "success"),

    COMM_NOT_SUPPORT_FUN_TYPE(-101, "common:not_support_fun_type"),
    COMM_NOT_INSTALL_IMO(-102, "common:not_install_imo"),
    COMM_CANCEL(-103, "common:cancel"),
    COMM_TIMEOUT(-104, "common:timeout"),
    COMM_NETWORK_ERROR(-105, "common:error_network"),
    COMM_IMO_TOO_LOW(-106, "common:imo_too_low"),
    COMM_ARGS_ERROR(-107, "common:args_error"),
    COMM_TYPE_ERROR(-108, "common:type_error"),
    COMM_FAILED(-109, "common:failed"),
    COMM_NO_DEP(-110, "common:no_dependencies"),
    COMM_UNKNOWN(-111, "common:unknown"),
    COMM_BUNDLE_ERROR(-112, "common:bundle_error"),
    COMM_TO_IMO_DATA_NULL(-113, "common:to_imo_data_null"),
    COMM_IMO_BACK_DATA_NULL(-114, "common:imo_back_data_null"),

    AUTH_NOT_LOGIN(-201, "auth:not_login"),
    AUTH_SERVER_PREFIX(-202, "auth:"),
    SHARE_NOT_SUPPORT_TARGET(-301, "share:not_support_target"),
    SHARE_NOT_SUPPORT_MESSAGE(-302, "share:not_support_message"),
    SHARE_INVALID_ARGS(-303, "share:invalid_args"),
    SHARE_NO_SUPPORTED_CHANNEL(-304, "share:no_supported_channel"),

    LOGIN_INVALID_ARGS(-401, "login:invalid_args"),
    LOGIN_NOT_AUTH(-402, "login:not_auth"),
    LOGIN_AUTH_FAILED(-403, "login:auth_failed"),

    PAY_PENDING(-501, "pay:pending");

    companion object {
        /**
         * Every code is distinct, so put never overwrites an earlier entry.
         */
        private val errorsByCode = SparseArray<ImoError>().apply {
            ImoError.values().forEach {
                put(it.code, it)
            }
        }

        /**
         * A code missing from the table maps to COMM_UNKNOWN: -103 gives COMM_CANCEL, while 7
         * gives COMM_UNKNOWN (-111).
         */
        fun getErrorByCode(code: Int): ImoError {
            return errorsByCode[code] ?: COMM_UNKNOWN
        }
    }

}
