/*
 * Maps one promotional entry from JSON into flat public fields, taking each key only when it is
 * present and non-null. The nested destination object is unpacked into the destination_ fields,
 * and each of them is optional. How the cover is read depends on the type string passed in with
 * the data.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Promo {
    public int id = 0;
    public String title = "";
    public String short_description = "";
    public String description = "";
    public String banner = "";
    public String cover = "";
    public String cover_wide = "";
    public int destination_id = 0;
    public String destination_type = "";
    public int destination_timestamp=0;
    public String destination_src = "";
    public String destination_src_mobile = "";

    /**
     * The string t selects the cover format: when it contains "wide", cover must be an object with
     * standart and wide keys; otherwise it is read as a plain string.
     */
    public Promo(JSONObject data, String t) throws JSONException {
        if (data.has("id") && !data.isNull("id")) id = data.getInt("id");
        if (data.has("title") && !data.isNull("title")) title = data.getString("title");
        if (data.has("short") && !data.isNull("short"))
            short_description = data.getString("short");
        if (data.has("description") && !data.isNull("description"))
            description = data.getString("description");
        if (data.has("banner") && !data.isNull("banner")) banner = data.getString("banner");
        if (data.has("destination") && !data.isNull("destination")) {
            if (data.getJSONObject("destination").has("id") && !data.getJSONObject("destination").isNull("id"))
                destination_id = data.getJSONObject("destination").getInt("id");
            if (data.getJSONObject("destination").has("type") && !data.getJSONObject("destination").isNull("type"))
                destination_type = data.getJSONObject("destination").getString("type");
            if (data.getJSONObject("destination").has("src") && !data.getJSONObject("destination").isNull("src"))
                destination_src = data.getJSONObject("destination").getString("src");
            if (data.getJSONObject("destination").has("timestamp") && !data.getJSONObject("destination").isNull("timestamp"))
                destination_timestamp = data.getJSONObject("destination").getInt("timestamp");
            if (data.getJSONObject("destination").has("src_mobile") && !data.getJSONObject("destination").isNull("src_mobile"))
                destination_src_mobile = data.getJSONObject("destination").getString("src_mobile");
        }
        // Example: with t "wide" and cover {"standart":"a","wide":"b"}, cover becomes "a" and
        // cover_wide becomes "b"; with any t lacking "wide", cover_wide stays empty. If t does not
        // match the actual shape of cover, JSONException is thrown.
        if (data.has("cover") && !data.isNull("cover")) {
            if (t.contains("wide")) {
                cover = data.getJSONObject("cover").getString("standart");
                cover_wide = data.getJSONObject("cover").getString("wide");
            } else cover = data.getString("cover");
        }
    }
}
