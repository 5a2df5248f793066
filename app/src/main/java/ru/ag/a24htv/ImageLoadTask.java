package ru.ag.a24htv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image off the main thread. url stays readable so a newer load for the same
 * ImageView can tell whether it asks for the same picture. With setOnView the bitmap is also put
 * into the view; otherwise the subclass's onPostExecute decides what to do with it. The result is
 * null when the download fails.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public String url;
    protected final ImageView imageView;
    private final boolean setOnView;

    public ImageLoadTask(String url, ImageView imageView, boolean setOnView) {
        this.url = url == null ? "" : url;
        this.imageView = imageView;
        this.setOnView = setOnView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (url.isEmpty()) return null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("ImageLoadTask", "load failed: " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (setOnView && imageView != null && result != null) {
            imageView.setImageBitmap(result);
        }
    }
}
