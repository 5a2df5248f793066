/*
 * Feeds a horizontal RecyclerView with Video tiles, inflating the tall item layout when the
 * template contains "_v". A Video with id 0 is drawn as a view-all tile that opens GenreActivity
 * with the stored category id, name and template. Any other video opens VODActivity with its id.
 * The first tile gets left padding. Covers are requested through Glide with the cover view's
 * layout size appended to the URL.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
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
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.GenreActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.VODActivity;

public class GenreVideoAdapter extends RecyclerView.Adapter<GenreVideoAdapter.CustomViewHolder> {
    /**
     * This is the caller's list itself, so items the caller appends later show up after a notify.
     */
    private final ArrayList<Video> feedItemList;
    private final Context mContext;

    /**
     * These keep 0 and null with the shorter constructors and are read only when a view-all tile
     * is clicked.
     */
    private int category_id = 0;
    private String category_name;
    /**
     * Read in onCreateViewHolder to choose the layout, and forwarded to GenreActivity by the
     * view-all tile.
     */
    private String template;

    public GenreVideoAdapter(Context context, ArrayList<Video> strings) {
        feedItemList = strings;
        mContext = context;
    }

    public GenreVideoAdapter(Context context, ArrayList<Video> strings, String temp) {
        feedItemList = strings;
        mContext = context;
        template = temp;
    }

    public GenreVideoAdapter(Context context, ArrayList<Video> strings, int id, String name, String temp) {
        feedItemList = strings;
        mContext = context;

        category_id = id;
        category_name = name;
        template = temp;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.image) SelectableRoundedImageView cover;
        @InjectView(R.id.videoContainer) LinearLayout container;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.genre_video_item, null, false);
        // The default layout is inflated first and replaced by the tall one when the template
        // contains "_v".
        if(template.contains("_v")) view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.genre_video_item_high, null, false);
        GenreVideoAdapter.CustomViewHolder viewHolder = new GenreVideoAdapter.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GenreVideoAdapter.CustomViewHolder viewHolder, int i) {
        final Video movie = feedItemList.get(i);
        float scale = mContext.getResources().getDisplayMetrics().density;

        // Only position 0 gets 8 dp of left padding (16 px at density 2). Other positions reset it
        // because holders are reused.
        if(i == 0) {
            viewHolder.container.setPadding((int) (8 * scale), 0, 0, 0);
        } else {
            viewHolder.container.setPadding(0, 0, 0, 0);
        }

        Point size = new Point();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getSize(size);
        float width = size.x;

        // Clearing the drawable keeps a reused holder from showing its previous cover while Glide
        // loads.
        viewHolder.cover.setImageDrawable(null);

        if(movie.id != 0) {

            viewHolder.cover.setVisibility(View.VISIBLE);
            // viewAll is found inside the container on every bind. It is hidden for real videos
            // and shown for the tile.
            viewHolder.container.findViewById(R.id.viewAll).setVisibility(View.GONE);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VODActivity.class);
                    intent.putExtra("video_id", movie.id);
                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            });
        } else {
            // Item without id is the "view all" tile that opens the whole genre
            TextView textView3 = (TextView) viewHolder.container.findViewById(R.id.textView3);
            textView3.setTypeface(Garbage.fontRegular);

            viewHolder.cover.setVisibility(View.GONE);
            viewHolder.container.findViewById(R.id.viewAll).setVisibility(View.VISIBLE);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GenreActivity.class);
                    intent.putExtra("genre_id", category_id);
                    intent.putExtra("genre_name", category_name);
                    intent.putExtra("template", template);
                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            });
        }

        viewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The URL carries the cover's layout width and height, so a 300 by 400 px view requests
        // cover?w=300&h=400. The view-all tile still loads into its hidden image.
        Glide.with(mContext).load(movie.cover + "?w=" + String.valueOf(viewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.cover.getLayoutParams().height)).into(viewHolder.cover);
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

}
