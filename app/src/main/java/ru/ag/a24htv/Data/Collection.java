package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video collection of the home feed, shown by its cover.
 */
public class Collection {
    public String cover = "";

    public Collection(JSONObject obj) throws JSONException {
        if (obj.has("cover") && !obj.isNull("cover")) this.cover = obj.getString("cover");
    }
}
