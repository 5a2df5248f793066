package io.fabric.sdk.android;

/** Stand-in for Fabric's kit base class: a component that Fabric.with starts. */
public abstract class Kit {
    protected void onStart(android.content.Context context, String apiKey) {
    }
}
