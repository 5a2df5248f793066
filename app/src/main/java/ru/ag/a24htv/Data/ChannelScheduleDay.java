/*
 * Holds the program guide for one day of a channel. The constructor parses a JSON array of
 * broadcasts into Episode objects and keeps, in array order, only those whose date string equals
 * the given day. Episode reads each optional key only when it is present and non-null and keeps
 * the declared default otherwise; it also renders the start timestamp as HH:mm text through
 * getDate.
 */
package ru.ag.a24htv.Data;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelScheduleDay  {

    public String  date;
    public ArrayList<Episode> episodes;

    /**
     * A non-static inner class, so it can call the enclosing getDate; each instance needs an
     * enclosing ChannelScheduleDay, which generateEmpty supplies.
     */
    public class Episode
    {
        public String program_title = "";
        public String id = "";
        public String date = "";
        public String time = "";
        public int timestamp = 0;
        public int duration = 0;

        public int episode_id = 0;
        public String episode_series = "";
        public String episode_title = "";

        public int channel_id = 0;
        public int program_id = 0;
        /**
         * Stays null unless the JSON has a program object.
         */
        public String program_age_rating;

        /**
         * The program's cover. Catch-up that may not be shown has is_catchup_available false; the
         * real start and length of the broadcast inside the slot stay 0 when the server does not
         * know them (the player then uses the slot less the platform's safe area).
         */
        public String imageUrl = "";
        public boolean is_catchup_available = true;
        public int real_timestamp = 0;
        public int real_duration = 0;

        public Episode()
        {

        }

        public Episode( JSONObject obj ) throws JSONException
        {
            if(obj.has("id") && !obj.isNull("id")) this.id = obj.getString("id");
            if(obj.has("date") && !obj.isNull("date")) this.date = obj.getString("date");
            if(obj.has("channel_id") && !obj.isNull("channel_id")) this.channel_id = obj.getInt("channel_id");
            if(obj.has("duration") && !obj.isNull("duration")) this.duration = obj.getInt("duration");
            if(obj.has("timestamp") && !obj.isNull("timestamp")) {
                this.timestamp = obj.getInt("timestamp");
                // timestamp is in seconds; multiplying by the long 1000L gives milliseconds
                // without int overflow. For example, 3600 becomes 3600000, which is formatted in
                // the default time zone as 01:00 under UTC.
                time = getDate(this.timestamp * 1000L);
            }
            if(obj.has("program") && !obj.isNull("program"))
            {
                // Once program is present, its id and title are required, and a missing one throws
                // JSONException.
                program_id =  obj.getJSONObject("program").getInt("id");
                program_title = obj.getJSONObject("program").getString("title");
                if(obj.getJSONObject("program").has("cover") && !obj.getJSONObject("program").isNull("cover")) imageUrl = obj.getJSONObject("program").getString("cover");
                // isNull is also true when age is missing, so both a missing and a null age give
                // 0+; an age of 16 gives 16+.
                if(!obj.getJSONObject("program").isNull("age")) {
                    program_age_rating = String.valueOf(obj.getJSONObject("program").getInt("age")) + "+";
                }else{
                    program_age_rating = "0+";
                }
            }
            if(obj.has("is_catchup_available") && !obj.isNull("is_catchup_available")) this.is_catchup_available = obj.getBoolean("is_catchup_available");
            if(obj.has("real_timestamp") && !obj.isNull("real_timestamp")) this.real_timestamp = obj.getInt("real_timestamp");
            if(obj.has("real_duration") && !obj.isNull("real_duration")) this.real_duration = obj.getInt("real_duration");
            if(obj.has("episode") && !obj.isNull("episode")) {
                // Once episode is present, its id and title are required, while series is
                // optional.
                episode_id= obj.getJSONObject("episode").getInt("id");
                episode_title= obj.getJSONObject("episode").getString("title");
                if(obj.getJSONObject("episode").has("series") && !obj.getJSONObject("episode").isNull("series")) episode_series= obj.getJSONObject("episode").getString("series");
            }
        }
    }

    public ChannelScheduleDay(String date, JSONArray obj ) throws JSONException
    {
        this.date = date;
        this.episodes = new ArrayList<>();
        for (int i = 0; i < obj.length(); i++) {
            Episode tmp = new Episode(obj.getJSONObject(i));

            // Exact string comparison: an episode whose date text differs from date in any way,
            // including its format, is dropped.
            if(tmp.date.equals(this.date)) this.episodes.add(tmp);
        }
    }

    /**
     * Returns an Episode holding only the declared defaults: zero ids and times, empty strings,
     * catch-up available and a null age rating.
     */
    public Episode generateEmpty()
    {
        Episode res = new Episode();
        return  res;
    }

    /**
     * Formats a millisecond time as hours and minutes in the default time zone; any exception
     * yields an empty string, which then becomes Episode.time.
     */
    private String getDate(long timeStamp){

        String s = "";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date netDate = (new Date(timeStamp));
            s = sdf.format(netDate);
        }
        catch(Exception ex){

        }
        return s;
    }
}
