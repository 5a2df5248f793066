/*
 * Models a push notification that arrives either as JSON mapped through Gson field names or as a
 * flat string map from a remote message, which parserRemoteMessage copies key by key into the
 * fields and a nested Destination. Before the notification is shown, access() evaluates each
 * Restriction and then each Condition. A Restriction compares the installed app's version name or
 * build number with a configured value. A Condition matches the current profile, provider, vendor,
 * user group, subscription packets or user state against a list of values. Conditions read the
 * live user, profile and device objects when they exist and fall back to stored preferences
 * otherwise.
 */
package ag.a24h.api.models.system;

import ag.a24h.api.Device;
import ag.a24h.api.Profiles;
import ag.a24h.api.Users;
import ag.common.data.DataObject;
import ag.common.tools.GlobalVar;
import ag.common.tools.TimeFunc;
import ag.common.tools.WinTools;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Map;

public class PushNotification extends DataObject {

    private static final String TAG = PushNotification.class.getSimpleName();

    @SerializedName("id")
    public long id;

    @Override
    public long getId() {
        return id;
    }

    @SerializedName("video_preview")
    public String videoPreview;

    @SerializedName("preview")
    public String preview;

    /**
     * Remote messages leave this at 0 when icon_type is absent or not an integer.
     */
    @SerializedName("icon_type")
    public int iconType;

    @SerializedName("action")
    public String action;

    /**
     * Null or empty means no condition applies, because access() skips the loop entirely.
     */
    @SerializedName("conditions")
    public Condition conditions[];

    @SerializedName("restrictions")
    public Restriction restrictions[];

    public String getSkipCondition() {
        return skipCondition;
    }

    /**
     * Starts empty and is assigned only in the failing branches of access(), so a later passing
     * call keeps the previously recorded key.
     */
    private String skipCondition = "";

