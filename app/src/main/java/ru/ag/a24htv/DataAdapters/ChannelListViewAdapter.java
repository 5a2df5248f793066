/*
 * Supplies one view per Channel for an ArrayAdapter-backed list, reusing convertView through a
 * ViewHolder kept in its tag. Each call sizes the cover and logo views to a 16:9 thumbnail derived
 * from the screen width, sets the lock badge from User and loads cover art in the same
 * first-usable-URL order as ChannelAdapter. The context must be an Activity, because the screen
 * size is read through its window manager.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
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
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;

public class ChannelListViewAdapter extends ArrayAdapter<Channel> {

    /**
     * Selects chanel_list_item2 instead of chanel_list_item_remove. It only takes effect when a
     * new row is inflated.
     */
    boolean use2 = false;

    public ChannelListViewAdapter(Context context, int resource, ArrayList<Channel> itemsArrayList) {

        super(context, resource, itemsArrayList);
    }

    public ChannelListViewAdapter(Context context, int resource, ArrayList<Channel> itemsArrayList, boolean use2) {

        super(context, resource, itemsArrayList);

        this.use2 = use2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Channel data = getItem(position);

        ViewHolder holder;

        // A reused row already carries its holder in the tag, so neither inflation nor view lookup
        // happens again.
        if (convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }
        else{
            if (use2 == true){
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.chanel_list_item2, parent, false);
            }
            else{
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.chanel_list_item_remove, parent, false);
            }

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }

        // Cancels any pending Glide load into the reused image and blanks it, so art for an
        // earlier position cannot appear here.
        Glide.clear(holder.image);
        holder.image.setImageDrawable(null);
        holder.name.setText(data.name);
        holder.name.setTypeface(Garbage.fontRegular);

        // On API 28 and later the last row gets bottom padding equal to the navigation bar height
        // from Application24htv. Every other row is reset to 0 because rows are reused.
        if (Build.VERSION.SDK_INT >= 28){

            if (position >= this.getCount() - 1) {
                holder.channelContainer.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
            }
            else {
                holder.channelContainer.setPadding(0, 0, 0, 0);
            }
        }

        // Both layouts get the same thumbnail sizing.
        if (use2 == true){

            Point size = new Point();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getSize(size);

            int width = size.x;

            float density = getContext().getResources().getDisplayMetrics().density;

            // Three thumbnails fit across in portrait after 14dp of gaps and four in landscape
            // after 21dp, and height is 9/16 of the width using integer division. For example,
            // 1080 px at density 3 gives floor((1080-42)/3)=346 and a height of 194; landscape
            // 1920 px gives floor((1920-63)/4)=464 and a height of 261.
            int thumb_size = (int) Math.floor((((float)width) - 14.0f * density)/3);
            if (size.x > size.y){
                thumb_size = (int) Math.floor((((float)width) - 21.0f * density)/4);
            }

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(thumb_size, thumb_size * 9/16);

            // The w and h sent with the image requests below are read back from these params.
            holder.image.setLayoutParams(param);
            holder.channelIcon.setLayoutParams(param);
        }
        else{
            Point size = new Point();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getSize(size);

            int width = size.x;

            float density = getContext().getResources().getDisplayMetrics().density;

            int thumb_size = (int) Math.floor((((float)width) - 14.0f * density)/3);
            if (size.x > size.y){
                thumb_size = (int) Math.floor((((float)width) - 21.0f * density)/4);
            }

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(thumb_size, thumb_size * 9/16);

            holder.image.setLayoutParams(param);
            holder.channelIcon.setLayoutParams(param);
        }

        holder.name.setVisibility(View.GONE);

        data.imageView = holder.image;

        Garbage.getChannelById(data.id);

        // Shows locked when the user lacks the channel, restricted when the channel is held but
        // unavailable, and hides the badge otherwise.
        if (!User.hasChannel(data.id)){
            holder.lockIcon.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.locked));
            holder.lockIcon.setVisibility(View.VISIBLE);
        }
        else if (User.getChannel(data.id).isAvailable == false){
            holder.lockIcon.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.restricted));
            holder.lockIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.lockIcon.setVisibility(View.GONE);
        }

        holder.channelIcon.setVisibility(View.VISIBLE);

        // Same cover order as ChannelAdapter, where "" or "null" counts as absent. Only the
        // cover_bg pair is decoded with asBitmap.
        if (!data.cover_bg.equals("") && !data.cover_bg.equals("null")){

            Glide.with(getContext()).load(data.cover_bg + "?w=" + String.valueOf(holder.image.getLayoutParams().width) + "&h=" + String.valueOf(holder.image.getLayoutParams().height)).asBitmap().into(holder.image);

            Glide.with(getContext()).load(data.cover_color_bg + "?w=" + String.valueOf(holder.image.getLayoutParams().width) + "&h=" + String.valueOf(holder.image.getLayoutParams().height)).asBitmap().into(holder.channelIcon);
        }
        else if (!data.cover_light_bg.equals("") && !data.cover_light_bg.equals("null")){

            holder.image.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.white_bg));
            Glide.with(getContext()).load(data.cover_light_bg + "?w=" + String.valueOf(holder.image.getLayoutParams().width) + "&h=" + String.valueOf(holder.image.getLayoutParams().height)).into(holder.channelIcon);
        }
        else if (!data.cover_dark_bg.equals("") && !data.cover_dark_bg.equals("null")){

            holder.image.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.black_bg));
            Glide.with(getContext()).load(data.cover_dark_bg + "?w=" + String.valueOf(holder.image.getLayoutParams().width) + "&h=" + String.valueOf(holder.image.getLayoutParams().height)).into(holder.channelIcon);
        }
        else{

            holder.channelIcon.setImageDrawable(null);
            // With no usable cover URL, the logo is cleared so a previous row's logo does not
            // remain.
            holder.image.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.error));
        }

        return convertView;
    }

    static class ViewHolder {

        @InjectView(R.id.name)
        TextView name;
        @InjectView(R.id.image)
        SelectableRoundedImageView image;
        @InjectView(R.id.channelIcon)
        SelectableRoundedImageView channelIcon;
        @InjectView(R.id.lockIcon)
        ImageView lockIcon;
        @InjectView(R.id.channelContainer)
        LinearLayout channelContainer;

        public ViewHolder(View view) {

            ButterKnife.inject(this, view);
        }
    }
}
