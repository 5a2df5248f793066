/*
 * Plays one channel live or from its archive at a chosen time, keeping the schedule list, the
 * episode strip and the controls in step with the shared clock User.current_timestamp, in seconds.
 * startChannel reads the intent and builds the lists. onResume then runs loadData, which makes the
 * players and loads the schedule, and loadStream, which asks for the stream address at the clock
 * and passes it to initPlayer. The progress runnable ticks each second on mHandler: while playing
 * it advances the clock, sends metrics and tracker reports, switches episodes and swaps in a
 * blackout clip. Double taps near either edge seek ten seconds, and playback can move to a Cast
 * device.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.Data.DayOfSchedule;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.PlatformConfiguration;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.Tracker;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleEpisodeAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleEpisodeArrayAdapter;

/**
 * Serves HasBuyDialog through showDialog and hideDialog, and UsesScheduleDays through
 * loadCurrentDay, besides running the player itself.
 */
public class LivePlayer24htvActivity extends AppCompatActivity implements HasBuyDialog, UsesScheduleDays {
    /**
     * One meter for the whole process. It is handed both to the data source factories in
     * initPlayer and to the track selector in loadData, so its bandwidth estimate carries over
     * between streams and between screens.
     */
    static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Shows the local ExoPlayer. initCommonElements turns off its built-in controller, and
     * switchToCast hides it while a Cast device plays.
     */
    @BindView(R.id.livePlayer)
    PlayerView livePlayerView;

    /**
     * The favourites star of the normal toolbar. A tap calls addToFav, which swaps its drawable
     * once the server answers, and every tick of progress makes it visible.
     */
    @BindView(R.id.search)
    ImageView mSearchWidget;
    @BindView(R.id.media_route_button)
    MediaRouteButton mediaRouteButton;
    @BindView(R.id.media_route_button_fullscreen)
    MediaRouteButton mediaRouteButtonFullscreen;
    /**
     * Shown while the player buffers and while a schedule day is loading.
     */
    @BindView(R.id.progressBar2)
    ProgressBar progressBar;
    @BindView(R.id.title)
    TextView mTitleTextView;
    @BindView(R.id.fullscreen_close)
    ImageView fullscreenClose;
    @BindView(R.id.fullscreen_toolbar)
    RelativeLayout fullscreenToolbar;
    @BindView(R.id.fav_fullscreen)
    ImageView favFullscreen;
    @BindView(R.id.episodes_array)
    LinearLayout episodes_array;
    @BindView(R.id.epgLayout)
    ListView epgLayout;
    @BindView(R.id.playpause)
    ImageView playpause;
    @BindView(R.id.playerScale)
    ImageView playerScale;
    @BindView(R.id.current_time)
    TextView current_time;
    @BindView(R.id.endTime)
    TextView endTimeView;
    @BindView(R.id.startTime)
    TextView startTimeView;
    /**
     * Shown in place of the video while casting. refreshCurrent and scrollToCurrent load the
     * current episode's image into it.
     */
    @BindView(R.id.current_program_image)
    ImageView current_program_image;
    /**
     * Lies over the video and feeds its touches to gestureDetector. Taps clear its image and
     * background, and so does the ready handler in initPlayer half a second after playback starts.
     */
    @BindView(R.id.current_frame) ImageView current_frame;
    @BindView(R.id.custom_toolbar)
    RelativeLayout customToolbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Scrolls the episode strip built in episodes_array. rebuildProgress moves it so that the
     * clock's position in the current episode sits under the thumb view.
     */
    @BindView(R.id.progressContainer)
    MyHorizontalScrollView progressContainer;
    /**
     * Opens the audio language dialog. checkAudioTracksCount shows it only when an audio renderer
     * offers more than one track group.
     */
    @BindView(R.id.soundSettings) LinearLayout soundSettings;
    /**
     * Left, right and centre tap zones over the video. Double taps on the side zones seek by ten
     * seconds, the text views show the running total, and the arrows and zones are animated on
     * each double tap.
     */
    @BindView(R.id.catchLeft) RelativeLayout catchLeft;
    @BindView(R.id.catchLeftArrow) ImageView catchLeftArrow;
    @BindView(R.id.catchLeftText) TextView catchLeftText;
    @BindView(R.id.catchRight) RelativeLayout catchRight;
    @BindView(R.id.catchRightArrow) ImageView catchRightArrow;
    @BindView(R.id.catchRightText) TextView catchRightText;
    @BindView(R.id.catchCenter) RelativeLayout catchCenter;
    @BindView(R.id.surfaceContainer) FrameLayout surfaceContainer;
    @BindView(R.id.titleFullscreen) TextView titleFullscreen;
    /**
     * Views of the purchase dialog. showDialog looks them up again each time it builds the dialog.
     */
    private LinearLayout dialogButtonlayout;
    RelativeLayout dialog_to_profile;
    TextView dialog_channel_name;
    private Dialog dialogPayMe;

    /**
     * Backs epgLayout with schedules_episodes_list, so a list position indexes straight into that
     * list. It is notified after each schedule load and episode change.
     */
    ScheduleEpisodeAdapter adapter;
    /**
     * Stays null when CastContext.getSharedInstance throws in initCommonElements; the code checks
     * for null before it reads the cast state.
     */
    CastContext castContext;
    private CastStateListener castStateListener;
    /**
     * The listener that initPlayer last attached to livePlayer. It is kept so the next initPlayer
     * can remove it before adding a new one, which leaves one such listener per player.
     */
    private Player.EventListener playerEventListener;
    /**
     * Built once in loadData from castContext. When a session opens it loads mediaItems on the
     * receiver and starts it.
     */
    private CastPlayer castPlayer;
    /**
     * Built in loadData, then released and set to null in onPause. Stream callbacks return early
     * when it is null, and onResume uses null to tell that it must rebuild it.
     */
    SimpleExoPlayer livePlayer;
    DayOfScheduleAdapter daysAdapter;
    /**
     * One detector for the central video frame and one each for the left and right seek zones; all
     * three are made in initCommonElements.
     */
    GestureDetector gestureDetector, leftGestureDetector, rightGestureDetector;
    /**
     * id is the channel id from the intent, or -1. countdown counts ticks down from 60: a single
     * tracker report goes out at 60 and at 30, and at 0 the history is saved and it starts again
     * at 60. time_watched counts played seconds and is sent as the history duration. thumb_offset
     * is the pixel gap between the thumb's left edge and the strip's left edge. seconds holds the
     * history seconds from the last stream reply.
     */
    int id, startTime, endTime, thumb_offset, duration, timestamp, countdown = 60, time_watched = 0, seconds = -1;
    Channel channel;
    private int curentAudioTrack;
    /**
     * The last day that loadCurrentDay walked through. The two seek methods compare the clock with
     * its first episode's start and its last episode's end to decide when another day has to be
     * loaded.
     */
    private ChannelScheduleDay current_day;
    /**
     * The episode that holds the clock. refreshCurrent and scrollToCurrent set it, and the title,
     * the blackout rules, the metrics and the strip highlight all read it.
     */
    ChannelScheduleDay.Episode current_episode;
    /**
     * Made once in initCommonElements so that onPause can cancel it if it is still showing.
     */
    Toast toastArchive;
    /**
     * finger_on, while true, stops the tick from advancing the clock and keeps rebuildProgress
     * from scrolling the strip. scrollOn, while true, keeps the clock text from updating. sendsTns
     * is false while archive is playing and stops tnsRequestSingle. isWide holds the current zoom
     * state of playerScale. isFullScreen chooses between the episode title and the channel name.
     */
    boolean scrollOn = false, sendsTns = true, finger_on = false, isWide = false, shouldAutoplay = false, isFullScreen = false;
    /**
     * stat_id, history_id and the image address come from the latest stream reply, and src is the
     * stream address that initPlayer plays. stat_id stays empty until a reply carries "stat", and
     * until then updateHostory sends nothing.
     */
    String stat_id = "", history_id = "", src = "", img = "", screen_url;
    /**
     * tnsHandler is set to null in onPause and rebuilt on demand by the tick and by initPlayer.
     * mHandler carries the tick, the OSD timers and the delayed seek.
     */
    Handler mHandler = new Handler(), tnsHandler = new Handler();
    /**
     * A single-element queue. initPlayer fills it for the HLS stream, and castPlayer loads it when
     * a session opens or when initPlayer runs during a connected session.
     */
    private MediaQueueItem[] mediaItems = new MediaQueueItem[1];
    ScheduleEpisodeArrayAdapter gridadapter;
    /**
     * True while the looping blackout clip plays instead of the stream. It keeps setBlackout and
     * offBlackout from preparing again on every tick.
     */
    boolean isPlayingBlackout = false;
    /**
     * Ticks of actual playback since the last initPlayer. At 120, 300 and 600 the tick sends
     * playback events of kinds 2, 3 and 4; initPlayer itself sends kind 1 and resets it.
     */
    private int metricsCountdown = 0;
    /**
     * Gate for loadStream. A call made while it is false only sets it to true, and later calls
     * fetch the stream. onPause sets it back to false, so after a resume only the second call
     * fetches.
     */
    boolean onCreateFired = false;
    /**
     * epg_days holds the loaded schedule grouped by date. schedules_episodes_list holds the subset
     * inside the archive window and backs the list. days backs the day strip. All four are created
     * in initCommonElements.
     */
    ArrayList<ChannelScheduleDay> epg_days;
    ArrayList<ChannelScheduleDay.Episode> episodes_list;
    ArrayList<ChannelScheduleDay.Episode> schedules_episodes_list;
    ArrayList<DayOfSchedule> days;
    /**
     * True when the stream was requested live. The blackout check treats a live stream as never
     * blacked out.
     */
    private boolean is_live = true;
    /**
     * 1 after playerScale sizes the video to cover the screen and 0 after it returns to
     * match-parent.
     */
    int currentPlayerScaleType = 1;
    /**
     * Made in loadData and passed to the player. The audio helpers read its mapped track info and
     * write selection overrides into it.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Running total of double-tap seeks, shown as "-20" or "+30" style labels.
     * setNewCurrentPositionRunnable resets it when the seek is applied.
     */
    int deltaSeconds = 0;

    /**
     * These two are posted after the double-tap timeout plus 100 ms. A double tap first delivers
     * onSingleTapUp for its first tap, so the delay lets onDoubleTap remove the pending toggle
     * before the OSD flickers.
     */
    Runnable showOSDRunnable = new Runnable() {
        @Override
        public void run() {
            showOSD();
        }
    };
    Runnable hideOSDRunnable = new Runnable() {
        @Override
        public void run() {
            hideOSD();
        }
    };
    /**
     * Applies the seek that the double taps have gathered. Every double tap removes it and posts
     * it again 500 ms later, so it runs once, half a second after the last tap; for example, three
     * quick taps on the right give one seek of +30 seconds.
     */
    Runnable setNewCurrentPositionRunnable = new Runnable() {
        @Override
        public void run() {
            deltaSeconds = 0;
            catchLeftText.setText("");
            catchRightText.setText("");
            setNewCurrentPosition(User.current_timestamp);
        }
    };

