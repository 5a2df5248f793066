/*
 * Lists a day's schedule episodes, each with a start time, a program title, an optional subtitle
 * and a button that opens the program. getView reuses the row's holder, fills the texts, binds the
 * button to the current episode and applies the regular font.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;

public class ScheduleEpisodeAdapter extends ArrayAdapter<ChannelScheduleDay.Episode> {
    static class ViewHolder {
        @InjectView(R.id.episodeCotnainer)
        RelativeLayout episodeCotnainer;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.subtitle)
        TextView subtitle;
        @InjectView(R.id.toProgram)
        ImageView toProgram;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }


    }

    public ScheduleEpisodeAdapter(Context context, int resource, ArrayList<ChannelScheduleDay.Episode> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelScheduleDay.Episode episode = getItem(position);
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.schedule_episode_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.time.setText(episode.time);
        holder.title.setText(episode.program_title);

        // episode_title and episode_series are compared with equals, so both must be non-null.
        // With an empty title the subtitle is hidden and its text cleared, so a recycled row shows
        // nothing stale.
        if (episode.episode_title.equals("")) {
            holder.subtitle.setVisibility(View.GONE);
            holder.subtitle.setText(episode.episode_title);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            // When there is a series, the subtitle joins series and title: series "3" with title
            // "Pilot" gives "3. Pilot".
            if (episode.episode_series.equals("")) {
                holder.subtitle.setText(episode.episode_title);
            } else {
                holder.subtitle.setText(episode.episode_series + ". " + episode.episode_title);
            }
        }


        // A new listener is set on every bind and replaces the one from the row's previous
        // episode, so a tap passes this episode's program_id to ProgramActivity.
        holder.toProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's context must be an Activity for the cast below, and the result
                // returns with request code 0.
                Intent intent = new Intent(getContext(), ProgramActivity.class);
                intent.putExtra("program_id", episode.program_id);
                ((Activity) getContext()).startActivityForResult(intent, 0);
            }
        });

        holder.time.setTypeface(Garbage.fontRegular);
        holder.title.setTypeface(Garbage.fontRegular);
        holder.subtitle.setTypeface(Garbage.fontRegular);

        return convertView;
    }
}
