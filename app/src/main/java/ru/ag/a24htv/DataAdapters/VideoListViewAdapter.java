/*
 * Binds Video items into grid cells whose cover size comes from the screen width, keeping a 2:3
 * aspect, and requests the cover with that size in the URL. The Context must be an Activity,
 * because the display size is read through it on every bind.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.R;

public class VideoListViewAdapter extends ArrayAdapter<Video> {

    /**
     * When true, landscape uses five columns instead of three; portrait always uses three.
     */
    private boolean ct_prem = false;

    public VideoListViewAdapter(Context context, int resource, ArrayList<Video> items, boolean ct_prem) {
        super(context, resource, items);
        this.ct_prem = ct_prem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Video prog = getItem(position);
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.genre_video_item_high, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }


        // Reads the full display width each time, so rotation is picked up on the next bind.
        Point size = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        final int width = size.x;

        final float scale = getContext().getResources().getDisplayMetrics().density;

        // On API 28+ the last cell gets bottom padding equal to the navigation bar height, and
        // other cells are reset because views are recycled. Below 28 the padding is never touched.
        if(Build.VERSION.SDK_INT >= 28 && position >= getCount()-1){
            holder.videoContainer.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
        } else if (Build.VERSION.SDK_INT >= 28) {
            holder.videoContainer.setPadding(0, 0, 0, 0);
        }

        LinearLayout.LayoutParams params;

        if(ct_prem) {
            // Subtracts the gutters in dp, then divides by the column count and floors. For
            // example, with width 1080 and scale 3: landscape gives (1080-126)/5 = 190 and
            // portrait gives (1080-84)/3 = 332, a height of 498.
            int cellWidth = (int) Math.floor((width - 42*scale)/5);

            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                cellWidth = (int) Math.floor((width - 28*scale)/3);
            }

            params = new LinearLayout.LayoutParams(cellWidth, cellWidth * 3 / 2);

            holder.image.setLayoutParams(params);
        } else {
            int cellWidth = (int) Math.floor((width - 28*scale)/3);
            params = new LinearLayout.LayoutParams(cellWidth, cellWidth * 3 / 2);

            holder.image.setLayoutParams(params);
        }

        // Appends the cell's pixel size as query parameters, e.g. "?w=332&h=498", read back from
        // the params set just above.
        Glide.with(getContext()).load(prog.cover + "?w=" + String.valueOf(holder.image.getLayoutParams().width)
                + "&h=" + String.valueOf(holder.image.getLayoutParams().height))
                .asBitmap().into(holder.image);

        return convertView;
    }

    static class ViewHolder {
        @InjectView(R.id.videoContainer)
        LinearLayout videoContainer;
        @InjectView(R.id.image)
        SelectableRoundedImageView image;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
