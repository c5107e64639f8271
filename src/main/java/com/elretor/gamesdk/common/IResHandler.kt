/*
 * Callback contract that receives any BaseResp subtype through one generic onResp method.
 */
package com.elretor.gamesdk.common

import com.elretor.gamesdk.common.data.BaseResp

interface IResHandler {

    fun <T: BaseResp> onResp(resp:T)
}
