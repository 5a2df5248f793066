/*
 * Flattens a PushNotification into an Android Bundle of analytics parameters for
 * PushNotificationStats, which passes it to FirebaseWrapper.logEvent.
 */
package ag.service.stat;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.TimeFunc;
import ag.common.tools.WinTools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import ru.ag.mobilewebv3common.R;

public class PushNotificationStatData {

    private static final String TAG = "PushNotificationStatData";

    public static Bundle objectToBundle(PushNotification push) {
        Bundle bundle = new Bundle();

        bundle.putString("application_type", WinTools.getString(R.string.application_type));
        bundle.putLong("version", getVersion());
        // A null action becomes an empty string, so this key is always present; the two time keys
        // are added only when their dates are set.
        bundle.putString("action", push.action == null ? "" : push.action);
        if (push.timeToLive != null)
            bundle.putString("time_to_live", TimeFunc.fullDate4().format(push.timeToLive));
        if (push.timeStart != null)
            bundle.putString("time_start", TimeFunc.fullDate4().format(push.timeStart));
        bundle.putString("title", push.title);
        bundle.putLong("id", push.getId());

        // The destination keys are omitted when there is no destination; a null src is written as
        // an empty string.
        if (push.destination != null) {
            bundle.putString("destination_type", push.destination.type);
            bundle.putString("destination_id", push.destination.getStringId());
            bundle.putString("destination_src", push.destination.src != null ? push.destination.src : "");
        }

        return bundle;
    }

    /**
     * получение информации о версии приложения
     */
    private static long getVersion() {

        long version = 0;

        try {
            PackageInfo pInfo = WinTools.getContext().getPackageManager().getPackageInfo(WinTools.getContext().getPackageName(), 0);
            // getLongVersionCode exists from API 28; older devices use the int versionCode widened
            // to long. If the package lookup throws NameNotFoundException, version stays 0.
            version = (Build.VERSION.SDK_INT >= 28) ? pInfo.getLongVersionCode() : (long) pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "NameNotFoundException", e);
        }

        return version;
    }
}
