/*
 * Fills a list row for each search result with the title, a subtitle and the first image loaded by
 * Glide. When the result carries channels, a horizontal list of them replaces the text and image.
 * Rows are recycled through the view's tag, so each bind resets what an earlier bind may have
 * changed.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.SearchItem;
import ru.ag.a24htv.R;

public class SearchAdapter extends ArrayAdapter<SearchItem> {

    /**
     * The layout resource passed here goes to ArrayAdapter, but getView inflates
     * program_search_item itself.
     */
    public  SearchAdapter(Context context, int simple_list_item_1, ArrayList<SearchItem> list_items)
    {
        super(context, simple_list_item_1, list_items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final SearchItem channel = getItem(position);
        // A recycled row already holds its ViewHolder in the tag set below; only a fresh inflation
        // creates one.
        if(convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_search_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(channel.title);

        // The first row is highlighted in blue. Other rows get back the background captured when
        // their holder was built, or a recycled former first row would stay blue.
        if(position == 0 ) {
            holder.container.setBackgroundColor(getContext().getResources().getColor(R.color.Blue));
        } else {
            holder.container.setBackgroundDrawable(holder.defaultBackground);
        }
        // Only the first image is shown, and the result keeps a reference to this row's ImageView.
        // With no images the drawable is cleared, so a recycled row does not show an old picture.
        if(channel.img.size()>0) {
            channel.img.get(0).imageView = holder.image;

            Glide.with(getContext()).load(channel.img.get(0).src).into(channel.img.get(0).imageView);
        } else {
            holder.image.setImageDrawable(null);
        }

        // Results of type video show their source title; every other type shows the archive label.
        if(channel.type.equals("video")) {
            holder.type.setText(channel.source_title);
        } else {
            holder.type.setText(getContext().getString(R.string.archive));
        }

        holder.name.setTypeface(Garbage.fontRegular);
        holder.type.setTypeface(Garbage.fontRegular);

        if(channel.channels.size() == 0) {
            holder.liveList.setVisibility(View.GONE);
            holder.textBlock.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
        }else {
            holder.textBlock.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.liveList.setVisibility(View.VISIBLE);
            ChannelAdapter adapter = null;
            // A new horizontal ChannelAdapter is built on every bind from the result's channels.
            adapter = new ChannelAdapter(getContext(), channel.channels, 0);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            holder.liveList.setLayoutManager(layoutManager);
            holder.liveList.setAdapter(adapter);

            holder.liveList.invalidate();
        }
        return convertView;
    }


    static class ViewHolder {
        @InjectView(R.id.name) TextView name;
        @InjectView(R.id.type)
        TextView type;
        @InjectView(R.id.image)
        ImageView image;
        @InjectView(R.id.textBlock)
        LinearLayout textBlock;
        @InjectView(R.id.container)
        LinearLayout container;
        @InjectView(R.id.liveList)
        RecyclerView liveList;
        /**
         * Captured in the constructor right after injection, so it holds the container's
         * background as the layout defines it.
         */
        android.graphics.drawable.Drawable defaultBackground;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
            defaultBackground = container.getBackground();
        }
    }
}
