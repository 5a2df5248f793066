/*
 * Maps a DRM scheme name, ignoring case, to ExoPlayer's scheme UUID, or accepts literal UUID text.
 * Any other input raises UnsupportedDrmException.
 */
package ru.welsavia.channelone.tv1player.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.Locale;
import java.util.UUID;

public class DrmUtils {

    public static UUID getDrmUuid(String typeString) throws UnsupportedDrmException {
        switch (typeString.toLowerCase(Locale.ROOT)) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            case "clearkey":
                return C.CLEARKEY_UUID;
            default:
                try {
                    // Anything other than the three known names is parsed as UUID text, and a
                    // parse failure is rethrown as the checked exception.
                    return UUID.fromString(typeString);
                } catch (RuntimeException e) {
                    throw new UnsupportedDrmException(1);
                }
        }
    }
}
