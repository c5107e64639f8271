/*
 * Holds the login reply: the token travels under LOGIN_RES_TOKEN on top of the base fields in
 * toBundle and fromBundle. The Bundle constructor fills a new instance straight from a received
 * bundle.
 */
package com.elretor.gamesdk.login.data

import android.os.Bundle
import androidx.annotation.Keep
import com.elretor.gamesdk.common.data.BaseResp
import com.elretor.gamesdk.common.data.IMO_FUNC_LOGIN
import com.elretor.gamesdk.common.data.ImoFunc
import com.elretor.gamesdk.common.log.TAG_IMO_SDK_FLOW
import com.elretor.gamesdk.instance.ImoInstance

/**
 * @description 接收 imo 授权登录的返回
 */
@Keep
class LoginResp() : BaseResp() {
    companion object {
        const val LOGIN_RES_TOKEN = "res_token"
    }

    // 授权返回的 token
    var token: String? = null

    @ImoFunc
    override var type: Int = IMO_FUNC_LOGIN

    constructor(bundle: Bundle) : this() {
        fromBundle(bundle)
    }

    override fun checkArgs(): Boolean {
        // also runs on the isNullOrEmpty result before negation: a null or "" token logs the error
        // and returns false, "abc" returns true.
        return !token.isNullOrEmpty().also {
            if (it) {
                ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "LoginResp, checkArgs failed, token is empty")
            }
        }
    }

    override fun toBundle(bundle: Bundle) {
        super.toBundle(bundle)
        // A null token is stored as a null value under the key.
        bundle.putString(LOGIN_RES_TOKEN, token)
    }

    override fun fromBundle(bundle: Bundle) {
        super.fromBundle(bundle)
        token = bundle.getString(LOGIN_RES_TOKEN)
    }
}
