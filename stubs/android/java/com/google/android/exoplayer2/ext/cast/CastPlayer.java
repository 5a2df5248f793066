/*
 * Forwards playback to the cast framework, reading the current cast session anew on each call and
 * using its RemoteMediaClient to play, pause and load queues.
 */
package com.google.android.exoplayer2.ext.cast;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Stand-in for the ExoPlayer cast extension's CastPlayer (the extension is not served), with the
 * members the player screen calls. It hands everything on to the real cast framework: the
 * session manager's cast session tells whether a session is available, and its
 * RemoteMediaClient loads the queue and plays or pauses it.
 */
public class CastPlayer {
    private final SessionManager sessionManager;
    private SessionAvailabilityListener sessionAvailabilityListener;
    private boolean playWhenReady;

    public CastPlayer(CastContext castContext) {
        sessionManager = castContext.getSessionManager();
        sessionManager.addSessionManagerListener(new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                if (sessionAvailabilityListener != null) sessionAvailabilityListener.onCastSessionAvailable();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                if (sessionAvailabilityListener != null) sessionAvailabilityListener.onCastSessionAvailable();
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                if (sessionAvailabilityListener != null) sessionAvailabilityListener.onCastSessionUnavailable();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
            }

            // Suspension reports nothing here, while the library's CastPlayer tells the listener
            // the session is unavailable.
            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }
        }, CastSession.class);
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    public boolean isCastSessionAvailable() {
        return remoteMediaClient() != null;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        RemoteMediaClient client = remoteMediaClient();
        if (client == null) return;
        if (playWhenReady) client.play();
        else client.pause();
    }

    /** Loads the queue on the receiver; the result is null when there is no session. */
    public PendingResult<RemoteMediaClient.MediaChannelResult> loadItems(MediaQueueItem[] items, int startIndex, long positionMs, int repeatMode) {
        RemoteMediaClient client = remoteMediaClient();
        if (client == null) return null;
        // repeatMode goes to queueLoad as given, while the library's CastPlayer first maps Player
        // repeat modes to cast ones.
        return client.queueLoad(items, startIndex, repeatMode, positionMs, null);
    }

    private RemoteMediaClient remoteMediaClient() {
        CastSession session = sessionManager.getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }
}
