/*
 * Holds the SDK setup: application, app id, debug flag, optional logger settings and an
 * environment value. Callers fill the nested Builder, whose build copies each field into a new
 * ImoConfig. The environment is honoured only in debug mode, and getImoEnv otherwise reports
 * IMO_ENV_RELEASE whatever value was given.
 */
package com.elretor.gamesdk.config

import android.app.Application

import com.elretor.gamesdk.common.data.IMO_ENV_RELEASE
import com.elretor.gamesdk.common.data.ImoEnv
import com.elretor.gamesdk.common.log.LoggerConfig

class ImoConfig constructor(
    internal val application: Application,
    internal val appId: String
) {

    internal var debug: Boolean = false
    internal var loggerConfig: LoggerConfig? = null
    /**
     * This value is stored even when debug is false, but getImoEnv returns it only when debug is
     * true.
     */
    @ImoEnv
    private var imoEnv = IMO_ENV_RELEASE

    fun getAppId(): String {
        return appId
    }

    /**
     * Returns the configured environment only when debug is set; otherwise it always returns
     * IMO_ENV_RELEASE.
     */
    @ImoEnv
    fun getImoEnv(): Int {

        // 非 debug 模式下固定使用默认环境
        return if (debug) imoEnv else IMO_ENV_RELEASE

    }

    class Builder(
        private val application: Application, private var appId: String
    ) {

        private var debug: Boolean = false
        private var loggerConfig: LoggerConfig? = null
        @ImoEnv
        private var imoEnv = IMO_ENV_RELEASE

        fun debug(debug: Boolean): Builder {
            this.debug = debug
            return this
        }

        fun loggerConfig(loggerConfig: LoggerConfig): Builder {
            this.loggerConfig = loggerConfig
            return this
        }

        fun imoEnv(@ImoEnv imoEnv: Int): Builder {
            this.imoEnv = imoEnv
            return this
        }

        fun build(): ImoConfig {

            // An empty app id is rejected here before any config exists, and every other value
            // passes unchecked.
            if (appId.isEmpty()) {
                throw IllegalArgumentException("imo config error")
            }

            val config = ImoConfig(application, appId)
            config.debug = debug
            config.loggerConfig = loggerConfig
            config.imoEnv = imoEnv
            return config

        }
    }

}
