/*
 * Parses a video filter or category from JSON, including any nested filters, which are built
 * recursively and stored in filters. The video list always starts empty.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFilter {
    public String template="";
    public int id=-1;
    public String name="";
    public String description="";
    public ArrayList<Video> videos;
    public boolean ct_flag=false;
    public ArrayList<VideoFilter> filters;

    public VideoFilter(JSONObject data) throws JSONException {
        if(data.has("id") && !data.isNull("id"))id = data.getInt("id");
        if(data.has("name") && !data.isNull("name")) {
            name = data.getString("name");
            // ct_flag is true when the lower-cased name contains the fixed word below; without a
            // name it stays false.
            ct_flag=name.toLowerCase().contains("премьера");
        }
        if(data.has("description") && !data.isNull("description"))description = data.getString("description");
        if(data.has("template") && !data.isNull("template"))template = data.getString("template");
        if(data.has("filters") && !data.isNull("filters")) {
            JSONArray filt=data.getJSONArray("filters");
            filters=new ArrayList<>();
            for (int i=0;i<filt.length();i++){
                VideoFilter genre=new VideoFilter(filt.getJSONObject(i));
                // Each child takes its parent's ct_flag, overwriting the flag its own name
                // produced. Grandchildren already got the child's name-based flag while the child
                // was being built, so this override reaches one level only.
                genre.ct_flag=ct_flag;
                filters.add(genre);
            }
        }
        videos=new ArrayList<>();
    }
}
