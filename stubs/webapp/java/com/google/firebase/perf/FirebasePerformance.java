package com.google.firebase.perf;

/**
 * Stands in for Firebase Performance Monitoring (com.google.firebase:firebase-perf). The only served
 * version, 22.0.5, needs firebase-common 22 and datastore 1.1 (Kotlin multiplatform, no Maven AAR)
 * and appcompat 1.7, beyond the versions the rest of the web shell uses. Plain stand-in: it keeps
 * the collection switch and measures nothing.
 */
public class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();
    private boolean collectionEnabled = true;

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        collectionEnabled = enable;
    }
}
