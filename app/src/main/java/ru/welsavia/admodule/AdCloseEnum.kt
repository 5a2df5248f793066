package ru.welsavia.admodule

/**
 * What happens to an advert once its link was opened: it is closed or it waits paused.
 */
enum class AdCloseEnum {
    CLOSE,
    PAUSE
}
