package com.elretor.gamesdk.common.log

/**
 * From the most to the least verbose; a logger prints its level and the ones after it.
 */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
