/*
 * Parses a packet from JSON, including its channels, its videos and, recursively, the packets
 * listed under available, which become availables. The three list fields are created before
 * parsing, so they are non-null even when their keys are absent. The has methods lowercase the
 * name and every video title and report whether any of them contains a fixed marker string.
 * Garbage's static helpers split and search lists of these packets by base, id and video ids.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Packet {
	
	public int id = 0;
	public String name = "", description="", price="", agreement="";
	public boolean base = false, renew = false;
	public ArrayList<Channel> channels;
	public ArrayList<Video> videos;
	public ArrayList<Packet> availables;
	
	public Packet(JSONObject obj) throws JSONException {
		if(obj.has("id") && !obj.isNull("id")) this.id = obj.getInt("id");
		if(obj.has("name") && !obj.isNull("name")) this.name = obj.getString("name");
		if(obj.has("description") && !obj.isNull("description")) this.description = obj.getString("description");
		// Drops a zero fractional part: "199.00" becomes "199", while "199.50" and "199" are kept
		// as given; only the exact text "00" after the first dot is dropped.
		if(obj.has("price") && !obj.isNull("price")) {
            String tmp = obj.getString("price");
            if(tmp.split("\\.").length>1 && tmp.split("\\.")[1].equals("00"))
                this.price = tmp.split("\\.")[0];
            else
                this.price = tmp;
        }
		if(obj.has("base") && !obj.isNull("base")) this.base = obj.getBoolean("base");
		if(obj.has("renew") && !obj.isNull("renew")) this.renew = obj.getBoolean("renew");

        if(obj.has("agreement") && !obj.isNull("agreement")) this.agreement = obj.getString("agreement");

		channels = new ArrayList<Channel>();
		if(obj.has("channels") && !obj.isNull("channels")) {
			JSONArray res = obj.getJSONArray("channels");
			
			for(int i = 0; i<res.length(); i++) {
				channels.add(new Channel(res.getJSONObject(i)));
			}
		}
		videos = new ArrayList<Video>();
		if(obj.has("videos") && !obj.isNull("videos")) {
			JSONArray res = obj.getJSONArray("videos");
			
			for(int i = 0; i<res.length(); i++) {
				videos.add(new Video(res.getJSONObject(i)));
			}
		}
		availables = new ArrayList<Packet>();
		// Nested packets use this same constructor, so they get their own lists and the same price
		// rule.
		if(obj.has("available") && !obj.isNull("available")) {
			JSONArray res = obj.getJSONArray("available");
			
			for(int i = 0; i<res.length(); i++) {
				availables.add(new Packet(res.getJSONObject(i)));
			}
		}
	}

    /**
     * Checks the name first, then scans every title even after a match; the result is true if any
     * of them contains the marker.
     */
    public boolean hasAmediateka() {
        boolean flag = false;
        if(this.name.toLowerCase().contains("\u0430\u043c\u0435\u0434\u0438\u0430\u0442\u0435\u043a\u0430")) flag = true;
        for(int i =0; i<this.videos.size(); i++) {
            if(this.videos.get(i).title.toLowerCase().contains("\u0430\u043c\u0435\u0434\u0438\u0430\u0442\u0435\u043a\u0430")) {
                flag = true;
            }
        }
        return flag;
    }
	public boolean hasCtPrem() {
        boolean flag = false;
        if(this.name.toLowerCase().contains("\u043f\u0440\u0435\u043c\u044c\u0435\u0440\u0430")) flag = true;
        for(int i =0; i<this.videos.size(); i++) {
            if(this.videos.get(i).title.toLowerCase().contains("\u043f\u0440\u0435\u043c\u044c\u0435\u0440\u0430")) {
                flag = true;
            }
        }
        return flag;
    }
    public boolean hasMegogo() {
        boolean flag = false;
        if(this.name.toLowerCase().contains("megogo")) flag = true;
        for(int i =0; i<this.videos.size(); i++) {
            if(this.videos.get(i).title.toLowerCase().contains("megogo")) {
                flag = true;
            }
        }
        return flag;
    }

}
