/*
 * Builds the login request sent through the base request flow. setVerifyCode must run before
 * toBundle: it derives the challenge from the bytes through ImoSsoUtil.getChallenge, and toBundle
 * returns false without a challenge. checkArgs tests only the raw verifyCode. fromBundle restores
 * the challenge alone, so a rebuilt request has no verifyCode and fails checkArgs. createStatBean
 * reports the same scope and action list that toBundle sends.
 */
package com.elretor.gamesdk.login.data

import android.os.Bundle
import android.util.Base64
import com.elretor.gamesdk.common.data.BaseReq
import com.elretor.gamesdk.common.data.IMO_FUNC_LOGIN
import com.elretor.gamesdk.common.data.ImoFunc
import com.elretor.gamesdk.common.log.TAG_IMO_SDK_FLOW
import com.elretor.gamesdk.instance.ImoInstance
import com.elretor.gamesdk.login.stat.LoginStatBean
import com.elretor.gamesdk.login.util.ImoSsoUtil
import sg.bigo.common.PackageUtils

/**
 * @description 发起 imo 授权登录请求
 */
class LoginReq : BaseReq() {
    // 验证码，设置后用于生成 challenge
    private var verifyCode: ByteArray? = null

    // 由 verifyCode 生成
    private var challenge: String? = null

    companion object {
        /**
         * Sent unchanged by toBundle and recorded by createStatBean.
         */
        const val SCOPE = "open_platform"// 权限内容

        // 授权的权限
        val AUTH_ACTIONS = arrayListOf(
            "open_user_info",
            "open_relationship_friends",
            "open_relationship_groups"
        )

        // 拉起IMO授权页面（弹出 IMO 授权的弹窗界面）
        const val KEY_TO_IMO_CHALLENGE = "key_challenge"
        const val KEY_TO_IMO_CLIENT_ID = "key_client_id"
        const val KEY_TO_IMO_CALLER_PACKAGE_NAME = "key_caller_package_name"
        const val KEY_TO_IMO_SCOPE = "key_scope"
        /**
         * Carries the whole AUTH_ACTIONS list as a string array list.
         */
        const val KEY_TO_IMO_AUTH_ACTIONS = "key_user_scopes"
    }

    /**
     * Returns null after fromBundle, which never restores the bytes.
     */
    fun getVerifyCode() = verifyCode
    /**
     * 设置后自动 encode
     */
    fun setVerifyCode(verifyCode: ByteArray?) {
        this.verifyCode = verifyCode
        // Passing null clears verifyCode but keeps any challenge derived earlier.
        if (verifyCode != null) {
            this.challenge = ImoSsoUtil.getChallenge(verifyCode)
        }
    }

    override fun checkArgs(): Boolean {
        if (verifyCode == null) {
            ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "LoginReq, checkArgs failed, verifyCode is null")
            return false
        }
        return true
    }

    override fun toBundle(bundle: Bundle): Boolean {
        // Base fields are written first, so on a false return the bundle is already partly filled.
        super.toBundle(bundle)
        challenge?.let {
            bundle.putString(KEY_TO_IMO_CHALLENGE, it)
            bundle.putString(KEY_TO_IMO_CLIENT_ID, appId)
            bundle.putString(KEY_TO_IMO_SCOPE, SCOPE)
            bundle.putStringArrayList(KEY_TO_IMO_AUTH_ACTIONS, AUTH_ACTIONS)
            bundle.putString(KEY_TO_IMO_CALLER_PACKAGE_NAME, PackageUtils.getPackageName())
        } ?: return false
        return true
    }

    override fun fromBundle(bundle: Bundle) {
        super.fromBundle(bundle)
        challenge = bundle.getString(KEY_TO_IMO_CHALLENGE)
    }

    /**
     * 埋点统计信息
     */
    override fun createStatBean(): LoginStatBean {
        // A null verifyCode gives "" here; the actions join as
        // "open_user_info|open_relationship_friends|open_relationship_groups".
        return LoginStatBean(
            verifyCode?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            } ?: "",
            SCOPE,
            AUTH_ACTIONS.reduce { s1, s2 -> "$s1|$s2" }
        )
    }

    override fun toString(): String {
        // Prints the bytes as a list such as [1, 2, 3]; the challenge is left out.
        return "LoginReq(verifyCode=${verifyCode?.contentToString()}) ${super.toString()}"
    }

    @ImoFunc
    override val type = IMO_FUNC_LOGIN
}
