package com.elretor.game.common.util.list

class ConcurrentList<L> {

    private val list = mutableListOf<L>()

    fun add(l: L) {
        synchronized(list) {
            // Duplicates are ignored.
            if (list.contains(l).not())
                list.add(l)
        }
    }

    fun remove(l: L) {
        synchronized(list) {
            list.remove(l)
        }
    }

    fun removeAll(l: List<L>) {
        synchronized(list) {
            list.removeAll(l)
        }
    }


    /**
     * Runs action on a copy taken under the lock, so action may add or remove entries safely.
     */
    fun dispatch(action: (L) -> Unit) {
        val copy = mutableListOf<L>()
        synchronized(list) {
            copy.addAll(list)
        }
        copy.forEach {
            action(it)
        }
    }

    fun clear() {
        synchronized(list) {
            list.clear()
        }
    }
}
