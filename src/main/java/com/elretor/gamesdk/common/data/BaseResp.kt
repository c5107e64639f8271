/*
 * Abstract reply that mirrors BaseReq's Bundle round trip: toBundle writes function type, error
 * code and text, transaction and openId, and fromBundle reads each back. Its transaction key holds
 * the same text as BaseReq's, so both classes store the transaction under one Bundle key.
 */
package com.elretor.gamesdk.common.data

import android.os.Bundle

abstract class BaseResp {

    companion object {
        const val IMO_API_BASE_RESP_ERROR_CODE = "_imo_api_base_resp_error_code"
        const val IMO_API_BASE_RESP_ERROR_STR = "_imo_api_base_resp_error_str"
        const val IMO_API_BASE_RESP_TRANSACTION = "_imo_api_base_req_transaction"
        const val IMO_API_BASE_RESP_OPEN_ID = "_imo_api_base_resp_open_id"
    }

    /**
     * A missing code reads back as 0, the same code as ImoError.OK.
     */
    var errCode = 0
    var errStr: String? = null
    var transaction: String? = null
    @ImoFunc
    open var type: Int = IMO_FUNC_UNKNOWN
    var openId: String? = null

    abstract fun checkArgs(): Boolean

    open fun toBundle(bundle: Bundle) {
        bundle.putInt(IMO_API_COMMON_TYPE, type)
        bundle.putInt(IMO_API_BASE_RESP_ERROR_CODE, errCode)
        bundle.putString(IMO_API_BASE_RESP_ERROR_STR, errStr)
        bundle.putString(IMO_API_BASE_RESP_TRANSACTION, transaction)
        bundle.putString(IMO_API_BASE_RESP_OPEN_ID, openId)
    }

    open fun fromBundle(bundle: Bundle) {
        bundle.run {
            // A reply without a type falls back to IMO_FUNC_UNKNOWN.
            type = getInt(IMO_API_COMMON_TYPE, IMO_FUNC_UNKNOWN)
            errCode = getInt(IMO_API_BASE_RESP_ERROR_CODE)
            errStr = getString(IMO_API_BASE_RESP_ERROR_STR)
            transaction = getString(IMO_API_BASE_RESP_TRANSACTION)
            openId = getString(IMO_API_BASE_RESP_OPEN_ID)
        }
    }
}
