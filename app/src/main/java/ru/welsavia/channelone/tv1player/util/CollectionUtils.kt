package ru.welsavia.channelone.tv1player.util

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

object CollectionUtils {

    /**
     * Creates a new queue from collection of strings, queue wouldn't contain nulls and
     * empty strings.
     *
     * @param urls source collection
     * @return new queue with valid items
     */
    @JvmStatic
    fun createValidQueue(url: String?, urls: List<String>?): Queue<String> {
        // The given url always comes first, and the list entries follow in a random order that
        // differs per call. Duplicates are kept, so url may appear twice.
        return ConcurrentLinkedQueue<String>().apply {
            if (!url.isNullOrEmpty()) {
                add(url)
            }
            urls?.shuffled()?.forEach {
                if (StringUtils.isNotNullOrEmpty(it)) {
                    add(it)
                }
            }
        }
    }

    /**
     * Creates a new queue from collection of strings, queue wouldn't contain nulls and
     * empty strings.
     *
     * @param urls source collection, can be null.
     * @return new queue with valid items or null if source collection is null
     */
    @JvmStatic
    fun createNullableValidQueue(urls: List<String>?): Queue<String>? {
        // Unlike createValidQueue, this keeps the source order, and a null list gives null rather
        // than an empty queue.
        return urls?.let { url ->
            ConcurrentLinkedQueue<String>().apply {
                url.forEach {
                    if (StringUtils.isNotNullOrEmpty(it)) {
                        add(it)
                    }
                }
            }
        }
    }

    /**
     * Creates a new queue from collection of strings, queue wouldn't contain nulls and
     * empty strings.
     *
     * @param urls source collection
     * @return new queue with valid items
     */
    @JvmStatic
    fun createValidQueue(urls: List<String>?): Queue<String> {
        return ConcurrentLinkedQueue<String>().apply {
            urls?.apply {
                forEach {
                    if (StringUtils.isNotNullOrEmpty(it)) {
                        add(it)
                    }
                }
            }
        }
    }

    /**
     * Like [.createValidQueue] but insert valid url to first position in list
     */
    @JvmStatic
    fun createValidList(url: String?, urls: List<String>?): MutableList<String> {
        // This orders entries the same way as createValidQueue(url, urls) but returns a mutable
        // list, filtering entries with isNullOrEmpty.
        return ArrayList<String>().apply {
            if (!url.isNullOrEmpty()) {
                add(url)
            }
            urls?.shuffled()?.forEach {
                if (!it.isNullOrEmpty()) {
                    add(it)
                }
            }
        }
    }
}
