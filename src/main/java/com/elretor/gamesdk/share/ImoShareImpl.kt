/*
 * Handles a share request with the partner app. It checks the request's arguments and type, then
 * writes it into a Bundle that names ImoSdkShareBackActivity as the return activity, and starts
 * the partner's entry activity. If the app is missing it shows an install dialog; if the entry
 * activity doesn't resolve it shows an update dialog; both return an error Resp. After launching,
 * sendReq suspends on the channel until onResp supplies the response. So a response has to arrive
 * through onResp for the suspended call to finish.
 */
package com.elretor.gamesdk.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import com.elretor.game.common.util.dialog.showImoInstallDialog
import com.elretor.game.common.util.dialog.showImoUpdateDialog
import com.elretor.game.common.util.getInstalledImoPackageName
import com.elretor.game.common.util.validActivityIntent
import com.elretor.gamesdk.common.IHandler
import com.elretor.gamesdk.common.data.BaseReq
import com.elretor.gamesdk.common.data.BaseResp
import com.elretor.gamesdk.common.data.ImoError
import com.elretor.gamesdk.share.base.model.ShareMessageToIMO
import kotlinx.coroutines.channels.Channel

@Keep
class ImoShareImpl : IHandler {

    companion object {
        const val ENTER_ACTIVITY = "com.elretor.android.imoim.sdk.SdkAuthCheckActivity"
        const val BACK_ACTIVITY = "com.elretor.gamesdk.share.ui.ImoSdkShareBackActivity"
        const val REQUEST_CODE = 1001
    }

    /**
     * Capacity 1 holds one response until sendReq's receive takes it; an unread one is dropped
     * before a new share starts the partner app.
     */
    private val channel = Channel<BaseResp>(1)

    /**
     * offer never suspends; if the single slot already holds an unread response, it returns false
     * and this response is lost.
     */
    override fun <T: BaseResp> onResp(resp: T) {
        channel.offer(resp)
    }

    override suspend fun sendReq(context: Activity, req: BaseReq): BaseResp {
        // The checks run in this order: arguments, then type, then bundle. Only the type check's
        // failure proves req is not a ShareMessageToIMO.Req.
        if (!req.checkArgs()) {
            val error = ImoError.COMM_ARGS_ERROR
            return ShareMessageToIMO.Resp::class.java.newInstance().also {
                it.errCode = error.code
                it.errStr = error.msg
            }
        }
        if (req !is ShareMessageToIMO.Req) {
            val error = ImoError.COMM_TYPE_ERROR
            return ShareMessageToIMO.Resp::class.java.newInstance().also {
                it.errCode = error.code
                it.errStr = error.msg
            }
        }
        val message = Bundle()
        // Set before toBundle, so the bundle is built with the back activity's class name.
        req.activityName = BACK_ACTIVITY
        if (!req.toBundle(message)) {
            val error = ImoError.COMM_BUNDLE_ERROR
            return ShareMessageToIMO.Resp::class.java.newInstance().also {
                it.errCode = error.code
                it.errStr = error.msg
            }
        }

        val packageName = getInstalledImoPackageName()
        if (packageName.isNullOrEmpty()) {
            showImoInstallDialog(context)
            val error = ImoError.COMM_NOT_INSTALL_IMO
            return ShareMessageToIMO.Resp::class.java.newInstance().also {
                it.errCode = error.code
                it.errStr = error.msg
            }
        }

        val intent = validActivityIntent(context, packageName, ENTER_ACTIVITY)
        if (intent == null) {
            showImoUpdateDialog(context)
            val error = ImoError.COMM_IMO_TOO_LOW
            return ShareMessageToIMO.Resp::class.java.newInstance().also {
                it.errCode = error.code
                it.errStr = error.msg
            }
        }
        intent.putExtras(message)
        // NEW_TASK starts the partner activity in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        channel.tryReceive()
        // The result comes back through onResp, not through any onActivityResult here.
        context.startActivityForResult(intent, REQUEST_CODE)
        // Suspends until the back activity delivers the result via onResp
        return channel.receive()
    }
}
