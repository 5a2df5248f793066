/*
 * Holds an image's type and source URL and loads its bitmap in the background with ImageLoadTask,
 * optionally into a bound ImageView. Before a load starts, cancelPotentialWork looks for an
 * AsyncDrawable already in that view: a task for the same URL is left running and no new one
 * starts, while a task for another URL is cancelled. A started task is recorded in the view by an
 * AsyncDrawable that holds it weakly, which is how later calls find it. On completion the bitmap
 * is kept only when non-null, and isLoading is cleared on success or cancellation.
 */
package ru.ag.a24htv.Data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.ImageLoadCallback;
import ru.ag.a24htv.ImageLoadTask;

public class Image {
    public String type = "", src = "";
    /**
     * With null no drawable is set and cancelPotentialWork finds no task, so every load call
     * starts a new task.
     */
    public ImageView imageView = null;
    public boolean isLoading = false;
    public Bitmap bitmap = null;

    public Image() {

    }

    public Image(JSONObject obj) throws JSONException {
        if(obj.has("type") && !obj.isNull("type")) this.type = obj.getString("type");
        if(obj.has("src") && !obj.isNull("src")) this.src = obj.getString("src");
    }

    public void loadImage() {
        Log.e("CHANNEL", "LOAD IMAGE");
        if(cancelPotentialWork(src, imageView)) {
            ImageLoadTask task = new ImageLoadTask(src, imageView, false) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    if(result != null)
                        Image.this.bitmap = result;
                    Log.e("ASYNC TASK", "IMAGE LOADED");
                    Image.this.isLoading = false;
                }

                @Override
                protected void onCancelled(Bitmap result) {
                    super.onCancelled(result);
                    Image.this.isLoading = false;
                }
            };

            final AsyncDrawable asyncDrawable = new AsyncDrawable(null,
                    null,
                    task);

            // The drawable goes into the view before execute, so a later call for the same view
            // finds this task.
            if(imageView != null)
                imageView.setImageDrawable(asyncDrawable);
            task.execute();
            isLoading = true;
        }
        // Shows the light-gray placeholder only when this call started no task and this object is
        // not marked as loading.
        if(!isLoading && imageView != null) {
            imageView.setImageDrawable(new DownloadedDrawable());
        }
    }

    /**
     * Same flow as loadImage, but it runs callback after the bitmap is stored and before isLoading
     * is cleared, and it never sets a placeholder; the callback does not run on cancellation.
     */
    public void loadImage(final ImageLoadCallback callback) {
        if(cancelPotentialWork(src, imageView)) {
            ImageLoadTask task = new ImageLoadTask(src, imageView, false) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    if(result != null)
                        Image.this.bitmap = result;
                    Log.e("ASYNC TASK", "IMAGE LOADED");
                    if(callback != null) {
                        callback.callback();
                    }
                    Image.this.isLoading = false;
                }

                @Override
                protected void onCancelled(Bitmap result) {
                    super.onCancelled(result);
                    Image.this.isLoading = false;
                }
            };

            final AsyncDrawable asyncDrawable = new AsyncDrawable(null,
                    null,
                    task);

            if(imageView != null)
                imageView.setImageDrawable(asyncDrawable);
            task.execute();
            isLoading = true;
        }
    }

    /**
     * Starts a task without setting the view's drawable or isLoading, so cancelPotentialWork
     * cannot see it.
     */
    public void loadImageToCache() {
        if(!isLoading) {
            ImageLoadTask task = new ImageLoadTask(src, imageView, false);
            task.execute();
        }
    }

    /**
     * Returns true when a new load should start: no task is recorded for the view, or the recorded
     * one was just cancelled because its URL differs.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        boolean res = true;
        final ImageLoadTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.url;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == "" || !bitmapData.equals(data)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                res = false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return res;
    }

    /**
     * Only an AsyncDrawable carries a task; any other drawable, or a task the weak reference no
     * longer holds, gives null.
     */
    private static ImageLoadTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    static class DownloadedDrawable extends ColorDrawable {
        public DownloadedDrawable() {
            super(Color.LTGRAY);
        }
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable shown in the view does not keep a finished task reachable.
         */
        private final WeakReference<ImageLoadTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             ImageLoadTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<ImageLoadTask>(bitmapWorkerTask);
        }

        public ImageLoadTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
