/*
 * Turns an incoming Android Intent's URI into a deep-link action. The first path segment picks a
 * DeepTask from a registry filled by init, later segments supply an id and per-type options, and
 * query parameters are read through the static helpers. The entry points get, run and exist share
 * the static intentData and intentActivity fields. Each one sets those fields from an intent and
 * calls single, which records metrics and may rewrite push-notification extras into a URI, then
 * reads the URI again because single may have replaced it. exist only resolves a task's auth
 * level, get fills a task's fields without running it, and run fills and executes the task.
 */
package ag.a24h.Managers;

import ag.a24h.api.models.system.PushNotification;
import ag.common.data.DataLongObject;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;
import ag.counters.Metrics;
import ag.service.stat.PushNotificationStats;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Менеджер deepLink
 * структура пути:
 *     /{тип}/{id}[/...]
 *      content
 *          {id}/{open|play|library}[/номер библиотеки]
 *      channels
 *          {id}[/start_time]  unix timestamp
 */
public class DeepLinkManger extends Manager {
    private static final String TAG = DeepLinkManger.class.getSimpleName();

    /**
     * The URI last read by an entry point. All query-parameter helpers read from it, so they
     * return their defaults until get, run or exist has been called.
     */
    protected static Uri intentData;
    /**
     * The intent that single passes to checkLaunch. run takes it from the activity rather than
     * from its intent argument, so the two can be different objects.
     */
    protected static Intent intentActivity;

    /**
     * Shared instance used by the static entry points. Its constructor fills tasks, so dispatch
     * needs no separate setup.
     */
    protected static DeepLinkManger deepLinkManger = new DeepLinkManger();

    /**
     * Keyed by the first path segment, for example "content" in /content/42/play. Several keys
     * share a handler, such as "channels" and "ichannels".
     */
    protected HashMap<String, DeepTask> tasks = new HashMap<>();

    /**
     * Presence check only: any non-empty value counts, so ?flag=0 still gives true. A missing
     * parameter or a missing URI gives false.
     */
    public static boolean getBool(String param) {
        if (intentData != null) {
            String value = intentData.getQueryParameter(param);
            return value != null && !value.isEmpty();
        }
        return false;
    }

