/*
 * Reports network connectivity and runs a loop that calls NotificationWrapper.runNotification once
 * a minute. isOnline caches the ConnectivityManager in a static field and treats any failure to
 * query it as online. checksOnline(int) stores its count in nCheckCounter and then starts the
 * loop.
 */
package ag.system;

import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Проверяет состояние сети
 *
 */

public class OnlineChecker {

    private final static String TAG = "OnlineChecker";
    private static ConnectivityManager cm;
    private static int nCheckCounter;

    /**
     * Проверяем состояние соединеия
     * возвращаем true если все пучком
     */
    public static boolean isOnline() {

        // Fetched once and cached; if getSystemService returns null, the fetch is repeated on the
        // next call.
        if (cm == null)
            cm = (ConnectivityManager) WinTools.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            try {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // A network that is still connecting counts as online.
                return (info != null && info.isConnectedOrConnecting());
            } catch (SecurityException | IllegalArgumentException | OutOfMemoryError e) {
                return true; // не имеем права посмотреть - пустим дальше как есть
            } catch (RuntimeException e) {
                e.printStackTrace();
                return true;
            }
        } else
            return true;
    }

    /**
     * Запоминаем счётчик и запускаем периодическую проверку
     */
    public static void checksOnline(int nCount) {
        nCheckCounter = nCount;
        checksOnline();
    }

    /**
     * Запуск уведомлений с повтором раз в минуту
     */

    public static void checksOnline() {
        try {
            NotificationWrapper.runNotification();
            // Each run posts the next one 60000 ms (one minute) later. If runNotification or the
            // Handler creation throws, the catch ends the loop because nothing is posted. A second
            // call while the loop runs starts a second loop.
            new Handler().postDelayed(OnlineChecker::checksOnline, 60000);
        } catch (NoSuchMethodError | NullPointerException | ExceptionInInitializerError | IllegalAccessError | OutOfMemoryError | VerifyError e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (LinkageError e) {
            e.printStackTrace();
        }
    }

}
