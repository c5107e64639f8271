package com.elretor.gamesdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.annotation.Keep

import com.elretor.game.common.util.getInstalledImoPackageName
import com.elretor.game.common.util.validActivityIntent
import com.elretor.game.common.util.dialog.showImoInstallDialog
import com.elretor.game.common.util.dialog.showImoUpdateDialog
import com.elretor.gamesdk.common.IHandler
import com.elretor.gamesdk.common.data.BaseReq
import com.elretor.gamesdk.common.data.BaseResp
import com.elretor.gamesdk.common.data.ImoError
import com.elretor.gamesdk.login.data.LoginReq
import com.elretor.gamesdk.login.data.LoginResp
import com.elretor.gamesdk.login.ui.ImoSdkLoginActivity

import kotlinx.coroutines.channels.Channel

@Keep
class ImoLoginImpl :  IHandler {

    /**
     * Holds at most one response. offer() returns false instead of suspending when a response is
     * already waiting, so a second unread result is dropped; sendReq drops an unread one before a
     * new sign-in starts.
     */
    private val channel = Channel<BaseResp>(1)

    /**
     * 跳转imo去登陆，如果成功 返回登陆结果
     */
    // 发送请求
    override suspend fun sendReq(context: Activity, req: BaseReq): BaseResp {

        // 检查参数
        if (!req.checkArgs()) {
            // Each failure returns a LoginResp built by reflection, which needs LoginResp to have
            // a no-argument constructor.
            val e = ImoError.COMM_ARGS_ERROR
            return LoginResp::class.java.newInstance().also {
                it.errCode = e.code
                it.errStr = e.msg
            }
        }

        // 是否是登陆请求
        if (req !is LoginReq) {
            val e = ImoError.COMM_TYPE_ERROR
            return LoginResp::class.java.newInstance().also {
                it.errCode = e.code
                it.errStr = e.msg
            }
        }

        // 放入 bundle
        val bundle = Bundle()
        // The request is fully checked and serialized before looking for the app, so a bad request
        // never shows a dialog.
        if (!req.toBundle(bundle)) {
            val e = ImoError.COMM_BUNDLE_ERROR
            return LoginResp::class.java.newInstance().also {
                it.errCode = e.code
                it.errStr = e.msg
            }
        }

        // 查找一个包名
        val packageName = getInstalledImoPackageName()
        //没有包名
        if (packageName.isNullOrEmpty()) {
            // The install prompt is shown and an error is returned at once, without waiting on the
            // channel.
            showImoInstallDialog(context)
            val e = ImoError.COMM_NOT_INSTALL_IMO
            return LoginResp::class.java.newInstance().also {
                it.errCode = e.code
                it.errStr = e.msg
            }
        }

        // 获取正确的 ACTIVITY
        if (validActivityIntent(context, packageName, ImoSdkLoginActivity.ENTER_ACTIVITY) == null) {
            showImoUpdateDialog(context)
            val e = ImoError.COMM_IMO_TOO_LOW
            return LoginResp::class.java.newInstance().also {
                it.errCode = e.code
                it.errStr = e.msg
            }
        }

        // The request extras go to the SDK's own activity, which is expected to report back
        // through onResp.
        val intent = Intent(context, ImoSdkLoginActivity::class.java).apply {
            putExtras(bundle)
        }

        // 跳转到 SDK
        channel.tryReceive()
        context.startActivity(intent)

        // 结果
        return channel.receive()
    }

    /**
     * A response sent while no sendReq is waiting is buffered until the next sendReq drops it.
     */
    override fun <T : BaseResp> onResp(resp: T) {
        channel.offer(resp)
    }



}
