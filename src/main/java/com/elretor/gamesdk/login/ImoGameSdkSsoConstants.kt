/*
 * Collects the string keys for the extras exchanged with the SSO sign-in flow and the integer
 * result codes it reports. Those codes are 200 for success, 300 for entering login, 400 for an
 * auth-code failure, 401 for a user cancel and 402 when the app is not found.
 */
package com.elretor.gamesdk.login

class ImoGameSdkSsoConstants {

    companion object {
        const val KEY_ACTION_TYPE = "key_type"
        const val KEY_TYPE_BIND_IMO = "key_bind_imo"

        const val KEY_TO_IMO_AUTH_ACTIONS = "key_user_scope"

        const val KEY_TO_IMO_CHALLENGE = "key_challenge"
        const val KEY_TO_IMO_CLIENT_ID = "key_client_id"
        const val KEY_TO_IMO_SCOPE = "key_scope"

        const val RES_TOKEN = "res_token"

        /**
         * caller package name passed to imo sso
         */
        const val KEY_TO_IMO_CALLER_PACKAGE_NAME = "key_caller_package_name"

        /**
         * result code
         */
        const val IMO_RES_CODE_SUCCESS = 200
        const val IMO_RES_CODE_USER_CANCELED = 401
        const val IMO_RES_CODE_FAIL_NO_IMO = 402
        const val IMO_RES_CODE_GET_AUTH_CODE_FAIL = 400

        const val IMO_RES_CODE_USER_ENTER_LOGIN = 300

    }

}
