package ru.ag.a24htv.Data;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import ru.ag.a24htv.Api24htv2;

/**
 * Platform-wide player settings: the clip played over catch-up that may not be shown, and the
 * seconds at each end of a programme where the real stream is still shown.
 */
public class PlatformConfiguration {
    public static String catchupBlackoutMattressUrl = "";
    public static int catchupBlackoutSafeArea = 0;

    /**
     * Fills the settings from the platform's configuration; they keep their values when the
     * request fails.
     */
    public static void load(Context context) {
        Single<JSONObject> call = Api24htv2.getInstance(context).getPlatformConfiguration();
        call.subscribeOn(Schedulers.io()).subscribe(new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject configuration) {
                catchupBlackoutMattressUrl = configuration.optString("catchup_blackout_mattress_url", catchupBlackoutMattressUrl);
                catchupBlackoutSafeArea = configuration.optInt("catchup_blackout_safe_area", catchupBlackoutSafeArea);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
