/*
 * Parses one JSON block of a mixed content screen: the string fields are read first, and then type
 * decides which single list is filled from which array key. promo_wide reads promo_wides and
 * promo_standart reads promo_standarts into promo_list, passing the block's template to each
 * Promo; channel, program, video and videocollection fill their own lists. Lists for other types,
 * and lists whose key is absent or null, stay null, so callers must check them before use. Absent
 * or null string fields keep their empty defaults.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFilter {
    public String id = "", type = "", name = "", image = "";
    public String template = "", description = "";
    public ArrayList<Promo> promo_list;
    public ArrayList<Channel> channels_list;
    public ArrayList<Program> programs_list;
    public ArrayList<Video> videos_list;
    public ArrayList<Collection> collections_list;

    /**
     * Leaves every list null and every string empty.
     */
    public GlobalFilter(){}

    /**
     * Parse errors in any element propagate as JSONException, so one bad item fails the whole
     * block.
     */
    public GlobalFilter(JSONObject obj) throws JSONException {
        if(obj.has("id") && !obj.isNull("id")) this.id = obj.getString("id");
        if(obj.has("name") && !obj.isNull("name")) this.name = obj.getString("name");
        if(obj.has("type") && !obj.isNull("type")) this.type = obj.getString("type");
        if(obj.has("image") && !obj.isNull("image")) this.image = obj.getString("image");
        if(obj.has("template") && !obj.isNull("template")) this.template = obj.getString("template");
        if(obj.has("description") && !obj.isNull("description")) this.description = obj.getString("description");

        // type must already be parsed above; a block without type keeps "" and matches none of
        // these branches.
        if(type.equals("promo_wide")) {
            if(obj.has("promo_wides") && !obj.isNull("promo_wides")) {
                JSONArray promo_wides = obj.getJSONArray("promo_wides");
                promo_list = new ArrayList<Promo>();

                for(int i=0; i<promo_wides.length(); i++) {
                    promo_list.add(new Promo(promo_wides.getJSONObject(i), this.template));
                }
            }
        }

        if(type.equals("promo_standart")){
            if(obj.has("promo_standarts") && !obj.isNull("promo_standarts")) {
                JSONArray promo_standarts = obj.getJSONArray("promo_standarts");

                promo_list = new ArrayList<Promo>();

                for(int i=0; i<promo_standarts.length(); i++) {
                    promo_list.add(new Promo(promo_standarts.getJSONObject(i), this.template));
                }
            }
        }

        if(type.equals("channel")) {
            if(obj.has("channels") && !obj.isNull("channels")) {
                JSONArray channels = obj.getJSONArray("channels");
                channels_list = new ArrayList<Channel>();

                for(int i = 0; i<channels.length(); i++) {
                    channels_list.add(new Channel(channels.getJSONObject(i)));
                }
            }
        }

        if(type.equals("program")){
            if(obj.has("programs") && !obj.isNull("programs")) {
                JSONArray programs = obj.getJSONArray("programs");
                programs_list = new ArrayList<Program>();

                for(int i = 0; i<programs.length(); i++) {
                    programs_list.add(new Program(programs.getJSONObject(i)));
                }
            }
        }

        if(type.equals("video")){
            if(obj.has("videos") && !obj.isNull("videos")) {
                JSONArray videos = obj.getJSONArray("videos");
                videos_list = new ArrayList<Video>();

                for(int i = 0; i<videos.length(); i++) {
                    videos_list.add(new Video(videos.getJSONObject(i)));
                }
            }
        }

        if(type.equals("videocollection")){
            if(obj.has("videocollections") && !obj.isNull("videocollections")) {
                JSONArray videocollections = obj.getJSONArray("videocollections");
                collections_list = new ArrayList<Collection>();

                for(int i = 0; i<videocollections.length(); i++) {
                    collections_list.add(new Collection(videocollections.getJSONObject(i)));
                }
            }
        }

        if(type.equals("history")){
        }
    }
}
