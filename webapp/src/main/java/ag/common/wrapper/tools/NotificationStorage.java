/*
 * Keeps a list of push notifications as JSON in the "push_notification" preference, so the list
 * survives restarts. The constructor loads the list, and add reloads it before appending; each
 * method that changes the list then writes all of it back through save. get walks the list from an
 * index. It skips entries whose access() is false or whose timeStart is still ahead, and deletes
 * entries whose timeToLive has passed before starting again from the first entry.
 */
package ag.common.wrapper.tools;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Хранилище push уведомлений в настройках приложения
 *
 */
public class NotificationStorage {

    private final static String TAG = "NotificationStorage";

    /**
     * In-memory copy of the stored list; restore assigns a new list to this field instead of
     * clearing the old one.
     */
    private ArrayList<PushNotification> pushNotifications = new ArrayList<PushNotification>();

    public NotificationStorage() {
        restore();
    }

    protected synchronized void save() {
        try {
            // Uses the same date format as restore so saved dates parse back. If toJson hits a
            // ConcurrentModificationException while iterating, it is logged and the preference
            // keeps its previous value.
            String notificationsString = new GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss").create().toJson(pushNotifications);
            Log.i(TAG, "save: " + notificationsString);
            GlobalVar.GlobalVars().setPrefStr("push_notification", notificationsString);
            Log.i(TAG, "size: " + pushNotifications.size());
        } catch (ConcurrentModificationException cmd) {
            Log.i(TAG, "ConcurrentModificationException", cmd);
        }

    }

    protected void restore() {
        String pushNotificationStored = GlobalVar.GlobalVars().getPrefStr("push_notification");
        Log.i(TAG, "restore:" + pushNotificationStored);
        // A missing or empty preference gives an empty list.
        if (pushNotificationStored != null && !pushNotificationStored.isEmpty()) {

            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("MMM dd, yyyy HH:mm:ss");
            Gson gson = builder.create();

            Type listType = new TypeToken<ArrayList<PushNotification>>() {
            }.getType();

            try {
                Log.i(TAG, "type: " + listType);
                // Malformed JSON lands in the catch and resets the list to empty, so the next save
                // overwrites the stored value with an empty array.
                pushNotifications = gson.fromJson(pushNotificationStored, listType);
            } catch (Exception e) {
                Log.i(TAG, "Exception:", e);
                pushNotifications = new ArrayList<PushNotification>();
            }

            Log.i(TAG, "restore size: " + pushNotifications.size());

        } else {
            Log.i(TAG, "restore empty");
            pushNotifications = new ArrayList<PushNotification>();
        }

    }

    public void add(PushNotification pushNotification) {
        // Reloads from preferences first, so entries stored since construction are kept when save
        // overwrites the preference.
        restore();
        Log.i(TAG, "Add: " + pushNotification.id);
        pushNotifications.add(pushNotification);
        save();
    }

    public int size() {
        int size = pushNotifications.size();
        Log.i(TAG, "size: " + size);
        return size;
    }

    public void removeId(int id) {

        // Only the first entry with a matching id is removed. An unknown id leaves the list
        // unchanged but still saves. Unlike add, this acts on the in-memory list without
        // reloading.
        PushNotification target = null;
        for (PushNotification pushNotification : pushNotifications) {
            if (pushNotification.id == id) {
                target = pushNotification;
                break;
            }
        }

        if (target != null)
            pushNotifications.remove(target);

        Log.i(TAG, "remove size: " + pushNotifications.size());

        save();
    }

    public void remove(PushNotification pushNotification) {
        Log.i(TAG, "remove: " + pushNotification.id);
        // Removal uses PushNotification equality; get passes the same instance it read from the
        // list.
        pushNotifications.remove(pushNotification);
        Log.i(TAG, "remove size: " + pushNotifications.size());
        save();
    }

    public PushNotification get() {
        int[] services = new int[0];
        // Defaults to "[]", which parses to an empty array; on malformed JSON, services stays the
        // empty array set above.
        String serviceIdString = GlobalVar.GlobalVars().getPrefStr("user.subscription", "[]");

        try {
            services = new Gson().fromJson(serviceIdString, int[].class);
        } catch (JsonSyntaxException e) {
            Log.i(TAG, "JsonSyntaxException:", e);
        }

        // These preferences are written by PushManager.userProperty; the search starts at index 0.
        int providerId = (int) GlobalVar.GlobalVars().getPrefLong("provider.id", 0);
        String role = GlobalVar.GlobalVars().getPrefStr("profile.role");
        String status = GlobalVar.GlobalVars().getPrefStr("user.stat");
        return get(0, providerId, role, status, services);
    }

    public PushNotification get(int providerId, String role, String status, int[] services) {
        return get(0, providerId, role, status, services);
    }

    public PushNotification get(int index, int providerId, String role, String status, int[] services) {
        PushNotification result = null;
        if (size() > index) {

            PushNotification pushNotification = pushNotifications.get(index);
            Log.i(TAG, "pushNotification.access: " + pushNotification.access());
            Log.i(TAG, "timeToLive:" + pushNotification.timeToLive);
            Log.i(TAG, "timeStart: " + pushNotification.timeStart);
            // Example: for [A expired, B starting later, C ready], A is removed and saved and the
            // search restarts at 0. B is now first, so it is skipped to index 1, and C is
            // returned. When index reaches size, the result is null.
            if (pushNotification.access()) {
                if (pushNotification.timeToLive != null &&
                        pushNotification.timeToLive.getTime() < System.currentTimeMillis()) {
                    Log.i(TAG, "remove timeToLive:" + pushNotification.timeToLive);
                    remove(pushNotification);
                    // Restarts at 0 because the removal shifted later entries down one place.
                    result = get(providerId, role, status, services);
                } else if (pushNotification.timeStart != null && pushNotification.timeStart.getTime() > System.currentTimeMillis()) {
                    Log.i(TAG, "timeStart: next");
                    result = get(index + 1, providerId, role, status, services);
                } else {
                    Log.i(TAG, "get ok: " + pushNotification.id);
                    result = pushNotification;
                }
            } else {
                result = get(index + 1, providerId, role, status, services);
            }
        }

        return result;
    }
}
