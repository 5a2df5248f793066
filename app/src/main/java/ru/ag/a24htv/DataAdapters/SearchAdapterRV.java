/*
 * Binds search results into a RecyclerView, one program_search_item row per SearchItem in the
 * given list. Each bind sets the title, subtitle, typefaces and first image. It then sets padding
 * chosen from the orientation, the position's parity and whether the first result has channels,
 * and from API 28 gives the last row a bottom padding the height of the navigation bar. Results
 * with channels show a horizontal channel list instead of text and image; the others open a video
 * or program screen on click. The list is held by reference, so the caller must notify this
 * adapter after changing it.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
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

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.SearchItem;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.VODActivity;

public class SearchAdapterRV extends RecyclerView.Adapter<SearchAdapterRV.CustomViewHolder> {
    /**
     * Shared with the caller, not copied; getItemCount reads its size on every call.
     */
    private final ArrayList<SearchItem> feedItemList;
    /**
     * Used for resources, Glide and starting activities. Click handling casts it to Activity, so
     * it must be an Activity whenever a row without channels is tapped.
     */
    private final Context mContext;

    public SearchAdapterRV(Context context, ArrayList<SearchItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored; every row uses the same layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.program_search_item, null, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final SearchItem channel = feedItemList.get(i);
        customViewHolder.name.setText(channel.title);


            customViewHolder.channelsHeader.setTypeface(Garbage.fontRegular);
        customViewHolder.archaiveCinemaHeader.setTypeface(Garbage.fontRegular);
        customViewHolder.type.setTypeface(Garbage.fontRegular);
                customViewHolder.name.setTypeface(Garbage.fontRegular);
        // Only the first image is loaded, and the item keeps a reference to this holder's
        // ImageView. With no images the drawable is cleared, so a recycled row shows no old
        // picture.
        if(channel.img.size()>0) {
            channel.img.get(0).imageView = customViewHolder.image;

            Glide.with(mContext).load(channel.img.get(0).src).into(channel.img.get(0).imageView);
        } else {
            customViewHolder.image.setImageDrawable(null);
        }
        // Non-portrait branch, where the side padding alternates with the position's parity.
        // Vertical padding is 2.5dp: with density 2.0 that is (int)(2.5*2.0) = 5 px and 8dp is 16
        // px, while density 1.5 gives 3.75, truncated to 3 px.
        if(mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                && mContext.getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                && mContext.getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                && mContext.getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
        {
            // When the first result has channels, the pattern shifts by one: row 0 has no side
            // padding, odd rows get 8dp left and 2.5dp right, and even rows get none. Otherwise
            // odd rows get 2.5dp right and even rows 8dp left. With channels first, position 3 is
            // odd, so it gets 8dp left and 2.5dp right.
            if(feedItemList.size()>0 && feedItemList.get(0).channels.size() > 0) {
                if (i == 0) {
                    customViewHolder.container.setPadding(0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density), 0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density));
                } else if (i % 2 == 1) {
                    customViewHolder.container.setPadding((int) (8.0f * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density));
                } else {
                    customViewHolder.container.setPadding(0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density), 0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density));

                }
            } else {
                if (i == 0) {
                    customViewHolder.container.setPadding(0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density), 0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density));
                } else if (i % 2 == 1) {
                    customViewHolder.container.setPadding(0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density));
                } else {
                    customViewHolder.container.setPadding((int) (8.0f * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density), 0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density));

                }
            }
        } else if (i == 0 && channel.channels.size() > 0) {
            // Portrait: only a first row holding channels has no side padding; every other row
            // gets 8dp on the left.
            customViewHolder.container.setPadding(0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density), 0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density));
        } else {
            customViewHolder.container.setPadding((int) (8.0f * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density), 0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density));
        }
        // Keep the last item clear of the navigation bar
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // For the last position, the padding set above is replaced using the same parity
            // rules, but the bottom becomes the navigation bar height. Position 0 falls under the
            // even-position rule here.
            if(feedItemList.size()>0 && i==feedItemList.size() - 1) {
                if(mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                        && mContext.getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        && mContext.getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        && mContext.getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
                    if (feedItemList.size() > 0 && feedItemList.get(0).channels.size() > 0) {
                        if (i % 2 == 1) {
                            customViewHolder.container.setPadding((int) (8.0f * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density), Application24htv.getNavbarHeight(mContext));
                        } else {
                            customViewHolder.container.setPadding(0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density), 0, Application24htv.getNavbarHeight(mContext));

                        }
                    } else {
                        if (i % 2 == 1) {
                            customViewHolder.container.setPadding(0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density), Application24htv.getNavbarHeight(mContext));
                        } else {
                            customViewHolder.container.setPadding((int) (8.0f * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density), 0, Application24htv.getNavbarHeight(mContext));

                        }
                    }
                } else if (i == 0 && channel.channels.size() > 0) {
                    customViewHolder.container.setPadding(0, (int) (2.5 * mContext.getResources().getDisplayMetrics().density), 0, Application24htv.getNavbarHeight(mContext));
                } else {
                    customViewHolder.container.setPadding((int) (8.0f * mContext.getResources().getDisplayMetrics().density), (int) (2.5 * mContext.getResources().getDisplayMetrics().density), 0, Application24htv.getNavbarHeight(mContext));
                }
            }
        }
        // Video results show their source title; any other type shows the archive label.
        if(channel.type.equals("video")) {
            customViewHolder.type.setText(channel.source_title);
        } else {
            customViewHolder.type.setText(mContext.getString(R.string.archive));
        }
        customViewHolder.name.setTypeface(Garbage.fontRegular);
        customViewHolder.type.setTypeface(Garbage.fontRegular);
        // Both branches set every visibility and the click listener because holders are recycled:
        // a row that showed channels may next show a plain result, and the reverse.
        if(channel.channels.size() == 0) {
            customViewHolder.liveListBlock.setVisibility(View.GONE);
            customViewHolder.textBlock.setVisibility(View.VISIBLE);

            customViewHolder.image.setVisibility(View.VISIBLE);

            customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types other than video and program do nothing on click. The screen is
                    // started for a result with request code 0, through the context cast to
                    // Activity.
                    if(channel.type.equals("video")) {
                        Intent i = new Intent(mContext, VODActivity.class);
                        i.putExtra("video_id", channel.id);
                        ((Activity)mContext).startActivityForResult(i, 0);
                    } else  if(channel.type.equals("program")) {
                        Intent i = new Intent(mContext, ProgramActivity.class);
                        i.putExtra("program_id", channel.id);
                        ((Activity)mContext).startActivityForResult(i, 0);
                    }
                }
            });
        }else {
            customViewHolder.textBlock.setVisibility(View.GONE);
            customViewHolder.image.setVisibility(View.GONE);
            customViewHolder.liveListBlock.setVisibility(View.VISIBLE);
            // Cleared so a recycled holder does not keep the previous item's click handler.
            customViewHolder.container.setOnClickListener(null);
            ChannelAdapter adapter = null;
            // A new horizontal ChannelAdapter is built on every bind from this result's channels.
            adapter = new ChannelAdapter(mContext, channel.channels, 0);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

            customViewHolder.liveList.setLayoutManager(layoutManager);
            customViewHolder.liveList.setAdapter(adapter);

            customViewHolder.liveList.invalidate();
        }
        // Only a list of exactly one result that has channels shows the channels header. Any other
        // list, including one with a single plain result, shows the archive header. The check
        // covers the whole list, so every row gets the same choice.
        if(feedItemList.size()==1 && feedItemList.get(0).channels.size()!=0) {
            customViewHolder.archaiveCinemaHeader.setVisibility(View.GONE);
            customViewHolder.channelsHeader.setVisibility(View.VISIBLE);
        }
        else {
            customViewHolder.archaiveCinemaHeader.setVisibility(View.VISIBLE);
            customViewHolder.channelsHeader.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the adapter instance.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.name) TextView name;
        @InjectView(R.id.type)
        TextView type;
        @InjectView(R.id.image)
        ImageView image;
        @InjectView(R.id.textBlock)
        LinearLayout textBlock;
        @InjectView(R.id.container)
        LinearLayout container;
        @InjectView(R.id.liveListBlock)
        LinearLayout liveListBlock;
        @InjectView(R.id.channelsHeader)
        TextView channelsHeader;
        @InjectView(R.id.archaiveCinemaHeader)
        TextView archaiveCinemaHeader;
        @InjectView(R.id.liveList)
        RecyclerView liveList;

        public CustomViewHolder(View view) {
            super(view);
            // Fills the annotated fields; a layout missing any of these ids fails here.
            ButterKnife.inject(this, view);
        }
    }
}
