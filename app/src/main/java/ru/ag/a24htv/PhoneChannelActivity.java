/*
 * Sets up the phone layout and then hands channel start-up to the shared live-player base, passing
 * it the day strip.
 */
package ru.ag.a24htv;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The channel player on phones, in portrait: video, day strip and schedule. Extras as for
 * ChannelActivity.
 */
public class PhoneChannelActivity extends LivePlayer24htvActivity {
    LinearLayout epgContainer, packets_list;
    RecyclerView scheduleDays;
    RelativeLayout fragment_container, osd;
    TextView episode_title, episode_description, age_rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_phone_channel);
        // Both binding calls run after setContentView, so they look views up in the inflated
        // layout, and before startChannel, which is handed the scheduleDays field.
        ButterKnife.bind(this);
        ButterKnife.inject(this);
        startChannel(scheduleDays);
    }
}
