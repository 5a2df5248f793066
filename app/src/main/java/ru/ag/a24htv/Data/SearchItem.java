/*
 * Turns a search hit into a title, an id, a type tag and an image list. It reads from a nested
 * video object if one is present and from a nested program object otherwise. A second constructor
 * wraps a ready list of channels instead of parsing JSON.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem {

    public int id = 0;
    public String title = "";
    public String type = "";
    public ArrayList<Image> img = new ArrayList<>();
    public String source_title = "";
    public ArrayList<Channel> channels = new ArrayList<>();

    /**
     * Stores the given list reference itself, so later changes to that list show through this
     * item.
     */
    public SearchItem(ArrayList<Channel> ch){
        channels=ch;
    }

    public SearchItem(JSONObject data) throws JSONException {
        if (data.has("video") && !data.isNull("video")) {
            if (data.getJSONObject("video").has("id") && !data.getJSONObject("video").isNull("id"))
                id = data.getJSONObject("video").getInt("id");
            if (data.getJSONObject("video").has("title") && !data.getJSONObject("video").isNull("title"))
                title = data.getJSONObject("video").getString("title");
            // type is set to "video" even if the video object has no id or title.
            type = "video";
            if (data.getJSONObject("video").has("img") && !data.getJSONObject("video").isNull("img")) {
                JSONArray images = data.getJSONObject("video").getJSONArray("img");
                for (int i = 0; i < images.length(); i++) {
                    img.add(new Image(images.getJSONObject(i)));
                }
            }
            if (data.getJSONObject("video").has("source") && !data.getJSONObject("video").isNull("source"))
                source_title = data.getJSONObject("video").getJSONObject("source").getString("title");
        } else {
            if (data.getJSONObject("program").has("id") && !data.getJSONObject("program").isNull("id"))
                id = data.getJSONObject("program").getInt("id");
            if (data.getJSONObject("program").has("title") && !data.getJSONObject("program").isNull("title"))
                title = data.getJSONObject("program").getString("title");
            type = "program";
            if (data.getJSONObject("program").has("img") && !data.getJSONObject("program").isNull("img")) {
                JSONArray images = data.getJSONObject("program").getJSONArray("img");
                for (int i = 0; i < images.length(); i++) {
                    img.add(new Image(images.getJSONObject(i)));
                }
            }
        }
    }


}
