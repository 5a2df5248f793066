package ru.ag.a24htv.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A section of TV programs in the drawer: its sub-filters (empty for a plain list) and the
 * programs loaded for it so far.
 */
public class ProgramFilter {
    public int id = -1;
    public String name = "";
    public ArrayList<ProgramFilter> filters = new ArrayList<>();
    public ArrayList<Program> programs = new ArrayList<>();

    public ProgramFilter(JSONObject data) throws JSONException {
        if (data.has("id") && !data.isNull("id")) id = data.getInt("id");
        if (data.has("name") && !data.isNull("name")) name = data.getString("name");
        if (data.has("filters") && !data.isNull("filters")) {
            JSONArray filt = data.getJSONArray("filters");
            for (int i = 0; i < filt.length(); i++) {
                filters.add(new ProgramFilter(filt.getJSONObject(i)));
            }
        }
    }
}
