/*
 * Wraps each AppExecutors executor as a coroutine dispatcher, built lazily on first access, so an
 * executor is only wrapped once code reads that property; the default lazy mode is synchronized,
 * so each property yields one dispatcher.
 */
package com.elretor.gamesdk.common.concurrent.coroutine

import com.elretor.gamesdk.common.concurrent.AppExecutors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object AppDispatchers {
    val UI: CoroutineDispatcher by lazy { AppExecutors.uiExecutor().asCoroutineDispatcher() }
    val IO: CoroutineDispatcher by lazy { AppExecutors.ioExecutor().asCoroutineDispatcher() }  // 磁盘IO操作，读写文件，数据库操作
    val background: CoroutineDispatcher by lazy { AppExecutors.backgroundExecutor().asCoroutineDispatcher() }
    val worker: CoroutineDispatcher by lazy { AppExecutors.workerExecutor().asCoroutineDispatcher() }  // 后台任务，其他用的都不满足时，再选这个，CPU密集型任务
    val network: CoroutineDispatcher by lazy { AppExecutors.networkExecutor().asCoroutineDispatcher() }  // 网络相关
}
