/*
 * Static string helpers: null-or-empty checks, the manifest file extension for a stream type, and
 * the title for a live-playback error.
 */
package ru.welsavia.channelone.tv1player.util;

import org.jetbrains.annotations.Nullable;

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.VideoType;

public final class StringUtils {

    private StringUtils() {
        // not called
    }


    public static boolean isNullOrEmpty(String string) {
        if (string == null) return true;
        else return string.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String string) {
        return !isNullOrEmpty(string);
    }

    @Nullable
    public static String convertVideoTypeToExtension(VideoType videoType) {
        // MPD and MPDP both map to ".mpd". Any other VideoType yields null, so callers must handle
        // a missing extension, and a null videoType throws NullPointerException from the switch.
        switch (videoType) {
            case HLS:
                return ".m3u8";
            case MPD:
                return ".mpd";
            case MPDP:
                return ".mpd";
            default:
                return null;
        }
    }

    public static String createErrorTitle(ErrorCodeType errorCodeType) {
        // Builds the title as fixed message text, a space, then the numeric error code.
        return "Не удалось воспроизвести видео прямого вещания " + errorCodeType.getErrorCode();
    }
}
