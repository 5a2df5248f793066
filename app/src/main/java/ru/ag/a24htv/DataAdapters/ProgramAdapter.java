/*
 * Feeds a horizontal RecyclerView of program covers with titles. One constructor serves a filter
 * row and keeps that filter's id and name, while the other serves recommendations and switches to
 * a different item layout. onBindViewHolder sizes and loads each cover with Glide and wires a
 * click that opens ProgramActivity for a real program. In filter mode, an item whose id is not
 * positive becomes a view-all tile that opens SubfilterActivity for the whole filter. The list is
 * held by reference, so the caller can change it and then call notifyDataSetChanged.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.SubfilterActivity;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.CustomViewHolder> {
    /**
     * The caller's own list, not a copy; ProgramFilterAdapter fills it after this adapter already
     * exists.
     */
    private final ArrayList<Program> feedItemList;
    private final Context mContext;
    /**
     * Chooses the item layout and the click behaviour; only the second constructor sets it.
     */
    private boolean is_recommendations = false;
    private int filter_id;
    private String filter_name;

    public ProgramAdapter(Context context, ArrayList<Program> chns, int filter_id, String filter_name) {
        this.feedItemList = chns;
        this.mContext = context;
        this.filter_id = filter_id;
        this.filter_name = filter_name;
    }

    /**
     * In this mode filter_id stays 0 and filter_name stays null, and the view-all branch is never
     * reached.
     */
    public ProgramAdapter(Context context, ArrayList<Program> chns, boolean is_recommendations) {
        this.feedItemList = chns;
        this.mContext = context;
        this.is_recommendations = is_recommendations;
    }

    @Override
    public ProgramAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;

        if (is_recommendations) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recomendations_program_item, null, false);

        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.program_list_item, null, false);
        }

        ProgramAdapter.CustomViewHolder viewHolder = new ProgramAdapter.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        final Program movie = feedItemList.get(i);

        final float scale = mContext.getResources().getDisplayMetrics().density;

        // Only the first item gets an 8dp left inset (16 px at density 2); the else branch resets
        // padding because holders are recycled across positions.
        if (i==0) {
            customViewHolder.container.setPadding((int) (8 * scale), 0, 0, 0);
        } else {
            customViewHolder.container.setPadding(0, 0, 0, 0);
        }

        customViewHolder.title.setText(movie.title);

        customViewHolder.title.setTypeface(Garbage.fontRegular);

        if (mContext.getResources().getBoolean(R.bool.isTablet) && !is_recommendations) {
            customViewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(movie.cover + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(customViewHolder.cover);
        } else {
            customViewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(movie.cover + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(customViewHolder.cover);
        }

        // On tablets outside recommendations, the cover is forced to 280 x 157.5 dp, a 16:9 box;
        // at density 2 that is 560 x 315 px. The cast needs the cover's parent to be a
        // LinearLayout, and the same params go to the viewAll view so both tiles match.
        if (mContext.getResources().getBoolean(R.bool.isTablet) && !is_recommendations) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customViewHolder.cover.getLayoutParams();
            params.width = (int)(280 * scale);
            params.height = (int)(157.50 * scale);
            customViewHolder.cover.setLayoutParams(params);
            customViewHolder.container.findViewById(R.id.viewAll).setLayoutParams(params);
            // When cover is empty and the program has at least one img entry, that first entry's
            // src is loaded instead; the w and h query values are the size just set.
            Glide.with(mContext).load((movie.cover.equals("") && movie.img != null && movie.img.size() > 0 ? movie.img.get(0).src : movie.cover) + "?w=" + String.valueOf(params.width) + "&h=" + String.valueOf(params.height)).into(customViewHolder.cover);
        } else {
            Glide.with(mContext).load((movie.cover.equals("") && movie.img != null && movie.img.size() > 0 ? movie.img.get(0).src : movie.cover) + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(customViewHolder.cover);
        }

        if (!is_recommendations) {
            // Items whose id is zero or negative are shown as the view-all tile instead of a
            // program.
            if (movie.id > 0) {
                customViewHolder.title.setVisibility(View.VISIBLE);
                customViewHolder.cover.setVisibility(View.VISIBLE);
                customViewHolder.container.findViewById(R.id.viewAll).setVisibility(View.GONE);
                // A fresh listener on each bind makes the recycled container open the program it
                // currently shows; the cast needs an Activity context.
                customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ProgramActivity.class);
                        intent.putExtra("program_id", movie.id);
                        ((Activity) mContext).startActivityForResult(intent, 0);
                    }
                });
            } else {
                ((TextView)customViewHolder.container.findViewById(R.id.textView3)).setTypeface(Garbage.fontRegular);
                // Title and cover are hidden and viewAll is shown; a later bind of a real program
                // into this holder reverses all three.
                customViewHolder.title.setVisibility(View.GONE);
                customViewHolder.cover.setVisibility(View.GONE);
                customViewHolder.container.findViewById(R.id.viewAll).setVisibility(View.VISIBLE);
                customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the filter id and name given to the constructor, the same extras
                        // the filter label click in ProgramFilterAdapter sends.
                        Intent intent = new Intent(mContext, SubfilterActivity.class);
                        intent.putExtra("filter_id", filter_id);
                        intent.putExtra("filter_name", filter_name);
                        ((Activity) mContext).startActivityForResult(intent, 0);
                    }
                });
            }
        } else {
            // Recommendations skip the id check, so every item opens ProgramActivity.
            customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProgramActivity.class);
                    intent.putExtra("program_id", movie.id);
                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list at call time, so items the caller appends show up after a notify.
        return feedItemList.size();
    }

    /**
     * ButterKnife binds image to cover, name to title, and container, and throws if the inflated
     * layout lacks any of them; in filter mode the layout also needs viewAll and textView3.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }

        @InjectView(R.id.image) SelectableRoundedImageView cover;
        @InjectView(R.id.name) TextView title;
        @InjectView(R.id.container) LinearLayout container;

    }
}
