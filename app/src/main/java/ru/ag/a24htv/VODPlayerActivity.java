/*
 * Drives one playback through the activity lifecycle. The first onResume asks the API for the
 * stream, and later ones rebuild the player from the stored URL. onPause saves the position, stops
 * the periodic history timer and releases the player. The position field carries over between
 * these rounds, so each rebuilt player seeks to where the last one stopped. Load and playback
 * failures both go through showError, whose retry repeats the same choice between loading and
 * building the player.
 */
package ru.ag.a24htv;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;

/**
 * Plays a movie (episode_id -2) or a series episode from position (seconds). The stream comes
 * from the API; the position watched is sent to the user's history every minute, on pause and at
 * the end, so the video card can offer to resume. Extras: video_id, episode_id, position,
 * video_name, age_rating.
 */
public class VODPlayerActivity extends AppCompatActivity {
    /**
     * This is the default episode id, so without an episode_id extra the activity plays a movie.
     */
    static final int MOVIE = -2;
    /**
     * One minute between history updates while a player exists.
     */
    static final int HISTORY_PERIOD_MS = 60000;

    PlayerView videoPlayer;
    ProgressBar progressBar;
    TextView title;
    SimpleExoPlayer player;
    int videoId, episodeId, position;
    String src = "", historyId = "";
    Handler mHandler = new Handler();
    /**
     * True between onResume and onPause. The stream callback checks it, so a reply that arrives
     * while paused builds no player.
     */
    boolean resumed;

    Runnable historyRequest = new Runnable() {
        @Override
        public void run() {
            updateHistory();
            // Re-posts itself, so the update repeats every HISTORY_PERIOD_MS until removeCallbacks
            // in onPause or initPlayer cancels it.
            mHandler.postDelayed(historyRequest, HISTORY_PERIOD_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        videoPlayer = (PlayerView) findViewById(R.id.videoPlayer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        title = (TextView) findViewById(R.id.title);

        videoId = getIntent().getIntExtra("video_id", -1);
        episodeId = getIntent().getIntExtra("episode_id", MOVIE);
        // Seconds into the video. initPlayer seeks to it and updateHistory overwrites it: 90
        // becomes a seek to 90000 ms.
        position = getIntent().getIntExtra("position", 0);
        String name = getIntent().getStringExtra("video_name");
        String ageRating = getIntent().getStringExtra("age_rating");
        // Name "Film" with rating "16" gives "Film 16+". A missing rating adds nothing, and a
        // missing name leaves only " 16+".
        title.setText((name == null ? "" : name) + (ageRating == null ? "" : " " + ageRating + "+"));
        title.setTypeface(Garbage.fontSemibold);

        // The card and the recommendations reload their history rows after playback.
        Garbage.returnedFromPlayer = true;
        Garbage.reload_video_rec = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // An empty src means no stream reply has arrived yet. Once one has, returning from pause
        // skips the API call.
        if (src.isEmpty()) loadStream();
        else initPlayer();
    }

    @Override
    protected void onPause() {
        resumed = false;
        // The timer is cancelled first, so no periodic update runs after the player is released.
        mHandler.removeCallbacks(historyRequest);
        // This runs while the player still exists, so the saved seconds and the next seek both use
        // where playback stopped.
        updateHistory();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from an activity started from here is passed on to this activity's caller
        // and ends playback.
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    void loadStream() {
        Api24htv api = Api24htv.getInstance(this);
        progressBar.setVisibility(View.VISIBLE);
        APICallback success = new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONObject stream = new JSONObject(result.toString());
                    // Uses hls_mbr when it is present and not null, and hls otherwise. If hls is
                    // missing too, getString throws and the catch shows the error.
                    src = (stream.has("hls_mbr") && !stream.isNull("hls_mbr")) ? stream.getString("hls_mbr") : stream.getString("hls");
                    if (stream.has("history") && !stream.isNull("history")) {
                        // Without a history object, historyId stays empty and updateHistory sends
                        // nothing.
                        historyId = stream.getJSONObject("history").getString("id");
                    }
                    // While paused, onResume starts the player from the stored src.
                    if (resumed) initPlayer();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(e.getMessage());
                }
            }
        };
        APICallback failure = new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // A refusal (400) carries {"error":{"message"}}, as PacketActivity reads it.
                String message = String.valueOf(result);
                try {
                    // If the body does not have this shape, the raw text is shown instead, or
                    // "null" for a null result.
                    message = new JSONObject(message).getJSONObject("error").getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showError(message);
            }
        };
        // Movies and episodes use different API calls, and both share the same two callbacks.
        if (episodeId == MOVIE) api.getVideoMovieStream(videoId, success, failure);
        else api.getVideoEpisodeStream(videoId, episodeId, success, failure);
    }

    void initPlayer() {
        // Returns early if a player already exists, so repeated calls leave the running one in
        // place.
        if (player != null) return;
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ru.ag.a24htv"), LivePlayer24htvActivity.BANDWIDTH_METER);
        // As in the live player, a URL containing ".mpd" plays as DASH and anything else as HLS.
        MediaSource mediaSource = src.toLowerCase().contains(".mpd")
                ? new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(Uri.parse(src))
                : new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(src));
        player = new SimpleExoPlayer.Builder(this).build();
        videoPlayer.setPlayer(player);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // The progress spinner shows only while the player is buffering.
                progressBar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                // Reaching the end saves the final position and closes the screen. finish then
                // leads to onPause, which saves once more.
                if (state == Player.STATE_ENDED) {
                    updateHistory();
                    finish();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // As in the live player: a failing software HEVC decoder gets its own message.
                boolean hevc = error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("hevcswvdec");
                showError(hevc ? getString(R.string.vod_player_hevc_error) : String.valueOf(error.getMessage()));
            }
        });
        player.prepare(mediaSource);
        // position is in seconds and seekTo takes milliseconds. The long literal makes the
        // multiplication 64-bit, so it cannot overflow int.
        player.seekTo(position * 1000L);
        player.setPlayWhenReady(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removing before posting keeps a single pending timer even when initPlayer runs again
        // after a retry.
        mHandler.removeCallbacks(historyRequest);
        mHandler.postDelayed(historyRequest, HISTORY_PERIOD_MS);
    }

    /**
     * Sends the position in seconds to the history entry the stream reply named.
     */
    void updateHistory() {
        // Cuts milliseconds down to whole seconds, so 125900 ms becomes 125. With no player, the
        // last stored position is sent.
        if (player != null) position = (int) (player.getCurrentPosition() / 1000);
        if (historyId.isEmpty()) return;
        try {
            // Both callbacks ignore the outcome, so a failed update is neither retried nor
            // reported.
            Api24htv.getInstance(this).patchUserHistoryItem(historyId, new JSONObject().put("seconds", position), new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                }
            }, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void showError(String message) {
        progressBar.setVisibility(View.GONE);
        // The dialog cannot be dismissed, so the user must either close the player or retry.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.video_playback_error))
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The old player is released first so that the guard in initPlayer lets it
                        // build a new one.
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                        // With no stream yet, the request is repeated. Otherwise only the player
                        // is rebuilt from the stored URL, seeking to the stored position.
                        if (src.isEmpty()) loadStream();
                        else initPlayer();
                    }
                })
                .show();
    }
}
