/*
 * Data holder for a message parsed from JSON; id, title, text, icon and background are copied as
 * strings when present and non-null, and stay empty otherwise.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    public String id = "", title = "", text = "", icon = "", background = "";

    public Message(){}
    public Message(JSONObject obj) throws JSONException {
        if(obj.has("id") && !obj.isNull("id")) this.id = obj.getString("id");
        if(obj.has("title") && !obj.isNull("title")) this.title = obj.getString("title");
        if(obj.has("text") && !obj.isNull("text")) this.text = obj.getString("text");
        if(obj.has("icon") && !obj.isNull("icon")) this.icon = obj.getString("icon");
        if(obj.has("background") && !obj.isNull("background")) this.background = obj.getString("background");
    }
}
