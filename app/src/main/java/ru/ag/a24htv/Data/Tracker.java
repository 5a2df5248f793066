/*
 * Parses a tracker entry: its type string, plus a params object whose five values are copied into
 * string fields.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
    public String tracker_type="";
    public String Tmsec="";
    public String Account="";
    public String VcID="";
    public String CatID="";
    public String VcVersion="";

    public Tracker() {
    }

    public Tracker(JSONObject data) throws JSONException {
        if(data.has("tracker_type") && !data.isNull("tracker_type"))tracker_type = data.getString("tracker_type");
        // Once params is present, all five keys inside it are required, and any missing one throws
        // JSONException. An absent params leaves every field empty.
        if(data.has("params") && !data.isNull("params")) {
            Tmsec = data.getJSONObject("params").getString("Tmsec");
            Account = data.getJSONObject("params").getString("Account");
            VcID = data.getJSONObject("params").getString("VcID");
            CatID = data.getJSONObject("params").getString("CatID");
            VcVersion = data.getJSONObject("params").getString("VcVersion");
        }
    }
}
