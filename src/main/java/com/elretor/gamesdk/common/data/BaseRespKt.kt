/*
 * Builds T through its no-argument constructor and copies the error's code and message.
 */
package com.elretor.gamesdk.common.data

inline fun <reified T : BaseResp> buildResp(error: ImoError): T {
    return T::class.java.newInstance().apply {
        errCode = error.code
        errStr = error.msg
    }
}
