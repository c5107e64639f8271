/*
 * Sends a login request on to the partner app's SSO entry activity and reports the outcome to
 * ImoInstance.login. onCreate checks three things in order: that the launch extras exist, that the
 * app is installed, and that the entry activity resolves. The first check that fails becomes a
 * LoginResp carrying that ImoError's code and message. If all three pass, the activity forwards
 * its extras unchanged and starts the entry activity for a result. onActivityResult then builds
 * the LoginResp from the returned extras, or reports a back-data error. Each error path and the
 * result path end in onResp, which delivers the response and finishes this activity.
 */
package com.elretor.gamesdk.login.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.elretor.game.common.util.getInstalledImoPackageName
import com.elretor.game.common.util.validActivityIntent
import com.elretor.gamesdk.common.data.ImoError
import com.elretor.gamesdk.instance.ImoInstance
import com.elretor.gamesdk.login.data.LoginResp

class ImoSdkLoginActivity : FragmentActivity() {

    companion object {
        const val ENTER_ACTIVITY = "com.elretor.android.imoim.sso.SsoSplashActivity"
        const val REQUEST_CODE = 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras == null) {
            val error = ImoError.COMM_TO_IMO_DATA_NULL
            // newInstance needs LoginResp to have an accessible no-argument constructor; the
            // return inside run leaves onCreate, so none of the later checks run.
            LoginResp::class.java.newInstance().also {
                it.errCode = error.code
                it.errStr = error.msg
            }.run {
                onResp(this)
                return
            }
        }

        val packageName = getInstalledImoPackageName()
        if (packageName.isNullOrEmpty()) {
            val error = ImoError.COMM_NOT_INSTALL_IMO
            LoginResp::class.java.newInstance().also {
                it.errCode = error.code
                it.errStr = error.msg
            }.run {
                onResp(this)
                return
            }
        }

        // A null intent means the installed package lacks ENTER_ACTIVITY, which is reported as the
        // app being too old.
        val intent = validActivityIntent(this, packageName, ENTER_ACTIVITY)
        if (intent == null) {
            val error = ImoError.COMM_IMO_TOO_LOW
            LoginResp::class.java.newInstance().also {
                it.errCode = error.code
                it.errStr = error.msg
            }.run {
                onResp(this)
                return
            }
        }
        // extras is non-null here because the null case returned above, so every launch extra
        // reaches the partner activity.
        intent.putExtras(extras)
        startActivityForResult(intent, REQUEST_CODE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            val error = ImoError.COMM_IMO_BACK_DATA_NULL
            LoginResp::class.java.newInstance().also {
                it.errCode = error.code
                it.errStr = error.msg
            }.run {
                onResp(this)
                return
            }
        }

        // Both a missing Intent and an Intent without extras map to the same
        // COMM_IMO_BACK_DATA_NULL error.
        val extras = data?.extras
        if (extras == null) {
            val error = ImoError.COMM_IMO_BACK_DATA_NULL
            LoginResp::class.java.newInstance().also {
                it.errCode = error.code
                it.errStr = error.msg
            }.run {
                onResp(this)
                return
            }
        }

        // This line is reached only with non-null extras, since both null cases returned earlier.
        onResp(LoginResp(extras!!))
    }

    private fun onResp(resp: LoginResp) {
        // If no login handler is registered, the response is dropped, but the activity still
        // finishes.
        ImoInstance.login?.onResp(resp)
        finish()
    }
}
