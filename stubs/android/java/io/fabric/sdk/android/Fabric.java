package io.fabric.sdk.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Fabric SDK entry point (a crash-report service that can't be had here). Like
 * the real one it reads the {@code io.fabric.ApiKey} meta-data of the manifest and refuses to start
 * without it; it then starts the kits and sends nothing anywhere.
 */
public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits;
    private final String apiKey;

    private Fabric(String apiKey, List<Kit> kits) {
        this.apiKey = apiKey;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        String key = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) key = meta.getString("io.fabric.ApiKey");
        } catch (PackageManager.NameNotFoundException e) {
            key = null;
        }
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Fabric could not be initialized, API key missing from AndroidManifest.xml."
                    + " Add the following tag to your Application element \n"
                    + "\t<meta-data android:name=\"io.fabric.ApiKey\" android:value=\"YOUR_API_KEY\"/>");
        }
        if (singleton == null) {
            List<Kit> list = new ArrayList<>();
            Collections.addAll(list, kits);
            singleton = new Fabric(key, list);
            for (Kit kit : list) kit.onStart(context.getApplicationContext(), key);
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
