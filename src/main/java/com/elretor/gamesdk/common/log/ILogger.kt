/*
 * One method per log severity, each taking a tag and a message.
 */
package com.elretor.gamesdk.common.log

interface ILogger {

    fun e(tag: String, msg: String)

    fun w(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun d(tag: String, msg: String)

    fun v(tag: String, msg: String)

}
