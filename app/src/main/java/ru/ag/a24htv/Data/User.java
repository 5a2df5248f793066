/*
 * Keeps the signed-in account's state in public static fields that activities read and write
 * directly: credentials, parental-control settings, subscriptions, channels, devices, favorites
 * and history. save and tryLoad write and restore part of that state through the "UserData"
 * SharedPreferences, and saveProfile and loadProfile do the same for the chosen profile id.
 * Network methods call the API singleton with a success and an error callback, parse the JSON
 * reply into the static lists, then call the caller's callback. recoverProtocol rebuilds
 * everything after a restart by chaining profile, channels and favorites. performDeviceCheck and
 * pushOutDevice handle adding this device and, when adding fails, pushing out another device
 * first.
 */
package ru.ag.a24htv.Data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.DataAdapters.DevicesListViewAdapter;
import ru.ag.a24htv.ProfileActivity;
import ru.ag.a24htv.R;

public abstract class User {

    /**
     * Every persistence method here opens this preferences file, so all saved keys share one
     * namespace.
     */
    public static final String PREFS_NAME = "UserData";

    public static int id = 0;
    /**
     * An empty string marks "no token in memory". tryLoad reads preferences only in that case, and
     * tryLoad, reauth and logout all use "" to mean signed out.
     */
    public static String access_token = "";
    public static String name = "";
    public static String phone = "";
    public static String ip = "";
    public static String login = "";

    public static String country = "";
    public static String provider_id = "";
    public static String cookie_guid = "";

    /**
     * tryLoad sets this to true when it restores state, then back to false if the token or
     * deviceId is empty. A successful authorizeDevice in performDeviceCheck sets it to true.
     * logout and a failed reauth set it to false.
     */
    public static boolean isAuthorized = false;

    /**
     * Holds the id from the addUserDevice reply and is persisted by save. tryLoad reports failure
     * while it is empty.
     */
    public static String deviceId = "";
    public static boolean is_playing = false;
    public static int current_timestamp = 0;

    /**
     * Built by formFavChannels from the channels whose favorite object is non-null.
     * isInFav(Channel) searches this list, not favoriteItems.
     */
    public static ArrayList<Channel> favoriteChannels = new ArrayList<>();

    public static String parent_control_pin = "";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes. parentalAuthorize uses it as the delay
     * before is_parent reverts, and save and tryLoad persist it.
     */
    public static long parent_control_timer = 1000 * 60 * 30;
    /**
     * Not persisted. It is true only between parentalAuthorize and its delayed reset.
     */
    public static boolean is_parent = false;
    public static boolean request_adult = false;
    public static boolean request_profile = false;

    public static UserProfile current_profile;
    public static int current_channel_id;

    public static boolean isDeleting = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that first initialises this class,
     * so that thread must have one, normally the main thread. Delayed parental resets run there.
     */
    private static Handler mHandler = new Handler();


    /**
     * These lists stay null until something assigns them, and recoverProtocol assigns empty ones.
     * Apart from getState and formSubscriptions, the lookup methods below call size() on them
     * without a null check.
     */
    public static ArrayList<Subscription> subscriptions;
    public static ArrayList<Device> devices;
    public static Subscription current_subscription;
    public static ArrayList<Channel> channels;
    public static ArrayList<HistoryItem> historyItems;
    public static ArrayList<FavoriteItem> favoriteItems;

    public static boolean favsChanged = false;

    /**
     * Set to false when a channel request starts, and to true by loadChannels and recoverProtocol
     * once the channel list has been parsed.
     */
    public static boolean channelsLoades = false;

    /**
     * The audio track chosen per channel, {"<channel id>":{"label","language"}}; null until a
     * choice was saved, which makes the player fall back to the language priority.
     */
    public static JSONObject currentProfileChannelLanguagePreference;


    /**
     * Writes credential, parental and device fields. id, ip, country, provider_id, is_parent and
     * the profile id are not written here, so they do not survive a restart through this method.
     * tryLoad reads the same keys back; the token is stored under "token".
     */
    public static void save(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("name", name);
        editor.putString("phone", phone);
        editor.putString("token", access_token);
        editor.putString("login", login);
        editor.putString("cookie_guid", cookie_guid);

        editor.putString("parent_control_pin", parent_control_pin);
        editor.putLong("parent_control_timer", parent_control_timer);
        editor.putBoolean("request_adult", request_adult);
        editor.putBoolean("request_profile", request_profile);

        editor.putString("deviceId", deviceId);

        // commit writes synchronously, so the values are on disk when save returns. That matters
        // for callers that finish an activity right after saving.
        editor.commit();
    }

