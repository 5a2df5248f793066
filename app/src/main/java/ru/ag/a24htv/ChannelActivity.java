package ru.ag.a24htv;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The channel player on tablets: video, day strip, schedule and the current program's card.
 * Extras: channel_id, channel_name, channel_ar, timestamp (0 = live), duration and caller.
 */
public class ChannelActivity extends LivePlayer24htvActivity {
    LinearLayout epgContainer, packets_list;
    RecyclerView scheduleDays;
    RelativeLayout fragment_container, osd, description_layout;
    TextView episode_title, episode_description;
    ImageView switchFullscreen;
    View old_thumb;
    ScrollView current_program_container;
    TextView title, kinopoiskRating, imdbRating, genres, countryYear, ageRating, description;
    LinearLayout kinopoiskLayout, imdbLayout, ratingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        // The player screen's own views come through its binding, this screen's through its
        // injector.
        ButterKnife.bind(this);
        ButterKnife.inject(this);
        startChannel(scheduleDays);
    }
}
