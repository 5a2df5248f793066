/*
 * Fills a list of channel tiles, each row showing a channel's cover image with an icon view
 * layered over it. Each tile is sized to a third of the screen's shorter side at 16:9. getView
 * reuses the row and its ViewHolder through the view tag and recomputes the tile size on every
 * bind. It then picks which image URLs to load with Glide from the first usable of cover_bg,
 * cover_light_bg and cover_dark_bg, falling back to an error drawable. The adapter's context must
 * be an Activity, because the screen size is read through its window manager.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.R;

public class PacketChannelAdapter extends ArrayAdapter<Channel> {
    public PacketChannelAdapter(Context context, int resource, ArrayList<Channel> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Channel channel = getItem(position);

        ViewHolder viewHolder;
        // Подготавливаем view, для вывода значения
        if (convertView != null) {
            // A recycled row already carries its holder in the tag set below, so the view lookups
            // are not repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.packet_channel_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // The cast below needs the adapter to be created with an Activity context; any other
        // Context fails with ClassCastException.
        Point size = new Point();

        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        float screenWidth = size.x;
        // Taking the shorter side keeps the tile the same size in portrait and landscape.
        if (size.x > size.y) {
            screenWidth = size.y;
        }

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Three tiles per row after 14dp of spacing; for a 1080x1920 screen at density 3 that is
        // (1080 - 42) / 3 = 346 px wide, and 346 * 9 / 16 truncates to 194 px high.
        int port_size =  (int) Math.floor((screenWidth - 14 * scale) / 3);

        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(port_size, (int)(port_size*9f/16f));
        // Both image views get the same params object, so the icon view covers the whole tile.
        viewHolder.image.setLayoutParams(para);
        viewHolder.channelIcon.setLayoutParams(para);

        // The channel keeps a reference to the view that last showed it; after recycling, that
        // view may be showing a different channel.
        channel.imageView = viewHolder.image;

        // Cancels any load still pending on this reused view, so an image for the previous channel
        // cannot arrive after the new one.
        Glide.clear(viewHolder.image);
        // Both an empty string and the literal text null count as no URL. The w and h query values
        // are the tile's pixel size computed above.
        if (!channel.cover_bg.equals("") && !channel.cover_bg.equals("null")) {
            Glide.with(getContext()).load(channel.cover_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height)).asBitmap().into(viewHolder.image);
            Glide.with(getContext()).load(channel.cover_color_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height)).asBitmap().into(viewHolder.channelIcon);
        } else if (!channel.cover_light_bg.equals("") && !channel.cover_light_bg.equals("null")) {
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.white_bg));
            Glide.with(getContext()).load(channel.cover_light_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height)).into(viewHolder.channelIcon);
        } else if (!channel.cover_dark_bg.equals("") && !channel.cover_dark_bg.equals("null")) {
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.black_bg));
            Glide.with(getContext()).load(channel.cover_dark_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height)).into(viewHolder.channelIcon);
        } else {
            // Clearing the icon stops a recycled row from keeping the previous channel's icon over
            // the error image.
            viewHolder.channelIcon.setImageDrawable(null);
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.error));
        }
        return convertView;
    }

    // это для хранения ссылок на view, чтоб не бегать по иерархии View
    static class ViewHolder {
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
        @InjectView(R.id.container) RelativeLayout container;
        @InjectView(R.id.image) SelectableRoundedImageView image;
        @InjectView(R.id.channelIcon) SelectableRoundedImageView channelIcon;
    }
}
