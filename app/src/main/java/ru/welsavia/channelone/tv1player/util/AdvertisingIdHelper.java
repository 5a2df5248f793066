/*
 * Fetches the device advertising ID in the background and caches it on one shared instance.
 * setupAdvertisingString starts an AsyncTask only while nothing is cached, and that task's
 * onPostExecute stores the result. getAdvertisingId returns null until then.
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {
    /**
     * Declared volatile so that the unlocked first read in getInstance sees a fully constructed
     * object.
     */
    private static volatile AdvertisingIdHelper instance;

    /**
     * Null means not fetched yet. An empty string means the fetch failed or ad tracking is
     * limited, and it also stops setupAdvertisingString from starting another task.
     */
    private String id = null;

    public static AdvertisingIdHelper getInstance() {
        // Double-checked locking: the re-check inside the lock stops two racing threads from each
        // creating an instance.
        AdvertisingIdHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (AdvertisingIdHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdvertisingIdHelper();
                }
            }
        }
        return localInstance;
    }

    public String getAdvertisingId() {
        return id;
    }

    public void setupAdvertisingString(Context context) {
        if (id == null) new GetGAIDTask(context).execute();
    }

    private class GetGAIDTask extends AsyncTask<String, Integer, String> {
        private Context context;

        GetGAIDTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            AdvertisingIdClient.Info adInfo = null;
            String adId = "";
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                // When limit-ad-tracking is on, the ID is discarded and an empty string is cached.
                if (isLAT) return "";
            } catch (IOException exception) {
                Loggi.e("IO_EXCEPTION: ", exception);
            } catch (GooglePlayServicesNotAvailableException exception) {
                Loggi.e("GOOGLE_PLAY_SERVICES_NOT_AVAILABLE: ", exception);
            } catch (GooglePlayServicesRepairableException exception) {
                Loggi.e("GOOGLE_PLAY_SERVICES_REPAIRABLE: ", exception);
            } catch (Exception exception) {
                Loggi.e("EXCEPTION: ", exception);
            }
            // adInfo stays null when getAdvertisingIdInfo throws, which leaves the empty default.
            if (adInfo != null)
                adId = adInfo.getId();


            return adId;
        }

        @Override
        protected void onPostExecute(String id) {
            // onPostExecute runs on the main thread, so the cached id is written there.
            AdvertisingIdHelper.this.id = id;
        }
    }
}
