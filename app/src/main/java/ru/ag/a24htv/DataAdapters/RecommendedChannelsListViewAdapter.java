/*
 * Shows recommended channels as 16:9 live screenshot tiles with an icon, the current episode title
 * and a blurred overlay. getView reuses the row's holder, sizes the tile from the display and
 * loads the screenshot for the previous second through Glide. When the screenshot arrives, it
 * points the row's BlurringView at the cover. It then posts a Runnable on the shared handler that
 * reloads the screenshot every 10 seconds. The holder keeps that Runnable so a rebind of the
 * recycled row can cancel the previous loop.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Calendar;

import ru.ag.a24htv.BlurringView;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;

public class RecommendedChannelsListViewAdapter extends ArrayAdapter<Channel> {

    static class ViewHolder {
        @InjectView(R.id.image)
        ImageView cover;
        @InjectView(R.id.name)
        TextView title;
        @InjectView(R.id.channelContainer)
        LinearLayout container;
        @InjectView(R.id.cont)
        RelativeLayout cont;
        /**
         * The loop currently posted for this row, kept so it can be removed when the row is bound
         * again.
         */
        Runnable refresh;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }


    }

    /**
     * A single handler, bound to the looper of the thread that builds the adapter, carries the
     * refresh loops of all rows.
     */
    Handler mHandler = new Handler();


    public RecommendedChannelsListViewAdapter(Context context, int resource, ArrayList<Channel> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Channel channel = getItem(position);
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.recomendations_channel_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }



        // The blur view is looked up on each bind rather than kept in the holder, and both Glide
        // listeners below use it.
        BlurringView blur = (BlurringView) holder.container.findViewById(R.id.img_blur);


        holder.title.setText(channel.name);
        holder.title.setTypeface(Garbage.fontRegular);
        // The Channel keeps this row's cover as its imageView, and every screenshot load in this
        // method targets channel.imageView.
        channel.imageView = holder.cover;

        Calendar c = Calendar.getInstance();
        // Whole seconds since the epoch. The URL is screen_url followed by the previous second, so
        // at 1000 s it ends in "999.jpg".
        final int current_timestamp = (int)( c.getTimeInMillis() / 1000);

        float screenWidth, screenHeight;

        float density = getContext().getResources().getDisplayMetrics().density;

        android.graphics.Point size = new android.graphics.Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;




            if (screenWidth > screenHeight) {
                // Landscape uses four tiles across: a 1920 px screen at density 2 gives (1920 -
                // 42) / 4 = 469.5, truncated to 469, with a height of 263.
                int w = (int) ((screenWidth - 21 * density) / 4);
                // These casts require cont to sit inside a LinearLayout and cover inside a
                // RelativeLayout; otherwise they throw ClassCastException.
                LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) holder.cont.getLayoutParams();
                layParams.width = w;
                layParams.height = (int)((float)w * 9f / 16f);
                holder.cont.setLayoutParams(layParams);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                params.width = w;
                params.height = (int)((float)w * 9f / 16f);

                holder.cover.setLayoutParams(params);

            } else {
                // In portrait, tablets keep three tiles from (width - 14dp) / 3, while other
                // devices use the full screen width, so a 1080 px phone gets 1080 by 607.
                int w = (int) ((screenWidth - 14 * density) / 3);

                if (getContext().getResources().getBoolean(R.bool.isTablet)) {

                } else {
                    w = (int)(screenWidth);
                }

                LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) holder.cont.getLayoutParams();
                layParams.width = w;
                layParams.height = (int)((float)w * 9f / 16f);
                holder.cont.setLayoutParams(layParams);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                params.width = w;
                params.height = (int)((float)w * 9f / 16f);

                holder.cover.setLayoutParams(params);
            }

        holder.title.setVisibility(View.GONE);
        holder.cover.setPadding(0,0,0,0);

        // A "4:3" channel is cropped to fill the 16:9 tile, and any other value is stretched to
        // it. ar must not be null.
        if (channel.ar.equals("4:3"))
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        else holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);


        ImageView icon = (ImageView) holder.container.findViewById(R.id.channelIcon);

        Glide
                  .with(getContext())
                  .load(channel.icon_url)
                  .into(icon);


        TextView title = (TextView) holder.container.findViewById(R.id.episode_title);
        title.setTypeface(Garbage.fontRegular);
        title.setText(channel.current_title);
        holder.container.findViewById(R.id.current_episode_container).bringToFront();

        final ViewHolder capturedHolder = holder;

        // Both listeners return false, so Glide still puts the picture into the target and handles
        // failures itself. The ready callback only sets up the blur.
        Glide
                .with(getContext())
                .load(channel.screen_url + String.valueOf(current_timestamp - 1) + ".jpg")
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Once the cover has a picture, the blur view draws a blurred copy of it
                        // under a semi-transparent white overlay, and invalidate forces a redraw.
                        blur.setOverlayColor(getContext().getResources().getColor(R.color.SemiTransparentWhite));
                        blur.setBlurredView(capturedHolder.cover);
                        blur.invalidate();

                        return false;
                    }
                })
                .into(channel.imageView);


            // Reloads the channel screenshot every 10 seconds
            Runnable runnable = new Runnable() {

                // Each run fetches the latest screenshot, with the current drawable as placeholder
                // so the tile keeps its last frame while loading.
                @Override
                public void run() {
                    Calendar c = Calendar.getInstance();
                    int current_timestamp = (int)( c.getTimeInMillis() / 1000);

                    try {
                        Drawable d = channel.imageView.getDrawable();

                        Glide
                                .with(getContext())
                                .load(channel.screen_url + String.valueOf(current_timestamp - 1) + ".jpg")
                                .placeholder(d)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        blur.setOverlayColor(getContext().getResources().getColor(R.color.SemiTransparentWhite));
                                        blur.setBlurredView(capturedHolder.cover);
                                        blur.invalidate();
                                        return false;
                                    }
                                })
                                .into(channel.imageView);

                        // The repost sits inside the try, so if building the request throws, the
                        // trace is printed and this row's loop ends.
                        mHandler.postDelayed(this, 10000);
                    } catch (Exception e ) {
                        e.printStackTrace();
                    }
                }
            };

        // Each row runs one 10-second loop, for the channel it currently shows.
        mHandler.removeCallbacks(holder.refresh);
        // The next bind of this recycled row can cancel the stored loop. The first refresh comes
        // 10 seconds after binding.
        holder.refresh = runnable;
        mHandler.postDelayed(runnable, 10000);

        return convertView;
    }


}
