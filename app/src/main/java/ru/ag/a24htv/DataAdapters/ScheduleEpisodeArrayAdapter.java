/*
 * Sizes each episode's block in proportion to its duration. getView reuses the row's holder and
 * only sets the container width; nothing else in the row is filled here.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.R;

public class ScheduleEpisodeArrayAdapter extends ArrayAdapter<ChannelScheduleDay.Episode> {
    static class ViewHolder {
        @InjectView(R.id.episodeContainer)
        RelativeLayout container;
        @InjectView(R.id.buffered)
        View buff;


        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }


    }


    public ScheduleEpisodeArrayAdapter(Context context, int resource, ArrayList<ChannelScheduleDay.Episode> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelScheduleDay.Episode episode = getItem(position);
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.episode_array_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        float density = getContext().getResources().getDisplayMetrics().density;

        // 480dp per hour of episode duration
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
        // With 480dp per hour and a divisor of 3600, duration counts seconds: a 1800 s episode at
        // density 2 gives 1800 * 2 * 480 / 3600 = 480 px, and the cast drops any fraction. The
        // container must sit in a LinearLayout for the cast above.
        params.width = (int) (episode.duration * density * 480f / 3600f);
        holder.container.setLayoutParams(params);

        return convertView;
    }
}
