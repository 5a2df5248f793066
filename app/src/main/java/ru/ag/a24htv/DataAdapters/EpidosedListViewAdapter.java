/*
 * Renders Program.Episode items as rows of episode_list_item, reusing recycled rows through a
 * ViewHolder kept in each row's tag. Each row shows the series and title, a date line, an HD
 * marker taken from the episode's channel, a watch-progress bar scaled by how far the episode was
 * watched, and the channel icon loaded with Glide.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.R;

public class EpidosedListViewAdapter extends ArrayAdapter<Program.Episode> {

    /**
     * resource goes to ArrayAdapter, but getView inflates episode_list_item itself.
     */
    public EpidosedListViewAdapter(Context context, int resource, ArrayList<Program.Episode> objects) {
        super(context, resource, objects);
    }

    /**
     * Holds the row's views so that the lookups run once per inflated row, not on every bind.
     */
    static class ViewHolder {
        @InjectView(R.id.name) TextView name;
        @InjectView(R.id.date) TextView date;
        @InjectView(R.id.ishd) TextView ishd;
        @InjectView(R.id.image) ImageView image;
        @InjectView(R.id.progressContainer) RelativeLayout progressContainer;
        @InjectView(R.id.progressBar) View progressBar;

        public ViewHolder(View view){
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Without a context nothing can be inflated or styled, so no row is returned.
        if(getContext() == null) return null;

        final Program.Episode episode = getItem(position);
        ViewHolder holder;

        // A recycled row already carries the holder that was set as its tag when it was first
        // inflated below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.episode_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // An empty series shows the title alone. Otherwise series "2" and title "Pilot" give "2.
        // Pilot".
        if(episode.episode_series.equals("")) {
            holder.name.setText(episode.episode_title);
        } else {
            holder.name.setText(episode.episode_series + ". " + episode.episode_title);
        }
        holder.name.setTypeface(Garbage.fontRegular);
        holder.date.setTypeface(Garbage.fontRegular);
        holder.ishd.setTypeface(Garbage.fontSemibold);

        // density converts dp to pixels for the progress width below.
        float scale = getContext().getResources().getDisplayMetrics().density;

        Calendar c = Calendar.getInstance();
        // The day is not zero-padded but the month is: day 5 of month 3 gives "5.03." followed by
        // the four-digit year. Only an exact string match with episode.date shows "today".
        String datestr = String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "." + ((c.get(Calendar.MONTH) + 1) > 9 ? String.valueOf(c.get(Calendar.MONTH)+1) : "0" + String.valueOf(c.get(Calendar.MONTH)+1)) + "." + String.valueOf(c.get(Calendar.YEAR));
        Log.e("CURDATE", datestr);
        if(episode.date.equals(datestr)) {
            holder.date.setText(getContext().getResources().getString(R.string.today).toUpperCase() + ", " + episode.time);
        } else {
            holder.date.setText(episode.date + ", " + episode.time);
        }

        if(episode.channel.ishd) {
            holder.ishd.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so the row layout does not shift between HD and
            // non-HD episodes.
            holder.ishd.setVisibility(View.INVISIBLE);
        }

        // The width is 128 dp times the watched share. At density 2, history_pos 30 and duration
        // 120 give 128*2*30/120 = 64 px. The arithmetic stays in float until the int cast.
        if(episode.history_pos > 0) {
            holder.progressContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.progressBar.getLayoutParams();
            params.width = (int) (128 * scale * episode.history_pos / episode.duration);
            holder.progressBar.setLayoutParams(params);
        } else {
            holder.progressContainer.setVisibility(View.INVISIBLE);
        }

        // A Glide failure is only printed, and the row stays bound with its text.
        try {
            Glide.with(getContext()).load(episode.channel.icon_url).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
