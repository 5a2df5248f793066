package ru.ag.a24htv;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import butterknife.ButterKnife;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleEpisodeAdapter;

/**
 * The showcase channel screen: the channel plays through the Valvoro TV player, with the
 * schedule and the current programme's card. Extras as for ChannelActivity: channel_id,
 * timestamp (0 = live) and duration. The day list (version A's support-library adapter) is kept
 * for the schedule requests but not shown in this screen's androidx list.
 */
public class ChannelValvoroActivity extends LivePlayer24htvValvoroActivity {
    LinearLayout epgContainer, kinopoiskLayout, imdbLayout, ratingLayout;
    RecyclerView scheduleDays;
    RelativeLayout fragment_container, osd, description_layout;
    ImageView switchFullscreen;
    View old_thumb;
    ScrollView current_program_container;
    TextView title, kinopoiskRating, imdbRating, genres, countryYear, ageRating, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_valvoro);
        ButterKnife.bind(this);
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

        initCommonElements();
        mTitleTextView.setText(channel.name);
        Garbage.fillDaysOfSchedule(days, channel.archived_days);
        daysAdapter = new DayOfScheduleAdapter(this, days);
        daysAdapter.setCurrent(User.current_timestamp);
        adapter = new ScheduleEpisodeAdapter(this, R.layout.schedule_episode_item, schedules_episodes_list);
        epgLayout.setAdapter(adapter);
    }

    /**
     * The player is released on pause, so each resume (and the error dialog's retry) loads the
     * stream again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (channel != null) {
            loadData();
        }
    }
}
