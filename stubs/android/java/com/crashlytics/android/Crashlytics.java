package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit (a crash-report service that can't be had here): Fabric starts
 * it, and it reports nothing.
 */
public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
