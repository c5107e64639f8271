/*
 * Turns a login request's verify code, scope and action list into the login event's stat map,
 * added after the base entries.
 */
package com.elretor.gamesdk.login.stat

import com.elretor.gamesdk.common.stat.data.BaseStatBean
import com.elretor.gamesdk.common.stat.data.EventKey

class LoginStatBean(
    private val verifyCode: String = "",
    private val scope: String = "",
    private val authActions: String = ""
) : BaseStatBean(EventKey.Login.E_KEY) {
    companion object {
        const val VERIFY_CODE = "verify_code"
        const val SCOPE = "scope"
        const val AUTH_ACTIONS = "auth_actions"
    }

    override fun formatMap(): MutableMap<String, String> {
        // checkPut calls are chained, so each returns the map it receives.
        return super.formatMap()
            .checkPut(VERIFY_CODE, verifyCode)
            .checkPut(SCOPE, scope)
            .checkPut(AUTH_ACTIONS, authActions)
    }

    override fun toString(): String {
        return "LoginStatBean(verifyCode='$verifyCode', scope='$scope', authActions='$authActions') ${super.toString()}"
    }
}
