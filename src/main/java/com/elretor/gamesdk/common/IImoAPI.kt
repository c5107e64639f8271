/*
 * Client API for adding and removing response listeners, sending requests from an Activity, and
 * reporting isImoAppInstalled.
 */
package com.elretor.gamesdk.common

import android.app.Activity
import com.elretor.gamesdk.common.data.BaseReq
import com.elretor.gamesdk.common.data.IRespListener

interface IImoAPI {

    fun addRespListener(l: IRespListener)

    fun  removeRespListener(l: IRespListener)

    fun sendReq(context: Activity, req: BaseReq)

    fun isImoAppInstalled():Boolean
}
