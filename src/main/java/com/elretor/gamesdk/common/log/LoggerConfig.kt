/*
 * Pairs a log level, WARN by default, with an optional logger.
 */
package com.elretor.gamesdk.common.log

data class LoggerConfig(
    val level: LogLevel = LogLevel.WARN,
    val logger: ILogger? = null
)
