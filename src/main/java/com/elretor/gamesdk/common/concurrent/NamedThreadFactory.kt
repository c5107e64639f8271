/*
 * Builds pool threads through the JDK default factory, then names each one baseName-N and sets the
 * given priority. N counts from 0 separately for each factory instance.
 */
package com.elretor.gamesdk.common.concurrent

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(private val baseName: String, private val priority: Int) :
    ThreadFactory {

    private val defaultThreadFactory = Executors.defaultThreadFactory()

    private val count = AtomicInteger(0)

    override fun newThread(runnable: Runnable): Thread {
        val thread = defaultThreadFactory.newThread(runnable)
        // getAndIncrement keeps the numbers unique even when threads are created concurrently.
        thread.name = baseName + "-" + count.getAndIncrement()
        thread.priority = priority
        return thread
    }

}
