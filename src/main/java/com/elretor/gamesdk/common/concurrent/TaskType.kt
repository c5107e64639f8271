package com.elretor.gamesdk.common.concurrent

/**
 * Kinds of task, each run by its own executor in [AppExecutors].
 */
enum class TaskType {
    UI,
    IO,
    BACKGROUND,
    WORK,
    NETWORK,
    SCHEDULED,
    IMMEDIATE
}
