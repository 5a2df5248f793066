/*
 * Shows User.HistoryItem entries as history_item tiles, each with a cover and a title. An item can
 * carry a schedule program, a video or a video episode. Every non-null one is applied in that
 * order, so the last one present sets both the image and the name.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.CustomViewHolder> {
    private final ArrayList<User.HistoryItem> feedItemList;
    private final Context mContext;

    public HistoryAdapter(Context context, ArrayList<User.HistoryItem> strings) {
        this.feedItemList = strings;
        this.mContext = context;
    }

    /**
     * Looks up the three views once for each inflated tile.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.container) LinearLayout container;
        @InjectView(R.id.cover) ImageView cover;
        @InjectView(R.id.name) TextView name;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_item, null, false);

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, int i) {
        float scale = mContext.getResources().getDisplayMetrics().density;

        final User.HistoryItem historyItem = feedItemList.get(i);

        // The first tile gets 8 dp of left padding. The others clear it because holders are
        // reused.
        if(i == 0) {
            viewHolder.container.setPadding((int) (8 * scale), 0, 0, 0);
        } else {
            viewHolder.container.setPadding(0, 0, 0, 0);
        }

        // The listener body is empty, so tapping a tile has no effect.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The cover URL gets the cover view's layout width and height as w and h. asBitmap loads a
        // still image.
        if(historyItem.schedule != null) {
            Glide.with(mContext).load(historyItem.schedule.program.cover + "?w=" + String.valueOf(viewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.cover.getLayoutParams().height)).asBitmap().into(viewHolder.cover);
            viewHolder.name.setText(historyItem.schedule.program.title);
        }

        // When both a schedule and a video are set, this replaces the schedule's image and title.
        if(historyItem.video != null) {
            Glide.with(mContext).load(historyItem.video.cover + "?w=" + String.valueOf(viewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.cover.getLayoutParams().height)).asBitmap().into(viewHolder.cover);
            viewHolder.name.setText(historyItem.video.title);
        }

        // An item with none of the three set leaves the cover and name as they were.
        if(historyItem.videoEpisode != null) {
            Glide.with(mContext).load(historyItem.videoEpisode.cover + "?w=" + String.valueOf(viewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.cover.getLayoutParams().height)).asBitmap().into(viewHolder.cover);
            viewHolder.name.setText(historyItem.videoEpisode.title);
        }
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }
}
