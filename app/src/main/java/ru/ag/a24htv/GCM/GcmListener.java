/*
 * Subclasses the Play services GCM listener service and adds nothing of its own.
 */
package ru.ag.a24htv.GCM;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmListener extends GcmListenerService {
}