    /**
     * Stores the language map as JSON text. When the map is null nothing is written, so any
     * earlier saved value stays in place and tryLoad restores it.
     */
    public static void saveCurrentProfileChannelLanguagePreference(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        if (currentProfileChannelLanguagePreference != null) {
            editor.putString("channel_language_preference", currentProfileChannelLanguagePreference.toString());
        }
        editor.commit();
    }

    /**
     * Metrics fields: the chosen profile's id, the id of the preset it was made from, the
     * account state and the subscribed packet ids.
     */
    public static String getUserProfileId() {
        return current_profile != null ? current_profile.id : "";
    }

    public static int getUserProfileTypeId() {
        // Returns the preset id nested inside the chosen profile, or 0 when no profile has been
        // loaded.
        return current_profile != null ? current_profile.profile.id : 0;
    }

    public static String getState() {
        // Returns "subscriber" only when authorized and the subscription list is non-empty. An
        // authorized user with a null or empty list is "registered".
        if (!isAuthorized) return "guest";
        return (subscriptions != null && subscriptions.size() > 0) ? "subscriber" : "registered";
    }

    /**
     * Joins packet ids in subscription order, for example packets 3 and 7 give "3,7". A null or
     * empty list gives "".
     */
    public static String formSubscriptions() {
        StringBuilder res = new StringBuilder();
        if (subscriptions != null) {
            for (int i = 0; i < subscriptions.size(); i++) {
                if (i > 0) res.append(",");
                res.append(subscriptions.get(i).packet.id);
            }
        }
        return res.toString();
    }

    /**
     * Saves only the profile id. With no current profile the commit changes nothing, so the
     * earlier id remains. logout blanks the id before calling this so that "" gets stored.
     */
    public static void saveProfile(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        if(current_profile!=null) {
            editor.putString("profileId", current_profile.id);
        }

        editor.commit();
    }

