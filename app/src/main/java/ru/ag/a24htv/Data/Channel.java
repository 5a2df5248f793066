/*
 * Holds one TV channel built from a server JSON object, together with the logic that fetches its
 * icon in the background. The JSON constructor fills a field only when its key is present and
 * non-null; otherwise the field keeps the default declared here, and the nested arrays are
 * appended in array order. The loaders start an ImageLoadTask on icon_url and, when it finishes,
 * store the bitmap, paint it, or hand it to a callback. Both loadImage overloads share the
 * isLoading flag, so a call made while one of them is running starts nothing. imageView has to be
 * assigned before loading if the icon should appear on screen.
 */
package ru.ag.a24htv.Data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.ImageLoadCallback;
import ru.ag.a24htv.ImageLoadTask;

//канал
public class Channel {

    public String name = "";
    public int id = 0;
    public int num = 0;
    public int age = 0;
    public String  icon_url = "";
    public String  screen_url = "";
    /**
     * View that the loaders paint into; it may stay null, and then only the image field or the
     * callback receives the bitmap.
     */
    public ImageView imageView = null;
    public Bitmap image = null;
    /**
     * Set to true just before a loadImage task starts and back to false in its onPostExecute;
     * while it is true, both loadImage overloads and loadImageToCache return without starting a
     * task.
     */
    public boolean isLoading = false;
    public boolean ishd = false;
    public boolean isAvailable = true;
    public String current_title = "";
    public String current_subtitle = "";
    public String ar = "";
    /**
     * Kept as the raw JSON object from the server, or null when the key is absent or null.
     */
    public JSONObject favorite = null;


    /**
     * One entry per element of the JSON images array, in array order, holding its itype and src.
     */
    public ArrayList<ChannelImage> additional_images = new ArrayList<>();


    public class ChannelImage {
        public String type;
        public String url;

        ChannelImage(String type, String url) {
            this.type = type;
            this.url = url;
        }
    }

    /**
     * Background image URLs: first filled from the cover object, then overridden by matching
     * entries in images at the end of the JSON constructor.
     */
    public String cover_light_bg = "", cover_dark_bg = "", cover_color_bg = "", cover_bg="";
    /**
     * Default used when the JSON has no archived_days value.
     */
    public int archived_days = 14;

    public ArrayList<Tracker> trackers = new ArrayList<>();
    public ArrayList<String> access_errors  = new ArrayList<>();
    public Channel()
    {

    }

    /**
     * Throws JSONException when a present key holds the wrong type, or when a nested object lacks
     * a key read with getString or getInt, such as program.title, images[i].itype or src, or one
     * of the cover keys.
     */
    public Channel(JSONObject obj) throws JSONException {
        if(obj.has("id") && !obj.isNull("id")) id = obj.getInt("id");
        if(obj.has("num") && !obj.isNull("num")) num = obj.getInt("num");
        if(obj.has("name") && !obj.isNull("name")) name = obj.getString("name");
        if(obj.has("icon") && !obj.isNull("icon")) icon_url = obj.getString("icon");
        if(obj.has("screen_url") && !obj.isNull("screen_url")) screen_url = obj.getString("screen_url");
        if(obj.has("age") && !obj.isNull("age")) age = obj.getInt("age");
        if(obj.has("ar") && !obj.isNull("ar")) ar = obj.getString("ar");
        if(obj.has("hd") && !obj.isNull("hd")) ishd = obj.getBoolean("hd");
        if(obj.has("is_available") && !obj.isNull("is_available")) isAvailable = obj.getBoolean("is_available");
        if(obj.has("schedule") && !obj.isNull("schedule"))
        {
            JSONObject sched = obj.getJSONObject("schedule");
            if(sched.has("program") && !sched.isNull("program"))
            {
                current_title = sched.getJSONObject("program").getString("title");
            }
            if(sched.has("episode") && !sched.isNull("episode"))
            {
                current_subtitle = sched.getJSONObject("episode").getString("title");
            }
        }

        if(obj.has("favorite") && !obj.isNull("favorite")) favorite = obj.getJSONObject("favorite");

        if(obj.has("images") && !obj.isNull("images"))
        {
            JSONArray tmp = obj.getJSONArray("images");
            for(int i = 0; i < tmp.length(); i++)
            {
                additional_images.add( new ChannelImage( tmp.getJSONObject(i).getString("itype"), tmp.getJSONObject(i).getString("src")));
            }
        }

        if(obj.has("cover") && !obj.isNull("cover"))
        {
            // Once cover is present, all four of its keys are required; a missing one throws and
            // aborts the whole constructor.
            cover_light_bg = obj.getJSONObject("cover").getString("light_bg");
            cover_dark_bg = obj.getJSONObject("cover").getString("dark_bg");
            cover_color_bg = obj.getJSONObject("cover").getString("color_bg");
            cover_bg = obj.getJSONObject("cover").getString("bg");
        }


        if(obj.has("archived_days") && !obj.isNull("archived_days")) archived_days = obj.getInt("archived_days");

        if(obj.has("trackers") && !obj.isNull("trackers"))
        {
            JSONArray tmp = obj.getJSONArray("trackers");
            for(int i = 0; i < tmp.length(); i++)
            {
                trackers.add( new Tracker(tmp.getJSONObject(i)) );
            }
        }
        if(obj.has("access_errors") && !obj.isNull("access_errors"))
        {
            JSONArray tmp = obj.getJSONArray("access_errors");
            for(int i = 0; i < tmp.length(); i++)
            {
                access_errors.add( tmp.getString(i) );
            }
        }


        // The cover values are read a second time here, after trackers and access errors, so that
        // the images loop below still runs last.
        if(obj.has("cover") && !obj.isNull("cover"))
        {
            cover_light_bg = obj.getJSONObject("cover").getString("light_bg");
            cover_dark_bg = obj.getJSONObject("cover").getString("dark_bg");
            cover_color_bg = obj.getJSONObject("cover").getString("color_bg");
            cover_bg = obj.getJSONObject("cover").getString("bg");
        }

        //если есть картинки, то бекграунд будем брать отсюда
        if(obj.has("images") && !obj.isNull("images"))
        {
            // Runs after the cover block, so an image whose itype is blackback, whiteback,
            // colorback or cover replaces the matching cover value, and of two entries with the
            // same itype the later one wins. Example: cover.dark_bg A with images [{itype:
            // blackback, src: B}] leaves cover_dark_bg = B.
            JSONArray arr = obj.getJSONArray("images");
            for(int i = 0; i < arr.length(); i++)
            {
                JSONObject tmp = arr.getJSONObject(i);
                if(tmp.getString("itype").equals("blackback"))
                    cover_dark_bg = tmp.getString("src");

                if(tmp.getString("itype").equals("whiteback"))
                    cover_light_bg = tmp.getString("src");

                if(tmp.getString("itype").equals("colorback"))
                    cover_color_bg = tmp.getString("src");

                if(tmp.getString("itype").equals("cover"))
                    cover_bg = tmp.getString("src");
            }
        }
    }

