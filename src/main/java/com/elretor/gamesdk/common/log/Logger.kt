package com.elretor.gamesdk.common.log

import android.util.Log

/**
 * Drops messages below the configured level and hands the rest to the custom logger, or to
 * android.util.Log when there is none.
 */
class Logger(private val config: LoggerConfig) : ILogger {

    override fun e(tag: String, msg: String) {
        if (config.level <= LogLevel.ERROR) config.logger?.e(tag, msg) ?: Log.e(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        if (config.level <= LogLevel.WARN) config.logger?.w(tag, msg) ?: Log.w(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        if (config.level <= LogLevel.INFO) config.logger?.i(tag, msg) ?: Log.i(tag, msg)
    }

    override fun d(tag: String, msg: String) {
        if (config.level <= LogLevel.DEBUG) config.logger?.d(tag, msg) ?: Log.d(tag, msg)
    }

    override fun v(tag: String, msg: String) {
        if (config.level <= LogLevel.VERBOSE) config.logger?.v(tag, msg) ?: Log.v(tag, msg)
    }
}
