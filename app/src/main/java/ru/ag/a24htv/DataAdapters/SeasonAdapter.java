/*
 * Builds one row per season of a video: a "Season N" title and a horizontal list of that season's
 * episodes. Each list gets a fresh SeasonEpisodesAdapter, which is also given the whole video.
 * Rows are reused through the view tag.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.R;

public class SeasonAdapter extends ArrayAdapter<Video.Season> {

    /**
     * The same Video is handed to every season's episode adapter.
     */
    private final Video video;

    public SeasonAdapter(Context context, int simple_list_item_1, ArrayList<Video.Season> list_items, Video video)
    {
        super(context, simple_list_item_1, list_items);
        this.video = video;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final Video.Season season = getItem(position);
        // A recycled row carries its ViewHolder in the tag set on first inflation.
        if(convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.season_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setTypeface(Garbage.fontRegular);

        // The localized season word, a space, then the number, so season 2 becomes the season
        // label followed by " 2".
        holder.name.setText(getContext().getResources().getString(R.string.season) + " " + String.valueOf(season.number));
        final SeasonEpisodesAdapter adapter;
        final ArrayList<Video.Episode> liveChannels = season.episodes;
        // Built anew on each getView, even for a recycled row, from this season's episodes list.
        adapter = new SeasonEpisodesAdapter(getContext(), liveChannels, video);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        holder.episodesList.setLayoutManager(layoutManager);
        holder.episodesList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        holder.name.setTypeface(Garbage.fontRegular);

        holder.episodesList.invalidate();
        return convertView;
    }


    static class ViewHolder {
        @InjectView(R.id.season_title) TextView name;
        @InjectView(R.id.episodesList)
        RecyclerView episodesList;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
