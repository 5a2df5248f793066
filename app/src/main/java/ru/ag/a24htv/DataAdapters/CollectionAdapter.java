/*
 * Shows Collection items as a RecyclerView of cover images. Each cover is loaded with Glide as a
 * bitmap, and the URL asks for the cover view's layout width and height. The first item gets an 8
 * dp left inset so the strip starts indented.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Collection;
import ru.ag.a24htv.R;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CustomViewHolder> {
    private final ArrayList<Collection> feedItemList;
    private final Context mContext;

    public CollectionAdapter(Context context, ArrayList<Collection> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    @NonNull
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the layout_* attributes on the item's root in the XML
        // are not applied.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.collection_item, null, false);

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        Collection collection = feedItemList.get(i);
        // Only position 0 gets an 8 dp left padding (16 px at density 2). Other positions reset it
        // to 0 because a recycled holder may still carry the first item's padding.
        if(i == 0) {
            customViewHolder.container.setPadding((int)(8 * scale), 0, 0, 0);
        } else {
            customViewHolder.container.setPadding(0, 0, 0, 0);
        }
        customViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // w and h come from the cover's layout params: pixel sizes when set in XML, or -1/-2 for
        // MATCH_PARENT/WRAP_CONTENT. A 300 × 200 cover requests "<cover>?w=300&h=200".
        Glide.with(mContext).load(collection.cover+"?w="+String.valueOf(customViewHolder.cover.getLayoutParams().width)+"&h="+String.valueOf(customViewHolder.cover.getLayoutParams().height)).asBitmap().into((customViewHolder.cover));
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.container) RelativeLayout container;
        @InjectView(R.id.cover) ImageView cover;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }
}
