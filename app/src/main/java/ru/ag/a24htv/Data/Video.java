/*
 * Builds a Video from JSON, copying optional scalar fields and turning the image, country and
 * genre arrays into lists. A flat episodes array is grouped into Season objects by each episode's
 * season number, and seasonExists finds a season that was already created. searchEpisode then
 * walks those seasons to pick where playback should resume, and createEmptyEpisode supplies a
 * placeholder episode. Genre, Country, Episode and Season are inner classes bound to the enclosing
 * Video.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {
    public int id = 0;
    public String title = "";
    public String original = "";
    public String short_description = "";
    public String description = "";
    public String rating = "";
    public String rating_imdb = "";
    public String rating_kinopoisk = "";
    public String year = "";
    /**
     * Unlike the other numeric fields it has no initializer, so it is 0 unless a source object
     * supplies it.
     */
    public int source_id;
    public int age = 0;
    public String source_str = "";
    public ArrayList<Genre> genres = new ArrayList<>();
    public ArrayList<Country> countries = new ArrayList<>();
    public ArrayList<Image> img = new ArrayList<>();
    public ArrayList<Season> seasons = new ArrayList<>();
    public String cover = "";

    public Video() {
    }

    public Video(JSONObject data) throws JSONException {
        if (data.has("id") && !data.isNull("id")) id = data.getInt("id");
        if (data.has("title") && !data.isNull("title")) title = data.getString("title");
        if (data.has("original") && !data.isNull("original"))
            original = data.getString("original");
        if (data.has("short") && !data.isNull("short"))
            short_description = data.getString("short");
        if (data.has("description") && !data.isNull("description")) {
            description = data.getString("description");
        }
        if (data.has("rating") && !data.isNull("rating")) rating = data.getString("rating");
        if (data.has("rating_imdb") && !data.isNull("rating_imdb"))
            rating_imdb = data.getString("rating_imdb");
        if (data.has("rating_kinopoisk") && !data.isNull("rating_kinopoisk"))
            rating_kinopoisk = data.getString("rating_kinopoisk");
        if (data.has("year") && !data.isNull("year")) year = data.getString("year");
        if (data.has("age") && !data.isNull("age")) age = data.getInt("age");
        if (data.has("img") && !data.isNull("img")) {
            // "img" may be either an array of image objects or a single URL string
            if(data.get("img").toString().contains("[")) {
                JSONArray images = data.getJSONArray("img");
                for (int i = 0; i < images.length(); i++) {
                    img.add(new Image(images.getJSONObject(i)));
                }
            } else {
                Image tmp=new Image();
                tmp.src=data.getString("img");
                img.add(tmp);
            }
        }
        if (data.has("countries") && !data.isNull("countries")) {
            JSONArray count = data.getJSONArray("countries");
            for (int i = 0; i < count.length(); i++) {
                countries.add(new Country(count.getJSONObject(i)));
            }
        }
        if (data.has("genres") && !data.isNull("genres")) {
            JSONArray gen = data.getJSONArray("genres");
            for (int i = 0; i < gen.length(); i++) {
                genres.add(new Genre(gen.getJSONObject(i)));
            }
        }
        // Episodes are grouped in order of first appearance: seasons 1, 1, 2, 1 produce Season 1
        // with three episodes, then Season 2 with one. Every element must have a season key, or
        // getInt throws.
        if (data.has("episodes") && !data.isNull("episodes")) {
            JSONArray episodes = data.getJSONArray("episodes");
            // A fresh list replaces the initial one, so seasons holds only what this array yields.
            seasons = new ArrayList<>();
            for (int i = 0; i < episodes.length(); i++) {
                Season tmp = seasonExists(episodes.getJSONObject(i).getInt("season"));
                if (tmp != null) tmp.episodes.add(new Episode(episodes.getJSONObject(i)));
                else {
                    Season tmp1 = new Season(episodes.getJSONObject(i).getInt("season"));
                    tmp1.episodes.add(new Episode(episodes.getJSONObject(i)));
                    seasons.add(tmp1);
                }
            }
        }
        // Both title and id are required inside a present source object.
        if (data.has("source") && !data.isNull("source")) {
            source_str = data.getJSONObject("source").getString("title");
            source_id=data.getJSONObject("source").getInt("id");
        }
        if (data.has("cover") && !data.isNull("cover")) cover = data.getString("cover");
    }

    /**
     * Scans the list in order and returns the first season with the given number, or null when
     * none matches; the constructor relies on that null to create a new season.
     */
    public Season seasonExists(int num) {
        Season res = null;
        for (int i = 0; i < seasons.size(); i++) {
            if (seasons.get(i).number == num) {
                res = seasons.get(i);
                break;
            }
        }
        return res;
    }

    /**
     * Builds an episode without JSON input, leaving every field at its default except id, which is
     * set to -2.
     */
    public Episode createEmptyEpisode(){
        Episode episode=new Episode();
        episode.id=-2;
        return episode;
    }

    // Returns the first partially watched episode (less than 95% seen), or the very first episode
    public Episode searchEpisode(){
        // Requires at least one season whose list holds at least one episode, or get(0) throws
        // IndexOutOfBoundsException; this first episode is the fallback.
        Episode episode=seasons.get(0).episodes.get(0);
        for(int i=0;i<seasons.size();i++){
            for(int j=0;j<seasons.get(i).episodes.size();j++){
                // Example: a duration of 3000 gives a threshold of 2850, so a history_pos of 1200
                // is chosen, while 0 (never started) or 2900 (nearly finished) are skipped and the
                // search moves on.
                if(seasons.get(i).episodes.get(j).history_pos>0 && seasons.get(i).episodes.get(j).history_pos<seasons.get(i).episodes.get(j).duration*0.95){
                    episode=seasons.get(i).episodes.get(j);
                    return episode;
                }
            }
        }
        return episode;
    }

    public class Genre {
        public int id = 0;
        public String name = "";

        public Genre(JSONObject data) throws JSONException {
            if (data.has("id") && !data.isNull("id")) id = data.getInt("id");
            if (data.has("name") && !data.isNull("name")) name = data.getString("name");
        }
    }

    public class Country {
        public int id = 0;
        public String name = "";

        public Country(JSONObject data) throws JSONException {
            if (data.has("id") && !data.isNull("id")) id = data.getInt("id");
            if (data.has("name") && !data.isNull("name")) name = data.getString("name");
        }
    }

    public class Episode {
        /**
         * 0 means no saved position; searchEpisode treats only values above 0 as started.
         */
        public int history_pos=0;
        public String history_id="";
        public int id = 0;
        public String title = "";
        public String list_title = "";
        public String original = "";
        public String description = "";
        public String img = "";
        public int season = 0;
        public int series = 0;
        /**
         * Left at 0 when absent, which makes the 95% threshold 0 and keeps such an episode from
         * ever being picked as partially watched.
         */
        public int duration;

        public Episode() {
        }

        public Episode(JSONObject data) throws JSONException {
            if (data.has("id") && !data.isNull("id")) id = data.getInt("id");
            if (data.has("title") && !data.isNull("title")) title = data.getString("title");
            if (data.has("list_title") && !data.isNull("list_title"))
                list_title = data.getString("list_title");
            if (data.has("original") && !data.isNull("original"))
                original = data.getString("original");
            if (data.has("description") && !data.isNull("description"))
                description = data.getString("description");
            if (data.has("img") && !data.isNull("img")) img = data.getString("img");
            if (data.has("duration") && !data.isNull("duration")) duration = data.getInt("duration");
            if (data.has("season") && !data.isNull("season")) season = data.getInt("season");
            if (data.has("series") && !data.isNull("series")) series = data.getInt("series");
            // A present history object must contain id and seconds.
            if (data.has("history") && !data.isNull("history")) {
                history_id = data.getJSONObject("history").getString("id");
                history_pos = data.getJSONObject("history").getInt("seconds");
            }
        }
    }

    public class Season {
        public int number = 0;
        public ArrayList<Episode> episodes = new ArrayList<>();

        /**
         * Starts with an empty episode list; the Video constructor appends episodes after creating
         * it.
         */
        public Season(int num) {
            number = num;
            episodes = new ArrayList<>();
        }
    }
}