    /**
     * Replaces rather than merges: the list is cleared first, so an object without trackers leaves
     * it empty.
     */
    public void setTrackers( JSONObject object ) throws JSONException
    {
        trackers.clear();
        if( object.has("trackers") && !object.isNull("trackers"))
        {
            JSONArray tmp = object.getJSONArray("trackers");
            for( int i = 0; i < tmp.length(); i++ )
            {
                trackers.add( new Tracker( tmp.getJSONObject(i) ));
            }
        }
    }

    /**
     * Shows a light-gray placeholder, then fetches icon_url; when the task completes, the bitmap
     * is cached in image and drawn into imageView if one is set.
     */
    public void loadImage() {
        Log.e("CHANNEL","LOAD IMAGE");
        if(!isLoading) {

            if (imageView != null) imageView.setImageDrawable(new DownloadedDrawable());
            ImageLoadTask task = new ImageLoadTask(icon_url, imageView,false) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    image = result;
                    Log.e("ASYNC TASK", "IMAGE LOADED");

                    if (imageView != null) {
                        imageView.setImageBitmap(result);
                        imageView.invalidate();
                    }

                    isLoading = false;
                }
            };
            // Set after the task is built but before execute, so any later call made while the
            // download is pending sees the flag and returns.
            isLoading=true;
            task.execute();

        }
    }

    /**
     * Starts a download whatever isLoading says, neither reading nor changing the flag or image;
     * the bitmap goes only to the callback, and only when it is not null.
     */
    public void loadImageFORCE(  final ImageLoadCallback callback ) {
        ImageLoadTask task = new ImageLoadTask(icon_url, this.imageView,false) {
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if(callback!=null) callback.callback( result );
            }
        };
        task.execute();
    }


    /**
     * Follows the same flow as loadImage(), but calls the no-argument callback after the bitmap is
     * stored and shown; nothing at all is called when a load is already running.
     */
    public void loadImage (  final ImageLoadCallback callback ) {
        Log.e("DISCOUNT","LOAD IMAGE");
        if(!isLoading) {


            if (imageView != null) imageView.setImageDrawable(new DownloadedDrawable());
            ImageLoadTask task = new ImageLoadTask(icon_url, imageView,false) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    image = result;
                    if (imageView != null) {
                        imageView.setImageBitmap(result);
                    }
                    if(callback!=null) callback.callback();
                    isLoading = false;
                }
            };
            isLoading=true;
            task.execute();

        }
    }

    /**
     * Starts a plain ImageLoadTask only when no loadImage is running; it neither sets isLoading
     * nor stores the bitmap in image.
     */
    public void loadImageToCache()
    {
        if(!isLoading) {

            ImageLoadTask task = new ImageLoadTask(icon_url, imageView,false);
            task.execute();
        }
    }
    /**
     * Light-gray placeholder that imageView shows while the icon is loading.
     */
    static class DownloadedDrawable extends ColorDrawable {
        public DownloadedDrawable() {
            super(Color.LTGRAY);
        }
    }

}
