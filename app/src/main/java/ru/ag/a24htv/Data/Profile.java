/*
 * Parses a user profile from JSON; missing or null fields keep 0 or empty strings.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile {
    public int id = 0;
    public String name = "", role="", icon_url="";

    public Profile(){}
    public Profile(JSONObject obj) throws JSONException {
        if(obj.has("id") && !obj.isNull("id")) this.id = obj.getInt("id");
        if(obj.has("name") && !obj.isNull("name")) this.name = obj.getString("name");
        // The JSON key icon fills icon_url, while the other keys match their field names.
        if(obj.has("icon") && !obj.isNull("icon")) this.icon_url = obj.getString("icon");
        if(obj.has("role") && !obj.isNull("role")) this.role = obj.getString("role");
    }
}
