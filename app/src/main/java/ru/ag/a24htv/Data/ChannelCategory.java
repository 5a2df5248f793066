/*
 * Builds a named group of channels from a JSON object, turning each element of its channels array
 * into a Channel, in array order. The channels list is created only by the JSON constructor; the
 * no-argument constructor leaves it null.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelCategory {
    public int id = 0;
    public String name = "";
    public ArrayList<Channel> channels;

    public ChannelCategory() {
    }

    public ChannelCategory(JSONObject obj) throws JSONException {
        if(obj.has("id") && !obj.isNull("id")) this.id = obj.getInt("id");
        if(obj.has("name") && !obj.isNull("name")) this.name = obj.getString("name");

        channels = new ArrayList<Channel>();

        if(obj.has("channels") && !obj.isNull("channels")) {
            JSONArray chns = obj.getJSONArray("channels");
            for (int i = 0; i < chns.length(); i++)
                channels.add(new Channel(chns.getJSONObject(i)));
        }
    }
}
