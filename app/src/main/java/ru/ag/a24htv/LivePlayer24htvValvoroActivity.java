/*
 * Plays one channel's stream in an embedded player fragment and keeps a shared playback clock,
 * User.current_timestamp, moving once per second while the player is started. It also draws a
 * horizontally scrolling timeline of schedule episodes and a list of them. loadData picks the
 * start time, loads a day of schedule through loadCurrentDay and requests the stream through
 * loadStream, whose reply feeds initPlayer. initPlayer swaps in a new fragment and stores the
 * player API once it reports ready. The progress runnable, posted on mHandler by startTimer, then
 * redraws the timeline, moves to the next episode when the clock leaves the current one, sends
 * playback metrics and tracker pings, and patches watch statistics through updateHostory. loadData
 * and loadCurrentDay rely on the lists that initCommonElements creates, so that method has to run
 * first.
 */
package ru.ag.a24htv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.Data.DayOfSchedule;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.Tracker;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleEpisodeAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleEpisodeArrayAdapter;
import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerListener;
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi;


/**
 * Plays one channel's live or archived stream through the Valvoro TV player fragment. It also
 * shows a scrollable EPG timeline and a schedule list, and handles favourites and viewing
 * statistics.
 */
public class LivePlayer24htvValvoroActivity extends AppCompatActivity implements HasBuyDialog, UsesScheduleDays {

