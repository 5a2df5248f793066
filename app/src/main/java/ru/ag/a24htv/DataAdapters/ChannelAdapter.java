/*
 * Binds a list of Channel records to RecyclerView tiles that show a cover image, a logo layered
 * over it and a lock badge. A tap either opens the player screen, shows an access error dialog or
 * offers a purchase. onBindViewHolder picks cover art from the first usable of three cover URLs
 * and sizes each request from the cover's layout params. It reads ownership from the static User
 * state, both for the badge and for the tap. For a channel the user does not hold, a tap asks
 * Api24htv for the channel's packets and opens the player only when one of them is an unpaused
 * subscription. The hosting Context must be an Activity, and for that purchase path also a
 * HasBuyDialog.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.ChannelActivity;
import ru.ag.a24htv.ChannelCategoryActivity;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.PhoneChannelActivity;
import ru.ag.a24htv.R;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.CustomViewHolder> {
    /**
     * Kept by reference, not copied, so getItemCount and binding read the caller's list directly.
     * Changes made to it need the usual notify calls.
     */
    private final ArrayList<Channel> feedItemList;

    private final Context mContext;

    /**
     * Screenshot mode pads the first two tiles instead of one, crops covers to fill and never
     * turns a tile into the view-all tile.
     */
    private boolean uses_sreenshot = false;

    /**
     * Category opened by the view-all tile. It stays -1 when the other constructor is used.
     */
    private int category_id = -1;

    public ChannelAdapter(Context context, ArrayList<Channel> feedItemList, int category_id) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.category_id = category_id;
    }

    public ChannelAdapter(Context context, ArrayList<Channel> feedItemList, boolean uses_sreenshot) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.uses_sreenshot = uses_sreenshot;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout_ attributes on the XML root element are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chanel_list_item, null, false);

        // The holder constructor injects the child views, so its fields are ready before the first
        // bind.
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(CustomViewHolder holder) {
        // Passing null removes every pending callback and message on this holder's handler, so
        // nothing queued for the old item runs after the view is reused.
        holder.mHandler.removeCallbacksAndMessages(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        Channel channel = feedItemList.get(i);

        // An item whose dark cover is empty is swapped for the record Garbage holds under the same
        // id, when one exists. All later binding steps and the click handler then use that record.
        if ("".equals(channel.cover_dark_bg) && Garbage.getChannelById(channel.id) != null){
            channel = Garbage.getChannelById(channel.id);
        }

        // Padding is given in dp and converted to pixels; at density 2.0, 8dp becomes 16 px.
        // Padding is set in every branch because a recycled tile keeps whatever padding its
        // previous position had.
        float density = mContext.getResources().getDisplayMetrics().density;

        if (uses_sreenshot){
            if (i == 0 || i == 1){
                customViewHolder.container.setPadding((int)(8*density), 0, 0, 0);
            }
            else{
                customViewHolder.container.setPadding(0, 0, 0, 0);
            }
        }
        else{

            if (i == 0){
                customViewHolder.container.setPadding((int)(8*density), 0, 0, 0);
            }
            else{
                customViewHolder.container.setPadding(0, 0, 0, 0);
            }
        }

        // Cancels any Glide load still heading for this recycled cover and blanks it, so an image
        // meant for a previous channel cannot land on this tile.
        Glide.clear(customViewHolder.cover);
        customViewHolder.cover.setImageDrawable(null);

        // Final copy for the listener, holding the channel as possibly replaced above.
        final Channel channelForClick = channel;
        customViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Channels the user holds are decided locally from User. Only channels not in User
                // go to the API.
                if (User.hasChannel(channelForClick.id)){

                    // An available channel opens ChannelActivity on tablets and
                    // PhoneChannelActivity otherwise, chosen by the isTablet resource. The intent
                    // carries the id, name, ar and a timestamp of 0, and the cast to Activity
                    // requires the context to be one.
                    if (User.getChannel(channelForClick.id).isAvailable == true){
                        Intent intent;

                        if (mContext.getResources().getBoolean(R.bool.isTablet)) {
                            intent = new Intent(mContext, ChannelActivity.class);
                        }
                        else{
                            intent = new Intent(mContext, PhoneChannelActivity.class);
                        }

                        intent.putExtra("channel_id", channelForClick.id);
                        intent.putExtra("channel_name", channelForClick.name);
                        intent.putExtra("channel_ar", channelForClick.ar);
                        intent.putExtra("timestamp", 0);
                        ((Activity)mContext).startActivityForResult(intent, 0);
                    }
                    else{

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // Shows the first entry of access_errors when there is one, otherwise the
                        // generic channel_not_accessible text. The dialog is not cancelable, so
                        // only the OK button closes it.
                        if (User.getChannel(channelForClick.id).access_errors.size() > 0){

                            builder.setTitle(mContext.getResources().getString(R.string.error))
                                    .setMessage(User.getChannel(channelForClick.id).access_errors.get(0))
                                    .setCancelable(false)
                                    .setPositiveButton("ОК",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else{

                            builder.setTitle(mContext.getResources().getString(R.string.error))
                                    .setMessage(mContext.getResources().getString(R.string.channel_not_accessible))
                                    .setCancelable(false)
                                    .setPositiveButton("ОК",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
                else{

                    // For a channel the user does not hold, the channel's packets are fetched, and
                    // the success callback decides between playing and offering a purchase.
                    final Api24htv api = Api24htv.getInstance(mContext);
                    api.getChannelPacket(channelForClick.id, new APICallback() {
                        @Override
                        public void callback(Object r, Object message) {

                            JSONArray res;
                            ArrayList<Packet> packets = new ArrayList<Packet>();
                            try {
                                // The response's string form is parsed as a JSON array of packet
                                // objects, each turned into a Packet.
                                res = new JSONArray(r.toString());

                                boolean flag = false;

                                for (int i = 0; i < res.length(); i++) {

                                    JSONObject obj = res.getJSONObject(i);
                                    Packet pack =  new Packet(obj);
                                    packets.add(pack);
                                    // flag turns true when at least one packet matches a
                                    // subscription that is not paused, while every packet is still
                                    // collected for the buy dialog. For example, with packets 5
                                    // and 7 and an unpaused subscription to 7, flag is true; with
                                    // only a paused subscription to 7 it stays false.
                                    if (User.hasSubscription(pack.id)){
                                        if (User.getSubscription(pack.id).is_paused == false){
                                            flag = true;
                                        }
                                    }
                                }

                                // Without an active subscription, the hosting context, cast to
                                // HasBuyDialog, receives all parsed packets and the channel name
                                // so it can offer them.
                                if (flag == true){
                                    // Even with an active subscription, the player opens only if
                                    // User now has the channel and marks it available. The null
                                    // checks are needed because the channel was not in User when
                                    // the tap started.
                                    if (User.getChannel(channelForClick.id) != null && User.getChannel(channelForClick.id).isAvailable == true){
                                        Intent intent;

                                        if (mContext.getResources().getBoolean(R.bool.isTablet)) {
                                            intent = new Intent(mContext, ChannelActivity.class);
                                        }
                                        else{
                                            intent = new Intent(mContext, PhoneChannelActivity.class);
                                        }

                                        intent.putExtra("channel_id", channelForClick.id);
                                        intent.putExtra("channel_name", channelForClick.name);
                                        intent.putExtra("channel_ar", channelForClick.ar);
                                        intent.putExtra("timestamp", 0);
                                        ((Activity)mContext).startActivityForResult(intent, 0);
                                    }
                                    else{

                                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                                        // Same choice of error text as for held channels, with
                                        // extra null checks because User may still lack the
                                        // channel or its error list.
                                        if (User.getChannel(channelForClick.id) != null && User.getChannel(channelForClick.id).access_errors != null && User.getChannel(channelForClick.id).access_errors.size() > 0){

                                            builder.setTitle(mContext.getResources().getString(R.string.error))
                                                    .setMessage(User.getChannel(channelForClick.id).access_errors.get(0))
                                                    .setCancelable(false)
                                                    .setPositiveButton("ОК",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                        else{

                                            builder.setTitle(mContext.getResources().getString(R.string.error))
                                                    .setMessage(mContext.getResources().getString(R.string.channel_not_accessible))
                                                    .setCancelable(false)
                                                    .setPositiveButton("ОК",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    }
                                }
                                else{
                                    ((HasBuyDialog)mContext).showDialog(packets, channelForClick.name);
                                }
                            } catch (JSONException e) {
                                // A parse failure ends the tap with only a printed stack trace,
                                // and no screen or dialog follows.
                                e.printStackTrace();
                            }
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object e, Object error) {

                        }
                    });
                }

            }
        });
        // The name is always set, but it stays hidden except on ordinary tiles outside screenshot
        // mode.
        customViewHolder.title.setText(channel.name);
        customViewHolder.title.setTypeface(Garbage.fontRegular);

        // The channel record now points at this tile's cover, and the cover_bg loads below target
        // it through that field.
        channel.imageView = customViewHolder.cover;

        channel.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Garbage.getChannelById(channel.id);


        // Shows the locked drawable when the user lacks the channel, restricted when the user
        // holds it but it is unavailable, and hides the badge otherwise. Each case sets the state
        // explicitly because tiles are reused.
        if (!User.hasChannel(channel.id)){
            customViewHolder.lockIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.locked));
            customViewHolder.lockIcon.setVisibility(View.VISIBLE);
        }
        else if (User.getChannel(channel.id).isAvailable == false){
            customViewHolder.lockIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.restricted));
            customViewHolder.lockIcon.setVisibility(View.VISIBLE);
        }
        else{
            customViewHolder.lockIcon.setVisibility(View.GONE);
        }

        // Hidden by default here. Only the ordinary-tile branch of the non-screenshot path turns
        // it back on.
        customViewHolder.title.setVisibility(View.GONE);

        if (this.uses_sreenshot){
            customViewHolder.channelIcon.setVisibility(View.VISIBLE);
            // Screenshot covers lose their padding and are cropped to fill the tile instead of
            // fitted inside it.
            channel.imageView.setPadding(0, 0, 0, 0);
            channel.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Cover sources are tried in order: cover_bg, then cover_light_bg, then cover_dark_bg,
            // and a value of "" or the text "null" counts as absent. With cover_bg, it fills the
            // cover and cover_color_bg goes into the logo view. With only a light or dark logo, a
            // plain white or black drawable fills the cover. With none of them, the logo is
            // cleared and the error drawable is shown.
            if (!channel.cover_bg.equals("") && !channel.cover_bg.equals("null")){

                // The requested size comes from the cover's layout params, so width 300 and height
                // 169 give "...?w=300&h=169". If the layout uses match_parent or wrap_content, -1
                // or -2 is sent instead.
                Glide.with(mContext).load(channel.cover_bg + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(channel.imageView);

                // The logo request reuses the cover's dimensions, not the logo view's own.
                Glide.with(mContext).load(channel.cover_color_bg + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(customViewHolder.channelIcon);
            }
            else if (!channel.cover_light_bg.equals("") && !channel.cover_light_bg.equals("null")){

                customViewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.white_bg));
                Glide.with(mContext).load(channel.cover_light_bg + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(customViewHolder.channelIcon);
            }
            else if (!channel.cover_dark_bg.equals("") && !channel.cover_dark_bg.equals("null")){

                customViewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.black_bg));
                Glide.with(mContext).load(channel.cover_dark_bg + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(customViewHolder.channelIcon);
            }
            else{

                customViewHolder.channelIcon.setImageDrawable(null);
                customViewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.error));
            }
        }
        else{
            customViewHolder.channelIcon.setVisibility(View.VISIBLE);

            // A channel with id 0 becomes a view-all tile. The image area is hidden, the viewAll
            // view is shown and the listener set above is replaced by one that opens
            // ChannelCategoryActivity for category_id.
            if (channel.id == 0){

                TextView text = (TextView) customViewHolder.container.findViewById(R.id.textView3);
                text.setTypeface(Garbage.fontRegular);

                customViewHolder.title.setVisibility(View.GONE);
                customViewHolder.container.findViewById(R.id.imageContainer).setVisibility(View.GONE);
                customViewHolder.container.findViewById(R.id.viewAll).setVisibility(View.VISIBLE);
                customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, ChannelCategoryActivity.class);

                        intent.putExtra("category_id", category_id);
                        ((Activity)mContext).startActivityForResult(intent, 0);
                    }
                });
            }
            else{

                // Same three-way cover choice as in screenshot mode, but the cover keeps the
                // CENTER_INSIDE scaling set above and its existing padding.
                if (!channel.cover_bg.equals("") && !channel.cover_bg.equals("null")){

                    Glide.with(mContext).load(channel.cover_bg + "?w="+ String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(channel.imageView);

                    Glide.with(mContext).load(channel.cover_color_bg + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(customViewHolder.channelIcon);
                }
                else if (!channel.cover_light_bg.equals("") && !channel.cover_light_bg.equals("null")){

                    customViewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.white_bg));
                    Glide.with(mContext).load(channel.cover_light_bg + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(customViewHolder.channelIcon);
                }
                else if (!channel.cover_dark_bg.equals("") && !channel.cover_dark_bg.equals("null")){

                    customViewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.black_bg));
                    Glide.with(mContext).load(channel.cover_dark_bg + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height)).into(customViewHolder.channelIcon);
                }
                else{

                    customViewHolder.channelIcon.setImageDrawable(null);
                    customViewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.error));
                }


                // Ordinary tiles undo the view-all state, because a reused view may last have
                // shown a view-all tile.
                customViewHolder.title.setVisibility(View.VISIBLE);
                customViewHolder.container.findViewById(R.id.imageContainer).setVisibility(View.VISIBLE);
                customViewHolder.container.findViewById(R.id.viewAll).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, including any id-0 entry that is bound as a view-all
        // tile.
        return feedItemList.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter. The annotated
     * fields are filled by ButterKnife from the listed ids.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.image)
        SelectableRoundedImageView cover;
        @InjectView(R.id.lockIcon)
        ImageView lockIcon;
        @InjectView(R.id.channelIcon)
        SelectableRoundedImageView channelIcon;
        @InjectView(R.id.name)
        TextView title;
        @InjectView(R.id.channelContainer)
        LinearLayout container;

        /**
         * One handler per holder, tied to the looper of the thread that builds the holder.
         * onViewRecycled clears it.
         */
        public Handler mHandler = new Handler();

        public CustomViewHolder(View cardview) {
            super(cardview);

            ButterKnife.inject(this, cardview);
        }
    }
}
