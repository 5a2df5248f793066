package ru.welsavia.channelone.tv1player.player.model

/**
 * Properties for setting up load controls.
 */
data class LoadControlsProperties(
    val minBufferMs: Int,
    val maxBufferMs: Int,
    val bufferForPlaybackMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int
) {

    /**
     * Checks that all properties are set and valid.
     */
    fun isValid() = minBufferMs != -1 && minBufferMs >= 4000 &&
            maxBufferMs != -1 && maxBufferMs >= 5000 &&
            bufferForPlaybackMs != -1 && bufferForPlaybackMs >= 1500 &&
            bufferForPlaybackAfterRebufferMs != -1 && bufferForPlaybackAfterRebufferMs >= 3000 &&
            maxBufferMs >= minBufferMs

    /**
     * Checks that no one of properties is set.
     */
    fun hasNoProperties() = minBufferMs == -1 && maxBufferMs == -1 &&
            bufferForPlaybackMs == -1 && bufferForPlaybackAfterRebufferMs == -1

    /**
     * All -1 means unset, so hasNoProperties is true and isValid false. A set object is valid only
     * at or above 4000, 5000, 1500 and 3000 ms, with maxBufferMs ≥ minBufferMs.
     */
    companion object {

        /**
         * Create empty property object.
         *
         * @return new empty LoadControlsProperties object.
         */
        @JvmStatic
        fun createNoPropertiesLoadControl() = LoadControlsProperties(-1, -1, -1, -1)

    }
}
