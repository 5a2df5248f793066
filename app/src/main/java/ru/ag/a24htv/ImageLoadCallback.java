package ru.ag.a24htv;

import android.graphics.Bitmap;

/**
 * Told when an image load started by Channel or Image has finished: without arguments once the
 * bitmap is stored and shown, or with the loaded bitmap itself.
 */
public abstract class ImageLoadCallback {
    public void callback() {
    }

    public void callback(Bitmap bitmap) {
    }
}
