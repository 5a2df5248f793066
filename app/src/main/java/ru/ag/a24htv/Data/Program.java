/*
 * Builds a Program from a JSON object, copying each scalar field only when its key is present and
 * non-null, so absent values keep their defaults of zero or empty string. Image, country and genre
 * arrays are turned into Image, Country and Genre objects in array order and appended to lists
 * that start empty. The schedule list is filled separately by createSchedule from a JSON array of
 * Episode objects, and it is null until that call. Genre, Country and Episode are inner classes,
 * so each instance is tied to the enclosing Program.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Program {
    public int id=0;
    public String title="";
    public String short_desc="";
    public String description="";
    public String rating="";
    public String year="";
    public String rating_imdb="";
    public String rating_kinopoisk="";
    public int age=0;
    public ArrayList<Genre> genres=new ArrayList<>();
    public ArrayList<Country> countries=new ArrayList<>();
    public ArrayList<Image> img=new ArrayList<>();
    public String cover="";
    /**
     * Null until createSchedule runs; a Program built by either constructor has no schedule.
     */
    public ArrayList<Episode> schedule;

    /**
     * Leaves every field at its declared default, so all lists are empty and schedule is null.
     */
    public Program() {
    }

    /**
     * A key that is present but holds the wrong JSON type, for example "id" holding non-numeric
     * text, makes the getter throw JSONException, and the constructor fails.
     */
    public Program(JSONObject data) throws JSONException {
        if(data.has("id") && !data.isNull("id"))id = data.getInt("id");
        if(data.has("title") && !data.isNull("title"))title = data.getString("title");
        if(data.has("short") && !data.isNull("short"))short_desc = data.getString("short");
        if(data.has("description") && !data.isNull("description"))description = data.getString("description");
        if(data.has("rating") && !data.isNull("rating"))rating = data.getString("rating");
        if(data.has("rating_imdb") && !data.isNull("rating_imdb"))rating_imdb = data.getString("rating_imdb");
        if(data.has("rating_kinopoisk") && !data.isNull("rating_kinopoisk"))rating_kinopoisk = data.getString("rating_kinopoisk");
        if(data.has("year") && !data.isNull("year"))year = data.getString("year");
        if(data.has("age") && !data.isNull("age"))age = data.getInt("age");
        // Each array element must be a JSON object; a failure in a nested constructor stops the
        // whole parse, so the caller gets no partially built Program.
        if(data.has("img") && !data.isNull("img")) {
            JSONArray images=data.getJSONArray("img");
            for (int i = 0; i < images.length(); i++) {
                img.add(new Image(images.getJSONObject(i)));
            }
        }
        if(data.has("countries") && !data.isNull("countries")) {
            JSONArray count=data.getJSONArray("countries");
            for (int i = 0; i < count.length(); i++) {
                countries.add(new Country(count.getJSONObject(i)));
            }
        }
        if(data.has("genres") && !data.isNull("genres")) {
            JSONArray gen=data.getJSONArray("genres");
            for (int i = 0; i < gen.length(); i++) {
                genres.add(new Genre(gen.getJSONObject(i)));
            }
        }
        if(data.has("cover") && !data.isNull("cover"))cover = data.getString("cover");
    }

    /**
     * Replaces any earlier schedule with a fresh list, so calling it twice keeps only the second
     * array; an empty array yields an empty, non-null schedule.
     */
    public void createSchedule(JSONArray obj) throws JSONException {
        schedule=new ArrayList<>();
        for (int i = 0; i < obj.length(); i++) {
            schedule.add(new Episode(obj.getJSONObject(i)));
        }
    }

    public class Genre{
        public int id=0;
        public String name="";

        public Genre(JSONObject data) throws JSONException {
            if(data.has("id") && !data.isNull("id"))id = data.getInt("id");
            if(data.has("name") && !data.isNull("name"))name = data.getString("name");
        }
    }

    public class Country{
        public int id=0;
        public String name="";

        public Country(JSONObject data) throws JSONException {
            if(data.has("id") && !data.isNull("id"))id = data.getInt("id");
            if(data.has("name") && !data.isNull("name"))name = data.getString("name");
        }
    }

    public class Episode {
        /**
         * -1 marks an episode with no viewing history; a present "history" object overwrites it
         * with the stored seconds.
         */
        public int history_pos=-1;
        public String history_id="";
        public String id = "";
        public int channel_id =0;
        public Channel channel=null;
        public String date = "";
        public String time = "";
        public int timestamp=0;
        public int duration=0;
        public int episode_id =0;
        public String episode_title="";
        public String episode_series="";
        public String episode_description="";

        public Episode(JSONObject data) throws JSONException {
            if(data.has("id") && !data.isNull("id"))id = data.getString("id");
            if(data.has("date") && !data.isNull("date"))date = data.getString("date");
            if(data.has("time") && !data.isNull("time"))time = data.getString("time");
            if(data.has("channel_id") && !data.isNull("channel_id"))channel_id = data.getInt("channel_id");
            if(data.has("channel") && !data.isNull("channel")) {
                channel=new Channel(data.getJSONObject("channel"));
            }
            if(data.has("duration") && !data.isNull("duration"))duration = data.getInt("duration");
            if(data.has("timestamp") && !data.isNull("timestamp"))timestamp = data.getInt("timestamp");
            // Inside "episode", the keys id, title and description are required, and a missing one
            // throws JSONException; only series is checked before it is read.
            if(data.has("episode") && !data.isNull("episode")) {
                episode_id = data.getJSONObject("episode").getInt("id");
                episode_title = data.getJSONObject("episode").getString("title");
                if(data.getJSONObject("episode").has("series") && !data.getJSONObject("episode").isNull("series"))
                    episode_series = data.getJSONObject("episode").getString("series");
                episode_description = data.getJSONObject("episode").getString("description");
            }
            // The history object must carry both id and seconds, or JSONException is thrown.
            if(data.has("history") && !data.isNull("history")) {
                history_id = data.getJSONObject("history").getString("id");
                history_pos = data.getJSONObject("history").getInt("seconds");
            }
        }
    }
}