    /**
     * Saves history and sends the "back" metric while current_episode and stat_id are still set,
     * then stops the tracker loop and releases the player. onResume finds livePlayer null and
     * rebuilds everything through loadData.
     */
    @Override
    protected void onPause() {
        updateHostory();
        Metrics.sendEvent(LivePlayer24htvActivity.this, "back", 0);

        // Clearing the gate means the loadStream inside the next loadData only re-arms it, and the
        // loadStream that follows in onResume does the fetch.
        onCreateFired = false;
        if (tnsHandler != null) {
            tnsHandler.removeCallbacksAndMessages(null);
        }

        // Nulled after clearing. The tick and initPlayer create a new handler when they need one.
        tnsHandler = null;

        if (livePlayer != null) {
            livePlayer.setPlayWhenReady(false);
            livePlayer.release();
            livePlayer = null;
        }

        isPlayingBlackout = false;

        // Marks that playback was opened from a program screen, so that screen can see that the
        // player was shown and left.
        if (getIntent().getStringExtra("caller") != null && getIntent().getStringExtra("caller").equals("program")) {
            Garbage.returnedFromPlayer = true;
        }

        toastArchive.cancel();
        // Overwrites the offset that updateHostory just put in timestamp with the absolute clock,
        // which loadData compares against the intent's window after the resume.
        timestamp = User.current_timestamp;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The tick reposts itself every second. Removing it here ends the loop together with the
        // screen, and the cast listener is removed so the shared CastContext stops calling back
        // into this activity.
        mHandler.removeCallbacks(progress);
        if ((castContext != null) && (castStateListener != null)) castContext.removeCastStateListener(castStateListener);
        super.onDestroy();
    }

