/*
 * Relays a login bind request from the caller of this activity to another app's activity and hands
 * the result back. onCreate reads scope, challenge and action type from the launching intent into
 * fields. For the bind type only, handleBindImo then reads those fields, adds the app id and this
 * package name, and starts the target for result. onActivityResult passes the returned code back
 * to the caller and finishes, so this activity ends once the target answers or no target exists.
 */
package com.elretor.gamesdk.login.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.elretor.gamesdk.instance.ImoInstance
import com.elretor.gamesdk.login.ImoGameSdkSsoConstants
import com.elretor.gamesdk.login.R
import com.elretor.gamesdk.login.data.LoginReq
import com.elretor.gamesdk.login.util.ImoSsoUtil

/**
 * @description 该类负责启动导流到 IMO 授权登录的逻辑
 */
class LoginActivity : AppCompatActivity() {
    /**
     * Filled only in onCreate; each stays null when the launching intent lacks that extra.
     */
    private var mType: String? = null
    private var mChallenge: String? = null
    private var mScope: String? = null

    companion object {
        const val TAG = "LoginActivity"
        /**
         * onActivityResult acts only on this code; a result under any other request code sets no
         * result and does not finish.
         */
        const val REQUEST_CODE_CALL_IMO = 0x3E9
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "create")
        setContentView(R.layout.activity_login)
        // With a null intent all three fields stay null, so the bind branch below is skipped.
        intent?.run {
            mScope = getStringExtra(LoginReq.KEY_TO_IMO_SCOPE)
            mChallenge = getStringExtra(LoginReq.KEY_TO_IMO_CHALLENGE)
            mType = getStringExtra(ImoGameSdkSsoConstants.KEY_ACTION_TYPE)
        }
        when {
            // Only the bind type starts the flow; any other or missing type sets no result here.
            !TextUtils.isEmpty(mType) && mType == ImoGameSdkSsoConstants.KEY_TYPE_BIND_IMO -> handleBindImo(
                ImoInstance.config.appId,
                mScope,
                mChallenge
            )
        }
    }

    /**
     * Null arguments are put as null extras rather than skipped, so the target sees the keys with
     * no values.
     */
    private fun handleBindImo(clientId: String?, scope: String?, challenge: String?) {
        Log.d(TAG, "handleBindimo")
        // A null intent ends the flow at once with IMO_RES_CODE_FAIL_NO_IMO and no data.
        ImoSsoUtil.getValidActivityIntent(this)?.let {
            it.putExtra(LoginReq.KEY_TO_IMO_CLIENT_ID, clientId)
            it.putExtra(LoginReq.KEY_TO_IMO_CHALLENGE, challenge)
            it.putExtra(LoginReq.KEY_TO_IMO_SCOPE, scope)
            // The target gets the caller's package name alongside the client id from
            // ImoInstance.config.appId.
            it.putExtra(LoginReq.KEY_TO_IMO_CALLER_PACKAGE_NAME, packageName)
            startActivityForResult(it, REQUEST_CODE_CALL_IMO)
        } ?: run {
            Log.i(TAG, "handleBindimo: called RESULT_CODE_FAIL_NO_IMO")
            setResult(ImoGameSdkSsoConstants.IMO_RES_CODE_FAIL_NO_IMO)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(
            TAG,
            "onActivityResult(): call: requestCode = $requestCode, resultCode = $resultCode, data = $data"
        )
        // Both branches call finish, so the caller receives exactly one result for a handled
        // request.
        when (requestCode) {
            REQUEST_CODE_CALL_IMO -> {
                // Only a success result forwards the returned Intent; any other code is passed on
                // without data.
                if (resultCode != ImoGameSdkSsoConstants.IMO_RES_CODE_SUCCESS) {
                    setResult(resultCode)
                } else {
                    setResult(resultCode, data)
                }
                finish()
            }
        }
    }
}