    // Checks restrictions first, then conditions; remembers the key of the first one that blocks
    public boolean access() {
        if (restrictions != null) {
            // The first failing entry ends evaluation, so later restrictions and all conditions
            // are neither evaluated nor logged.
            for (Restriction restriction : restrictions) {
                if (!restriction.access()) {
                    skipCondition = restriction.key;
                    return false;
                }
            }
        }
        if (conditions != null) {
            for (Condition condition : conditions) {
                if (!condition.access()) {
                    skipCondition = condition.key;
                    Log.i(TAG, "condition: " + condition.key + " - block");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * One rule is kept or blocked by matching a current value against values. included=true makes
     * the list an allow list. included=false makes it a deny list.
     */
    public static class Condition extends DataObject {

        public static final String PROFILE_ID = "profile_id";
        public static final String PROFILE_TYPE = "profile_type";
        public static final String PACKET_ID = "packet_id";

        public static final String GROUP = "group";

        public static final String USER_STATE = "user_state";
        public static final String PROVIDER_ID = "provider_id";

        public static final String VENDOR = "vendor";

        @SerializedName("key")
        public String key;

        @SerializedName("included")
        public boolean included;

        @SerializedName("values")
        public String[] values;

        /**
         * This is an exact, case-sensitive match. A null argument never matches, since
         * String.equals(null) is false.
         */
        private boolean checkValue(String value){
            for(String s : values){
                if(s.equals(value)) return true;
            }
            return false;
        }

        /**
         * Prefers the logged-in user's provider id. Without one, it reads the stored provider.id
         * preference, which yields "0" when unset.
         */
        protected String providerId(){
            String providerId ="";
            if(Users.user!=null && Users.user.provider!=null){
                providerId= String.valueOf(Users.user.provider.id);
            }else{
                providerId=(String.valueOf(GlobalVar.GlobalVars().getPrefLong("provider.id",0L)));
            }
            return providerId;
        }

        /**
         * Prefers the role of the current profile and otherwise falls back to the stored
         * profile.role preference.
         */
        protected String profileType(){
            String profileType ="";
            if(Profiles.getCurrent()!=null && Profiles.getCurrent().profile!=null){
                profileType= Profiles.getCurrent().profile.role;
            }else{
                profileType=GlobalVar.GlobalVars().getPrefStr("profile.role");
            }
            return profileType;
        }

        protected String getUserState(){
            // Only the stored user.stat preference is consulted here; no live user object is read.
            return GlobalVar.GlobalVars().getPrefStr("user.stat");
        }
        /**
         * Uses the live user's subscriptions when a user is loaded. Otherwise it decodes the
         * stored user.subscription preference as a JSON array of ints.
         */
        protected int[] getCurrentUserSubscriptionsArray(){
            int[] CS;
            if(Users.user!=null) {
                CS = Users.getCurrentUserSubscriptionsArray();
            }else{
                String subscriptionsString=GlobalVar.GlobalVars().getPrefStr("user.subscription");
                try {
                    Gson gson = new Gson();
                    CS  = gson.fromJson(subscriptionsString, int[].class);
                    // Gson returns null for a null or empty string. That result becomes an empty
                    // array, so the PACKET_ID loop simply finds no match.
                    if (CS == null) {
                        CS = new int[]{};
                    }
                }catch(JsonSyntaxException e){
                    Log.i(TAG, "JsonSyntaxException", e);
                    CS = new int[]{};
                }

            }
            return CS;
        }


        /**
         * Each known key resolves the current value and returns included on a match and !included
         * otherwise. For example, with key profile_type, values ["kid"] and included false, a kid
         * profile yields false and blocks, while any other role yields true.
         */
        private boolean access(){

            switch(key) {
                case (PROFILE_ID) :
                    // With no current profile the rule passes rather than blocks.
                    if (Profiles.getCurrent() != null && Profiles.getCurrent().profile != null) {
                        String profile = String.valueOf(Profiles.getCurrent().profile.id);
                        if (checkValue(profile)) return included;
                        else return !included;
                    }else{
                        return true;
                    }
                case (PROFILE_TYPE) :
                    String profile_type = profileType();
                    Log.i(TAG, "profileType: " + profile_type);
                    if(checkValue(profile_type)) return included;
                    else return !included;

                case (PROVIDER_ID) :
                    String provider_id = providerId();
                    Log.i(TAG, "providerId: " + provider_id);
                    if(checkValue(provider_id)) return included;
                    else return !included;

                case (VENDOR) :
                    if(Device.device != null){
                        String vendor = String.valueOf(Device.device.vendor);
                        // The vendor is lowercased before matching, so configured values must be
                        // lowercase to match. With no device the rule always blocks.
                        vendor = vendor.toLowerCase();
                        if (checkValue(vendor)) return included;
                        else return !included;
                    }else{
                        return false;
                    }
                case (GROUP) :
                    if(Users.user!=null) {
                        // The group is the last decimal digit of the user id. For example, id 1234
                        // gives "4", so values ["0","4"] with included true would let this user
                        // through. With no user the rule blocks.
                        String groupID = String.valueOf(Users.user.id % 10L);
                        Log.i(TAG, "notification_group_ |groupID:" + groupID);
                        if (checkValue(groupID)) return included;
                        else return !included;
                    }else{
                        return false;
                    }

                case (PACKET_ID):
                    int CS[] = getCurrentUserSubscriptionsArray();

                    // A single subscribed packet found in values decides the result. For example,
                    // subscriptions [3,5] and values ["5"] return included at 5. No subscriptions
                    // at all returns !included.
                    for (int packet : CS) {
                        Log.i(TAG, "packet:" + packet);
                        if (checkValue(String.valueOf(packet))) {
                            Log.i(TAG, "notification_condition_skip_ |packet:" + packet);
                            return included;
                        }
                    }
                    return !included;

                case USER_STATE:
                    String userState = getUserState();
                    Log.i(TAG, "notification_condition_skip_ |userState:" + userState);
                    if(checkValue(userState)) return included;
                    else return !included;
                // An unrecognised key returns included, so an allow rule with an unknown key
                // passes and a deny rule blocks.
                default: return included;
            }

        }
    }

    /**
     * Compares the installed app against value: versionName under key app_version, versionCode
     * under key app_build. The comparison type low, hi or eq comes from type_of_comparison.
     */
    public static class Restriction extends DataObject {
        @SerializedName("key")
        public String key;

        /**
         * Holds a single string even though the JSON name is values.
         */
        @SerializedName("values")
        public String value;

        @SerializedName("type_of_comparison")
        public String typeOfComparison;


        /**
         * Restriction by the installed app version or build.
         */
        private boolean access() {
            Activity act =WinTools.CurrentActivity();
            // Without a current activity there is no PackageManager to query, so the restriction
            // passes.
            if (act!=null){
                PackageInfo pInfo = null;
                try {
                    pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // Failing to find the app's own package is rethrown unchecked and propagates
                    // out of PushNotification.access().
                    throw new RuntimeException(e);
                }
                if (pInfo!=null){
                    // Keys other than these two fall through to the final true, so they never
                    // block.
                    switch (key){
                        case "app_version": return checkValue(pInfo.versionName);
                        case "app_build": return checkValue(pInfo.versionCode);
                    }
                }
            }
           return true;
        }



        private boolean checkValue(String v){
            // Any comparison type other than low, hi or eq returns false and blocks. This differs
            // from the int overload, which returns true in that case.
            switch (typeOfComparison){
                case "low":
                    //more or === then current
                    Log.i(TAG,String.format("low %s >= %s = %d",value,v,compareVersions(value,v)));
                    // "low" passes while the current version is at or below value. Parts are
                    // compared as numbers, so "1.10" ranks above "1.9".
                    return compareVersions(value, v) >= 0;
                case "hi":
                    //little then current
                    Log.i(TAG,String.format("hi %s < %s = %d",value,v,compareVersions(value,v)));
                    // Passes only when the current version is above value. For example, value
                    // "2.0" against current "2.1" compares 2 with 2, then 0 with 1, giving -1,
                    // which passes.
                    return compareVersions(value, v) < 0;
                case "eq":
                    //equals then current
                    Log.i(TAG,String.format("eq %s = %s = %s",value,v,(value.equals(v))?"true":"false"));
                    // This is plain string equality, so "1.2" and "1.2.0" differ here even though
                    // compareVersions treats them as equal.
                    return v.equals(value);
            }
            return false;
        }

        /**
         * Splits both strings on dots and compares part by part, padding the shorter one with "0".
         * For example, "1.2" against "1.2.0" returns 0, and "1.10" against "1.9" returns a
         * positive value.
         */
        private static int compareVersions(String a, String b) {
            String[] pa = a.split("\\.");
            String[] pb = b.split("\\.");
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                String sa = i < pa.length ? pa[i] : "0";
                String sb = i < pb.length ? pb[i] : "0";
                int c;
                try {
                    c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
                } catch (NumberFormatException e) {
                    // A part that is not a plain number, such as "2a", falls back to lexicographic
                    // comparison. So "2a" against "10" is positive because '2' sorts after '1'.
                    c = sa.compareTo(sb);
                }
                if (c != 0) return c;
            }
            return 0;
        }

        /**
         * Applies the same low, hi and eq meanings to the build number. For example, value "120"
         * with build 118 passes low (120 >= 118) and fails hi.
         */
        private boolean checkValue(int v){
            try {
                // If value does not parse as a long, the exception is logged and the restriction
                // passes. An unknown comparison type also reaches the final true.
                long tmp_value=Long.parseLong(value);
                switch (typeOfComparison){
                    case "low":
                        //more or === then current
                        Log.i(TAG,String.format("low %d >= %d = %d",tmp_value,v,(tmp_value>=v)?1:0));
                        return tmp_value>=v;
                    case "hi":
                        //little then current
                        Log.i(TAG,String.format("low %d < %d = %d",tmp_value,v,(v<tmp_value)?1:0));
                        return tmp_value<v;
                    case "eq":
                        //equals then current
                        Log.i(TAG,String.format("eq %d = %d = %d",tmp_value,v,(v==tmp_value)?1:0));
                        return v==tmp_value;
                }
            }catch(NumberFormatException e) {
                Log.i(TAG,"NumberFormatException", e);
            }
            return true;
        }

    }
    @SerializedName("destination")
    public Destination destination;

    @SerializedName("time_start")
    public Date timeStart;

    @SerializedName("time_to_live")
    public Date timeToLive;

    /**
     * From remote messages this becomes true only for the exact string "true". Any other text sets
     * it to false.
     */
    @SerializedName("not_public")
    public Boolean notPublic=false;




    @SerializedName("value")
    public String value;
    @SerializedName("title")
    public String title;

    @SerializedName("body")
    public String body;

    @SerializedName("icon")
    public String  icon;

    public boolean isSkip=false;

    public Uri getDeepLink(){
        // Builds a content URI from the app's package name and the notification id. For example,
        // id 42 gives a path ending in /notification/42.
        return Uri.parse("content://" + WinTools.getContext().getPackageName() + "/notification/" + id);
    }

    public boolean run() {
        // Returns false without performing any action.
        return false;
    }

    /**
     * Builds a notification from a remote message's title, body and data map. Recognised data keys
     * override or fill fields, unknown keys are only logged, and conditions and restrictions are
     * decoded from JSON strings.
     */
    public static PushNotification parserRemoteMessage(String title, String body, Map<String, String> data) {

        PushNotification pushNotification = new PushNotification();
        // The message title and body seed both the notification and its destination. Data entries
        // with the matching keys then replace them individually.
        pushNotification.destination = new Destination();
        pushNotification.destination.title = title;
        pushNotification.title=title;
        pushNotification.body=body;
        pushNotification.destination.description = body;
        Log.d(TAG, "remoteMessage.getData().size: " + data.size());
        Log.d(TAG, "remoteMessage: " + new Gson().toJson(data));

        // value defaults to "0" only when data has entries; with an empty map it stays null.
        if (!data.isEmpty()) {
            pushNotification.value = "0";
            // Each entry is tested against every recognised key. Because map keys are unique, each
            // field is set from data at most once.
            for (Map.Entry<String, String> en : data.entrySet()) {
/*
		•	type - object type
		•   src - data
		•   value - value
*/
                Log.d(TAG, "key: " + en.getKey() + " value:" + en.getValue());

                if (en.getKey().equals("type")) {
                    pushNotification.destination.type = en.getValue();
                }
                if (en.getKey().equals("src")) {
                    pushNotification.destination.src = en.getValue();
                }
                if (en.getKey().equals("value")) {
                    pushNotification.value = en.getValue();
                }
                if (en.getKey().equals("title")) {
                    // The title key changes only the destination title, while notification_title
                    // changes the notification's own title.
                    pushNotification.destination.title = en.getValue();
                }

                if (en.getKey().equals("notification_title")) {
                    pushNotification.title = en.getValue();
                }
                if (en.getKey().equals("description")) {
                    pushNotification.body = en.getValue();
                }
                if (en.getKey().equals("subtitle")) {
                    pushNotification.destination.description = en.getValue();
                }

                if (en.getKey().equals("action")) {
                    pushNotification.action = en.getValue();
                }
                if (en.getKey().equals("icon")) {
                   pushNotification.icon = en.getValue();
                }

                if (en.getKey().equals("video_preview")) {
                    pushNotification.videoPreview = en.getValue();
                }
                if (en.getKey().equals("preview")) {
                    pushNotification.preview = en.getValue();
                }

                if (en.getKey().equals("time_to_live")) {
                    try {

                        // A value shorter than the date format is logged and leaves timeToLive
                        // unset.
                        pushNotification.timeToLive = TimeFunc.parse(en.getValue());
                        if (pushNotification.timeToLive != null) {

                            Log.i(TAG,"pushNotification.timeToLive:" +pushNotification.timeToLive);
                        }
                    } catch(StringIndexOutOfBoundsException e){
                        Log.i(TAG, "StringIndexOutOfBoundsException", e);
                    }
                }
                if (en.getKey().equals("time_start")) {
                    try {
                        // Uses the same parsing and logging as time_to_live, leaving timeStart
                        // unset when the value is too short.
                        pushNotification.timeStart = TimeFunc.parse(en.getValue());
                        if (pushNotification.timeStart != null) {
                            Log.i(TAG,"pushNotification.timeStart:" +pushNotification.timeStart);

                        }
                    } catch(StringIndexOutOfBoundsException e){
                        Log.i(TAG, "StringIndexOutOfBoundsException", e);
                    }
                }
                if (en.getKey().equals("not_public")) {
                    pushNotification.notPublic = en.getValue().equals("true");
                    Log.i(TAG,"not_public:" +pushNotification.notPublic);
                }
                try {
                    if (en.getKey().equals("icon_type")) {
                        // A non-numeric icon_type resets iconType to 0 instead of failing the
                        // whole parse.
                        pushNotification.iconType = Integer.parseInt(en.getValue());
                    }
                }catch(NumberFormatException e) {
                        pushNotification.iconType = 0;
                }
                if (en.getKey().equals("id")) {
                    try {
                        // A non-numeric id becomes 0, which also puts 0 into the deep link path.
                        pushNotification.id = Long.parseLong(en.getValue());
                    }catch(NumberFormatException e) {
                        pushNotification.id= 0;
                    }
                }

                try {
                if (en.getKey().equals("conditions")) {
                    Gson gson = new Gson();

                        try {
                            // Expects a JSON array of objects with key, included and values. On a
                            // parse error the error is logged and conditions keeps its previous
                            // value, null for a new notification.
                            pushNotification.conditions = gson.fromJson(en.getValue(), Condition[].class);
                            Log.i(TAG, "conditions:" + en.getValue());
                        }catch(JsonSyntaxException | IllegalArgumentException | UnsupportedOperationException | java.lang.NoSuchMethodError e){
                             Log.i(TAG, "JsonSyntaxException", e);
                        }

                    }
                }
                catch( NoSuchFieldError | java.lang.NoSuchMethodError e){
                    Log.i(TAG, "NoSuchFieldError", e);
                }
                try {
                    if (en.getKey().equals("restrictions")) {
                        Gson gson = new Gson();
                        try {
                            // Expects a JSON array of objects with key, a single string under
                            // values, and type_of_comparison. Parse errors are logged and leave
                            // restrictions unchanged.
                            pushNotification.restrictions = gson.fromJson(en.getValue(), Restriction[].class);
                            Log.i(TAG, "restrictions:" + en.getValue());
                        }catch(JsonSyntaxException | IllegalArgumentException |  java.lang.NoSuchMethodError e){
                            Log.i(TAG, "JsonSyntaxException", e);
                        }

                    }
                }
                catch( NoSuchFieldError | java.lang.NoSuchMethodError e){
                    Log.i(TAG, "NoSuchFieldError", e);
                }

            }
        }
        return pushNotification;
    }


}
