/*
 * Shows schedule days as a row of tabs in a RecyclerView, treating each day's timestamp as the
 * start of a 24-hour window in epoch seconds. The day whose window holds the current time shows
 * only its daystr text, while every other day also shows a weekday name. Each DayOfSchedule's
 * is_active flag decides which tab gets a bottom border. A tap passes the day to the hosting
 * context through UsesScheduleDays.loadCurrentDay, then setCurrent recomputes the flags and
 * rebinds all items. findCurrentPosition applies the same window test to find a day's index.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.Calendar;

import ru.ag.a24htv.Data.DayOfSchedule;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;
import ru.ag.a24htv.UsesScheduleDays;

public class DayOfScheduleAdapter  extends RecyclerView.Adapter<DayOfScheduleAdapter.CustomViewHolder>  {
    private final ArrayList<DayOfSchedule> feedItemList;
    private final Context mContext;

    public DayOfScheduleAdapter(Context context, ArrayList<DayOfSchedule> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.dayofschedule_item, null, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);


        return viewHolder;
    }

    @Override
    public void onViewRecycled(CustomViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        final DayOfSchedule dayOfSchedule = feedItemList.get(i);
        Calendar c = Calendar.getInstance();
        int current_timestamp = (int)(c.getTimeInMillis() / 1000);
        // Half-open window [timestamp, timestamp + 86400): a day starting at 1000 covers 1000
        // through 87399.
        if(current_timestamp >= dayOfSchedule.timestamp && current_timestamp < dayOfSchedule.timestamp + 24 * 60 * 60) {
            customViewHolder.day_text.setText(dayOfSchedule.daystr);
            customViewHolder.day_week.setVisibility(View.INVISIBLE);
            // day_week is INVISIBLE and so still takes part in layout; setting its weight to 0 and
            // day_text's to 1 gives all spare width to day_text.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) customViewHolder.day_text.getLayoutParams();
            param.weight = 1;
            customViewHolder.day_text.setLayoutParams(param);
            param = (LinearLayout.LayoutParams) customViewHolder.day_week.getLayoutParams();
            param.weight = 0;
            customViewHolder.day_week.setLayoutParams(param);
        } else {
            customViewHolder.day_text.setText(dayOfSchedule.daystr);
            customViewHolder.day_week.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) customViewHolder.day_text.getLayoutParams();
            // Both texts split the row at weight 0.5. The params are written back in each branch
            // because a recycled holder may still carry the other branch's weights.
            param.weight = 0.5f;
            customViewHolder.day_text.setLayoutParams(param);


            param = (LinearLayout.LayoutParams) customViewHolder.day_week.getLayoutParams();
            param.weight = 0.5f;
            customViewHolder.day_week.setLayoutParams(param);
            // The weekday is read at the day's timestamp, so a timestamp at exact local
            // midnight yields that day's name.
            c.setTimeInMillis((long)(dayOfSchedule.timestamp) * 1000);
            // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so day - 1 indexes 0..6;
            // days_of_week needs seven entries, Sunday first.
            int day = c.get(Calendar.DAY_OF_WEEK);
            Log.e("SCHEDULE",String.valueOf(c.get(Calendar.MONTH)));
            String day_of_week = Garbage.days_of_week[day - 1];

            customViewHolder.day_week.setText(day_of_week);
        }


        // Both branches set the background, so a recycled holder never keeps a border that
        // belonged to another day.
        if(dayOfSchedule.is_active) {
            customViewHolder.day_container.setBackground(mContext.getResources().getDrawable(R.drawable.border_bottom_white));
        } else {
            customViewHolder.day_container.setBackground(null);
        }
        customViewHolder.day_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UsesScheduleDays)mContext).loadCurrentDay(dayOfSchedule);
                // The day's own start timestamp lies inside its window, so this day is marked
                // active.
                setCurrent(dayOfSchedule.timestamp);
            }
        });
    }


    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * A timestamp of 0 means now. The method returns the first index whose window contains the
     * timestamp, and 0 when none does, which includes an empty list, so callers cannot tell "not
     * found" from the first day.
     */
    public int findCurrentPosition(int timestamp) {
        int res = 0;
        if(timestamp == 0) {
            Calendar c = Calendar.getInstance();
            timestamp = (int)(c.getTimeInMillis() / 1000);
        }
        for(int i = 0; i < feedItemList.size(); i++) {
            if(feedItemList.get(i).timestamp <= timestamp && feedItemList.get(i).timestamp + 24 * 60 * 60 > timestamp) {
                res = i;
                break;
            }
        }
        return res;
    }

    /**
     * Uses the same window test as findCurrentPosition but sets is_active on each matching item
     * and clears it on all others; a timestamp outside every window leaves no day active.
     * notifyDataSetChanged rebinds the rows so the borders follow.
     */
    public void setCurrent(int timestamp) {

        if(timestamp == 0) {
            Calendar c = Calendar.getInstance();
            timestamp = (int)(c.getTimeInMillis() / 1000);
        }
        for(int i = 0; i < feedItemList.size(); i++) {
            if(feedItemList.get(i).timestamp <= timestamp && feedItemList.get(i).timestamp + 24 * 60 * 60 > timestamp) {
                feedItemList.get(i).is_active = true;
            } else {
                feedItemList.get(i).is_active = false;
            }
        }
        notifyDataSetChanged();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.day_container) LinearLayout day_container;
        @InjectView(R.id.day_text) TextView day_text;
        @InjectView(R.id.day_week) TextView day_week;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }
}
