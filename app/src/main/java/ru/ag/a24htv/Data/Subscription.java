/*
 * Reads a subscription record from JSON: the id, the renewal and pause flags, the start and end
 * strings, and a nested packet parsed into a Packet. Each key is optional; booleans default to
 * false and strings to empty.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {
    public String id = "";
    public boolean renew = false;
    public boolean is_paused = false;
    public String start_at = "";
    public String end_at = "";
    /**
     * Stays null when the JSON has no packet or the packet is null.
     */
    public Packet packet;

    public Subscription(JSONObject data) throws JSONException {
        if (data.has("id") && !data.isNull("id")) id = data.getString("id");
        if (data.has("renew") && !data.isNull("renew")) renew = data.getBoolean("renew");
        if (data.has("is_paused") && !data.isNull("is_paused"))
            is_paused = data.getBoolean("is_paused");
        if (data.has("start_at") && !data.isNull("start_at")) start_at = data.getString("start_at");
        if (data.has("end_at") && !data.isNull("end_at")) end_at = data.getString("end_at");
        if (data.has("packet") && !data.isNull("packet")) {
            packet = new Packet(data.getJSONObject("packet"));
        }
    }
}
