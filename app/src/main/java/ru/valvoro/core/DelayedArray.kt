package ru.valvoro.core

/**
 * A collection whose elements are computed from the source only while it is iterated, one at a
 * time, so each step starts after the caller took the previous one.
 */
class DelayedArray<S, T>(private val source: Collection<S>, private val transform: (S) -> T) :
    AbstractCollection<T>() {

    override val size: Int get() = source.size

    override fun iterator(): MutableIterator<T> {
        val items = source.iterator()
        return object : MutableIterator<T> {
            override fun hasNext() = items.hasNext()
            override fun next() = transform(items.next())
            override fun remove() = throw UnsupportedOperationException()
        }
    }

    fun <R> map(next: (T) -> R): DelayedArray<T, R> = DelayedArray(this, next)
}
