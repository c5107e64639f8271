/*
 * Callback that receives a response whose type is bounded by BaseResp; the response may arrive as
 * null.
 */
package com.elretor.gamesdk.common.share

import com.elretor.gamesdk.common.data.BaseResp

/**
 * 分享事件响应
 */
interface IMOAPIRespEventHandler<T : BaseResp> {

    fun onResp(resp: T?)

}
