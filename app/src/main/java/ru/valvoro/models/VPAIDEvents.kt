package ru.valvoro.models

/**
 * Vpaid ивенты
 */
object VPAIDEvents {
    /**
     * Событие начала аддетали
     */
    var AD_STARTED = "AdStarted"

    /* EVENTS. VAST VPAID events */

    /**
     * Событие загрузки аддетали
     */
    var AD_LOADED = "AdLoaded"

    /**
     * Событие пропуска аддетали
     */
    var AD_SKIPPED = "AdSkipped"

    /**
     * Событие остановки аддетали
     */
    var AD_STOPPED = "AdStopped"

    /**
     * Событие импрешена по аддетали
     */
    var AD_IMPRESSION = "AdImpression"

    /**
     * Событие изменения громкости аддетали
     */
    var AD_VOLUME_CHANGE = "AdVolumeChange"

    /**
     * Событие старта видео аддетали
     */

    var AD_VIDEO_START = "AdVideoStart"

    /**
     * Событие 1/4 показа видео аддетали
     */

    var AD_VIDEO_FIRST_QUARTILE = "AdVideoFirstQuartile"

    /**
     * Событие середины показа видео аддетали
     */
    var AD_VIDEO_MID_POINT = "AdVideoMidPoint"

    /**
     * Событие 3/4 показа видео аддетали
     */
    var AD_VIDEO_THIRD_QUARTILE = "AdVideoThirdQuartile"

    /**
     * Событие завершения показа видео аддетали
     */
    var AD_VIDEO_COMPLETE = "AdVideoComplete"

    /**
     * Событие подтверждения взаимодействия с аддеталью
     */
    var AD_USER_ACCEPT_INVITATION = "AdUserAcceptInvitation"

    /**
     * Событие минимизации аддетали
     */
    var AD_USER_MINIMIZE = "AdUserMinimize"

    /**
     * Событие закрытия аддетали
     */
    var AD_USER_CLOSE = "AdUserClose"

    /**
     * Событие паузы аддетали
     */
    var AD_PAUSED = "AdPaused"

    /**
     * Событие начала воспроизведения аддетали
     */
    var AD_PLAYING = "AdPlaying"

    /**
     * Событие mute аддетали
     */
    var AD_MUTE = "AdMute"

    /**
     * Событие unmute аддетали
     */
    var AD_UNMUTE = "AdUnmute"

}
