package ru.valvoro.core

/**
 * Holds any number of listeners and calls each of them in the order they were added.
 */
class MulticastDelegate<T> {
    private val listeners = mutableListOf<T>()

    operator fun plusAssign(listener: T) {
        listeners += listener
    }

    inline operator fun invoke(block: (T) -> Unit) {
        snapshot().forEach(block)
    }

    fun snapshot(): List<T> = listeners.toList()
}
