package com.belvofen.chromecast.api.v2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class represents a Utilities Tools for Google Cast
 */
final class Util {

    private Util() {
    }

    /**
     * Returns an int from a byte array
     *
     * @param array the byte array to transform
     * @return the int value
     */
    static int fromArray(byte[] array) {
        // The bytes are read big-endian, and at least four are required. array[0] keeps its sign;
        // the others are masked to 0..255. For example, {0, 0, 1, 2} gives 258.
        return array[0] << 24 | (array[1] & 0xFF) << 16 | (array[2] & 0xFF) << 8 | (array[3] & 0xFF);
    }

    /**
     * Returns a byte array from an int
     *
     * @param value the int to be transformed
     * @return a byte array
     */
    static byte[] toArray(int value) {
        // This is the inverse of fromArray: 258 gives {0, 0, 1, 2}. Each cast keeps only the low
        // eight bits of the shifted value.
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Returns the ContentType of a Url
     *
     * @param url the url to check
     * @return the ContentType
     */
    static String getContentType(String url) {
        String result = null;

        HttpURLConnection urlConnection = null;
        try {
            URL fichier = new URL(url);
            urlConnection = (HttpURLConnection) fichier.openConnection();
            urlConnection.connect();
            // The result is null when the URL is malformed or the connection fails. The connection
            // is disconnected in every case.
            result = urlConnection.getContentType();
        } catch (IOException e) {
            // do nothing, return null
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns the title of a Url
     *
     * @param value the url to check
     * @return the title of the Media
     */
    static String getMediaTitle(String value) {
        try {
            String result = new URL(value).getPath();
            int last = result.lastIndexOf('/');
            // This takes the last path segment and drops its extension, so "/media/clip.mp4" gives
            // "clip". Because position > 0 is required, a name like ".hidden" keeps its leading
            // dot.
            if (last >= 0 && ++last < value.length()) {
                result = result.substring(last);
                int position = result.lastIndexOf('.');
                if (position > 0) {
                    result = result.substring(0, position);
                }
            }
            // An empty result falls back to the whole input, for example when the path ends in
            // '/'.
            return result.isEmpty() ? value : result;
        } catch (MalformedURLException e) {
            return value;
        }
    }

}
