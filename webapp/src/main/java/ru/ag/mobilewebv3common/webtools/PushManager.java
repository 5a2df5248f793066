/*
 * JavaScript bridge between the web page and stored push notifications. userProperty saves user
 * properties to preferences, which the no-argument NotificationStorage.get() reads back. getPush
 * returns the next eligible notification as JSON, and delete removes one by id. The static coll
 * methods call AndroidPushManagerEvent callbacks through the most recently constructed instance
 * and return false when there is none.
 */
package ru.ag.mobilewebv3common.webtools;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;
import ag.common.wrapper.tools.NotificationStorage;
import ag.service.AppNotifyManager;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import ru.ag.mobilewebv3common.MainActivity;

/**
 * Транспорт для передачи пуш нотификаций
 *
 */
public class PushManager extends WebClass {

    private static final String TAG = "PushManager";
    private static PushManager pushManager;

    public PushManager(final Activity context, final WebView webView) {
        super(context, webView);
        pushManager = this;
    }

    /**
     * количество уведомлений ожидающих просмотра
     */
    @JavascriptInterface
    public int getPushCount() {
        // Counts the whole in-memory list, including entries that get would skip or expire, so it
        // can exceed what getPush yields.
        int count = NotificationWrapper.getNotificationStorage().size();
        Log.i(TAG, "size: " + count);
        return count;
    }

    /**
     * Было ли предоставлено разрешение на пуш уведомления
     */
    @JavascriptInterface
    public boolean pushAccepted() {
        Activity activity = WinTools.CurrentActivity();
        // A null or non-MainActivity current activity gives false.
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).pushAccepted();
        }
        return false;
    }

    /**
     * иницируем диалог выбора разрешения
     */
    @JavascriptInterface
    public boolean requestAcceptState() {
        Activity activity = WinTools.CurrentActivity();
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).callPushAccept();
        }
        return false;

    }

    /**
     * Called after a notification deep link. A true result only means the call was posted to the
     * UI thread.
     */
    public static boolean collNewPushNotification() {
        Log.i(TAG, "collPushTokenEvent:");
        boolean result = true;
        if (pushManager != null) {
            Log.i(TAG, "collPushTokenEvent:ok");
            pushManager.mContext.runOnUiThread(() -> pushManager.webView.loadUrl("javascript:AndroidPushManagerEvent.onNewPush()"));
        } else {
            Log.i(TAG, "collPushTokenEvent:skip");
            result = false;
        }
        return result;
    }

    public static boolean collPushAccept() {
        Log.i(TAG, "collPushAccept:");
        boolean result = true;
        if (pushManager != null) {
            Log.i(TAG, "collPushTokenEvent:ok");
            pushManager.mContext.runOnUiThread(() -> pushManager.webView.loadUrl("javascript:AndroidPushManagerEvent.onAcceptedPush()"));
        } else {
            Log.i(TAG, "collPushAccept:skip");
            result = false;
        }
        return result;
    }

    /**
     * Устанавливаем параметры пользователя
     */
    @JavascriptInterface
    public void userProperty(int providerId, String role, String status, int[] services) {
        // Services are stored as a JSON array such as [3,7]. provider.id is stored as a long and
        // narrowed back to int when read.
        GlobalVar.GlobalVars().setPrefStr("user.subscription", new Gson().toJson(services));
        GlobalVar.GlobalVars().setPrefLong("provider.id", providerId);
        GlobalVar.GlobalVars().setPrefStr("profile.role", role);
        GlobalVar.GlobalVars().setPrefStr("user.stat", status);
    }

    /**
     * Сохраняем параметры пользователя и возвращаем очередное уведомление
     */
    @JavascriptInterface
    public String getPush(int providerId, String role, String status, int[] services) {
        Log.i(TAG, "getPush");

        // Saved first, so a later no-argument get() uses the same values as this call.
        userProperty(providerId, role, status, services);

        NotificationStorage notificationStorage = NotificationWrapper.getNotificationStorage();
        PushNotification pushNotification = notificationStorage.get(providerId, role, status, services);
        // When no notification qualifies, Gson serializes the null result as the string "null".
        return new Gson().toJson(pushNotification);
    }

    /**
     * от клиента приходит id уведомления для удаления
     */
    @JavascriptInterface
    public void delete(int id) {
        Log.i(TAG, "delete: " + id);
        NotificationStorage notificationStorage = NotificationWrapper.getNotificationStorage();
        // Removes from the shared storage's in-memory list and then saves the whole list.
        notificationStorage.removeId(id);
    }

    @JavascriptInterface
    public void send(String title, String description) {
        Log.i(TAG, "sendTile: " + title + " description: " + description);
        AppNotifyManager.sendTile(WinTools.getContext(), title, description);
    }

}
