/*
 * Renders each VideoFilter genre as a row with a title header and a horizontal RecyclerView of its
 * videos, fed by GenreVideoAdapter. A genre with no cached videos, or any genre while
 * User.favsChanged is set, is refetched through Api24htv. The callback then refills
 * category.videos, appends the view-all tile, drops empty genres and shows the list only if the
 * row still belongs to that genre. Cached genres are shown at once. Tapping the header opens
 * GenreActivity for the genre.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.GenreActivity;
import ru.ag.a24htv.R;

public class GenreAdapter extends ArrayAdapter<VideoFilter> {

    /**
     * Set by the constructor and only logged in getView. The nested adapter always receives "_v"
     * instead.
     */
    private String template = "";

    public GenreAdapter(Context context, int resource, ArrayList<VideoFilter> objects, String temp) {
        super(context, resource, objects);
        template = temp;
    }

    static class ViewHolder {
        @InjectView(R.id.label) TextView name;
        @InjectView(R.id.genreLabel) LinearLayout genreLabel;
        @InjectView(R.id.videosList) RecyclerView videosList;
        /**
         * The genre this row is bound to now. The async callback compares against it to detect
         * that the row was recycled.
         */
        VideoFilter category;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoFilter category = getItem(position);

        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.video_genre_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(category.name);
        holder.name.setTypeface(Garbage.fontRegular);

        Log.e("CATEGORY", category.name + "; " + String.valueOf(category.videos.size()));

        // The adapter keeps category.videos itself, so the callback's edits to that list are what
        // it displays. "_v" makes it inflate the tall item layout.
        GenreVideoAdapter adapter = new GenreVideoAdapter(getContext(), category.videos, category.id, category.name, "_v");
        Api24htv api = Api24htv.getInstance(getContext());
        float scale = getContext().getResources().getDisplayMetrics().density;

        // Hidden until the videos are ready, so a recycled row does not show the previous genre's
        // list during the fetch.
        holder.videosList.setVisibility(View.INVISIBLE);
        holder.category = category;

        Log.e("TEMPLATE", String.valueOf(template));

        if(category.videos.size() == 0 || User.favsChanged == true) {
            api.getVideosByGenre(category.id, "", 20, 0, new APICallback() {
                @Override
                public void callback(Object object, Object error) {
                    try {
                        JSONArray res = new JSONArray(object.toString());

                        // Clearing first keeps a refetch caused by favsChanged from appending
                        // duplicates to an already filled list.
                        if(category.videos.size() > 0) category.videos.clear();

                        for(int i = 0; i < res.length(); i++) {
                            category.videos.add(new Video(res.getJSONObject(i)));
                        }

                        // An empty Video (id 0) is shown as the "view all" tile
                        if(category.videos.size() >= 10) {
                            // With 20 results the list becomes 21 items, the last one being the
                            // tile. With 9 results no tile is added.
                            category.videos.add(new Video());
                        }

                        if(category.videos.size() == 0) {
                            // Removing from this ArrayAdapter takes the empty genre out of the
                            // outer list.
                            remove(category);
                        }

                        // Only loading the genre whose lowercased name contains this word clears
                        // User.favsChanged. Until then every genre row that binds refetches.
                        if(category.name.toLowerCase().contains("избранное")) User.favsChanged = false;

                        // The row may have been recycled for another genre meanwhile.
                        if(holder.category != category) return;

                        // The list is 175 dp tall, which is 350 px at density 2, and sits below
                        // the header.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (175 * scale));
                        params.addRule(RelativeLayout.BELOW, R.id.genreLabel);
                        params.setMargins(0, 0, 0, (int) (0 * scale));
                        holder.videosList.setLayoutParams(params);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                        holder.videosList.setLayoutManager(layoutManager);
                        holder.videosList.setAdapter(adapter);
                        holder.videosList.setVisibility(View.VISIBLE);
                        holder.videosList.invalidate();
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object object, Object error) {

                }
            });
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (175 * scale));
            params.addRule(RelativeLayout.BELOW, R.id.genreLabel);
            params.setMargins(0, (int) (0 * scale), 0, 0);
            holder.videosList.setLayoutParams(params);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            holder.videosList.setLayoutManager(layoutManager);
            holder.videosList.setVisibility(View.VISIBLE);

            // The tile is added only when the last item is not already one, so rebinding a cached
            // row does not stack tiles. For example, 10 cached videos become 11 items.
            if(category.videos.size() > 0 && category.videos.get(category.videos.size()-1).id != 0) {
                if(category.videos.size() >= 10) {
                    category.videos.add(new Video());
                }
            }

            holder.videosList.setAdapter(adapter);

            adapter.notifyDataSetChanged();
            holder.videosList.invalidate();
        }

        // The listener is replaced on every bind, so it opens the genre now in this row. It passes
        // category.template, not the adapter's template field.
        holder.genreLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GenreActivity.class);
                intent.putExtra("genre_id", category.id);
                intent.putExtra("genre_name", category.name);
                intent.putExtra("template", category.template);
                ((Activity) getContext()).startActivityForResult(intent, 0);
            }
        });

        return convertView;
    }
}