    /**
     * Reads the saved profile id. If it is empty, nothing is requested and call never fires.
     * Otherwise it fetches the profile object, makes it current_profile and saves it, then fetches
     * the full profile and passes that result to call. Failures of either request and JSON parse
     * errors are ignored, so call also does not fire then.
     */
    public static void loadProfile(final Context context, final APICallback call){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        final String profile_id = settings.getString("profileId", "");

        final Api24htv api = Api24htv.getInstance(context);
        if(!profile_id.equals("")) {
            api.getUserProfileObject(profile_id, new APICallback() {
                @Override
                public void callback(Object res1, Object headers) {
                    try {
                        final JSONObject res = new JSONObject(res1.toString());
                        current_profile = new UserProfile(res);
                        saveProfile(context);
                        api.getUserProfile(current_profile.id,
                                new APICallback() {
                                    @Override
                                    public void callback(Object result, Object headers) {
                                        call.callback(result, headers);
                                    }
                                }, new APICallback() {
                                    @Override
                                    public void callback(Object result, Object headers) {

                                    }
                                });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object result, Object headers) {

                }
            });
        }
    }

    /**
     * Same chain as the two-argument overload. Here an empty saved id calls errorCallback with
     * ("", ""), and a failed first request also goes to errorCallback. A failed second request or
     * a parse error still fires neither callback.
     */
    public static void loadProfile(final Context context, final APICallback call, final APICallback errorCallback){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        final String profile_id = settings.getString("profileId", "");

        if(profile_id.equals("")) {
            errorCallback.callback("", "");
        }
        else {

            final Api24htv api = Api24htv.getInstance(context);
            api.getUserProfileObject(profile_id, new APICallback() {
                @Override
                public void callback(Object res1, Object headers) {
                    try {
                        final JSONObject res = new JSONObject(res1.toString());
                        current_profile = new UserProfile(res);
                        saveProfile(context);
                        api.getUserProfile(current_profile.id,
                                new APICallback() {
                                    @Override
                                    public void callback(Object result, Object headers) {
                                        call.callback(result, headers);
                                    }
                                }, new APICallback() {
                                    @Override
                                    public void callback(Object result, Object headers) {

                                    }
                                });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, errorCallback);
        }
    }


    /**
     * Returns true only when both access_token and deviceId are non-empty after loading. The
     * profile id is not restored here; loadProfile does that.
     */
    public static boolean tryLoad(Context context){
        boolean res = true;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

        // Preferences are read only when no token is in memory, so values already held in memory
        // take precedence over saved ones.
        if (access_token.equals("") &&  settings!=null) {
            name = settings.getString("name", "");
            phone = settings.getString("phone", "");
            access_token = settings.getString("token", "");
            login = settings.getString("login", "");

            parent_control_pin = settings.getString("parent_control_pin", "");
            parent_control_timer = settings.getLong("parent_control_timer", 1000 * 60 * 30);

            request_adult = settings.getBoolean("request_adult", false);
            request_profile = settings.getBoolean("request_profile", false);

            cookie_guid = settings.getString("cookie_guid", "");

            deviceId = settings.getString("deviceId", "");
            // Set optimistically here; the check below turns it back off when the token or
            // deviceId is missing.
            isAuthorized = true;
        }

        // Read on every call, even when credentials were already in memory. Malformed JSON leaves
        // the map null, which sends the player back to the language priority.
        String languagePreference = settings.getString("channel_language_preference", null);
        try {
            currentProfileChannelLanguagePreference = languagePreference == null ? null : new JSONObject(languagePreference);
        } catch (JSONException e) {
            currentProfileChannelLanguagePreference = null;
        }

        if(access_token.equals("") || deviceId.equals("")){
            isAuthorized = false;
            res = false;
        }

        return res;
    }

    /**
     * Grants parental access and schedules its reset on mHandler after parent_control_timer ms.
     * Earlier scheduled resets are not removed. For example, with 30 minutes, calling at minute 0
     * and again at minute 20 still ends access at minute 30 through the first reset.
     */
    public static void parentalAuthorize(){
        is_parent = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                is_parent = false;
            }
        }, parent_control_timer);
    }

    /**
     * Changes the duration in memory and immediately starts a window of that length. The new
     * duration is persisted only when save runs.
     */
    public static void setParentalTimer(long milliseconds){
        parent_control_timer = milliseconds;
        parentalAuthorize();
    }

    /**
     * Returns the packet of the first subscription whose packet is not base, or null if none is.
     */
    public static Packet getFirstPacket(){
        Packet res = null;
        for(int i = 0; i < subscriptions.size(); i++){
            if(!subscriptions.get(i).packet.base){
                res = subscriptions.get(i).packet;
                break;
            }
        }
        return res;
    }

    /**
     * Collects all non-base packets in subscription order. getFirstTariff below picks from the
     * base ones.
     */
    public static ArrayList<Packet> packets(){
        ArrayList<Packet> res = new ArrayList<>();
        for(int i = 0; i < subscriptions.size(); i++){
            if(!subscriptions.get(i).packet.base){
                res.add(subscriptions.get(i).packet);
            }
        }
        return res;
    }

    /**
     * Returns the packet of the first subscription whose packet is base, or null if none is.
     */
    public static Packet getFirstTariff(){
        Packet res = null;
        for(int i = 0; i < subscriptions.size(); i++){
            if(subscriptions.get(i).packet.base){
                res = subscriptions.get(i).packet;
                break;
            }
        }
        return res;
    }

    /**
     * Matches on packet id and returns the first match, or null. The argument must be non-null.
     */
    public static Subscription findSubscriptionByPacket(Packet packet){
        Subscription res = null;
        for(int i = 0; i < subscriptions.size(); i++){
            if(subscriptions.get(i).packet.id == packet.id){
                res = subscriptions.get(i);
                break;
            }
        }

        return res;
    }

    /**
     * Re-authorizes the stored deviceId. The success reply is not read, so the token in memory
     * stays unchanged. On failure the token is cleared and saved, so the next tryLoad on a fresh
     * process returns false.
     */
    public static void reauth(final Context context){
        Api24htv api = Api24htv.getInstance(context);
        api.authorizeDevice(deviceId, new APICallback() {
            @Override
            public void callback(Object res, Object headers) {
            }
        }, new APICallback() {
            @Override
            public void callback(Object res, Object headers) {
                isAuthorized = false;
                access_token = "";
                save(context);
            }
        });
    }

    /**
     * Scans the whole list without stopping early; the result is true if any channel id matches.
     */
    public static boolean hasChannel(int id){
        boolean res = false;
        for(int i = 0; i < channels.size(); i++){
            if(id == channels.get(i).id){
                res = true;
            }
        }
        return res;
    }

    public static boolean hasSubscription(int id){
        boolean res = false;
        for(int i = 0; i < subscriptions.size(); i++) {
            if (id == subscriptions.get(i).packet.id) {
                res = true;
            }
        }
        return res;
    }

    /**
     * With no break, the last matching subscription wins when packet ids repeat.
     * findSubscriptionByPacket returns the first match instead.
     */
    public static Subscription getSubscription(int id){
        Subscription res = null;
        for(int i = 0; i < subscriptions.size(); i++) {
            if (id == subscriptions.get(i).packet.id) {
                res = subscriptions.get(i);
            }
        }
        return res;
    }

    /**
     * True if the user holds any packet returned by Garbage.hasAmediateka(), or if any subscribed
     * packet has a non-empty videos list.
     */
    public static boolean hasAmediateka(){
        boolean res = false;

        ArrayList<Packet> withamedia = Garbage.hasAmediateka();
        for(int i = 0; i < withamedia.size(); i++){
            if(hasSubscription(withamedia.get(i).id)){
                res = true;
            }
        }

        for(int i = 0; i < subscriptions.size(); i++){
            if(subscriptions.get(i).packet.videos.size()>0){
                res = true;
            }
        }

        return res;
    }

    /**
     * Same first check, using the list for this source_id. The second check is narrower: a
     * subscribed packet counts only when one of its videos has the id source_id.
     */
    public static boolean hasAmediateka(int source_id){
        boolean res = false;

        ArrayList<Packet> withamedia = Garbage.hasAmediateka(source_id);
        for(int i = 0; i < withamedia.size(); i++){
            if(hasSubscription(withamedia.get(i).id)){
                res = true;
            }
        }

        for(int i = 0; i < subscriptions.size(); i++){
            if(subscriptions.get(i).packet.videos.size()>0){

                for(int j = 0; j < subscriptions.get(i).packet.videos.size(); j++){
                    if(subscriptions.get(i).packet.videos.get(j).id == source_id){
                        res = true;
                    }
                }

            }
        }

        return res;
    }

    /**
     * Posts {"program_id": id}. On success it shows a toast and reloads favoriteItems, so isInFav
     * sees the new record. The context must be able to show a Toast.
     */
    public static void addProgramToFavorites(int program_id, final Context context) throws JSONException {
        final Api24htv api = Api24htv.getInstance(context);
        JSONObject fav = new JSONObject();
        fav.put("program_id", program_id);
        api.postUserFavorites(fav, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.program_added_to_fav), Toast.LENGTH_LONG).show();
                loadFavotires(context);
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.failed_to_add_to_fav), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Clears and refills the same list object rather than replacing it, so references held
     * elsewhere see the update. Order follows channels.
     */
    public static void formFavChannels(){

        favoriteChannels.clear();
        for(int i = 0; i < channels.size(); i++){
            if(channels.get(i).favorite!=null){
                favoriteChannels.add(channels.get(i));
            }
        }
    }

