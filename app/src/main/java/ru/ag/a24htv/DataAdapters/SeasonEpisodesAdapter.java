/*
 * Binds one video's episodes into RecyclerView rows that show a cover, a title, a watch-progress
 * bar and a "viewed" mark. Each bind also sets a click handler. If
 * User.hasAmediateka(video.source_id) is true, it opens VODPlayerActivity, first offering resume,
 * restart or cancel when the episode has a saved position. Otherwise it passes the packets from
 * Garbage.hasAmediateka to the host's buy dialog. The Context must be an Activity that also
 * implements HasBuyDialog, because the click handler casts it to both.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.R;
import ru.ag.a24htv.VODPlayerActivity;

public class SeasonEpisodesAdapter
        extends RecyclerView.Adapter<SeasonEpisodesAdapter.CustomViewHolder> {
    /**
     * Starts empty and is replaced in the constructor. The click dialog treats index 0 as resume,
     * 1 as start over and 2 as cancel, so the resource array must keep that order.
     */
    String[] options = {};
    private ArrayList<Video.Episode> feedItemList;
    private Context mContext;
    private Video video;

    public SeasonEpisodesAdapter(Context context, ArrayList<Video.Episode> feedItemList, Video video) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.video = video;

        options = mContext.getResources().getStringArray(R.array.watch_options);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent the item root's layout_* attributes are not resolved against the
        // RecyclerView, so the row gets default layout params.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.season_episode_item, null, false);

        CustomViewHolder viewHolder = new CustomViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final Video.Episode episode = feedItemList.get(i);
        // Converts dp to pixels, e.g. on a density of 2.0 the 8dp left padding below becomes 16px.
        float scale = mContext.getResources().getDisplayMetrics().density;

        // Only the first row gets the left inset; the else branch resets it because holders are
        // recycled between positions.
        if(i == 0){
            customViewHolder.container.setPadding((int)(8*scale), 0, 0, 0);
        } else {
            customViewHolder.container.setPadding(0, 0, 0, 0);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customViewHolder.progress.getLayoutParams();

        // The bar spans 150dp at full length and is scaled by the watched fraction. For example,
        // with duration 1000, history_pos 400 and scale 2 the width is (int)(300*400/1000) =
        // 120px. Unstarted episodes and those at or past 95% get width 0.
        if(episode.history_pos > 0 && episode.history_pos < episode.duration*0.95){
            params.width = (int) (150*scale*episode.history_pos/episode.duration);
            customViewHolder.progress.setLayoutParams(params);
        } else {
            params.width = 0;
            customViewHolder.progress.setLayoutParams(params);
        }

        // Past 95% counts as watched. At exactly 95% (e.g. 950 of 1000) neither the bar nor this
        // mark shows.
        if(episode.history_pos > episode.duration*0.95){
            customViewHolder.viewed.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.viewed.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so it captures this position's episode, not one
        // from a recycled holder.
        customViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(User.hasAmediateka(video.source_id)) {
                    // A saved position > 0 offers the choice dialog; otherwise playback starts at
                    // 0 directly.
                    if (episode.history_pos > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == 0){
                                    Intent intent = new Intent(mContext, VODPlayerActivity.class);
                                    intent.putExtra("video_id", video.id);
                                    intent.putExtra("episode_id", episode.id);
                                    // Resumes from the saved position, with the age rating passed
                                    // as a string.
                                    intent.putExtra("position", episode.history_pos);
                                    intent.putExtra("video_name", episode.title);
                                    intent.putExtra("age_rating", String.valueOf(video.age));
                                    ((Activity) mContext).startActivityForResult(intent, 0);
                                }
                                if(which == 1){
                                    Intent intent = new Intent(mContext, VODPlayerActivity.class);
                                    intent.putExtra("video_id", video.id);
                                    intent.putExtra("episode_id", episode.id);
                                    intent.putExtra("position", 0);
                                    intent.putExtra("video_name", episode.title);
                                    intent.putExtra("age_rating", String.valueOf(video.age));
                                    ((Activity) mContext).startActivityForResult(intent, 0);
                                }
                                // Cancel only closes the dialog; indices beyond 2 do nothing.
                                if(which == 2){
                                    dialog.cancel();
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Intent intent = new Intent(mContext, VODPlayerActivity.class);
                        intent.putExtra("video_id", video.id);
                        intent.putExtra("episode_id", episode.id);
                        intent.putExtra("position", 0);
                        intent.putExtra("video_name", episode.title);
                        intent.putExtra("age_rating", String.valueOf(video.age));
                        ((Activity) mContext).startActivityForResult(intent, 0);
                    }
                } else {
                    // Without access, the second argument to showDialog is an empty string.
                    ArrayList<Packet> packets = Garbage.hasAmediateka(video.source_id);
                    ((HasBuyDialog) mContext).showDialog(packets, "");
                }
            }
        });

        // list_title is preferred and must not be null, since equals is called on it; an empty
        // value falls back to the full title.
        if(!episode.list_title.equals("")) {
            customViewHolder.title.setText(episode.list_title);
        } else {
            customViewHolder.title.setText(episode.title);
        }
        customViewHolder.title.setTypeface(Garbage.fontRegular);

        // Glide loads the cover URL as given, with no size parameters.
        Glide.with(mContext).load( episode.img)
                .into(customViewHolder.cover);


    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so the caller's later changes show here once the adapter
        // is notified.
        return feedItemList.size();
    }

    /**
     * The fields are bound by ButterKnife from ids in season_episode_item, so that layout must
     * contain all five.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.channelContainer)
        LinearLayout container;
        @InjectView(R.id.image)
        ImageView cover;
        @InjectView(R.id.name)
        TextView title;
        @InjectView(R.id.progress)
        View progress;
        @InjectView(R.id.viewed)
        ImageView viewed;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

}
