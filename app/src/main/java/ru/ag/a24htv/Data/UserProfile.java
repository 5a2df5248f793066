package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's own profiles: its id, and the preset Profile it was made from (name, icon,
 * role). The no-argument form is the "create profile" placeholder row, whose id is "".
 */
public class UserProfile {
    public String id = "";
    public Profile profile = new Profile();

    public UserProfile() {
    }

    public UserProfile(JSONObject obj) throws JSONException {
        if (obj.has("id") && !obj.isNull("id")) this.id = obj.getString("id");
        if (obj.has("profile") && !obj.isNull("profile")) this.profile = new Profile(obj.getJSONObject("profile"));
    }
}