    /**
     * Nothing is sent until the stream reply has given a stat id and an episode is known. The
     * intent keeps the clock, and timestamp the offset into the episode; for example, clock 10300
     * in an episode starting at 10000 stores 300.
     */
    public void updateHostory() {
        Api24htv instance = Api24htv.getInstance(this);
        JSONObject history = new JSONObject();

        Log.e("STATID", stat_id);
        if (!stat_id.equals("") && current_episode != null) {
            getIntent().putExtra("timestamp", User.current_timestamp);
            timestamp = User.current_timestamp - current_episode.timestamp;
            try {
                // The only field sent is the seconds counted by the tick since initCommonElements,
                // not the position in the stream.
                history.put("duration", time_watched);
                Log.e("HISTORY", history.toString());

                // Both callbacks only log. A failed patch is not retried, and the next try comes
                // at the next countdown or episode change.
                instance.patchUserStat(stat_id, history, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        Log.e("SUCCESS", result.toString());
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        if (result != null) Log.e("ERROR", result.toString());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the episode that holds the clock, with the start excluded and the end included. An
     * episode at 1000 lasting 600 matches clocks 1001 to 1600, but not 1000. epg_days is searched
     * first. If nothing matches, current_episode keeps its earlier value, and the fallback below
     * runs only while it is still null.
     */
    void refreshCurrent() {
        Log.e("TITLEBUG", "refresh current");
        Log.e("TITLEBUG", "epg_days.size() = " + String.valueOf(epg_days.size()));
        Log.e("TITLEBUG", "User.current_timestamp = " + String.valueOf(User.current_timestamp));
        for (int i = 0; i < epg_days.size(); i++) {
            boolean broke = false;
            for (int j = 0; j < epg_days.get(i).episodes.size(); j++) {
                if ((epg_days.get(i).episodes.get(j).timestamp < User.current_timestamp)) {
                    if (epg_days.get(i).episodes.get(j).timestamp + epg_days.get(i).episodes.get(j).duration >= User.current_timestamp) {
                        current_episode = epg_days.get(i).episodes.get(j);
                        if (isFullScreen) {
                            mTitleTextView.setText(formEpisodeTitle());
                            titleFullscreen.setText(formEpisodeTitle());
                        }
                        else mTitleTextView.setText(channel.name);
                        // Keeps the Cast queue item's title in step so that the receiver shows the
                        // new episode.
                        if (mediaItems.length > 0) {
                            if (mediaItems[0] != null) mediaItems[0].getMedia().getMetadata().putString(MediaMetadata.KEY_TITLE, current_episode.episode_title);
                        }
                        broke = true;
                        break;
                    }
                }
            }

            if (broke) break;
        }
        // The list adapter redraws so its rows can reflect the new current episode.
        adapter.notifyDataSetChanged();

        if (current_episode == null) {
            // In the fallback an episode lasts until the next one starts, whatever its duration.
            // The last entry cannot match, because it has no successor.
            for (int i = 0; i < schedules_episodes_list.size(); i++) {
                if (i < schedules_episodes_list.size() - 1) {
                    if ((schedules_episodes_list.get(i).timestamp < User.current_timestamp) && (schedules_episodes_list.get(i + 1).timestamp >= User.current_timestamp)) {
                        current_episode = schedules_episodes_list.get(i);
                        Log.e("TITLEBUG", "2");
                        if (isFullScreen) {
                            mTitleTextView.setText(formEpisodeTitle());
                            titleFullscreen.setText(formEpisodeTitle());
                        }
                        else mTitleTextView.setText(channel.name);
                        if (mediaItems.length > 0 && mediaItems[0] != null)
                            mediaItems[0].getMedia().getMetadata().putString(MediaMetadata.KEY_TITLE, current_episode.episode_title);
                        // Returning here skips the image load below, so a fallback match leaves
                        // current_program_image as it was.
                        return;
                    }
                }
            }
        }

        if (current_episode != null) {
            Glide.with(this)
                    .load(current_episode.imageUrl)
                    .asBitmap()
                    .into(current_program_image);
        }
    }

    /**
     * The same two-step search as refreshCurrent, for a given time instead of the clock. Unlike
     * the version without arguments, it leaves the Cast queue title alone.
     */
    void refreshCurrent(int ts) {
        for (int i = 0; i < epg_days.size(); i++) {
            boolean broke = false;
            for (int j = 0; j < epg_days.get(i).episodes.size(); j++) {
                if ((epg_days.get(i).episodes.get(j).timestamp < ts)) {
                    if (epg_days.get(i).episodes.get(j).timestamp + epg_days.get(i).episodes.get(j).duration >= ts) {
                        current_episode = epg_days.get(i).episodes.get(j);
                        Log.e("TITLEBUG", "3");
                        if (isFullScreen) {
                            mTitleTextView.setText(formEpisodeTitle());
                            titleFullscreen.setText(formEpisodeTitle());
                        }
                        else mTitleTextView.setText(channel.name);
                        broke = true;
                        break;
                    }
                }
            }

            if (broke) break;
        }
        adapter.notifyDataSetChanged();

        if (current_episode == null) {
            for (int i = 0; i < schedules_episodes_list.size(); i++) {
                if (i < schedules_episodes_list.size() - 1) {
                    if ((schedules_episodes_list.get(i).timestamp < ts) && (schedules_episodes_list.get(i + 1).timestamp >= ts)) {
                        current_episode = schedules_episodes_list.get(i);
                        Log.e("TITLEBUG", "4");
                        if (isFullScreen) {
                            mTitleTextView.setText(formEpisodeTitle());
                            titleFullscreen.setText(formEpisodeTitle());
                        }
                        else mTitleTextView.setText(channel.name);
                        return;
                    }
                }
            }
        }

        if (current_episode != null) {
            Glide.with(this)
                    .load(current_episode.imageUrl)
                    .asBitmap()
                    .into(current_program_image);
        }
    }

    /**
     * Prepares the looping blackout clip once. The flag stops the tick, which calls this every
     * second inside the blackout window, from restarting it.
     */
    public void setBlackout() {
        if (!isPlayingBlackout) {
            isPlayingBlackout = true;
            Log.e("BLACKOUT", "STARTED!");

            // The one-argument initPlayer plays the address as a progressive file with repeat-one,
            // so the clip loops until offBlackout.
            initPlayer(PlatformConfiguration.catchupBlackoutMattressUrl);
        }
    }

    /**
     * Leaves the blackout by asking for the stream again at the clock. The fetch is asynchronous,
     * so the flag clears before the real stream is prepared.
     */
    public void offBlackout() {
        if (isPlayingBlackout) {
            loadStream();

            isPlayingBlackout = false;
        }
    }

    void rebuildDescription() {

        rebuildProgress();
    }

    /**
     * Shows the toolbar that fits the screen mode together with the time, the strip and the
     * controls, then restarts the eight-second hide timer through startTimer.
     */
    public void showOSD() {
        if (!isFullScreen) {
            toolbar.setVisibility(View.VISIBLE);
            fullscreenToolbar.setVisibility(View.GONE);
        } else {
            fullscreenToolbar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        }

        current_time.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.description_layout).setVisibility(View.VISIBLE);
        playpause.setVisibility(View.VISIBLE);
        findViewById(R.id.thumb).setVisibility(View.VISIBLE);

        startTimer();
    }

    /**
     * The small-screen toolbar stays visible when the OSD hides, and only the full-screen one is
     * removed.
     */
    public void hideOSD() {
        if (!isFullScreen) toolbar.setVisibility(View.VISIBLE);
        else toolbar.setVisibility(View.GONE);
        fullscreenToolbar.setVisibility(View.GONE);
        current_time.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        findViewById(R.id.description_layout).setVisibility(View.GONE);
        playpause.setVisibility(View.GONE);
        findViewById(R.id.thumb).setVisibility(View.GONE);
    }

    Runnable osdTimer;

    /**
     * Removing before posting keeps at most one hide timer and one tick queued. Because progress
     * is posted at once, each call runs a tick straight away and restarts the one-second beat from
     * that moment.
     */
    void startTimer() {
        mHandler.removeCallbacks(osdTimer);

        mHandler.removeCallbacks(progress);
        mHandler.post(progress);

        osdTimer = new Runnable() {
            @Override
            public void run() {
                hideOSD();
            }
        };

        mHandler.postDelayed(osdTimer, 8000);
    }

    /**
     * The one-second tick. Outside the playing check it only refreshes the star, the title and the
     * Cast buttons. Inside the check the clock is advanced by counting ticks and is not read back
     * from the player, so every other view follows this count.
     */
    Runnable progress = new Runnable() {
        private long current, duration, startDate;

        @Override
        public void run() {

            if (findViewById(R.id.search).getVisibility() != View.VISIBLE) {
                findViewById(R.id.search).setVisibility(View.VISIBLE);
            }

            if (isFullScreen) {
                mTitleTextView.setText(formEpisodeTitle());
                titleFullscreen.setText(formEpisodeTitle());
            }
            else mTitleTextView.setText(channel.name);

            if (castContext != null) {
                if (castContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
                    mediaRouteButton.setVisibility(View.GONE);
                    mediaRouteButtonFullscreen.setVisibility(View.GONE);
                }
                else {
                    mediaRouteButton.setVisibility(View.VISIBLE);
                    mediaRouteButtonFullscreen.setVisibility(View.VISIBLE);
                }
            }
            else {
                mediaRouteButton.setVisibility(View.GONE);
                mediaRouteButtonFullscreen.setVisibility(View.GONE);
            }

            // Counts a second only when a player exists, when either the local player or a
            // connected Cast player is set to play, and when no finger holds the strip.
            if ((livePlayer != null) && ((livePlayer.getPlayWhenReady()) || ((castContext != null && castContext.getCastState() == CastState.CONNECTED) && (castPlayer.getPlayWhenReady()))) && !finger_on) {
                User.current_timestamp++;
                metricsCountdown++;

                // Watch milestones after each initPlayer: 2 minutes, 5 minutes and 10 minutes of
                // counted playback, sent with the current episode's ids or 0 when none is known.
                switch (metricsCountdown) {
                    case 120:
                        Metrics.sendPlaybackEvent(LivePlayer24htvActivity.this, channel.id, 0, (current_episode != null) ? current_episode.episode_id : 0, (current_episode != null) ? current_episode.program_id : 0, User.current_timestamp, 2);
                        break;

                    case 300:
                        Metrics.sendPlaybackEvent(LivePlayer24htvActivity.this, channel.id, 0, (current_episode != null) ? current_episode.episode_id : 0, (current_episode != null) ? current_episode.program_id : 0, User.current_timestamp, 3);
                        break;

                    case 600:
                        Metrics.sendPlaybackEvent(LivePlayer24htvActivity.this, channel.id, 0, (current_episode != null) ? current_episode.episode_id : 0, (current_episode != null) ? current_episode.program_id : 0, User.current_timestamp, 4);
                        break;
                }

                // With countdown starting at 60, a report goes out on the first played tick and
                // again 30 ticks later. When countdown reaches 0 below, history is saved and the
                // cycle restarts, so each played minute gives two reports and one save.
                if ((countdown == 60) || (countdown == 30)) {
                    if (tnsHandler == null) tnsHandler = new Handler();
                    if (tnsHandler != null) tnsHandler.post(tnsRequestSingle);
                }

                countdown--;
                time_watched++;

                if (!scrollOn && (channel.archived_days > 0)) {
                    current_time.setText(Garbage.secondsToTimestr(User.current_timestamp));
                }

                // The clock has left current_episode. Going past its end saves the finished
                // episode's history first and clears history_id, and then refreshCurrent picks the
                // new episode and the strip is redrawn.
                if ((current_episode != null) && ((User.current_timestamp < current_episode.timestamp) || (User.current_timestamp > current_episode.timestamp + current_episode.duration))) {
                    if (User.current_timestamp > current_episode.timestamp + current_episode.duration) {
                        updateHostory();
                        history_id = "";
                    }
                    refreshCurrent();
                    rebuildDescription();
                }
                else rebuildProgress();

                // A blackout applies only to an archive stream of an episode without catch-up.
                // With no known episode, with catch-up or when live, any blackout is turned off.
                if ((current_episode == null) || ((current_episode != null) && ((current_episode.is_catchup_available) || (is_live)))) {
                    Log.e("BLACKOUT", "turn off");
                    offBlackout();
                }
                else {
                    Log.e("BLACKOUT", "conditions met");
                    // With a real start time the window is that start plus real_duration, or plus
                    // the scheduled duration when real_duration is 0. For example, real_timestamp
                    // 10000 and real_duration 1800 give a blackout from 10000 to 11800.
                    if (current_episode.real_timestamp != 0) {
                        if (current_episode.real_duration != 0) {
                            if ((User.current_timestamp >= current_episode.real_timestamp) && (User.current_timestamp <= (current_episode.real_timestamp + current_episode.real_duration))) {
                                setBlackout();
                            }
                            else {
                                offBlackout();
                            }
                        } else {
                            if ((User.current_timestamp >= current_episode.real_timestamp) && (User.current_timestamp <= (current_episode.real_timestamp + current_episode.duration))) {
                                setBlackout();
                            }
                            else {
                                offBlackout();
                            }
                        }
                    } else {
                        Log.e("BLACKOUT", "no real timestamp");
                        // Without a real start the window is the scheduled span shrunk by the safe
                        // area at both ends. For example, timestamp 10000, real_duration 3600 and
                        // a safe area of 60 give a blackout from 10060 to 13540.
                        if (current_episode.real_duration != 0) {
                            if ((User.current_timestamp >= current_episode.timestamp + PlatformConfiguration.catchupBlackoutSafeArea) && (User.current_timestamp <= (current_episode.timestamp + current_episode.real_duration - PlatformConfiguration.catchupBlackoutSafeArea))) {
                                setBlackout();
                            }
                            else {
                                offBlackout();
                            }
                        }
                        else {
                            Log.e("BLACKOUT", "no real duration");
                            // The same shrunk window built from the scheduled duration, when
                            // neither real field is set.
                            if ((User.current_timestamp >= current_episode.timestamp + PlatformConfiguration.catchupBlackoutSafeArea) && (User.current_timestamp <= (current_episode.timestamp + current_episode.duration - PlatformConfiguration.catchupBlackoutSafeArea))) {
                                Log.e("BLACKOUT", "start blackout");
                                setBlackout();
                            }
                            else {
                                offBlackout();
                            }
                        }
                    }
                }

                if (countdown == 0) {
                    countdown = 60;
                    updateHostory();
                }
            }

            // The runnable reposts itself every second, even after onPause, because mHandler's
            // callbacks are only removed by startTimer, seeking and onDestroy. With livePlayer
            // null the body above is skipped.
            mHandler.postDelayed(progress, 1000);
        }
    };

    /**
     * A result of 1 from a screen opened by this one, such as the profile from toProfile, is
     * handed on to the caller and closes this player as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Toggles the channel in favourites. User.isInFav gives an empty string when the channel is
     * not a favourite, and otherwise the value that removeFromFavorites takes. After either server
     * call the channel list is reloaded and the favourites rebuilt before both stars change, so
     * the icons follow the server state.
     */
    public void addToFav() {
        try {
            if (User.isInFav(User.getChannel(id)).equals("")) {
                try {
                    User.addChannelToFavorites(id, this, new APICallback() {
                        @Override
                        public void callback(Object result, Object error) {
                            User.loadChannels(LivePlayer24htvActivity.this, new APICallback() {
                                @Override
                                public void callback(Object result, Object error) {
                                    User.formFavChannels();
                                    mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
                                    favFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                User.removeFromFavorites(User.isInFav(User.getChannel(id)), this, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        User.loadChannels(LivePlayer24htvActivity.this, new APICallback() {
                            @Override
                            public void callback(Object result, Object error) {
                                User.formFavChannels();
                                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
                                favFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showDialog(ArrayList<Packet> packets, String channelName) {
        // Passes the channel id as the third argument of the full overload.
        showDialog(packets, channelName, id);
    }

    /**
     * Builds a fresh full-screen purchase dialog each time it is called. It lists at most three
     * packets from PacketListAdapter, and tapping the dialog_to_profile area closes it through
     * hideDialog.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String channelName, int price) {
        dialogPayMe = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);

        dialogPayMe.setContentView(R.layout.dialog_to_profile);
        dialogPayMe.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog_channel_name = (TextView) dialogPayMe.findViewById(R.id.dialog_channel_name);
        dialog_channel_name.setTypeface(Garbage.fontRegular);
        dialogButtonlayout = (LinearLayout) dialogPayMe.findViewById(R.id.dialog_button_layout);
        dialog_to_profile = (RelativeLayout) dialogPayMe.findViewById(R.id.dialog_to_profile);

        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideDialog();
            }
        });

        dialog_channel_name.setText(
                getString(R.string.channel) + " \"" + channelName + "\" " +
                        getString(R.string.in_following_packets, ""));

        PacketListAdapter adapterChannels = new PacketListAdapter(this,
                R.layout.packet_list_item, packets);
        dialogButtonlayout.removeAllViews();
        Log.e("CHANNELCOUNT", String.valueOf(adapterChannels.getCount()));
        // Rows come from the adapter's getView with no recycled view, so each row is built new and
        // added straight into the layout.
        for (int i = 0; i < Math.min(adapterChannels.getCount(), 3); i++) {
            View view = adapterChannels.getView(i, null, dialogButtonlayout);
            Log.e("CHANNELCOUNT", String.valueOf(i));
            dialogButtonlayout.addView(view);
        }
        dialogButtonlayout.invalidate();

        Log.e("CHANNELCOUNT", String.valueOf(dialogButtonlayout.getChildCount()));
        dialogPayMe.show();
    }

    @Override
    public void showParentalDialog(Channel c) {

    }

    @Override
    public void showParentalDialog(Video.Episode episode) {

    }

    @Override
    public void showParentalDialog(Program.Episode episode) {

    }

    @Override
    public void showParentalDialog(UserProfile user) {

    }

    @Override
    public void showParentalDialog(int channelId) {

    }

    /**
     * Setting the clock to 0 makes loadStream take the live branch, since the archive branch needs
     * a clock other than 0, so closing the dialog returns to live playback.
     */
    public void hideDialog() {
        dialogPayMe.cancel();
        User.current_timestamp = 0;
        loadStream();
    }

    /**
     * Opens the main screen on page -1. A result code of 1 from it closes this player through
     * onActivityResult.
     */
    public void toProfile() {
        Intent intent = new Intent(LivePlayer24htvActivity.this, MainActivity.class);
        intent.putExtra("page", -1);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));

        return super.onKeyDown(keyCode, keyEvent);
    }


    /**
     * Loads the 24 hours from the chosen day's start. A new ChannelScheduleDay begins whenever an
     * item's "date" differs from the item before it, so a date that comes back after another one
     * starts a second entry. The list keeps episodes inside the archive window, then the current
     * episode, the strip and the list position are rebuilt. On failure only the spinner is hidden.
     */
    @Override
    public void loadCurrentDay(DayOfSchedule selectedDay) {
        progressBar.setVisibility(View.VISIBLE);
        Api24htv instance = Api24htv.getInstance(this);

        instance.getChannelScheduleTimestamp(id, selectedDay.timestamp, selectedDay.timestamp + 86400, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                Log.e("SUCCESS", result.toString());
                try {
                    JSONArray channelScheduleArray = new JSONArray(result.toString());
                    epg_days.clear();

                    String date = "";

                    for (int i = 0; i < channelScheduleArray.length(); i++) {
                        if (!date.equals(channelScheduleArray.getJSONObject(i).getString("date"))) {
                            date = channelScheduleArray.getJSONObject(i).getString("date");
                            epg_days.add(new ChannelScheduleDay(date, channelScheduleArray));
                        }
                    }

                    schedules_episodes_list.clear();
                    // The window is archived_days days back from now, or one day back when there
                    // is no archive. With archived_days 3 and now at 1,000,000, episodes from
                    // 740,800 on are kept.
                    int curTs = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

                    for (int i = 0; i < epg_days.size(); i++) {
                        ChannelScheduleDay current = epg_days.get(i);
                        // After the loop current_day holds the last date in the reply, which the
                        // seek methods use as the loaded range.
                        current_day = current;
                        for (int j = 0; j < current.episodes.size(); j++) {
                            if (channel.archived_days > 0) {
                                if (current.episodes.get(j).timestamp >= (curTs - channel.archived_days * 24 * 3600))
                                    schedules_episodes_list.add(current.episodes.get(j));
                            }
                            else if (current.episodes.get(j).timestamp >= (curTs - 86400))
                                schedules_episodes_list.add(current.episodes.get(j));
                        }
                    }

                    adapter.notifyDataSetChanged();
                    epgLayout.invalidate();

                    refreshCurrent();
                    buildProgress();
                    rebuildDescription();
                    // Posted so that the scroll runs after the list has laid out its new rows.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("SCROLLTOCURRENT", "loadCurrentDay");
                            scrollToCurrent();
                        }
                    });

                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object o, Object o1) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void loadWholeSchedule(int maxDays) {
        int curTs = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        Api24htv instance = Api24htv.getInstance(this);

        instance.getChannelScheduleTimestamp(id, curTs - channel.archived_days * 24 * 3600, curTs + 86400, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                Log.e("SUCCESS", result.toString());
                try {
                    JSONArray channelScheduleArray = new JSONArray(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object o, Object o1) {

            }
        });
    }

    /**
     * Searches the list rather than epg_days, with the same start-excluded and end-included test.
     * A match becomes current_episode and the list selects three rows above it, clamped at 0, so
     * the current row sits below the top; a match at position 5 selects row 2.
     */
    void scrollToCurrent() {
        float density = getResources().getDisplayMetrics().density;

        for (int i = 0; i < epgLayout.getAdapter().getCount(); i++) {
            ChannelScheduleDay.Episode current = (ChannelScheduleDay.Episode) epgLayout.getAdapter().getItem(i);

            if ((current.timestamp < User.current_timestamp) && (current.timestamp + current.duration >= User.current_timestamp)) {
                current_episode = current;
                final int finalI = i;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        epgLayout.setSelection((finalI - 3 >= 0) ? finalI - 3 : 0);
                    }
                });
            }
        }
        if (current_episode != null) {
            Glide.with(this)
                    .load(current_episode.imageUrl)
                    .asBitmap()
                    .into(current_program_image);
        }
    }

    /**
     * Adds getLeft up the parent chain until the parent is the root view, which gives the x
     * position relative to the root. A view at left 20 inside a parent at left 100 that sits
     * directly under the root gives 120. Each parent must be a View.
     */
    int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * What both channel screens do once their views are bound: take the channel and the position
     * from the intent (timestamp 0 is live), build the day strip and the schedule list, fetch the
     * platform's blackout settings and start the tracker reports. An unknown channel closes the
     * screen.
     */
    void startChannel(android.support.v7.widget.RecyclerView scheduleDays) {
        // The extras are -1 for a missing channel and 0 for a missing timestamp or duration.
        id = getIntent().getIntExtra("channel_id", -1);
        timestamp = getIntent().getIntExtra("timestamp", 0);
        duration = getIntent().getIntExtra("duration", 0);
        channel = User.getChannel(id);
        if (channel == null) {
            finish();
            return;
        }
        User.current_channel_id = id;
        User.current_timestamp = (timestamp > 0) ? timestamp : (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        Garbage.reload_channel_rec = true;

        // Must run before the lines below: it creates days and schedules_episodes_list, which
        // fillDaysOfSchedule and the list adapter fill and wrap.
        initCommonElements();
        mTitleTextView.setText(channel.name);

        Garbage.fillDaysOfSchedule(days, channel.archived_days);
        daysAdapter = new DayOfScheduleAdapter(this, days);
        scheduleDays.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(this, android.support.v7.widget.LinearLayoutManager.HORIZONTAL, false));
        scheduleDays.setAdapter(daysAdapter);
        daysAdapter.setCurrent(User.current_timestamp);

        adapter = new ScheduleEpisodeAdapter(this, R.layout.schedule_episode_item, schedules_episodes_list);
        epgLayout.setAdapter(adapter);
        PlatformConfiguration.load(this);
        // Starts the 30-second tracker loop. initPlayer clears tnsHandler, which ends this loop
        // once a stream is prepared.
        tnsHandler.post(tnsRequest);

        // The strip scrolls so that the current time sits under the thumb.
        final View thumb = findViewById(R.id.thumb);
        // Posted so that the left positions are read after layout, when they are real values.
        thumb.post(new Runnable() {
            @Override
            public void run() {
                thumb_offset = getRelativeLeft(thumb) - getRelativeLeft(progressContainer);
            }
        });
    }

    /**
     * The player is released on pause, so resuming makes a new one; the second loadStream then
     * requests the stream (the first, inside loadData, only arms onCreateFired).
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Guards against startChannel having finished early for an unknown channel.
        if (channel == null) return;
        if (livePlayer == null) loadData();
        loadStream();
    }

    /**
     * Sets up everything that does not depend on a stream. It starts the tick, wires Cast, the
     * toolbar, gestures, list clicks, play and pause, the zoom button and a crash handler, and
     * creates the four lists. When Cast cannot start, the screen falls back to the local player
     * view.
     */
    void initCommonElements() {
        time_watched = 0;
        startTimer();

        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButtonFullscreen);
            castContext = CastContext.getSharedInstance(this);
            // Keeps the route buttons and the output in step with the Cast state. A connection
            // hides the local view and pauses the local player. A drop while a session is still
            // reported available brings back the local view and fetches the stream again at the
            // clock.
            castContext.addCastStateListener(castStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int state) {
                    if (state == CastState.NO_DEVICES_AVAILABLE) {
                        mediaRouteButton.setVisibility(View.GONE);
                        mediaRouteButtonFullscreen.setVisibility(View.GONE);
                    }
                    else {
                        mediaRouteButton.setVisibility(View.VISIBLE);
                        mediaRouteButtonFullscreen.setVisibility(View.VISIBLE);
                    }


                    if (state == CastState.CONNECTED) {
                        Log.e("CASTSTATE", "connected, switch to cast");
                        switchToCast();
                    }
                    if ((state == CastState.NOT_CONNECTED) && (castPlayer != null) && (castPlayer.isCastSessionAvailable())) {
                        Log.e("CASTSTATE", "not connected, switch back to player");
                        switchToPlayer();
                        loadStream();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("CASTSTATE", "context exception");
            switchToPlayer();
            e.printStackTrace();
        }

        // set the color of the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        // Applies the state at startup as well, since the listener fires only on later changes.
        if (castContext != null && castContext.getCastState() == CastState.CONNECTED) {
            Log.e("CASTSTATE", "is connected");
            switchToCast();
        } else {
            Log.e("CASTSTATE", "is not connected");
            switchToPlayer();
        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }

        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        customToolbar.setVisibility(View.VISIBLE);

        toastArchive = Toast.makeText(this, getString(R.string.archive_disabled), Toast.LENGTH_LONG);

        // Both stars, in the normal and full-screen toolbars, share the same toggle.
        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addToFav();
            }
        });

        favFullscreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addToFav();
            }
        });

        mTitleTextView.setTypeface(Garbage.fontSemibold);
        titleFullscreen.setTypeface(Garbage.fontSemibold);
        startTimeView.setTypeface(Garbage.fontRegular);
        endTimeView.setTypeface(Garbage.fontRegular);
        current_time.setTypeface(Garbage.fontRegular);

        gestureDetector = new GestureDetector(this, new GestureListener());
        leftGestureDetector = new GestureDetector(this, new LeftGestureListener());
        rightGestureDetector = new GestureDetector(this, new RightGestureListener());

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Log.e("UICHANGE", "CALLBACK");
                    }
                }
        );

        // Created here, and not where declared, so each call gives startChannel empty lists to
        // fill.
        epg_days = new ArrayList<>();
        episodes_list = new ArrayList<>();
        schedules_episodes_list = new ArrayList<>();
        days = new ArrayList<>();

        // Without an archive a tap only resumes playback and shows the toast. With subscriptions,
        // a tap seeks to the episode's start when it began in the past and inside the archive
        // window: with archived_days 2 and now at 200,000 the start must be above 27,200. Without
        // subscriptions the purchase dialog opens with no packets.
        epgLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (channel.archived_days == 0) {
                    if (livePlayer != null) livePlayer.setPlayWhenReady(true);
                    toastArchive.show();
                    return;
                }

                Bundle selectChannelParams = new Bundle();
                selectChannelParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "program");
                selectChannelParams.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LivePlayer24htvActivity.this);
                Application24htv.sendGAEvent(mFirebaseAnalytics, selectChannelParams, FirebaseAnalytics.Event.SELECT_CONTENT);

                if (User.subscriptions.size() != 0) {
                    ChannelScheduleDay.Episode selected = schedules_episodes_list.get(i);
                        int curTs = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                        if ((curTs > selected.timestamp) && (selected.timestamp > (curTs - channel.archived_days * 24 * 3600))) {
                            User.current_timestamp = selected.timestamp;
                            loadStream();
                            Application24htv.sendGAEvent(mFirebaseAnalytics, selectChannelParams, "Play");
                        }
                } else {
                    showDialog(new ArrayList<Packet>(), getString(R.string.archive), channel.id);
                }
            }
        });

        livePlayerView.setUseController(false);
        // The video frame hands every touch to the centre detector, whose onDown returns true so
        // the rest of the gesture arrives.
        current_frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               return gestureDetector.onTouchEvent(event);
            }
        });

        // When neither output is playing, loadStream asks for a fresh stream at the clock instead
        // of resuming the old one. Otherwise both players pause and one tracker report goes out
        // first. In both cases the OSD hide timer restarts.
        playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (livePlayer != null) {
                    if ((!livePlayer.getPlayWhenReady()) && (!((castContext != null && castContext.getCastState() == CastState.CONNECTED) && castPlayer.getPlayWhenReady()))) {
                            loadStream();
                        playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_pause));
                    } else {
                        if (tnsHandler != null) tnsHandler.post(tnsRequestSingle);

                        livePlayer.setPlayWhenReady(false);
                        if (castContext != null && castContext.getCastState() == CastState.CONNECTED) castPlayer.setPlayWhenReady(false);

                        playpause.setImageDrawable(getResources().getDrawable(R.drawable.play));
                    }

                    startTimer();
                }
            }
        });

        // Replaces the process-wide handler each time this runs. On any uncaught exception a new
        // looper thread shows the stack trace in a long toast, while the crashing thread waits
        // four seconds and then ends the process with code 2.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(@NonNull Thread thread, @NonNull final Throwable e) {
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        e.printStackTrace();
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        String exceptionAsString = sw.toString();
                        Toast.makeText(getApplicationContext(), "Error " + exceptionAsString, Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }
                }.start();
                try {
                    Thread.sleep(4000); // Let the Toast display before app will get shutdown
                } catch (InterruptedException ie) {
                }
                System.exit(2);
            }
        });

        soundSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageDialog();
            }
        });

        // A tap on the centre zone toggles the OSD after the double-tap timeout plus 100 ms, the
        // same delay that the side zones use for their single taps.
        catchCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("CONTROLS", "center");
                if (progressContainer.getVisibility() == View.VISIBLE) {
                    mHandler.removeCallbacks(showOSDRunnable);
                    mHandler.removeCallbacks(hideOSDRunnable);
                    mHandler.postDelayed(hideOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
                }
                else {
                    mHandler.removeCallbacks(showOSDRunnable);
                    mHandler.removeCallbacks(hideOSDRunnable);
                    mHandler.postDelayed(showOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
                }
            }
        });

        catchLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return leftGestureDetector.onTouchEvent(event);
            }
        });

        catchRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return rightGestureDetector.onTouchEvent(event);
            }
        });

        // Toggles between match-parent and a size that covers the screen at the channel's aspect
        // ratio. channel.ar is read as "W:H", and 16:9 is used when it is empty. On a 2340×1080
        // screen at 16:9, the height for full width is 1316, which is above 1080, so the video
        // becomes 2340×1316 and overflows top and bottom.
        playerScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point realSize = new Point();
                getWindowManager().getDefaultDisplay().getRealSize(realSize);

                float screenWidth = realSize.x;
                float screenHeight = realSize.y;

                float currentRatio = (!channel.ar.equals("")) ? (Float.parseFloat(channel.ar.split(":")[0]) / Float.parseFloat(channel.ar.split(":")[1])) :
                        1.7777778f;

                // grow one side so that the picture covers the whole screen
                float heightForWidth = screenWidth / currentRatio;

                if (heightForWidth < screenHeight) {
                    screenWidth = screenHeight * currentRatio;
                } else {
                    screenHeight = heightForWidth;
                }

                if (isWide) {
                    RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) livePlayerView.getLayoutParams();
                    containerLayoutParams.width = (int) screenWidth;
                    containerLayoutParams.height = (int) screenHeight;
                    layoutParams.width = (int) screenWidth;
                    layoutParams.height = (int) screenHeight;
                    surfaceContainer.setLayoutParams(containerLayoutParams);
                    livePlayerView.setLayoutParams(layoutParams);
                    playerScale.setImageDrawable(getResources().getDrawable(R.drawable.tb_icon_fit));
                    currentPlayerScaleType = 1;
                    isWide = false;
                } else {
                    RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) livePlayerView.getLayoutParams();
                    containerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    containerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    surfaceContainer.setLayoutParams(containerLayoutParams);
                    livePlayerView.setLayoutParams(layoutParams);
                    playerScale.setImageDrawable(getResources().getDrawable(R.drawable.tb_icon_fill));
                    currentPlayerScaleType = 0;
                    isWide = true;
                }
            }
        });
    }

    /**
     * Detector for the central video frame. Returning true from onDown is what lets onTouchEvent
     * keep receiving the taps that follow.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.e("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");

            return true;
        }

        /**
         * With the OSD visible, this stores in User.is_playing and shouldAutoplay whether nothing
         * is playing, turning keep-screen-on on in that case, and hides the OSD. Playback itself
         * is not changed here. With the OSD hidden, it only shows it.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            if (progressContainer.getVisibility() == View.VISIBLE) {
                if (livePlayer != null) {
                    if ((!livePlayer.getPlayWhenReady()) && (!((castContext != null && castContext.getCastState() == CastState.CONNECTED) && castPlayer.getPlayWhenReady()))) {
                        User.is_playing = true;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    else {
                        User.is_playing = false;
                    }
                }
                shouldAutoplay = User.is_playing;

                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                hideOSD();
            } else {
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                showOSD();
            }

            return true;
        }
    }

    /**
     * Detector for the left zone. It seeks back, and its single taps toggle the OSD after a delay.
     */
    public class LeftGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Each double tap moves the clock back 10 seconds at once through the paused preview,
            // and the real seek follows 500 ms after the last tap. Two quick double taps give
            // "-20" and a clock 20 seconds earlier.
            deltaSeconds -= 10;
            catchLeftText.setText(String.valueOf(deltaSeconds) + " " + getResources().getString(R.string.seconds_short));
            setNewCurrentPositionFake(User.current_timestamp - 10);

            Log.e("DOUBLETAP", "left hideosd");
            mHandler.removeCallbacks(showOSDRunnable);
            mHandler.removeCallbacks(hideOSDRunnable);
            // The hide timer restarts only when the OSD is already up, so a seek does not make a
            // hidden OSD appear.
            if (progressContainer.getVisibility() == View.VISIBLE) startTimer();
            mHandler.removeCallbacks(setNewCurrentPositionRunnable);
            mHandler.postDelayed(setNewCurrentPositionRunnable, 500);

            // The zone fades in over 250 ms, and the end listener fades it out over another 250
            // ms. The arrow slides 24 dp left over 500 ms, starting from 0 each time.
            catchLeft.clearAnimation();
            catchLeft.setAlpha(0f);
            catchLeft.animate().alpha(1f).setDuration(250).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    catchLeft.animate().setListener(null).alpha(0f).setDuration(250);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            float density = getResources().getDisplayMetrics().density;
            catchLeftArrow.clearAnimation();
            catchLeftArrow.setTranslationX(0f);
            catchLeftArrow.animate().translationX(-density * 24f).setDuration(500);
            return true;
        }

        /**
         * Same play-state bookkeeping as the centre detector, but the OSD change is delayed so
         * that a second tap can turn it into a seek.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            if (progressContainer.getVisibility() == View.VISIBLE) {
                if (livePlayer != null) {
                    if ((!livePlayer.getPlayWhenReady()) && (!((castContext != null && castContext.getCastState() == CastState.CONNECTED) && castPlayer.getPlayWhenReady()))) {
                        User.is_playing = true;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    else {
                        User.is_playing = false;
                    }
                }
                shouldAutoplay = User.is_playing;

                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);

                Log.e("SINGLETAP", "left showosd");
                mHandler.removeCallbacks(showOSDRunnable);
                mHandler.removeCallbacks(hideOSDRunnable);
                mHandler.postDelayed(hideOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
            } else {
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);

                Log.e("SINGLETAP", "left showosd");
                mHandler.removeCallbacks(showOSDRunnable);
                mHandler.removeCallbacks(hideOSDRunnable);
                mHandler.postDelayed(showOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
            }

            return true;
        }
    }

    /**
     * Mirror of the left zone: +10 seconds per double tap, with the clock clamped at now by the
     * preview, and an arrow that slides 20 dp right.
     */
    public class RightGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            deltaSeconds += 10;
            catchRightText.setText("+" + String.valueOf(deltaSeconds) + " " + getResources().getString(R.string.seconds_short));
            setNewCurrentPositionFake(User.current_timestamp + 10);

            mHandler.removeCallbacks(showOSDRunnable);
            mHandler.removeCallbacks(hideOSDRunnable);
            if (progressContainer.getVisibility() == View.VISIBLE) startTimer();
            mHandler.removeCallbacks(setNewCurrentPositionRunnable);
            mHandler.postDelayed(setNewCurrentPositionRunnable, 500);

            catchRight.clearAnimation();
            catchRight.setAlpha(0f);
            catchRight.animate().alpha(1f).setDuration(250).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    catchRight.animate().setListener(null).alpha(0f).setDuration(250);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            float density = getResources().getDisplayMetrics().density;
            catchRightArrow.clearAnimation();
            catchRightArrow.setTranslationX(0f);
            catchRightArrow.animate().translationX(density * 20f).setDuration(500);
            return true;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            if (progressContainer.getVisibility() == View.VISIBLE) {
                if (livePlayer != null) {
                    if ((!livePlayer.getPlayWhenReady()) && (!((castContext != null && castContext.getCastState() == CastState.CONNECTED) && castPlayer.getPlayWhenReady()))) {
                        User.is_playing = true;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    else {
                        User.is_playing = false;
                    }
                }
                shouldAutoplay = User.is_playing;

                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);

                mHandler.removeCallbacks(showOSDRunnable);
                mHandler.removeCallbacks(hideOSDRunnable);
                mHandler.postDelayed(hideOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
            } else {
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                mHandler.removeCallbacks(showOSDRunnable);
                mHandler.removeCallbacks(hideOSDRunnable);
                mHandler.postDelayed(showOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
            }

            return true;
        }
    }

    /**
     * The archive branch runs when the clock is more than 5 seconds behind now and is not 0. It
     * asks for the stream 10 seconds before the clock, clamped at 0; clock 1,000,000 with now at
     * 1,000,100 requests 999,990. Otherwise the live stream is requested with 0. The first call
     * after creation or a pause only sets onCreateFired.
     */
    public void loadStream() {
        Api24htv instance = Api24htv.getInstance(this);

        Calendar now = Calendar.getInstance();

        if (channel.archived_days == 0) {
            current_time.setText(getString(R.string.archive_disabled));
        }

        if (onCreateFired) {
            if ((User.current_timestamp < (int)(now.getTimeInMillis() / 1000) - 5) && (User.current_timestamp != 0)) {
                // Archive playback stops the single tracker reports; the tick still counts and
                // saves history.
                sendsTns = false;
                is_live = false;
                instance.getChannelStream(id, ((User.current_timestamp - 10 >= 0) ? (User.current_timestamp - 10) : 0), new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        // The reply can arrive after onPause has released the player, and then it
                        // is dropped.
                        if (livePlayer == null) return;

                        // The stream counts as live only when the requested time was clamped to 0.
                        if ((((User.current_timestamp - 10 >= 0) ? (User.current_timestamp - 10) : 0)) == 0) {
                            is_live = true;
                        }
                        else {
                            is_live = false;
                        }
                        // This local name hides the channel field, which is why the trackers line
                        // below goes through LivePlayer24htvActivity.this.
                        JSONObject channel;
                        try {
                            channel = new JSONObject(result.toString());
                            src = channel.getString("hls");
                            // A non-null "hls_mbr" takes precedence over "hls".
                            if (channel.has("hls_mbr") && !channel.isNull("hls_mbr")) src = channel.getString("hls_mbr");
                            Log.e("SCROLL", "stream: " + src);
                            // Here "img" is read without a has() check, so a reply without it
                            // throws, and the catch starts the player with the src already read,
                            // skipping history, stat and trackers.
                            img = channel.getString("img");
                            screen_url = img;
                            if (!channel.isNull("history")) {
                                history_id = channel.getJSONObject("history").getString("id");
                                seconds = channel.getJSONObject("history").getInt("seconds");
                            }

                            if (!channel.isNull("stat")) {
                                stat_id = channel.getJSONObject("stat").getString("id");
                            }

                            Log.e("TRACKERS", String.valueOf(channel));

                            if (channel.has("trackers") && !channel.isNull("trackers"))
                                LivePlayer24htvActivity.this.channel.setTrackers(channel);

                            Log.e("HISTORY ID", String.valueOf(history_id));
                            initPlayer();
                        } catch (JSONException e) {
                            // On a parse error, the stream address from this or an earlier reply
                            // is replayed if there is one.
                            if (!src.equals("")) initPlayer();
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {

                    }
                });
            } else {
                sendsTns = true;
                is_live = true;
                instance.getChannelStream(id, 0, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        if (livePlayer == null) return;
                        is_live = true;
                        JSONObject channel;
                        try {
                            channel = new JSONObject(result.toString());
                            src = channel.getString("hls");
                            if (channel.has("hls_mbr") && !channel.isNull("hls_mbr")) src = channel.getString("hls_mbr");
                            if (channel.has("img") && !channel.isNull("img")) img = channel.getString("img");

                            screen_url = img;

                            if (!channel.isNull("history")) {
                                history_id = channel.getJSONObject("history").getString("id");
                                seconds = channel.getJSONObject("history").getInt("seconds");
                            }

                            if (!channel.isNull("stat")) {
                                stat_id = channel.getJSONObject("stat").getString("id");
                            }

                            if (channel.has("trackers") && !channel.isNull("trackers")) LivePlayer24htvActivity.this.channel.setTrackers(channel);

                            Log.e("HISTORY ID", String.valueOf(history_id));
                            initPlayer();
                        } catch (JSONException e) {
                            if (!src.equals("")) initPlayer();
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {

                    }
                });
            }
        }
        else onCreateFired = true;
    }

    /**
     * Plays a single progressive file in a loop on the existing player, which setBlackout uses for
     * its clip. Nothing happens when the player has been released.
     */
    public void initPlayer(String url) {
        Handler mainHandler = new Handler();

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ru.ag.a24htv"), BANDWIDTH_METER);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));

        if (livePlayer != null) {
            livePlayer.setRepeatMode(Player.REPEAT_MODE_ONE);

            livePlayer.prepare(mediaSource);

            livePlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Sends playback event 1 and resets the milestone counter, then prepares src as DASH when it
     * contains ".mpd" in any case, and as HLS otherwise. Only the HLS branch builds the Cast item,
     * attaches the event listener and falls back to the current time for a clock of 0 or less.
     * Both branches clear tnsHandler, which ends the 30-second tracker loop.
     */
    public void initPlayer() {
        Metrics.sendPlaybackEvent(LivePlayer24htvActivity.this, channel.id, 0, (current_episode != null) ? current_episode.episode_id : 0, (current_episode != null) ? current_episode.program_id : 0, User.current_timestamp, 1);
        metricsCountdown = 0;

        Handler mainHandler = new Handler();

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ru.ag.a24htv"), BANDWIDTH_METER);

        if (src.toLowerCase().contains(".mpd")) {
            MediaSource mediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(Uri.parse(src));

            // The DASH branch sets play before prepare and plays locally even while casting.
            livePlayer.setPlayWhenReady(true);

            if (tnsHandler == null) tnsHandler = new Handler();
            tnsHandler.removeCallbacksAndMessages(null);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            livePlayer.prepare(mediaSource);
        } else {
            HlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();

            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);

            factory.setPlaylistParserFactory(playlistParserFactory);
            factory.setExtractorFactory(hlsExtractorFactory);

            HlsMediaSource mediaSource = factory.createMediaSource(Uri.parse(src));

        // The Cast item describes the same address as a buffered HLS stream titled with the
        // current episode.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        if (current_episode != null) movieMetadata.putString(MediaMetadata.KEY_TITLE, current_episode.episode_title);

        MediaInfo mediaInfo = new MediaInfo.Builder(src)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(MimeTypes.APPLICATION_M3U8)
                .setMetadata(movieMetadata)
                .build();
        mediaItems[0] = new MediaQueueItem.Builder(mediaInfo).build();

        // During a connected session the receiver gets the new item and starts playing. The local
        // player below is still prepared but stays paused.
        if ((castPlayer != null) && (castContext.getCastState() == CastState.CONNECTED)) {
            if (onCreateFired) {
                castPlayer.loadItems(mediaItems, 0, User.current_timestamp, 0);
                castPlayer.setPlayWhenReady(true);
            }
            else {
                onCreateFired = true;
            }
        }

            if (livePlayer != null) {
                livePlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                if ((castContext == null) || (castContext.getCastState() != CastState.CONNECTED)) livePlayer.setPlayWhenReady(true);
                else livePlayer.setPlayWhenReady(false);

                if (tnsHandler == null) tnsHandler = new Handler();
                tnsHandler.removeCallbacksAndMessages(null);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                livePlayer.prepare(mediaSource);
                // Removing the earlier listener keeps one per player, so errors and state changes
                // are handled once.
                if (playerEventListener != null) livePlayer.removeListener(playerEventListener);
                livePlayer.addListener(playerEventListener = new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, int reason) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onIsLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

                    }

                    // Runs each time playback starts. With no preference object yet, an empty one
                    // is created and the first language from Garbage.audioLanguages that the
                    // stream offers is chosen. Otherwise the choice saved for this channel is
                    // applied, if there is one.
                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        if (isPlaying) {
                            try {
                                if (User.currentProfileChannelLanguagePreference == null) {
                                    User.currentProfileChannelLanguagePreference = new JSONObject();
                                    setPriorityAudio();
                                } else {
                                    setPrefferedAudio();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        // The spinner follows buffering. Once ready and playing, the pause icon is
                        // shown, the still frame is cleared after 500 ms and the language button's
                        // visibility is set from the track count.
                        if (playbackState == Player.STATE_BUFFERING) progressBar.setVisibility(View.VISIBLE);
                        else progressBar.setVisibility(View.GONE);

                        if ((playbackState == Player.STATE_READY) && (livePlayer.getPlayWhenReady())) {
                            playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_pause));
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    current_frame.setImageDrawable(null);
                                    current_frame.setBackground(null);
                                }
                            }, 500);

                            checkAudioTracksCount();
                        }
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        // Falling behind the live window is handled by preparing again at the live
                        // edge, with no dialog.
                        if (error.getCause() instanceof BehindLiveWindowException) {
                            livePlayer.retry();
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(LivePlayer24htvActivity.this);

                        String msg = String.valueOf(error.getMessage());

                        // A cause that mentions hevcswvdec gets its own message, and its only
                        // button closes the player.
                        if ((error.getCause().getMessage() != null) && (error.getCause().getMessage().contains("hevcswvdec"))) {
                            builder
                                    .setTitle(getResources().getString(R.string.error))
                                    .setMessage(getString(R.string.vod_player_hevc_error))
                                    .setCancelable(false)
                                    .setPositiveButton("ОК",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.cancel();
                                                    finish();
                                                }
                                            }
                                    );
                            builder.create().show();
                        }
                        else {
                            // In ExoPlayer each of these getters throws unless the error is of its
                            // own type, so each is wrapped and only the matching one adds a line
                            // to the message.
                            try {
                                if ((error.getRendererException() != null))
                                    msg += "\nrenderer " + error.getRendererException().getMessage();
                            } catch (Exception e) {}
                            try {
                                if ((error.getSourceException() != null))
                                    msg += "\nsource " + error.getSourceException().getMessage();
                            } catch (Exception e) {}
                            try {
                                if ((error.getUnexpectedException() != null))
                                    msg += "\nunexpected " + error.getUnexpectedException().getMessage();
                            } catch (Exception e) {}

                            builder
                                    .setTitle(getString(R.string.video_playback_error))
                                    .setMessage(msg)
                                    .setCancelable(false)
                                    .setNegativeButton(getString(R.string.close),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                    dialog.cancel();
                                                }
                                            })
                                    .setPositiveButton(getString(R.string.retry),
                                            new DialogInterface.OnClickListener() {
                                                // Retry goes through onResume. The player still
                                                // exists, so only a fresh loadStream runs.
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    livePlayer.setPlayWhenReady(true);
                                                    onResume();
                                                }
                                            });
                            builder.create().show();
                        }
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }
                });
            }

            if (User.current_timestamp <= 0) {
                User.current_timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
            }
        }
        // A window 12 hours, or 43,200 seconds, either side of the clock, fixed when the stream is
        // prepared.
        startTime = User.current_timestamp - 12 * 3600;
        endTime = User.current_timestamp + 12 * 3600;

        Log.e("VIDEO PLAYER", src);

        // This listener only logs the pixel ratio.
        livePlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                Log.e("PIXEL", String.valueOf(pixelWidthHeightRatio));
            }

            @Override
            public void onRenderedFirstFrame() {

            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }
        });
    }


    /**
     * Looks up the label and language saved for this channel and selects the first audio track
     * whose label and language both match. With nothing saved it returns and keeps the current
     * track. checkNotNull throws when the tracks have not been mapped yet.
     */
    private void setPrefferedAudio() throws JSONException {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        Log.e("AUDIOPREF", "currentAll = " + User.currentProfileChannelLanguagePreference.toString());
        if (!User.currentProfileChannelLanguagePreference.has(String.valueOf(channel.id)) || User.currentProfileChannelLanguagePreference.isNull(String.valueOf(channel.id))) {
            return;
        }
        JSONObject currentChannelLanguagePreference = User.currentProfileChannelLanguagePreference.getJSONObject(String.valueOf(channel.id));
        Log.e("AUDIOPREF", "currentChannel = " + currentChannelLanguagePreference.toString());

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                for (int j = 0; j < mappedTrackInfo.getTrackGroups(i).length; j++) {
                    TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(i).get(j);
                    for (int k = 0; k < trackGroup.length; k++) {
                        Format format = trackGroup.getFormat(k);
                        if (currentChannelLanguagePreference.getString("label").equals(format.label) && (currentChannelLanguagePreference.getString("language").equals(format.language))) {
                            setAudioTrack(j, k);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries the languages in the order of Garbage.audioLanguages and picks the first track,
     * case-insensitive, that matches the earliest one. With the list [rus, eng] and tracks eng
     * then rus, the rus track is chosen. Entries with a null key are skipped.
     */
    private void setPriorityAudio() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        for (int z = 0; z < Garbage.audioLanguages.size(); z++) {
            String priorityLanguage = Garbage.audioLanguages.get(z).key;
            if (priorityLanguage == null) continue;

            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                    for (int j = 0; j < mappedTrackInfo.getTrackGroups(i).length; j++) {
                        TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(i).get(j);
                        for (int k = 0; k < trackGroup.length; k++) {
                            Format format = trackGroup.getFormat(k);
                            if ((format.language != null) && ((format.language.toLowerCase().equals(priorityLanguage.toLowerCase())))) {
                                setAudioTrack(j, k);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The button shows when an audio renderer has two or more track groups. With several audio
     * renderers, the last one checked decides.
     */
    private void checkAudioTracksCount() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                if (mappedTrackInfo.getTrackGroups(i).length <= 1) {
                    soundSettings.setVisibility(View.GONE);
                } else {
                    soundSettings.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds a new track selector and player on each call and reuses castPlayer once made. A
     * failure to build CastPlayer, of any Throwable kind, is logged and leaves it null. It then
     * checks the clock against the intent's window, loads the schedule if it is empty, and calls
     * loadStream.
     */
    void loadData() {
        final AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        trackSelector.init(new TrackSelector.InvalidationListener() {
                               @Override
                               public void onTrackSelectionsInvalidated() {

                               }
                           },
                BANDWIDTH_METER
        );
        try {
            if (castPlayer == null) {
                castPlayer = new CastPlayer(castContext);
                castPlayer.setSessionAvailabilityListener(new SessionAvailabilityListener() {
                    @Override
                    public void onCastSessionAvailable() {
                        Log.e("CAST", "session available");
                        // A session that opens later starts the receiver on whatever mediaItems
                        // holds, which is empty until initPlayer has built an HLS item.
                        castPlayer.loadItems(mediaItems, 0, User.current_timestamp, 0);
                        castPlayer.setPlayWhenReady(true);
                    }

                    @Override
                    public void onCastSessionUnavailable() {
                        Log.e("CAST", "session unavailable");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CAST", "exception");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("CAST", "throwable");
        }

        livePlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();

        livePlayer.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // Fills the on-screen debug views with every offered and selected format.
                if (trackGroups == null) return;

                String tracks = "";
                for (int i = 0; i < trackGroups.length; i++) {
                    if (trackGroups.get(i) == null) continue;

                    for (int j = 0; j < trackGroups.get(i).length; j++) {
                        if (trackGroups.get(i).getFormat(j) == null) continue;

                        Log.e("MULTITRACK", "TRACK FORMAT: ID= " + trackGroups.get(i).getFormat(j).id + "; BITRATE = " + String.valueOf(trackGroups.get(i).getFormat(j).bitrate));
                        tracks += "TRACK FORMAT: id= " + trackGroups.get(i).getFormat(j).id + "; bitrate = " + String.valueOf(trackGroups.get(i).getFormat(j).bitrate) + "; label = " + trackGroups.get(i).getFormat(j).label + "; lang = " + trackGroups.get(i).getFormat(j).language + "; codecs = " + trackGroups.get(i).getFormat(j).codecs + "\n";
                    }
                }
                ((TextView)findViewById(R.id.trackGroup)).setText(tracks);

                if (trackSelections == null) return;

                for (int i = 0; i < trackSelections.length; i++) {
                    if (trackSelections.get(i) == null) continue;

                    for (int j = 0; j < trackSelections.get(i).length(); j++) {
                        if (trackSelections.get(i).getFormat(j) == null) continue;
                        Log.e("MULTITRACK", "TRACK FORMAT: ID= " + trackSelections.get(i).getFormat(j).id + "; BITRATE = " + String.valueOf(trackSelections.get(i).getFormat(j).bitrate));
                    }
                }
            }

            @Override
            public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                ((TextView)findViewById(R.id.currentTrackSize)).setText("width = " + String.valueOf(width) + "; height = " + String.valueOf(height));
            }
        })
        ;
        livePlayerView.setPlayer(livePlayer);

        if (id == -1) finish();
        else {
            hideOSD();
            shouldAutoplay = User.is_playing;

            // When the intent gave a window and the clock lies outside it, the clock goes back to
            // the window's start. With timestamp 5000, duration 1800 and clock 7000, which is past
            // 6800, the clock becomes 5000.
            if (((timestamp > 0) && (duration > 0) && ((User.current_timestamp < timestamp)) || ((User.current_timestamp > (timestamp + duration)) && (timestamp > 0) && (duration > 0)))) {
                User.current_timestamp = timestamp;
            }

            Api24htv instance = Api24htv.getInstance(this);
            int ts = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

            // Without an archive only live makes sense, so the clock jumps to now.
            if (channel.archived_days == 0) {
                User.current_timestamp = ts;
            }

            // With no schedule yet, the day that holds the clock is loaded, and that call rebuilds
            // the strip itself. Otherwise the existing schedule is redrawn straight away.
            if ((schedules_episodes_list == null) || (schedules_episodes_list.size() == 0)) {
                Log.e("SCROLLTOCURRENT", "loadCurrentDay in loadData");
                loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
            } else {
                refreshCurrent();
                buildProgress();
                rebuildDescription();
            }
            loadStream();
        }
    }

    /**
     * Builds the strip from every episode in epg_days, padded at both ends by the same empty
     * placeholder, titled with the first day's date and lasting 10000 seconds, so the first and
     * last real episodes can scroll under the thumb. Rows come from ScheduleEpisodeArrayAdapter.
     * The current episode is highlighted and has no buffered bar.
     */
    void buildProgress() {
        float density = getResources().getDisplayMetrics().density;
        final ArrayList<ChannelScheduleDay.Episode> array = new ArrayList<ChannelScheduleDay.Episode>();
        for (int i = 0; i < epg_days.size(); i++) {
            for (int j = 0; j < epg_days.get(i).episodes.size(); j++) {
                array.add(epg_days.get(i).episodes.get(j));
                int width = (int) (epg_days.get(i).episodes.get(j).duration * 480 * density / 3600);
            }
        }

        if (epg_days.size() > 0) {
            ChannelScheduleDay.Episode last_episode = epg_days.get(0).generateEmpty();
            last_episode.program_title = epg_days.get(0).date;
            last_episode.duration = 10000;

            array.add(0, last_episode);
            array.add(last_episode);
        }
        gridadapter = new ScheduleEpisodeArrayAdapter(this, R.layout.episode_array_item, array);

        episodes_array.removeAllViews();
        for (int i = 0; i < gridadapter.getCount(); i++) {
            View view = gridadapter.getView(i, null, episodes_array);
            if ((current_episode != null) && (array.get(i).id == current_episode.id)) {
                view.findViewById(R.id.episodeContainer).setBackgroundColor(getResources().getColor(R.color.SemiTransparentWhite));
                View buffered = view.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) buffered.getLayoutParams());
                layoutParams.width = 0;
                buffered.setLayoutParams(layoutParams);
            } else {
                // Other rows get borders only once a current episode is known. Their buffered bar
                // is full for finished episodes, partial for running ones and empty without an
                // archive or before the start.
                if ((current_episode != null) && (array.get(i).id != current_episode.id))
                    view.findViewById(R.id.episodeContainer).setBackgroundDrawable(getResources().getDrawable(R.drawable.episodes_grid_borders));
                View buffered = view.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) buffered.getLayoutParams());
                int ts = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                layoutParams.width = (array.get(i).timestamp + array.get(i).duration < ts) ? LinearLayout.LayoutParams.MATCH_PARENT : ((int) (((ts - array.get(i).timestamp) / 3600) * 480 * density));
                if ((layoutParams.width < 0) || (channel.archived_days == 0)) layoutParams.width = 0;
                buffered.setLayoutParams(layoutParams);
            }
            episodes_array.addView(view);
        }
    }

    /**
     * Recomputes the same padded list so that child i of episodes_array matches array[i]. This
     * holds only while epg_days is unchanged since buildProgress. Before the strip is built it
     * returns. Widths use 480 dp per hour: half an hour is 240 dp.
     */
    void rebuildProgress() {
        float density = getResources().getDisplayMetrics().density;
        final ArrayList<ChannelScheduleDay.Episode> array = new ArrayList<ChannelScheduleDay.Episode>();
        for (int i = 0; i < epg_days.size(); i++) {
            for (int j = 0; j < epg_days.get(i).episodes.size(); j++) {
                array.add(epg_days.get(i).episodes.get(j));
                int width = (int) (epg_days.get(i).episodes.get(j).duration * 480 * density / 3600);
            }
        }

        if (epg_days.size() > 0) {
            ChannelScheduleDay.Episode last_episode = epg_days.get(0).generateEmpty();
            last_episode.program_title = epg_days.get(0).date;
            last_episode.duration = 10000;

            array.add(0, last_episode);
            array.add(last_episode);
        }

        if (gridadapter == null) return;

        View currentView = null;
        for (int i = 0; i < episodes_array.getChildCount(); i++) {
            View view = episodes_array.getChildAt(i);
            if ((current_episode != null) && (array.get(i).id == current_episode.id)) {
                view.findViewById(R.id.episodeContainer).setBackgroundColor(getResources().getColor(R.color.SemiTransparentWhite));
                View buffered = view.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) buffered.getLayoutParams());
                layoutParams.width = 0;
                buffered.setLayoutParams(layoutParams);
                buffered.invalidate();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(current_episode.timestamp * 1000L);
                // Hours and minutes are zero-padded, so 9:05 shows as "09:05".
                startTimeView.setText(((calendar.get(Calendar.HOUR_OF_DAY) > 9) ? "" : "0") + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + ((calendar.get(Calendar.MINUTE) > 9) ? "" : "0") + String.valueOf(calendar.get(Calendar.MINUTE)));

                calendar.setTimeInMillis((current_episode.timestamp + current_episode.duration) * 1000L);
                endTimeView.setText(((calendar.get(Calendar.HOUR_OF_DAY) > 9) ? "" : "0") + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + ((calendar.get(Calendar.MINUTE) > 9) ? "" : "0") + String.valueOf(calendar.get(Calendar.MINUTE)));

                RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) startTimeView.getLayoutParams();
                // The start label ends at the episode's left edge, and the end label starts at the
                // left edge plus the episode's width.
                startParams.setMargins(getRelativeLeft(view) - startTimeView.getWidth(), 0, 0, 0);
                startTimeView.setLayoutParams(startParams);
                RelativeLayout.LayoutParams endParams = (RelativeLayout.LayoutParams) endTimeView.getLayoutParams();
                endParams.setMargins((int)(getRelativeLeft(view) + (current_episode.duration * 480 * density / (3600))), 0, 0, 0);
                endTimeView.setLayoutParams(endParams);

                startTimeView.bringToFront();
                endTimeView.bringToFront();
                adapter.notifyDataSetChanged();
                currentView = view;
            } else  {
                if ((current_episode != null) && (array.get(i).id != current_episode.id))
                    view.findViewById(R.id.episodeContainer).setBackgroundDrawable(getResources().getDrawable(R.drawable.episodes_grid_borders));
                View buffered = view.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) buffered.getLayoutParams());
                int ts = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

                if ((array.get(i).timestamp + array.get(i).duration < ts)) {
                    layoutParams.width = (channel.archived_days > 0) ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
                    buffered.setLayoutParams(layoutParams);
                    buffered.invalidate();
                } else {
                    if (array.get(i).timestamp < ts) {
                        if (channel.archived_days > 0) {
                            // Width in pixels of the elapsed part: 600 seconds at density 2 gives
                            // 2 × 480 × 600 / 3600 = 160.
                            layoutParams.width = (((int) (ts - array.get(i).timestamp)) >= 0) ? (int) (density * 480 * ((ts - array.get(i).timestamp)) / (3600)) : 0;
                        }
                        else layoutParams.width = 0;

                        buffered.setLayoutParams(layoutParams);
                        buffered.invalidate();
                        buffered.bringToFront();
                    }
                }
            }
            view.invalidate();
            epgLayout.invalidate();
        }
        episodes_array.invalidate();

        // Scrolls so that the thumb marks the clock. The target is the episode's left edge minus
        // thumb_offset plus elapsed seconds at 480 dp per hour. With the left edge at 2000 px,
        // thumb_offset 300, density 2 and 900 seconds elapsed, the target is 2000 − 300 + 240 =
        // 1940.
        if ((array.size() > 0) && (currentView != null) && !finger_on) {
            int relativeThumb = getRelativeLeft(currentView);
            int finalPosition = (int) (relativeThumb - thumb_offset + (User.current_timestamp - current_episode.timestamp) * density / 3600 * 480  );

            progressContainer.smoothScrollTo(finalPosition, 0);
        }
    }

    /**
     * Pauses the local player and shows the episode image where the video was. The Cast player's
     * own playback is left to the Cast code.
     */
    private void switchToCast() {
        if (livePlayer != null) {
            livePlayer.setPlayWhenReady(false);
        }
        livePlayerView.setVisibility(View.GONE);
        current_program_image.setVisibility(View.VISIBLE);
    }

    /**
     * Only swaps the views back. Callers that want sound again follow this with loadStream.
     */
    private void switchToPlayer() {
        livePlayerView.setVisibility(View.VISIBLE);
        current_program_image.setVisibility(View.GONE);
    }

    /**
     * Joins program, optional series and episode with ". ", then adds the age rating in brackets.
     * Program "News", empty series, episode "Morning" and rating "16+" give "News. Morning (16+)".
     * Without an episode it gives an empty string. The series and rating fields must not be null.
     */
    public String formEpisodeTitle() {
        if (current_episode != null) {
            String format_object = current_episode.program_title;
            format_object += (current_episode.episode_series.equals("")) ? ("" + ". " + current_episode.episode_title) : ("" + ". " + current_episode.episode_series + ". " + current_episode.episode_title);
            if (!current_episode.program_age_rating.equals("")) format_object += " (" + current_episode.program_age_rating + ")";

            return format_object;
        }
        else return "";
    }

    /**
     * One button per audio track across all audio renderers. The label is the track name up to its
     * first comma, with the first letter upper case and the rest lower case, so "english, stereo"
     * becomes "English". A track with no label shows "Default", and tracks whose language matches
     * a current selection are blue. A tap selects the track, saves its label and language for this
     * channel and closes the dialog.
     */
    private void showLanguageDialog() {
        float density = getResources().getDisplayMetrics().density;

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.language_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.9f);

        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.language_buttons);
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                for (int j = 0; j < mappedTrackInfo.getTrackGroups(i).length; j++) {
                    final TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(i).get(j);
                    for (int k = 0; k < trackGroup.length; k++) {
                        final Format format = trackGroup.getFormat(k);
                        DefaultTrackNameProvider trackNameProvider = new DefaultTrackNameProvider(getResources());
                        String trackName = trackNameProvider.getTrackName(format);
                        String name = trackName.split(",")[0];
                        name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
                        TextView button = new TextView(LivePlayer24htvActivity.this);
                        button.setText(name);
                        button.setTextColor(getResources().getColor(R.color.White));
                        button.setTextSize(20);
                        // The density is cast to int before multiplying, so density 2.75 gives 2 ×
                        // 14 = 28 px.
                        int padding = (int) density * 14;
                        button.setPadding(padding, padding, padding, padding);
                        button.setGravity(Gravity.CENTER_HORIZONTAL);
                        if (j < mappedTrackInfo.getTrackGroups(i).length - 1) {
                            button.setBackground(getResources().getDrawable(R.drawable.language_border_bottom_white));
                        }

                        if ((format.label == null) || (format.label.equals("")))
                            button.setText("Default");

                        for (int z = 0; z < livePlayer.getCurrentTrackSelections().length; z++) {
                            if (livePlayer.getCurrentTrackSelections().get(z) == null) continue;
                            if (((ExoTrackSelection) livePlayer.getCurrentTrackSelections().get(z)).getSelectedFormat() == null)
                                continue;
                            if ((((ExoTrackSelection) livePlayer.getCurrentTrackSelections().get(z)).getSelectedFormat().language == null))
                                continue;

                            if (((ExoTrackSelection) livePlayer.getCurrentTrackSelections().get(z)).getSelectedFormat().language.equals(format.language))
                                button.setTextColor(getResources().getColor(R.color.TextBlue));
                        }
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final int groupIndex = j;
                        final int trackIndex = k;
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setAudioTrack(groupIndex, trackIndex);

                                try {
                                    if ((!User.currentProfileChannelLanguagePreference.has(String.valueOf(channel.id))) || (User.currentProfileChannelLanguagePreference.isNull(String.valueOf(channel.id)))) {
                                        User.currentProfileChannelLanguagePreference.put(String.valueOf(channel.id), new JSONObject());
                                    }
                                    User.currentProfileChannelLanguagePreference.getJSONObject(String.valueOf(channel.id)).put("label", format.label).put("language", format.language);
                                    User.saveCurrentProfileChannelLanguagePreference(LivePlayer24htvActivity.this);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                dialog.cancel();
                            }
                        });
                        button.setLayoutParams(layoutParams);

                        layout.addView(button);
                    }
                }
            }
        }

        View button = dialog.findViewById(R.id.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Only sets a preferred language and leaves the choice of track to the selector.
     */
    public void setAudioTrack(String language) {
        trackSelector.setParameters(
                        trackSelector.getParameters()
                                .buildUpon()
                                .setPreferredAudioLanguage(language));
    }

    /**
     * Applies the same group and track indices as an override on every audio renderer, after
     * clearing that renderer's earlier overrides and enabling it. The indices come from one
     * renderer's groups in the caller.
     */
    public void setAudioTrack(int i, int k) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
        for (int j = 0; j < mappedTrackInfo.getRendererCount(); j++) {
            if (mappedTrackInfo.getRendererType(j) == C.TRACK_TYPE_AUDIO) {
                builder.clearSelectionOverrides(j).setRendererDisabled(j, false);
                DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(i, k);
                builder.setSelectionOverride(j, mappedTrackInfo.getTrackGroups(j), override);
            }
        }
        trackSelector.setParameters(builder);
    }

    /**
     * Places the clock one second before the target and clamps it at now. When the result leaves
     * the range of current_day, the day that holds it is highlighted and loaded. The stream is
     * then fetched again, or the blackout clip is resumed, and the tick restarts at once.
     */
    private void setNewCurrentPosition(int newTimestamp) {
        User.current_timestamp = newTimestamp - 1;
        Log.e("SCROLL", String.valueOf(User.current_timestamp));

        int nowTS = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        if (User.current_timestamp > nowTS) {
            User.current_timestamp = nowTS;
        }

        boolean needLoadCurrentDay = false;
        // current_day must have at least one episode for these bounds checks.
        if ((current_day != null) && (User.current_timestamp < current_day.episodes.get(0).timestamp)) {
            needLoadCurrentDay = true;
        } else if ((current_day != null) && (User.current_timestamp > current_day.episodes.get(current_day.episodes.size() - 1).timestamp + current_day.episodes.get(current_day.episodes.size() - 1).duration)) {
            needLoadCurrentDay = true;
        }

        if (needLoadCurrentDay) {
            daysAdapter.setCurrent(User.current_timestamp);
            loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
        }

        if (!isPlayingBlackout) loadStream();
        else livePlayer.setPlayWhenReady(true);
        mHandler.removeCallbacks(progress);
        mHandler.post(progress);
    }

    /**
     * Previews a seek without touching the stream. It stops the tick, pauses, moves and clamps the
     * clock, loads another day when needed, and redraws the clock text, the episode and the strip.
     * The tick stays stopped until setNewCurrentPosition posts it again.
     */
    private void setNewCurrentPositionFake(int newTimestamp) {
        mHandler.removeCallbacks(progress);
        User.current_timestamp = newTimestamp;
        livePlayer.setPlayWhenReady(false);
        Log.e("SCROLL", String.valueOf(User.current_timestamp));

        int nowTS = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        if (User.current_timestamp > nowTS) User.current_timestamp = nowTS;

        boolean needLoadCurrentDay = false;
        if ((current_day != null) && (User.current_timestamp < current_day.episodes.get(0).timestamp)) {
            needLoadCurrentDay = true;
        } else if ((current_day != null) && (User.current_timestamp > current_day.episodes.get(current_day.episodes.size() - 1).timestamp + current_day.episodes.get(current_day.episodes.size() - 1).duration)) {
            needLoadCurrentDay = true;
        }

        if (needLoadCurrentDay) {
            daysAdapter.setCurrent(User.current_timestamp);
            loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
        }

        if (!scrollOn && (channel.archived_days > 0)) {
            current_time.setText(Garbage.secondsToTimestr(User.current_timestamp));
        }

        if ((current_episode != null) && ((User.current_timestamp < current_episode.timestamp) || (User.current_timestamp > current_episode.timestamp + current_episode.duration))) {
            if (User.current_timestamp > current_episode.timestamp + current_episode.duration) {
                updateHostory();
                history_id = "";
            }
            refreshCurrent();

            rebuildDescription();
        } else rebuildProgress();
        livePlayer.setPlayWhenReady(false);
    }

    /**
     * Every 30 seconds while the channel has trackers, sends one tnsCall per tracker with the
     * clock and the current time, but only while local or Cast playback is set to play. A channel
     * with no trackers on the first run ends the loop.
     */
    Runnable tnsRequest = new Runnable() {
        @Override
        public void run() {
            if (channel.trackers.size() > 0) {
                Api24htv instance = Api24htv.getInstance(LivePlayer24htvActivity.this);

                if ((livePlayer.getPlayWhenReady()) || ((castContext != null && castContext.getCastState() == CastState.CONNECTED) && (castPlayer.getPlayWhenReady()))) {
                    for (int i = 0; i < channel.trackers.size(); i++) {
                        Tracker current = channel.trackers.get(i);
                        Calendar calendar = Calendar.getInstance();
                        int ts = (int) (calendar.getTimeInMillis() / 1000);

                        instance.tnsCall(current.CatID, current.VcID, current.VcVersion, String.valueOf(User.current_timestamp), String.valueOf(ts), "1", current.Account, current.Tmsec, new APICallback() {
                            @Override
                            public void callback(Object result, Object error) {
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object result, Object error) {
                                Log.e("TNSERROR", result.toString());
                            }
                        });
                    }
                }
                tnsHandler.postDelayed(tnsRequest, 30000);
            }
        }
    };

    /**
     * One round of tracker calls, sent without checking the play state but only for live playback.
     * The tick posts it twice a minute, and the pause button posts it once.
     */
    Runnable tnsRequestSingle = new Runnable() {
        @Override
        public void run() {
            if ((channel.trackers.size() > 0) && sendsTns) {
                Api24htv instance = Api24htv.getInstance(LivePlayer24htvActivity.this);

                for (int i = 0; i < channel.trackers.size(); i++) {
                    Tracker current = channel.trackers.get(i);
                    Calendar calendar = Calendar.getInstance();
                    int ts = (int) (calendar.getTimeInMillis() / 1000);

                    instance.tnsCall(current.CatID, current.VcID, current.VcVersion, String.valueOf(User.current_timestamp), String.valueOf(ts), "1", current.Account, current.Tmsec, new APICallback() {
                        @Override
                        public void callback(Object result, Object error) {
                            Log.e("TNSSUCCESS", result.toString());
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object result, Object error) {
                            Log.e("TNSERROR", result.toString());
                        }
                    });
                }
            }
        }
    };
}