    static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Set to true when the player reports an advert and back to false when a player finishes
     * initialising; while it is true, single taps on the video are ignored.
     */
    public boolean adsPlaying;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.playpause) ImageView playpause;

    @BindView(R.id.search) ImageView mSearchWidget;

    @BindView(R.id.title) TextView mTitleTextView;

    /**
     * Schedule list; initCommonElements maps its click indexes onto schedules_episodes_list, and
     * scrollToCurrent selects rows in it.
     */
    @BindView(R.id.epgLayout) ListView epgLayout;
    @BindView(R.id.current_time) TextView current_time;
    @BindView(R.id.startTime) TextView startTimeView;
    @BindView(R.id.endTime) TextView endTimeView;
    /**
     * Timeline scroller; its visibility is also read by the tap handler as the flag for whether
     * the on-screen controls are currently shown.
     */
    @BindView(R.id.progressContainer) MyHorizontalScrollView progressContainer;
    /**
     * Holds one child view per timeline cell. buildProgress fills it and rebuildProgress later
     * matches child i to entry i of a list built the same way, padding cells included, so the two
     * methods have to build that list in the same order.
     */
    @BindView(R.id.episodes_array) LinearLayout episodes_array;
    /**
     * Still frame shown over the video; it is cleared half a second after buffering ends with the
     * player started, and on every tap.
     */
    @BindView(R.id.current_frame) ImageView current_frame;
    @BindView(R.id.progressBar2) ProgressBar progressBar;
    @BindView(R.id.custom_toolbar) RelativeLayout customToolbar;
    @BindView(R.id.surfaceContainer) FrameLayout surfaceContainer;

    ScheduleEpisodeAdapter adapter;
    ValvoroTvPlayerApi valvoroTVPlayer;
    ValvoroTVPlayerFragment valvoroTVPlayerFragment;
    /**
     * mHandler drives both the one-second progress loop and the delayed OSD hide. tnsHandler only
     * carries tracker requests; onPause sets it to null, and the progress loop creates a new one
     * when it needs it.
     */
    Handler mHandler = new Handler();
    Handler tnsHandler = new Handler();
    Runnable osdTimer;
    Channel channel;
    Toast toastArchive;
    /**
     * Ticks left in the current 60-second cycle. Tracker pings go out on the ticks where it is 60
     * and 30, and at 0 the history is patched and it is reset to 60. Starting from 60, the pings
     * fall on ticks 1 and 31 and the patch on tick 60.
     */
    int countdown = 60;
    /**
     * Seconds of started playback counted by the progress loop and sent as "duration" by
     * updateHostory. It is reset only in initCommonElements, so every patch carries the running
     * total.
     */
    int time_watched = 0;
    int duration;
    /**
     * Resume position taken from the stream reply's history object; it stays -1 when the reply has
     * none.
     */
    int seconds = -1;
    /**
     * Pixel x inside the timeline under which the current play position should sit. The fullscreen
     * layout listener sets it to half the long side of the display, minus one pixel.
     */
    int thumb_offset;
    /**
     * The ±12-hour window (43200 s either side) around the clock; initPlayer sets it.
     */
    int startTime;
    int endTime;
    /**
     * loadData reads this as the start of an allowed play range, together with duration.
     * updateHostory then overwrites it with the clock's offset into the current episode.
     */
    int timestamp;
    /**
     * While true, the progress loop leaves the clock text unchanged.
     */
    boolean scrollOn = false;
    /**
     * Gates tnsRequestSingle; loadStream sets it back to true for each stream load.
     */
    boolean sendsTns = true;
    /**
     * While a finger is on the timeline, the clock does not advance and rebuildProgress does not
     * auto-scroll.
     */
    boolean finger_on = false;
    boolean isWide = false;
    boolean shouldAutoplay = false;
    /**
     * In fullscreen, hideOSD also hides the toolbar, and the system UI listener resizes the video
     * surface to the full display.
     */
    boolean isFullScreen = false;
    /**
     * Empty until a stream reply includes a stat object; while it is empty, updateHostory sends
     * nothing.
     */
    String stat_id = "";
    String history_id = "";
    String screen_url;
    /**
     * Remote config address for the player builder, taken from config.android_mobile in the stream
     * reply. A reply without that key keeps the previous value.
     */
    String src = "";
    String img = "";
    TextView dialog_channel_name;
    /**
     * Schedule days grouped by date string, rebuilt by loadCurrentDay; it is the source for the
     * timeline and for the first search in refreshCurrent.
     */
    ArrayList<ChannelScheduleDay> epg_days;
    /**
     * The episodes of epg_days that fall inside the archive window. List clicks index into it, and
     * the fallback search in refreshCurrent walks it.
     */
    ArrayList<ChannelScheduleDay.Episode> schedules_episodes_list;
    ScheduleEpisodeArrayAdapter gridadapter;
    /**
     * The episode that contains the clock. It decides which timeline cell is highlighted, what the
     * start and end labels show and which IDs the metrics carry.
     */
    ChannelScheduleDay.Episode current_episode;
    ArrayList<ChannelScheduleDay.Episode> episodes_list;
    ArrayList <DayOfSchedule> days;
    DayOfScheduleAdapter daysAdapter;
    RelativeLayout dialog_to_profile;
    private Dialog dialogPayMe;
    private LinearLayout dialogButtonlayout;


    String confugUrl = "https://player.mediavitrina.ru/ctc_ext/YOUR_APP/YOUR_APP_ID/sdk.json";

    @Override
    protected void onPause() {
        // History is sent before the player and handlers are released. Nulling valvoroTVPlayer
        // makes the still-scheduled progress loop idle, and that loop recreates tnsHandler when it
        // needs one.
        updateHostory();
        if (tnsHandler != null) {
            tnsHandler.removeCallbacksAndMessages(null);
        }
        tnsHandler = null;
        if (valvoroTVPlayer != null) {
            valvoroTVPlayer.stop();
            valvoroTVPlayer = null;
        }
        // Sets a shared static flag when the activity was opened with caller "program", so code
        // elsewhere can tell that playback was left.
        if (getIntent().getStringExtra("caller") != null && getIntent().getStringExtra("caller").equals("program")) {
            Garbage.returnedFromPlayer = true;
        }
        // Cancels the toast so it does not keep showing after the activity loses focus.
        toastArchive.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The progress runnable reposts itself every second, so the loop only stops once it is
        // removed from the handler here.
        mHandler.removeCallbacks(progress);
        mHandler.removeCallbacks(osdTimer);
        super.onDestroy();
    }

    /**
     * Sends the cumulative time_watched to the server's stat record. It returns early when no stat
     * ID has arrived yet or no episode is current. It also records the absolute clock in the
     * intent as "timestamp". The progress loop calls it every 60 ticks and whenever the clock
     * passes the end of an episode, and onPause calls it as well.
     */
    public void updateHostory() {
        Api24htv api24htv = Api24htv.getInstance(this);
        final JSONObject json = new JSONObject();
        Log.e("STATID", stat_id);
        if (stat_id.equals("")) {
            return;
        }
        if (current_episode == null) {
            return;
        }
        // The intent keeps the absolute clock, the field the offset into the current episode. For
        // example, position 5000 in an episode starting at 4400 stores 5000 and 600.
        getIntent().putExtra("timestamp", User.current_timestamp);
        timestamp = User.current_timestamp - current_episode.timestamp;
        try {
            json.put("duration", time_watched);
            Log.e("HISTORY", json.toString());
            // The first callback handles success and the second handles failure; in both, the
            // reply is only logged.
            api24htv.patchUserStat(stat_id, json, new APICallback() {
                @Override
                public void callback(Object data, Object error) {
                    Log.e("SUCCESS", data.toString());
                }
            }, new APICallback() {
                @Override
                public void callback(Object data, Object error) {
                    if (data != null) {
                        Log.e("ERROR", data.toString());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the episode whose interval contains the clock. Its start must be strictly before the
     * clock and its end at or after it. For example, an episode at 1000 with duration 600 matches
     * clocks 1001 to 1600, but not 1000. The first match in day order wins. When nothing matches,
     * any previously set current_episode is kept.
     */
    void refreshCurrent() {
        boolean flag = false;
        for (int i=0; i<epg_days.size();i++) {
            for (int j=0; j<epg_days.get(i).episodes.size();j++) {
                if (epg_days.get(i).episodes.get(j).timestamp < User.current_timestamp &&
                        (epg_days.get(i).episodes.get(j).timestamp + epg_days.get(i).episodes.get(j).duration) >= User.current_timestamp) {
                    current_episode = epg_days.get(i).episodes.get(j);
                    flag = true;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        // Fallback, used only while no episode has been found yet: it takes the next episode's
        // start as the end of each entry. Because it needs an entry i+1, the last entry in the
        // list can never match.
        if (current_episode == null) {
            for (int i = 0; i < schedules_episodes_list.size(); i++) {
                if (i<schedules_episodes_list.size()-1) {
                    if (schedules_episodes_list.get(i).timestamp < User.current_timestamp &&
                            (schedules_episodes_list.get(i+1).timestamp >= User.current_timestamp) ) {
                        current_episode = schedules_episodes_list.get(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same search as refreshCurrent(), but against the given time instead of the shared clock. The
     * parameter hides the timestamp field.
     */
    void refreshCurrent(int timestamp) {
        boolean flag = false;
        for (int i=0; i<epg_days.size();i++) {
            for (int j=0; j<epg_days.get(i).episodes.size();j++) {
                if (epg_days.get(i).episodes.get(j).timestamp < timestamp &&
                        (epg_days.get(i).episodes.get(j).timestamp + epg_days.get(i).episodes.get(j).duration) >= timestamp) {
                    current_episode = epg_days.get(i).episodes.get(j);
                    flag = true;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        if (current_episode == null) {
            for (int i = 0; i < schedules_episodes_list.size(); i++) {
                if (i<schedules_episodes_list.size()-1) {
                    if (schedules_episodes_list.get(i).timestamp < timestamp &&
                            (schedules_episodes_list.get(i+1).timestamp >= timestamp) ) {
                        current_episode = schedules_episodes_list.get(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Refreshes the timeline for the current episode; all the work happens in rebuildProgress.
     */
    void rebuildDescription() {
        ChannelScheduleDay.Episode episode = current_episode;
        rebuildProgress();
    }

    /**
     * Makes the clock text, timeline, description and thumb visible, then calls startTimer. That
     * restarts the 8-second hide countdown and reposts the progress loop.
     */
    public void showOSD() {
        if (!isFullScreen) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        current_time.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.description_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.thumb).setVisibility(View.VISIBLE);

        startTimer();
    }

    /**
     * In windowed mode the toolbar stays visible; only fullscreen hides it along with the rest of
     * the controls.
     */
    public void hideOSD() {
        if (!isFullScreen) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        current_time.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        findViewById(R.id.description_layout).setVisibility(View.GONE);
        findViewById(R.id.thumb).setVisibility(View.GONE);
    }

    /**
     * Removes any pending progress and hide callbacks before posting new ones. Each progress run
     * reposts itself, so a second post would start a parallel loop and move the clock two seconds
     * per second. Calling showOSD again therefore pushes the hide back to a full 8000 ms.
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
     * A result code of 1 from a child activity, such as the MainActivity started by toProfile, is
     * passed on to this activity's caller, and this activity closes.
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
     * Toggles the favourite state of this channel. User.isInFav returns "" when the channel is not
     * a favourite; otherwise its result is the value passed to removeFromFavorites. After either
     * change the channel list is reloaded and the favourite list rebuilt, and only then does the
     * star icon change, so the icon follows the server's answer.
     */
    public void addToFav() {
        try {
            if (User.isInFav(User.getChannel(id)).equals("")) {
                try {
                    User.addChannelToFavorites(id, this, new APICallback() {
                        @Override
                        public void callback(Object data, Object error) {
                            User.loadChannels(LivePlayer24htvValvoroActivity.this, new APICallback() {
                                @Override
                                public void callback(Object data, Object error) {
                                    User.formFavChannels();
                                    mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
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
                    public void callback(Object data, Object error) {
                        User.loadChannels(LivePlayer24htvValvoroActivity.this, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
                                User.formFavChannels();
                                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses this activity's channel ID as the program argument.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String type) {
        showDialog(packets, type, id);
    }

    /**
     * Shows a full-screen dialog naming the given type and listing at most three packets. Their
     * rows come from PacketListAdapter.getView and are added straight into a LinearLayout, so 5
     * packets give 3 rows and an empty list gives none. Tapping the dialog's root layout calls
     * hideDialog.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String type, int program) {
        dialogPayMe = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialogPayMe.setContentView(R.layout.dialog_to_profile);
        dialogPayMe.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_channel_name = (TextView) dialogPayMe.findViewById(R.id.dialog_channel_name);
        dialog_channel_name.setTypeface(Garbage.fontRegular);
        dialogButtonlayout = (LinearLayout) dialogPayMe.findViewById(R.id.dialog_button_layout);
        dialog_to_profile = (RelativeLayout) dialogPayMe.findViewById(R.id.dialog_to_profile);
        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        dialog_channel_name.setText(getString(R.string.channel) + " \"" + type + "\" " + getString(R.string.in_following_packets, ""));
        PacketListAdapter adapter = new PacketListAdapter(this, R.layout.packet_list_item, packets);
        // Clears rows left over from an earlier showing, because dialog_button_layout is filled by
        // hand rather than through an adapter view.
        dialogButtonlayout.removeAllViews();
        Log.e("CHANNELCOUNT", String.valueOf(adapter.getCount()));
        for (int i = 0; i < Math.min(adapter.getCount(), 3); i++) {
            View item = adapter.getView(i, null, dialogButtonlayout);
            Log.e("CHANNELCOUNT", String.valueOf(i));
            dialogButtonlayout.addView(item);
        }

        dialogButtonlayout.invalidate();
        Log.e("CHANNELCOUNT", String.valueOf(dialogButtonlayout.getChildCount()));
        dialogPayMe.show();
    }

    /**
     * Besides closing the dialog, it sets the shared clock to 0 and reloads the stream. initPlayer
     * treats a clock of 0 or less as unset and moves it to the current wall-clock time, so
     * playback restarts live.
     */
    public void hideDialog() {
        dialogPayMe.cancel();
        User.current_timestamp = 0;
        loadStream();
    }

    /**
     * Interface callbacks that do nothing in this activity, down to the last showParentalDialog
     * overload.
     */
    @Override
    public void showParentalDialog(int id) {

    }

    @Override
    public void showParentalDialog(Channel channel) {

    }

    @Override
    public void showParentalDialog(Program.Episode episode) {

    }

    @Override
    public void showParentalDialog(UserProfile user) {

    }

    @Override
    public void showParentalDialog(Video.Episode episode) {

    }

    /**
     * Opens MainActivity with page -1 and waits for its result; onActivityResult closes this
     * activity when the result code is 1.
     */
    public void toProfile() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", -1);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("key down", String.valueOf(keyCode)+", back code = "+String.valueOf(KeyEvent.KEYCODE_BACK));
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tap handling for the video area, through the gestureDetector created in initCommonElements.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true claims the gesture, so the detector keeps receiving its later events and
         * can report taps and double taps.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * When the controls are visible, a tap records the opposite of the player's current state
         * in User.is_playing and shouldAutoplay, then hides the controls. A started player gives
         * false; any other state gives true and keeps the screen on. When the controls are hidden,
         * a tap only shows them. Either way the still frame is cleared.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (adsPlaying) {
                return true;
            }

            if (progressContainer.getVisibility() == View.VISIBLE) {
                if (valvoroTVPlayer != null && valvoroTVPlayer.getState() == VideoPlayer.State.STARTED) {
                    User.is_playing = false;
                } else {
                    User.is_playing = true;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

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

        /**
         * Switches between player fill types 4 and 0 and sets the still frame's scale type to
         * match, CENTER_CROP or FIT_XY, so the frame lines up with the video.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.e("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
            if (isWide) {
                valvoroTVPlayerFragment.setPlayerViewFillType(4);
                current_frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
                isWide = false;
            } else {
                valvoroTVPlayerFragment.setPlayerViewFillType(0);
                current_frame.setScaleType(ImageView.ScaleType.FIT_XY);
                isWide = true;
            }
            return true;
        }
    }

    GestureDetector gestureDetector;
    /**
     * Channel ID for every API call; -1 makes loadData close the activity.
     */
    int id;

    /**
     * Loads 24 hours (86400 s) of schedule from the start of the given day. A new
     * ChannelScheduleDay is started whenever the "date" string differs from the previous item's;
     * each one receives the whole array. Dates A,A,B therefore give two days, while A,B,A gives
     * three.
     */
    @Override
    public void loadCurrentDay(DayOfSchedule day) {
        progressBar.setVisibility(View.VISIBLE);
        Api24htv.getInstance(this).getChannelScheduleTimestamp(id, day.timestamp, day.timestamp+86400, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Log.e("SUCCESS", data.toString());
                try {
                    JSONArray episodes = new JSONArray(data.toString());
                    epg_days.clear();
                    String date="";
                    for (int i=0;i<episodes.length();i++) {
                        if (!date.equals(episodes.getJSONObject(i).getString("date"))) {
                            date = episodes.getJSONObject(i).getString("date");
                            epg_days.add(new ChannelScheduleDay(date, episodes));
                        }
                    }
                    // Keeps episodes that start no earlier than archived_days days before now, or
                    // one day before now for a channel without archive. For example, with 3
                    // archive days and now at 1,000,000, the cutoff is 1,000,000 - 259,200 =
                    // 740,800.
                    schedules_episodes_list.clear();
                    int current_time = (int) (Calendar.getInstance().getTimeInMillis()/1000);
                    Log.e("schedulets2", "DAY START = " + String.valueOf(day.timestamp));
                    for (int i=0;i<epg_days.size();i++) {
                        ChannelScheduleDay chd = epg_days.get(i);
                        for (int j = 0; j<chd.episodes.size(); j++) {
                            if (channel.archived_days>0) {
                                if (chd.episodes.get(j).timestamp >= current_time - channel.archived_days*24*60*60) {
                                    schedules_episodes_list.add(chd.episodes.get(j));
                                    Log.e("schedulets2", "EPISODE START = " + String.valueOf(chd.episodes.get(j).timestamp));
                                }
                            } else {
                                if (chd.episodes.get(j).timestamp >= current_time - 86400) {
                                    schedules_episodes_list.add(chd.episodes.get(j));
                                    Log.e("schedulets2", "EPISODE START = " + String.valueOf(chd.episodes.get(j).timestamp));
                                }
                            }
                        }
                    }
                    // The order matters. refreshCurrent picks the current episode, buildProgress
                    // creates the cells, and rebuildDescription highlights that episode and
                    // scrolls to it. scrollToCurrent is posted so it runs after the list has taken
                    // in the new data.
                    adapter.notifyDataSetChanged();
                    epgLayout.invalidate();
                    refreshCurrent();
                    buildProgress();
                    rebuildDescription();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToCurrent();
                        }
                    });
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // The spinner is hidden on every path: success, a parse failure and the error
                    // callback.
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the schedule from the start of the archive window to one day ahead and parses the
     * reply into a local array. epg_days and schedules_episodes_list are not changed.
     */
    @Override
    public void loadWholeSchedule(int position) {
        int timestamp = (int) (Calendar.getInstance().getTimeInMillis()/1000);
        Api24htv.getInstance(this).getChannelScheduleTimestamp(id, timestamp-channel.archived_days*24*60*60, timestamp+86400, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Log.e("SUCCESS", data.toString());
                try {
                    JSONArray episodes = new JSONArray(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {

            }
        });
    }


    /**
     * Scans every row of the list adapter, whose items must be schedule episodes. Each row that
     * contains the clock becomes current_episode and posts a selection three rows above it,
     * clamped at 0. A match at row 10 selects row 7, so the current row shows fourth; a match at
     * row 2 selects row 0.
     */
    void scrollToCurrent() {
        float pixel_density = getResources().getDisplayMetrics().density;
        for (int i =0; i<epgLayout.getAdapter().getCount(); i++) {
            ChannelScheduleDay.Episode ep = (ChannelScheduleDay.Episode) epgLayout.getAdapter().getItem(i);
            if (ep.timestamp<User.current_timestamp && ep.timestamp+ep.duration>=User.current_timestamp) {
                current_episode = ep;
                final int finalI = i;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        epgLayout.setSelection(finalI -3>=0 ? finalI -3 : 0);
                    }
                });
            }
        }
    }

    /**
     * One-time setup of the views and state that loading depends on. It resets the watch counter,
     * starts the progress loop and the OSD timer, and colours the status bar on API 21 and above.
     * It also wires the toolbar, the toast, the favourite button, fonts, gestures and fullscreen
     * resizing. Finally it creates the schedule lists that loadData and loadCurrentDay fill.
     */
    void initCommonElements() {
        time_watched = 0;
        startTimer();

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The custom toolbar ends up visible even after the branch above has hidden it.
        customToolbar.setVisibility(View.VISIBLE);

        toastArchive = Toast.makeText(this, getString(R.string.archive_disabled), Toast.LENGTH_LONG);
        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToFav();
            }
        });
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        startTimeView.setTypeface(Garbage.fontRegular);
        endTimeView.setTypeface(Garbage.fontRegular);
        current_time.setTypeface(Garbage.fontRegular);
        playpause.setVisibility(View.GONE);
        gestureDetector=new GestureDetector(this, new GestureListener());

        // In fullscreen, sizes the video container to the display's real size, landscape-shaped.
        // In portrait, width and height are swapped. For example, a real size of 1080x2340 in
        // portrait gives a 2340x1080 container and a thumb_offset of (2340-2)/2 = 1169.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Log.e("UICHANGE", "CALLBACK");
                        if (isFullScreen) {
                            Point size=new Point();
                            getWindowManager().getDefaultDisplay().getRealSize(size);
                            float width = size.x;
                            float height = size.y;
                            Log.e("UIWIDTH", String.valueOf(width));
                            Log.e("UIHEIGHT", String.valueOf(height));

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                            float pixel_density = getResources().getDisplayMetrics().density;
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                thumb_offset = (int) ((height-2) / (float) 2);
                                lp.width = (int) height;
                                lp.height = (int) width;
                            } else {
                                thumb_offset = (int) ((width-2) / (float) 2);
                                lp.width = (int) width;
                                lp.height = (int) height;
                            }
                            surfaceContainer.setLayoutParams(lp);
                        }

                    }
                });

        epg_days = new ArrayList<>();
        episodes_list = new ArrayList<>();
        schedules_episodes_list = new ArrayList<>();
        days = new ArrayList<DayOfSchedule>();
        // A channel without archive resumes the live player and shows the archive-disabled toast.
        // With archive but no subscriptions, the buy dialog opens with an empty packet list.
        // Otherwise the clicked episode plays only if it started in the past and inside the
        // window. With 2 archive days and now at 1,000,000, its start must lie strictly between
        // 827,200 and 1,000,000. It plays by moving the clock to its start and reloading the
        // stream.
        epgLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (channel.archived_days == 0) {
                    if (valvoroTVPlayer != null) {
                        valvoroTVPlayer.resume();
                    }
                    toastArchive.show();
                } else {
                    if (User.subscriptions.size()==0) {
                        showDialog(new ArrayList<Packet>(), getString(R.string.archive), channel.id);
                    } else {
                        ChannelScheduleDay.Episode episode = schedules_episodes_list.get(i);
                        Log.e("EPISODE", "ONCLICK");
                        int current_time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                        if (current_time > episode.timestamp && episode.timestamp > current_time - channel.archived_days * 24 * 60 * 60) {
                            User.current_timestamp = episode.timestamp;
                            loadStream();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests stream info of type 0 for the channel and hands the result to initPlayer. Fields
     * such as img and src keep their earlier values when the reply lacks them.
     */
    public void loadStream() {
        final Api24htv api24htv = Api24htv.getInstance(this);
        Log.e("VALVORO", "loadStream");
        Calendar calendar = Calendar.getInstance();
        int current_timestamp = (int) (calendar.getTimeInMillis() / 1000);
        if (channel.archived_days==0) {
            current_time.setText(getString(R.string.archive_disabled));
        }
        sendsTns = true;
        api24htv.getChannelStreamWithType(id, 0, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                JSONObject stream = null;
                try {
                    stream = new JSONObject(data.toString());
                    if (stream.has("img") && !stream.isNull("img")) {
                        img = stream.getString("img");
                    }
                    screen_url = img;

                    // JSONObject.isNull is also true for a missing key, so replies without history
                    // or stat leave the old IDs in place.
                    if (!stream.isNull("history")) {
                        history_id = stream.getJSONObject("history").getString("id");
                        seconds = stream.getJSONObject("history").getInt("seconds");
                    }
                    if (!stream.isNull("stat")) {
                        stat_id = stream.getJSONObject("stat").getString("id");
                    }
                    if (stream.has("trackers") && !stream.isNull("trackers")) {
                        channel.setTrackers(stream);
                    }

                    if (stream.has("config") && !stream.isNull("config")) {
                        JSONObject obj = stream.getJSONObject("config");
                        if (obj.has("android_mobile") && !obj.isNull("android_mobile")) {
                            src = obj.getString("android_mobile");
                        }
                    }
                    Log.e("HISTORY ID", String.valueOf(history_id));
                    initPlayer();

                } catch (JSONException e) {
                    // If parsing fails partway, the player is still built as long as a config
                    // address is known, from this reply or an earlier one.
                    if (!src.equals("")) {
                        initPlayer();
                    }
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {

            }
        });
    }

    /**
     * Keeps the screen on, sends the start-of-playback metric (event 1) with the current episode's
     * IDs or 0, and resets metricsCountdown so the 2, 5 and 10-minute events count from this
     * start. It then builds a new player fragment from the remote config address with custom
     * controls, zero paddings, and closing of the activity turned off.
     */
    public void initPlayer() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Metrics.sendPlaybackEvent(this, channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0, User.current_timestamp, 1);
        metricsCountdown = 0;
        PlayerLiveFragmentBuilder builder = new PlayerLiveFragmentBuilder();
        builder.buildWithRemoteConfig(src);
        builder.addCustomControlsResource(R.layout.valvoro_clear_osd);
        valvoroTVPlayerFragment = builder.getResult();
        valvoroTVPlayerFragment.configurePaddings(0, 0);
        valvoroTVPlayerFragment.setCloseActivityOnRelease(false);
        valvoroTVPlayerFragment.setValvoroTVPlayerListener(new ValvoroTVPlayerListener() {
            @Override
            public void onInitValvoroTVPlayer(ValvoroTvPlayerApi vitrinapi) {

                Log.e("VALVORO", "initPlayer on init");
                // Обязательно сохранить ссылку на playerApi для взаимодействия с плеером
                adsPlaying = false;
                // Initial fill type 1; double taps later switch it between 4 and 0.
                valvoroTVPlayerFragment.setPlayerViewFillType(1);
                valvoroTVPlayer = vitrinapi;
                // Shows the spinner while buffering. When the player is started, the still frame
                // is cleared 500 ms later, so it stays up until video is running.
                valvoroTVPlayer.setOnBufferingChangedListener(new VideoPlayer.OnBufferingChangedListener() {
                    @Override
                    public void onBufferingChanged(boolean b) {
                        if (b) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (valvoroTVPlayer.getState() == VideoPlayer.State.STARTED) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    current_frame.setImageDrawable(null);
                                    current_frame.setBackground(null);
                                }
                            }, 500);
                        }
                    }
                });
                // Starts playback now that the player API is stored and the listeners are
                // attached.
                valvoroTVPlayer.resume();
            }

            @Override
            public void onTimezoneChanged(String s) {

            }

            @Override
            public void onTimelineChanged(long l) {

            }

            // Marks adverts as playing whatever b is; the flag stays set until the next player
            // finishes initialising.
            @Override
            public void onAdvertValvoroTVPlayer(boolean b) {
                Log.e("VALVORO", "onAdvertValvoroTVPlayer");
                Log.e("VALVORO", "b = " + String.valueOf(b));
                adsPlaying = true;
            }

            @Override
            public void onPausedAdvertValvoroTVPlayer() {

            }

            @Override
            public void onSkipNext() {

            }

            @Override
            public void onSkipPrevious() {

            }

            @Override
            public void onSeek(int i) {

            }

            @Override
            public void onNextClick() {

            }

            @Override
            public void onPreviousClick() {

            }

            @Override
            public void onPauseClick() {

            }

            @Override
            public void onPlayClick() {

            }

            @Override
            public void onStopClick() {

            }

            @Override
            public void onQualityClick() {

            }

            @Override
            public void onErrorValvoroTVPlayer(String resource, VideoPlayer.ErrorCode errorCode, boolean b) {
                // The player fragment shows its own error dialog, with a retry that refetches the
                // stream, and recovers from stream errors while it has other URLs; this dialog is
                // only for a fragment no longer shown. Advert errors are not fatal.
                if (!b || valvoroTVPlayerFragment.isAdded()) return;
                // The message is just the error code's name. Close finishes the activity, and
                // Retry resumes the player and runs onResume again.
                final AlertDialog.Builder adb2= new AlertDialog.Builder(LivePlayer24htvValvoroActivity.this);
                String msg = String.valueOf(errorCode);
                adb2.setTitle(LivePlayer24htvValvoroActivity.this.getString(R.string.video_playback_error))
                        .setMessage(msg)
                        .setCancelable(false)
                        .setNegativeButton(LivePlayer24htvValvoroActivity.this.getString(R.string.close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // если кнопка "Отмена" нажата - убираем диалоговое окно и выходим
                                finish();
                                dialog.cancel();
                                return;
                            }
                        }).setPositiveButton(LivePlayer24htvValvoroActivity.this.getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        valvoroTVPlayer.resume();
                        onResume();
                    }
                }).show();
            }

            @Override
            public void onPlaylistNext() {

            }

            @Override
            public void onMute(boolean b) {

            }

            @Override
            public void onVideoResolutionChanged(int width, int height) {

            }
        });

        // Each call swaps in a fresh player fragment. valvoroTVPlayer is set again only once
        // onInitValvoroTVPlayer runs, so the progress loop idles until then.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.surfaceContainer, valvoroTVPlayerFragment)
                .commit();
                    // A clock of 0 or less, for example after hideDialog, means no position was
                    // chosen, so playback starts at the current wall-clock time.
                    if (User.current_timestamp <= 0) {
                        User.current_timestamp = (int) (Calendar.getInstance().getTimeInMillis()/1000);
                    }
                    // With the clock at 100,000, the window is 56,800 to 143,200.
                    startTime = User.current_timestamp - 43200;
                    endTime = User.current_timestamp + 43200;
                    Log.e("VIDEO PLAYER", src);

    }

    /**
     * Entry point for a playback session. It closes at once for ID -1, otherwise it hides the
     * controls, settles the clock, loads the schedule if needed and requests the stream. The
     * schedule and stream requests run in parallel, and their replies can come back in either
     * order.
     */
    void loadData() {
        Log.e("VALVORO", "loadData");
        if (id == -1) {
            finish();
        } else {
            hideOSD();
            shouldAutoplay = User.is_playing;
            // Since && binds tighter than ||, the clock moves to timestamp only when both bounds
            // are set and it lies outside [timestamp, timestamp+duration]. With 5000 and 1800, a
            // clock of 4000 or 7000 becomes 5000, and 6000 stays.
            if (timestamp>0 && duration>0 && User.current_timestamp<timestamp||
                    User.current_timestamp>timestamp+duration && timestamp>0 && duration>0) {
                User.current_timestamp = timestamp;
            }
            final Api24htv api24htv = Api24htv.getInstance(this);
            int current_timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
            // A channel without archive can only play live, so the clock is set to now.
            if (channel.archived_days==0) {
                User.current_timestamp = current_timestamp;
            }

            // The schedule loads only when none is held yet. The day is found by daysAdapter from
            // the clock, so days and daysAdapter must already hold the day entries.
            if (schedules_episodes_list == null || schedules_episodes_list.size() == 0) {
                loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
            }

            loadStream();
        }
    }


    /**
     * Adds up getLeft() along the parent chain until the root view, giving an x in root
     * coordinates. Scroll offsets are not subtracted, so for a cell inside progressContainer the
     * value follows the cell's place in the scrolled content rather than on screen. This is the
     * coordinate smoothScrollTo needs.
     */
    int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Rebuilds every timeline cell from scratch. Episodes are flattened in day order, and a blank
     * 10000-second cell titled with the first day's date is added at both ends; the same object is
     * used twice. The cell inflated for the current episode is highlighted and gets no progress
     * bar. The other cells get a bordered background and a progress width measured at 480 dp per
     * hour.
     */
    void buildProgress() {
        float pixel_density = getResources().getDisplayMetrics().density;
        ArrayList<ChannelScheduleDay.Episode> episodes = new ArrayList<>();
        float duration_millis = 0;
        for (int i=0; i<epg_days.size(); i++) {
            for (int j=0; j<epg_days.get(i).episodes.size(); j++) {
                episodes.add(epg_days.get(i).episodes.get(j));
                duration_millis +=  epg_days.get(i).episodes.get(j).duration;
            }
        }

        if (epg_days.size()>0) {
            ChannelScheduleDay.Episode ep = epg_days.get(0).generateEmpty();
            ep.program_title = epg_days.get(0).date;
            ep.duration=10000;
            episodes.add(0, ep);
            episodes.add(ep);
            duration_millis+=10000*2;
        }
        Log.e("WHOLE", String.valueOf((int)((duration_millis/3600)*480*pixel_density)));
        gridadapter = new ScheduleEpisodeArrayAdapter(this, R.layout.episode_array_item, episodes);

        Log.e("CURRENT", "BUILD PROGRESS");
        episodes_array.removeAllViews();
        int current_time;

        for (int i = 0; i < gridadapter.getCount(); i++) {
            View v = gridadapter.getView(i, null, episodes_array);

            if (current_episode!=null && episodes.get(i).id == current_episode.id){
                Log.e("CURRENT", String.valueOf(current_episode.program_title));
                v.findViewById(R.id.episodeContainer).setBackgroundColor(getResources().getColor(R.color.SemiTransparentWhite));
                Log.e("CURRENT", "HIGHLIGHT");
                View buffered = v.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams buf_params = (RelativeLayout.LayoutParams) buffered.getLayoutParams();
                buf_params.width = 0;
                buffered.setLayoutParams(buf_params);
                Log.e("CURRENT", "REMOVE BUFFERED");
            } else {
                if (current_episode!=null && episodes.get(i).id != current_episode.id){
                    v.findViewById(R.id.episodeContainer).setBackgroundDrawable(getResources().getDrawable(R.drawable.episodes_grid_borders));
                    Log.e("NOT CURRENT", "REMOVE WHITE");
                }
                View buffered = v.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams buf_params = (RelativeLayout.LayoutParams) buffered.getLayoutParams();
                current_time = (int) (Calendar.getInstance().getTimeInMillis()/1000);
                // Finished episodes get -1, which the next check turns into 0. For others the
                // elapsed time is divided by 3600 in integer arithmetic before scaling, so only
                // whole hours count. An episode started 5400 s ago gets 480*density, and one
                // starting 1800 s from now gets 0.
                buf_params.width = episodes.get(i).timestamp+episodes.get(i).duration<current_time ? -1 : (int)(((current_time - episodes.get(i).timestamp)/3600)*480*pixel_density);
                if (buf_params.width<0) {
                    buf_params.width = 0;
                }
                if (channel.archived_days==0) {
                    buf_params.width = 0;
                }
                Log.e("NOT CURRENT BUF", String.valueOf(buf_params.width));
                buffered.setLayoutParams(buf_params);
                Log.e("NOT CURRENT", "ADD BUFFERED");
            }
            episodes_array.addView(v);
        }

        if (episodes.size()>0) {
            int child_width = (int) ((User.current_timestamp-episodes.get(0).timestamp)*(480.0f*pixel_density)/3600);
            int offset = thumb_offset-child_width;
        }
    }
    /**
     * Updates the cells built by buildProgress in place, matching child i to entry i of an
     * identically padded list. It does nothing until gridadapter exists. It highlights the current
     * cell, places the start and end labels around it, fills the progress bars and scrolls the
     * timeline to the clock.
     */
    void rebuildProgress() {
        float pixel_density = getResources().getDisplayMetrics().density;
        ArrayList<ChannelScheduleDay.Episode> episodes = new ArrayList<>();
        float duration_millis = 0;
        for (int i=0; i<epg_days.size(); i++) {
            for (int j=0; j<epg_days.get(i).episodes.size(); j++) {
                episodes.add(epg_days.get(i).episodes.get(j));
                duration_millis +=  epg_days.get(i).episodes.get(j).duration;
            }
        }

        if (epg_days.size()>0) {
            ChannelScheduleDay.Episode ep = epg_days.get(0).generateEmpty();
            ep.program_title = epg_days.get(0).date;
            ep.duration=10000;
            episodes.add(0, ep);
            episodes.add(ep);
        }

        int current_time;
        if (gridadapter==null) {
            return;
        }
        int offset=-1;
        View current = null;
        for (int i = 0; i < episodes_array.getChildCount(); i++) {
            View view = episodes_array.getChildAt(i);

            if (current_episode!=null && episodes.get(i).id == current_episode.id){
                Log.e("CURRENT", String.valueOf(current_episode.program_title));
                view.findViewById(R.id.episodeContainer).setBackgroundColor(getResources().getColor(R.color.SemiTransparentWhite));
                Log.e("CURRENT", "HIGHLIGHT");
                View buffered = view.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams buf_params = (RelativeLayout.LayoutParams) buffered.getLayoutParams();
                buf_params.width = 0;
                buffered.setLayoutParams(buf_params);
                buffered.invalidate();
                offset = getRelativeLeft(view);
                current = view;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(current_episode.timestamp*1000L);
                // Hours and minutes in the device time zone, zero-padded, so 9:05 shows as
                // "09:05".
                startTimeView.setText((calendar.get(Calendar.HOUR_OF_DAY)>9 ? "" : "0") + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))+":"+(calendar.get(Calendar.MINUTE)>9 ? "" : "0") + String.valueOf(calendar.get(Calendar.MINUTE)));
                calendar.setTimeInMillis((current_episode.timestamp+current_episode.duration)*1000L);
                endTimeView.setText((calendar.get(Calendar.HOUR_OF_DAY)>9 ? "" : "0") + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))+":"+(calendar.get(Calendar.MINUTE)>9 ? "" : "0") + String.valueOf(calendar.get(Calendar.MINUTE)));

                RelativeLayout.LayoutParams start_params = (RelativeLayout.LayoutParams) startTimeView.getLayoutParams();
                // The start label is placed so that it ends at the cell's left edge. The end label
                // starts duration*480*density/3600 px further on; 1800 s at density 2 gives 480
                // px.
                start_params.setMargins(getRelativeLeft(view)-startTimeView.getWidth(), 0, 0, 0);
                Log.e("CURRENT LEFT", String.valueOf(start_params.leftMargin));
                startTimeView.setLayoutParams(start_params);
                RelativeLayout.LayoutParams end_params = (RelativeLayout.LayoutParams) endTimeView.getLayoutParams();
                end_params.setMargins((int)(getRelativeLeft(view)+current_episode.duration*480*pixel_density/3600), 0, 0, 0);
                Log.e("CURRENT LEFT", String.valueOf(end_params.leftMargin));
                endTimeView.setLayoutParams(end_params);
                startTimeView.bringToFront();
                endTimeView.bringToFront();
                // Refreshes the schedule list so it can reflect the new current episode.
                adapter.notifyDataSetChanged();
            } else {
                if (current_episode!=null && episodes.get(i).id != current_episode.id){
                    view.findViewById(R.id.episodeContainer).setBackgroundDrawable(getResources().getDrawable(R.drawable.episodes_grid_borders));
                }
                View buffered = view.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams buf_params = (RelativeLayout.LayoutParams) buffered.getLayoutParams();
                current_time = (int) (Calendar.getInstance().getTimeInMillis()/1000);
                // A finished episode's bar is set to -1, the MATCH_PARENT value, when the channel
                // has archive, filling the cell; otherwise it is 0. An episode in progress gets
                // elapsed*480*density/3600 px, so 900 s at density 3 gives 360 px. Future episodes
                // are left as they are.
                if (episodes.get(i).timestamp+episodes.get(i).duration<current_time) {
                    if (channel.archived_days>0) {
                        buf_params.width = -1;
                    } else {
                        buf_params.width = 0 ;
                    }
                    buffered.setLayoutParams(buf_params);
                    buffered.invalidate();
                } else {
                    if (episodes.get(i).timestamp<current_time) {
                        if (channel.archived_days>0) {
                            buf_params.width = current_time-episodes.get(i).timestamp >= 0 ? (int) (((current_time-episodes.get(i).timestamp)*480.0f*pixel_density)/3600) : 0;
                        } else {
                            buf_params.width = 0;
                        }
                        Log.e("BUFFED", String.valueOf(buf_params.width));
                        buffered.setLayoutParams(buf_params);
                        buffered.invalidate();
                        buffered.bringToFront();
                    }
                }
            }
            view.invalidate();
            epgLayout.invalidate();

        }
        episodes_array.invalidate();

        // Scrolls so that the clock's point inside the current cell lands under thumb_offset. With
        // cell left 2000, thumb_offset 1169, 600 s elapsed and density 3, that is 2000 - 1169 +
        // 240 = 1071. It is skipped while a finger is down, so the scroll does not fight a drag,
        // and when no current cell was found.
        if (episodes.size()>0 && offset!=-1 && !finger_on) {
            offset = (int) (offset - thumb_offset+((User.current_timestamp-current_episode.timestamp)*pixel_density/3600.0f)*480);
                progressContainer.smoothScrollTo(offset, 0);

        }
    }


    /**
     * One-second loop that only stops when it is removed from mHandler, because it always reposts
     * itself at the end. The body runs only while a player exists and is started and no finger is
     * down. The clock advances one second per tick, as playback does.
     */
    Runnable progress = new Runnable() {
        private long startDate, current, duration;

        @Override
        public void run() {
            if (valvoroTVPlayer!=null && valvoroTVPlayer.getState() == VideoPlayer.State.STARTED && !finger_on) {
                User.current_timestamp += 1;
                // Counts from the reset in initPlayer, so each stream start sends its own set of
                // progress events.
                metricsCountdown+=1;
                // playback progress events after 2, 5 and 10 minutes of watching
                if (metricsCountdown==120) {
                    Metrics.sendPlaybackEvent(LivePlayer24htvValvoroActivity.this, channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0, User.current_timestamp, 2);
                }
                if (metricsCountdown==300) {
                    Metrics.sendPlaybackEvent(LivePlayer24htvValvoroActivity.this, channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0, User.current_timestamp, 3);
                }
                if (metricsCountdown==600) {
                    Metrics.sendPlaybackEvent(LivePlayer24htvValvoroActivity.this, channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0, User.current_timestamp, 4);
                }
                if (countdown==60 || countdown==30) {
                    // onPause sets tnsHandler to null; a new handler is created here so pings
                    // resume after returning.
                    if (tnsHandler==null) {
                        tnsHandler = new Handler();
                    }
                    if (tnsHandler!=null) {
                        tnsHandler.post(tnsRequestSingle);
                    }
                }
                countdown--;
                time_watched += 1;
                if (!scrollOn && channel.archived_days > 0) {
                    current_time.setText(Garbage.secondsToTimestr(User.current_timestamp));
                }
                // When the clock leaves the current episode's bounds, the current episode is
                // looked up again and the timeline rebuilt. If it passed the end, the finished
                // episode's watch time is patched first. Otherwise only the bars and scroll
                // position are refreshed.
                if (current_episode!=null && (User.current_timestamp < current_episode.timestamp || User.current_timestamp > (current_episode.timestamp + current_episode.duration))) {
                    if (User.current_timestamp>(current_episode.timestamp + current_episode.duration)) {
                        updateHostory();
                        history_id = "";
                    }
                    refreshCurrent();
                    rebuildDescription();
                } else {
                    rebuildProgress();
                }

                if (countdown == 0 ) {
                    countdown = 60;
                    updateHostory();
                }
            }
            mHandler.postDelayed(progress, 1000);
        }
    };

    /**
     * Sends a tracker request for each of the channel's trackers, carrying the playback clock and
     * the wall-clock time, but only while the player is started. It reposts itself every 30
     * seconds on tnsHandler as long as the channel has trackers.
     */
    Runnable tnsRequest = new Runnable() {
        @Override
        public void run() {
            if (channel.trackers.size()>0) {
                Api24htv api24htv = Api24htv.getInstance(LivePlayer24htvValvoroActivity.this);
                if (valvoroTVPlayer.getState() == VideoPlayer.State.STARTED) {
                    for (int k = 0; k < channel.trackers.size(); k++) {
                        Tracker tracker = channel.trackers.get(k);
                        Calendar calendar = Calendar.getInstance();
                        int current_time = (int) (calendar.getTimeInMillis() / 1000);
                        TimeZone mTimeZone = calendar.getTimeZone();
                        long mGMTOffset = mTimeZone.getRawOffset() / 1000;
                        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                        mGMTOffset = calendar.getTimeZone().getRawOffset() / 1000;
                        api24htv.tnsCall(tracker.CatID, tracker.VcID, tracker.VcVersion, String.valueOf(User.current_timestamp), String.valueOf(current_time), "1", tracker.Account, tracker.Tmsec, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
                                Log.e("TNSERROR", data.toString());
                            }
                        });
                    }
                }
                tnsHandler.postDelayed(tnsRequest, 30 * 1000);
            }
        }
    };
    /**
     * One-shot version of tnsRequest, posted by the progress loop twice per 60-tick cycle. It does
     * not check the player state itself, since the loop only posts it while playback is started.
     * sendsTns and a non-empty tracker list gate it.
     */
    Runnable tnsRequestSingle = new Runnable() {
        @Override
        public void run() {
            if (channel.trackers.size()>0 && sendsTns) {
                Api24htv api24htv = Api24htv.getInstance(LivePlayer24htvValvoroActivity.this);
                for (int k = 0; k < channel.trackers.size(); k++) {
                    Tracker tracker = channel.trackers.get(k);
                    Calendar calendar = Calendar.getInstance();
                    int current_time = (int) (calendar.getTimeInMillis() / 1000);
                    TimeZone mTimeZone = calendar.getTimeZone();
                    long mGMTOffset = mTimeZone.getRawOffset() / 1000;
                    calendar.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                    mGMTOffset = calendar.getTimeZone().getRawOffset() / 1000;
                    api24htv.tnsCall(tracker.CatID, tracker.VcID, tracker.VcVersion, String.valueOf(User.current_timestamp), String.valueOf(current_time), "1", tracker.Account, tracker.Tmsec, new APICallback() {
                        @Override
                        public void callback(Object data, Object error) {
                            Log.e("TNSSUCCESS", data.toString());
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object data, Object error) {
                            Log.e("TNSERROR", data.toString());
                        }
                    });
                }
            }
        }
    };
    /**
     * Started-playback ticks since the last initPlayer; the progress loop compares it with 120,
     * 300 and 600.
     */
    private int metricsCountdown = 0;
}