    /**
     * Posts {"channel_id": id}. Neither favoriteItems nor favoriteChannels is refreshed here, so
     * callers must reload channels to see the change.
     */
    public static void addChannelToFavorites(int channel_id, final Context context) throws JSONException {
        final Api24htv api = Api24htv.getInstance(context);
        JSONObject fav = new JSONObject();
        fav.put("channel_id", channel_id);
        api.postUserFavorites(fav, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.channel_added_to_fav), Toast.LENGTH_LONG).show();
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.failed_to_add_to_fav), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On success it shows a toast and hands the reply to succes without reloading anything. On
     * failure it shows a toast and reloads favoriteItems.
     */
    public static void addChannelToFavorites(int channel_id, final Context context, final APICallback succes) throws JSONException {
        final Api24htv api = Api24htv.getInstance(context);
        JSONObject fav = new JSONObject();
        fav.put("channel_id", channel_id);
        api.postUserFavorites(fav, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.channel_added_to_fav), Toast.LENGTH_LONG).show();
                succes.callback(result, headers);

            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.failed_to_add_to_fav), Toast.LENGTH_LONG).show();
                loadFavotires(context);
            }
        });
    }

    /**
     * Same flow as addProgramToFavorites, keyed by "video_id".
     */
    public static void addVideoToFavorites(int video_id, final Context context) throws JSONException {
        final Api24htv api = Api24htv.getInstance(context);
        JSONObject fav = new JSONObject();
        fav.put("video_id", video_id);
        api.postUserFavorites(fav, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.show_added_to_fav), Toast.LENGTH_LONG).show();
                loadFavotires(context);
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.failed_to_add_to_fav), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Takes the favorite record id returned by isInFav, not the program, video or channel id. On
     * success it reloads favoriteItems.
     */
    public static void removeFromFavorites(String fav_id, final Context context){
        final Api24htv api = Api24htv.getInstance(context);
        api.deleteUserFavoritesItem(fav_id, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.removed_from_fav), Toast.LENGTH_LONG).show();
                loadFavotires(context);
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.error_remove_from_fav), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On success it shows a toast and passes the reply to success; favoriteItems is not reloaded
     * here.
     */
    public static void removeFromFavorites(String fav_id, final Context context, final APICallback success){
        final Api24htv api = Api24htv.getInstance(context);
        api.deleteUserFavoritesItem(fav_id, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.removed_from_fav), Toast.LENGTH_LONG).show();
                success.callback(result, headers);
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                Toast.makeText(context, context.getResources().getString(R.string.error_remove_from_fav), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * favoriteItems is replaced before parsing, so if item 3 fails to parse the list keeps items 0
     * to 2. Request failures are ignored and the old list stays.
     */
    public static void loadFavotires(final Context context){
        final Api24htv api = Api24htv.getInstance(context);
        api.getUserFavorites(new APICallback() {
            @Override
            public void callback(Object response, Object headers) {

                try {
                    JSONArray res = new JSONArray(response.toString());
                    favoriteItems = new ArrayList<>();
                    for(int i = 0; i < res.length(); i++){
                        favoriteItems.add(new FavoriteItem(res.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object headers) {

            }
        });
    }

    /**
     * callback fires only after every item has parsed. It does not fire on a parse error or a
     * failed request.
     */
    public static void loadFavotires(final Context context, final APICallback callback){
        final Api24htv api = Api24htv.getInstance(context);
        api.getUserFavorites(new APICallback() {
            @Override
            public void callback(Object response, Object headers) {

                try {
                    JSONArray res = new JSONArray(response.toString());
                    favoriteItems = new ArrayList<>();
                    for(int i = 0; i < res.length(); i++){
                        favoriteItems.add(new FavoriteItem(res.getJSONObject(i)));
                    }

                    callback.callback(response, headers);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object headers) {

            }
        });
    }

    /**
     * channels must already be non-null, because it is cleared in place. The success path does not
     * call formFavChannels. The failure path does, rebuilding favoriteChannels from whatever
     * channels already holds.
     */
    public static void loadChannels(final Context context, final APICallback success){
        final Api24htv api = Api24htv.getInstance(context);
        channelsLoades = false;
        api.getUserChanels(new APICallback() {
            @Override
            public void callback(Object response, Object headers) {

                try {
                    JSONArray res = new JSONArray(response.toString());
                    channels.clear();
                    for(int i = 0; i < res.length(); i++){
                        channels.add(new Channel(res.getJSONObject(i)));
                    }
                    channelsLoades = true;
                    success.callback(response, headers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object headers) {
                formFavChannels();
            }
        });

    }

    /**
     * Each field is optional: a missing key or JSON null leaves its default, "" or null.
     */
    public static class HistoryItem{
        public String id = "";
        public Schedule schedule = null;
        public Video video = null;
        public Video videoEpisode = null;

        HistoryItem(JSONObject object) throws JSONException {
            if (object.has("id") && !object.isNull("id")) {
                id = object.getString("id");
            }
            if (object.has("schedule") && !object.isNull("schedule")) {
                schedule = new Schedule(object.getJSONObject("schedule"));
            }
            if (object.has("video") && !object.isNull("video")) {
                video = new Video(object.getJSONObject("video"));
            }
            if (object.has("video_episode") && !object.isNull("video_episode")) {
                videoEpisode = new Video(object.getJSONObject("video_episode"));
            }
        }
    }

    /**
     * timestamp is read with getInt and then widened to long.
     */
    public static class Schedule {
        String id = "";
        String time = "";
        String date = "";
        String channel_id = "";
        long timestamp=0;
        public Program program = null;

        Schedule(JSONObject object) throws JSONException {

            if (object.has("id") && !object.isNull("id")) {
                id = object.getString("id");
            }
            if (object.has("time") && !object.isNull("time")) {
                time = object.getString("time");
            }
            if (object.has("date") && !object.isNull("date")) {
                date = object.getString("date");
            }
            if (object.has("channel_id") && !object.isNull("channel_id")) {
                channel_id = object.getString("channel_id");
            }
            if (object.has("timestamp") && !object.isNull("timestamp")) {
                timestamp = object.getInt("timestamp");
            }
            if (object.has("program") && !object.isNull("program")) {
                program = new Program(object.getJSONObject("program"));
            }
        }
    }

    /**
     * Which of program, video or channel is non-null shows what the record refers to. isInFav and
     * getFavVideos rely on that.
     */
    static class FavoriteItem{
        String id = "";
        Program program = null;
        Video video = null;
        Channel channel = null;

        FavoriteItem(JSONObject object) throws JSONException {

            if (object.has("id") && !object.isNull("id")) {
                id = object.getString("id");
            }

            if (object.has("program") && !object.isNull("program")) {
                program = new Program(object.getJSONObject("program"));
            }

            if (object.has("video") && !object.isNull("video")) {
                video = new Video(object.getJSONObject("video"));
            }

            if (object.has("channel") && !object.isNull("channel")) {
                channel = new Channel(object.getJSONObject("channel"));
            }

        }
    }

    /**
     * Returns the favorite record id for the program, or "" when it is not a favorite or program
     * is null.
     */
    public static String isInFav(Program program){
        String res = "";
        if(program!=null) {
            for (int i = 0; i < favoriteItems.size(); i++) {
                if (favoriteItems.get(i).program != null && favoriteItems.get(i).program.id == program.id) {
                    res = favoriteItems.get(i).id;
                    break;
                }
            }
            return res;
        }else{
            return res;
        }
    }

    /**
     * Searches favoriteChannels and returns the "id" field of the matched channel's favorite
     * object. It throws JSONException if that field is absent. A null channel gives "".
     */
    public static String isInFav(Channel channel) throws JSONException {
        String res = "";

            for (int i = 0; i < favoriteChannels.size(); i++) {
                if (favoriteChannels.get(i)!=null && channel!=null && favoriteChannels.get(i).id == channel.id) {
                    res = favoriteChannels.get(i).favorite.getString("id");
                    break;
                }
            }
            return res;
    }

    /**
     * Unlike the Program overload, the argument must be non-null, because program.id is read for
     * every record that has a video.
     */
    public static String isInFav(Video program){
        String res = "";
        for(int i = 0; i < favoriteItems.size(); i++){
            if(favoriteItems.get(i).video != null && favoriteItems.get(i).video.id == program.id){
                res = favoriteItems.get(i).id;
                break;
            }
        }
        return res;
    }

    /**
     * Returns the videos of all favorite records in favoriteItems order.
     */
    public static ArrayList<Video> getFavVideos(int id){
        ArrayList<Video> res = new ArrayList<>();
        for(int i = 0; i < favoriteItems.size(); i++){
            FavoriteItem tmp = favoriteItems.get(i);
            if(tmp.video!=null){
                res.add(tmp.video);
            }
        }

        return res;
    }

    /**
     * Sends a removal for the first device with this id only. If none matches, no request is sent.
     * isDeleting is set first; the next performDeviceCheck clears it. While it is true, an add
     * failure of performDeviceCheck does not open its device list.
     */
    public static void pushOutDevice(String id, final Context context, final APICallback success){
        isDeleting = true;
        final Api24htv api = Api24htv.getInstance(context);
        for(int i = 0; i < devices.size(); i++) {
            if(devices.get(i).id.equals(id)) {
                // The device object is captured so the callback removes that exact object, even if
                // the list changes before the reply arrives.
                final Device tmp = devices.get(i);
                api.removeUserDevice(devices.get(i).id, new APICallback() {
                    @Override
                    public void callback(Object response, Object headers) {
                        User.devices.remove(tmp);
                        // After the removal succeeds, this device's deviceId is added again. Its
                        // reply goes to the caller's success callback. A failure recreates the
                        // activity, so context must be an Activity.
                        api.addUserDevice(User.deviceId, success, new APICallback() {
                            @Override
                            public void callback(Object response, Object headers) {
                                ((Activity) context).recreate();
                            }
                        });
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object response, Object headers) {
                    }
                });
                break;
            }
        }
    }

    /**
     * With no break, the last channel with this id wins; null if there is none.
     */
    public static Channel getChannel(int id){
        Channel res = null;
        for(int i = 0; i < channels.size(); i++){
            if(channels.get(i).id == id){
                res = channels.get(i);
            }
        }
        return res;
    }

    /**
     * The lists are replaced with new empty ones, so references taken before this call no longer
     * receive updates. The chain runs profile, then user channels, then formFavChannels, then
     * favorites, then callback. With no saved profile id the chain never starts and callback never
     * fires.
     */
    public static void recoverProtocol(Context context, APICallback callback){
        User.tryLoad(context);
        final Api24htv api24htv = Api24htv.getInstance(context);

        User.channels = new ArrayList<>();
        channelsLoades = false;
        User.subscriptions = new ArrayList<>();
        User.devices = new ArrayList<>();
        User.favoriteItems = new ArrayList<>();
        User.favoriteChannels = new ArrayList<>();
        User.loadProfile(context, new APICallback() {
            @Override
            public void callback(Object result, Object headers) {
                api24htv.getUserChanels(new APICallback() {
                    @Override
                    public void callback(Object response, Object headers) {
                        try {
                            JSONArray res = new JSONArray(response.toString());
                            channels.clear();
                            for(int i = 0; i < res.length(); i++){
                                channels.add(new Channel(res.getJSONObject(i)));
                            }
                            formFavChannels();
                            loadFavotires(context, callback);
                            // channelsLoades turns true once channels are parsed, even though the
                            // favorites request started just above may still be pending. callback
                            // fires only after the favorites parse.
                            channelsLoades = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object response, Object headers) {

                    }
                });
            }
        });

        // Filled independently of the profile chain. The empty list is assigned before the
        // request, so a second call while it is pending does not start another one.
        if(Garbage.channels==null) {
            Garbage.channels = new ArrayList<>();
            api24htv.getChanels(new APICallback() {
                @Override
                public void callback(Object response, Object headers) {
                    try {
                        JSONArray res = new JSONArray(response.toString());
                        Garbage.channels.clear();
                        for(int i = 0; i < res.length(); i++){
                            Garbage.channels.add(new Channel(res.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object headers) {

                }
            });

        }
    }

    /**
     * Replaces historyItems. On a JSONException the list keeps the items parsed before the
     * failure, and the exception propagates.
     */
    public static void fillHistory(JSONArray res) throws JSONException {
        historyItems = new ArrayList<>();
        for(int i = 0; i < res.length(); i++){
            historyItems.add(new HistoryItem(res.getJSONObject(i)));
        }
    }

    /**
     * Adds this device, saves the returned id, authorizes it, saves the token and opens
     * ProfileActivity with request code 0. If adding fails and no push-out is under way, it shows
     * the device list. Picking a row pushes that device out and then runs the same authorize step
     * with the id from the re-add.
     */
    public static void performDeviceCheck(final AuthorizationActivity activity){
        final Api24htv api = Api24htv.getInstance(activity);
        // a new check: no push-out of an earlier one is under way
        isDeleting = false;

        // The listener is attached before the add request, so it is ready when the failure path
        // shows the list.
        activity.devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row index i maps straight to User.devices, because the adapter is built on that
                // same list.
                final Device item = User.devices.get(i);
                pushOutDevice(item.id, activity, new APICallback() {
                    @Override
                    public void callback(Object response, Object headers) {
                        try {
                            JSONObject obj1 = new JSONObject(response.toString());
                            // The re-add reply carries the new device id. It must be saved before
                            // authorizeDevice, which reads the static deviceId.
                            User.deviceId = obj1.getString("id");
                            User.save(activity);

                            api.authorizeDevice(deviceId, new APICallback() {
                                @Override
                                public void callback(Object response, Object headers) {

                                    try {
                                        JSONObject obj = new JSONObject(response.toString());
                                        User.access_token = obj.getString("access_token");
                                        User.isAuthorized = true;
                                        User.save(activity);

                                        Intent intent1 = new Intent(activity, ProfileActivity.class);
                                        Log.e("PROFILERESULT", "from add");
                                        activity.startActivityForResult(intent1, 0);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new APICallback() {
                                @Override
                                public void callback(Object response, Object headers) {

                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        api.addUserDevice(deviceId, new APICallback() {
            @Override
            public void callback(Object response, Object headers) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    // The server's id replaces whatever deviceId was sent, and save persists it
                    // before authorizing.
                    deviceId = obj.getString("id");
                    save(activity);

                    api.authorizeDevice(deviceId, new APICallback() {
                        @Override
                        public void callback(Object response, Object headers) {

                            try {
                                JSONObject obj = new JSONObject(response.toString());
                                User.access_token = obj.getString("access_token");
                                User.isAuthorized = true;
                                User.save(activity);

                                Intent intent1 = new Intent(activity, ProfileActivity.class);
                                Log.e("PROFILERESULT", "from add");
                                activity.startActivityForResult(intent1, 0);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object response, Object headers) {
                            Log.e("ERROR", "callback auth device");

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object headers) {
                Log.e("ERROR", "callback add device");
                Log.e("ERROR", String.valueOf(isDeleting));
                // Adding failed: show the device list so the user can push one out
                if(!isDeleting) {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    Log.e("ERROR", "START PUSH OUT");
                    // A new list is created and bound to a new adapter each time, so the rows
                    // shown and the list the click listener indexes stay the same object.
                    devices = new ArrayList<Device>();

                    activity.devicesPopup.setVisibility(View.VISIBLE);
                    activity.devAdapter = new DevicesListViewAdapter(activity, R.layout.device_item, devices);
                    activity.devicesList.setAdapter(activity.devAdapter);

                    api.getUserDevices(new APICallback() {
                        @Override
                        public void callback(Object response, Object headers) {
                            try {

                                JSONArray res = new JSONArray(response.toString());
                                for (int i = 0; i < res.length(); i++) {
                                    devices.add(new Device(res.getJSONObject(i)));
                                }

                                // Rows are appended after the adapter was attached, so the adapter
                                // must be told the data changed.
                                activity.devAdapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object response, Object headers) {
                            Log.e("ERROR", "callback get devices");
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes this device on the server. Success and failure reset the same state: token,
     * authorization, parental access, pin "0000", request flags and the blanked profile id. Both
     * save it and close the activity with result 1. deviceId is left as is.
     */
    public static void logout(final AuthorizationActivity authorizationActivity){

        Api24htv api = Api24htv.getInstance(authorizationActivity);

        api.removeUserDevice(
                new APICallback() {
                    @Override
                    public void callback(Object result, Object headers) {
                        access_token = "";
                        isAuthorized = false;
                        is_parent = false;
                        parent_control_pin = "0000";
                        // request_adult is recomputed from Application24htv.app_name rather than
                        // kept from the earlier session.
                        request_adult = Application24htv.app_name.equals("");
                        request_profile = false;
                        User.save(authorizationActivity);
                        if(current_profile!=null) {
                            current_profile.id = "";
                        }

                        User.saveProfile(authorizationActivity);

                        authorizationActivity.setResult(1);
                        authorizationActivity.finish();
                    }
                },
                new APICallback() {
                    @Override
                    public void callback(Object result, Object headers) {
                        if (authorizationActivity != null) {
                            access_token = "";
                            isAuthorized = false;
                            is_parent = false;
                            parent_control_pin = "0000";
                            request_adult = Application24htv.app_name.equals("");
                            request_profile = false;
                            User.save(authorizationActivity);
                            if(current_profile!=null) {
                                current_profile.id = "";
                            }

                            User.saveProfile(authorizationActivity);

                            authorizationActivity.setResult(1);
                            authorizationActivity.finish();
                        }
                    }
                });
    }


}
