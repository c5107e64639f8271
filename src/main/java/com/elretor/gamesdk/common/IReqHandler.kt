/*
 * Suspending contract that sends a request from an Activity and returns its response.
 */
package com.elretor.gamesdk.common

import android.app.Activity
import com.elretor.gamesdk.common.data.BaseReq
import com.elretor.gamesdk.common.data.BaseResp

interface IReqHandler {

    suspend fun sendReq(context: Activity,req: BaseReq): BaseResp
}