    /**
     * Three outcomes: the parsed value, 0 when the URI or parameter is missing or empty, and -1
     * when the value is not an integer. So ?n=abc gives -1 and ?n= gives 0, and a literal ?n=0
     * cannot be told apart from a missing one.
     */
    public static int getNumber(String param) {
        if (intentData != null) {
            try {
                String value = intentData.getQueryParameter(param);
                if (value != null && !value.isEmpty())
                    return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.i(TAG, "NumberFormatException", e);
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns null both when there is no URI and when the parameter is absent.
     */
    public static String getString(String param) {
        if (intentData != null)
            return intentData.getQueryParameter(param);
        return null;
    }

    /**
     * Only read and written through the two accessors below, which log every access.
     */
    private static boolean isUse = false;
    public static boolean isUse() {
        Log.i(TAG, "isUse: "+isUse);
        return isUse;
    }

    public static void setIsUse(boolean x) {
        Log.i(TAG, " set isUse: "+x);
        isUse = x;
    }

    /**
     * Builds a task from the current activity's intent without running it. Returns null when there
     * is no activity, no path, or no task registered for the first segment.
     */
    public static DeepTask get() {
        Activity activity = WinTools.CurrentActivity();
        if(activity != null) {
            Intent intent = activity.getIntent();
            intentData = intent.getData();
            intentActivity = WinTools.CurrentActivity().getIntent();
            Log.i(TAG, ">getData:" + intentData);
            // single may replace the intent's data with a push notification's deep link, so the
            // data is read again on the next line.
            single();

            intentData = intent.getData();
            Log.i(TAG, ">getAction:" + intent.getAction());
            Log.i(TAG, ">getData:" + intentData);

            // A null last segment means the URI has no path, for example scheme and host only.
            if (intentData != null && intentData.getLastPathSegment() != null) {
                List<String> pathSegments = intentData.getPathSegments();
                Log.i(TAG, "pathSegments: " + pathSegments.size());
                if (!pathSegments.isEmpty()) {
                    return deepLinkManger.getTask(pathSegments);
                }
            }
        }
        return null;
    }

    /**
     * Returns true when a registered task was found and started. Otherwise it runs action, if
     * non-null, and returns false. action is also handed to the task, which may call it itself, as
     * startNotification does on unreadable JSON.
     */
    public static boolean run(Intent intent, Activity activity, Runnable action) {
        intentData = intent.getData();
        // checkLaunch in single works on the activity's own intent. The re-read two lines later
        // uses the argument intent, so it only sees a rewritten URI when both are the same object.
        intentActivity = activity.getIntent();

        Log.i(TAG, ">getData:" + intentData);
        single();

        intentData = intent.getData();
        Log.i(TAG, ">getAction:" + intent.getAction());
        Log.i(TAG, ">getData:" + intentData);
        boolean result = false;
        if (intentData != null && intentData.getLastPathSegment() != null) {
            List<String> pathSegments = intentData.getPathSegments();
            Log.i(TAG, "pathSegments: " + pathSegments.size());
            if (!pathSegments.isEmpty()) {
                result = deepLinkManger.parse(activity, pathSegments, action);
                Log.i(TAG, "parse: start: " + result);
            }
        }
        if( action != null && !result ){
            action.run();
        }
        return result;
    }

    /**
     * True only when the first segment maps to a task whose auth level is not none. It still sends
     * the one-time start_deeplink metric through parse.
     */
    public static boolean exist(Intent intent){
        // Here the argument itself goes to checkLaunch, so a notification intent already carries
        // its deep link when the data is read again.
        intentActivity = intent;
        intentData = intent.getData();

        single();

        intentData = intent.getData();
        Log.i(TAG, ">getAction:" + intent.getAction());
        Log.i(TAG, ">getData:" + intent.getData());

        if (intentData != null && intentData.getLastPathSegment() != null) {
            List<String> pathSegments = intentData.getPathSegments();
            if (!pathSegments.isEmpty()) {
                return deepLinkManger.parse(pathSegments) != DeepTask.AuthType.none;
            }
        }
        return false;
    }

    /**
     * isStart limits the start_deeplink_* metric to once per process across parse and getTask.
     * needCheck does the same for call_target_*.
     */
    protected static boolean isStart = false;
    protected static boolean needCheck = true;
    /**
     * Sends call_target_<target> only on the first call, using whatever intentData held then.
     * checkLaunch runs on every call.
     */
    protected static void single(){
        Log.i(TAG, "single: "+needCheck+" intentActivity: "+intentActivity);
        if(needCheck) {
            needCheck = false;
            if (intentData != null) {
                String target = getString("target");
                if ( target != null && !target.isEmpty()) {
                    Metrics.event("call_target_" + target, 0);
                    Log.i(TAG, "event: call_target_" + target);
                }
            }
        }
        checkLaunch(intentActivity);
    }

    /**
     * Has two jobs. First, when the extras contain "type", it builds a PushNotification from the
     * title, the description and all extras as strings. It sets the action to NOTIFICATION and the
     * data to the notification's deep link, and stores the notification as JSON under
     * "notification" for startNotification to read. Second, it reports the launcher extra.
     */
    public static void checkLaunch(Intent intent){
        if(intent != null){
            String param = intent.getStringExtra("launcher");
            Log.d(TAG, "getExtras: "+ intent.getExtras());
            if(intent.getExtras() !=null ){
                HashMap<String, String> dataBundle = new HashMap<>();
                for (String key : intent.getExtras().keySet()) {
                    Object value = intent.getExtras().get(key);
                    Log.d(TAG, "Key: " + key + " Value: " + value);
                    // String.valueOf turns a null extra into the text "null" and non-string
                    // extras, such as ints, into their text form.
                    dataBundle.put(key, String.valueOf(value));
                }
                if(intent.getExtras().getString("type") != null){
                    PushNotification pushNotification = PushNotification.parserRemoteMessage(
                            intent.getExtras().getString("title"),
                            intent.getExtras().getString("description"),
                            dataBundle
                    );
                    intent.setAction("NOTIFICATION");
                    intent.setData(pushNotification.getDeepLink());
                    intent.putExtra("notification", new Gson().toJson(pushNotification));
                }
            }
            Log.i(TAG, "launcher:" + param);
            if (param != null && !param.isEmpty()) {
                Metrics.event("launcher_" + param, 0);
                Log.i(TAG, "event: launcher_" + param);
                // The extra is set to an empty string rather than removed. The isEmpty check above
                // then skips the metric when the same intent is seen again.
                intent.putExtra("launcher", "");
            }
        }
    }

    public static DeepLinkManger getInstance() {
        return deepLinkManger;
    }

    /**
     * Resolves only the auth level; nothing is run. The second segment is parsed just for the
     * metric value: /content/abc logs the exception and sends 0. The "source" query parameter is
     * reported together with the one-time start event.
     */
    protected DeepTask.AuthType parse(List<String> commands) {
        String type = commands.get(0);
        // Exact, case-sensitive match on the first segment. An unknown segment falls through to
        // none.
        DeepTask deepTask = tasks.get(commands.get(0));
        long contentId = 0;
        if (commands.size() > 1) {
            String value = commands.get(1);
            try {
                contentId = DataLongObject.getLong(value);
            } catch (NumberFormatException e) {
                Log.i(TAG, "NumberFormatException", e);
            }
        }
        if (!isStart) {
            Metrics.event("start_deeplink_" + type, contentId);
            String param = getString("source");
            if(param != null){
                Metrics.event("source", 0, param);
            }
            isStart = true;
        }
        if (deepTask != null) {
            return deepTask.accept(commands);
        }
        return DeepTask.AuthType.none;
    }

    /**
     * Writes the link's values into the shared task instance registered for the type, so every
     * call resets Library and startTime and the previous link's values do not carry over. For
     * example, /content/42/library/3 gives id "42" and Library 3, /content/42 defaults play to
     * "open" and leaves Library null, and /channels/7/1234 gives startTime 1234.
     */
    protected DeepTask getTask(List<String> commands) {
        String type = commands.get(0);
        DeepTask deepTask = tasks.get(commands.get(0));
        long contentId = 0;
        String id = "";
        if (commands.size() > 1) {
            id = commands.get(1);
            contentId = DataLongObject.getLong(id);
        }
        if (deepTask != null) {
            deepTask.id = id;
            deepTask.type = type;
            deepTask.commands = commands;
            deepTask.target = getString("target");
            deepTask.Library = null;
            deepTask.startTime = null;

            // The switch is on the raw type, so "icontent" and "ichannels" get no Library or
            // startTime even though they share handlers with "content" and "channels".
            switch (type) {
                case "content":
                    String play = "open";
                    if (commands.size() > 2) {
                        play = commands.get(2);
                    }
                    switch (play) {
                        case "play":
                        case "library":
                            // Library is set only when positive, so /content/42/play/0 and
                            // /content/42/play both leave it null.
                            int library = 0;
                            try {
                                if (commands.size() > 3) {
                                    library = Integer.parseInt(commands.get(3));
                                }
                                if (library > 0) {
                                    deepTask.Library = library;
                                }
                            } catch (NumberFormatException e) {
                                Log.i(TAG, "NumberFormatException", e);
                            }
                            break;
                        default:
                    }
                    break;
                case "channels":
                    try {
                        long start_time = 0;
                        if (commands.size() > 2) {
                            start_time = Long.parseLong(commands.get(2));
                        }
                        // A zero or negative value leaves startTime null. A non-numeric one is
                        // logged and also leaves it null.
                        if (start_time > 0) {
                            deepTask.startTime = start_time;
                        }
                    } catch (NumberFormatException e) {
                        Log.i(TAG, "NumberFormatException", e);
                    }
                    break;
            }
            // Unlike the auth-only parse, this path does not report the "source" parameter.
            if (!isStart) {
                Metrics.event("start_deeplink_" + type, contentId);
                isStart = true;
            }
            Log.i(TAG, "deepTask: " + deepTask.type);
            return deepTask;
        }
        return null;
    }

    // выполняет задание deep link
    protected boolean parse(Activity activity, List<String> commands, Runnable action) {
        // Returns true once a task is found, whatever its handler then does. The id string is
        // converted to a number again for the handler.
        DeepTask deepTask = getTask(commands);
        if (deepTask != null) {
            Log.i(TAG, "deepTask: " + commands);
            deepTask.run(activity, DataLongObject.getLong(deepTask.id), commands, action);
            return true;
        }
        return false;
    }

    /**
     * tasks is initialized before the constructor body runs, so init can fill it here.
     */
    public DeepLinkManger(){
        init();
    }

    /**
     * Only promo_key, packets, packet and ipacket require auth; every other key is guest. Each
     * handler lambda ignores the arguments it does not need, and only "notification" passes action
     * on.
     */
    public void init(){
        tasks.put("fav_channel", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, action) -> startChannel(activity, "favchannel", id, commands)));
        tasks.put("channels", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, action) -> startChannel(activity, "channel", id, commands)));
        tasks.put("ichannels", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, action) -> startChannel(activity, "channel", id, commands)));
        tasks.put("channel", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, action) -> startSystemChannel(activity, id,  commands)));
        tasks.put("live", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, action) -> startLive(activity)));
        tasks.put("catalog", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, action) -> startLive(activity)));
        tasks.put("category", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, action) -> startCategory(activity, id)));
        tasks.put("epg", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, action) -> startEPG(activity)));
        tasks.put("search", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, action) -> startSearch(activity)));
        tasks.put("profile", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands, action) -> startProfile(activity, id)));
        tasks.put("promo_key", new DeepTask(DeepTask.AuthType.auth, (activity, id, commands, action) -> startPromoKey(activity, id)));
        tasks.put("packets", new DeepTask(DeepTask.AuthType.auth, (activity, id, commands, action) -> startPackets(activity, id)));
        tasks.put("packet", new DeepTask(DeepTask.AuthType.auth, (activity, id, commands, action) -> startPacket(activity, "packet", id)));
        tasks.put("ipacket", new DeepTask(DeepTask.AuthType.auth, (activity, id, commands, action) -> startPacket(activity, "ipacket", id)));
        tasks.put("content", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands,  action) -> startContent(activity, "content", id, commands)));
        tasks.put("person", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands,  action) -> startPerson(activity, "person", id)));
        tasks.put("icontent", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands,  action) -> startContent(activity, "content", id, commands)));
        tasks.put("row", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands,  action) -> startRow(activity, id)));
        tasks.put("rowset", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands,  action) -> startRowset(activity, id)));
        tasks.put("home", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands,  action) -> startHome(activity, id)));
        tasks.put("notification", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands,  action) -> startNotification(activity, id, action)));
        tasks.put("open_url", new DeepTask(DeepTask.AuthType.guest, (activity, id, commands,  action) -> startOpenUrl(activity)));
    }

    /**
     * Consumes the JSON that checkLaunch stored: it parses the notification, hands it to
     * NotificationWrapper, records a deep_show stat and then opens the notification screen. When
     * the extra is missing, the screen is still opened. On malformed JSON, startCommon is skipped
     * and the caller's action runs instead.
     */
    protected void startNotification(Activity activity, long id, Runnable action) {
        try {
            Intent intent = activity.getIntent();
            String param = intent.getStringExtra("notification");
            Log.i(TAG, "startNotification: " + param);
            // Sent on every call, including calls without a stored payload.
            Metrics.event("call_deeplink_notification", 0, "", "offer");
            if(param != null && !param.isEmpty()) {
                PushNotification pushNotification = new Gson().fromJson(param, PushNotification.class);
                NotificationWrapper.setPushNotification(pushNotification);
                PushNotificationStats.action(pushNotification, "deep_show");
                // stored once: later runs of the same intent find nothing to store again
                intent.removeExtra("notification");
                intent.removeExtra("type");
            }
            startCommon(activity, "notification", id, () -> {});
        } catch (JsonSyntaxException e) {
            Log.i(TAG, "JsonSyntaxException", e);
            action.run();
        }
    }

    protected void startHome(Activity activity, long id) {
        // The callback given to startCommon only logs.
        startCommon(activity, "home", id, () -> { Log.i(TAG, "startHome"); } );
    }

    protected void startRowset(Activity activity, long id) {
        startCommon(activity, "rowset", id, () -> {});
    }

    protected void startRow(Activity activity, long id) {
        startCommon(activity, "row", id, () -> {});
    }

    /**
     * The first parameter is named id but carries the type string ("person"), and the numeric id
     * arrives as personId.
     */
    protected void startPerson(Activity activity, String id, long personId) {
        startCommon(activity, id, personId, () -> {});
    }

    protected void startCategory(Activity activity, long id) {
    }

    protected void startChannel(Activity activity, String type, long id, List<String> commands) {
        // Delegates to the five-argument overload with a null action.
        startChannel(activity, type, id, commands, null);
    }

    protected void startLive(Activity activity) {
    }

    protected void startEPG(Activity activity) {
    }

    protected void startProfile(Activity activity, long id) {
    }

    protected void startSearch(Activity activity) {
    }

    protected void startPromoKey(Activity activity, long id) {
    }

    /**
     * The callback posts a log of the path segments 100 ms later on the calling thread's Looper,
     * which new Handler() requires to exist.
     */
    protected void startContent(Activity activity, String type, long id, List<String> commands) {
        startCommon(activity, type, id, () ->
             new Handler().postDelayed(() -> Log.i(TAG, "params:"+commands.toString()), 100));
    }

    protected void startPacket(Activity activity, String type, long id) {
        startCommon(activity, type, id, () -> {});
    }

    protected void startPackets(Activity activity, long id) {
        startCommon(activity, "packets", id, () -> {});
    }

    /**
     * Hands the "url" query parameter to whichever app handles ACTION_VIEW. A missing url does
     * nothing.
     */
    protected void startOpenUrl(Activity activity) {
        String url = getString("url");
        Log.i(TAG, "url: "+url);
        if(url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    protected void startSystemChannel(Activity activity, long id, List<String> id2) {
    }

    /**
     * Shared hook for most screen types. It receives the type string, the numeric id and a
     * callback.
     */
    protected void startCommon(Activity activity, String params, long id, Runnable action) {
        return;
    }

    /**
     * Receives the channel kind ("channel" or "favchannel"), the numeric id and the full path. The
     * four-argument form passes a null action.
     */
    protected void startChannel(Activity activity, String what, long params, List<String> commands, Runnable action) {
        return;
    }

    protected void startWithLoad(Activity activity, Intent intent) {
    }

    /**
     * Задача deep link с уровнем авторизации AuthType
     */
    public static class DeepTask {

        /**
         * none doubles as "no task found", which is why exist treats it as no deep link.
         */
        public enum AuthType{
            none,
            guest,
            auth,
        }

        /**
         * Уровень необходимой авторизации
         */
        protected AuthType needAuth = AuthType.none;
        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;
        @SerializedName("property")
        public List<String> commands = new ArrayList<>();
        @SerializedName("library_id")
        public Integer Library;
        @SerializedName("target")
        public String target;
        @SerializedName("start_time")
        public Long startTime;

        private transient Run run;

        public DeepTask(AuthType authType, Run run) {
            needAuth = authType;
            this.run = run;
        }

        /**
         * Leaves needAuth at none, so exist reports false for a task built this way.
         */
        public DeepTask(Run run) {
            this.run = run;
        }

        /**
         * Ignores props and returns the fixed level set at construction.
         */
        public AuthType accept(List<String> props) {
            return needAuth;
        }

        /**
         * With a null handler the call does nothing.
         */
        public void run(Activity activity, long contentId, List<String> commands, Runnable action) {
            if (run != null) {
                run.run(activity, contentId, commands, action);
            }
        }

        public interface Run {
            void run(Activity activity, long id, List<String> commands, Runnable action);
        }
    }

    /**
     * Single-method callback that reports a yes/no result.
     */
    public interface AuthCheck {
        void result(boolean canUse);
    }

}
