/*
 * Callback receiving either a reply or the function type with an error.
 */
package com.elretor.gamesdk.common.data

interface IRespListener {

    fun onSuccess(resp: BaseResp)

    fun onFailed(@ImoFunc type: Int, error: ImoError)
}
