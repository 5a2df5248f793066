/*
 * Builds one list row per channel category: a name label and a horizontal RecyclerView of up to 20
 * sorted channels, with a tap on the label opening the category screen. Alongside the rows, the
 * adapter keeps SavedState records, one per category id, tying each category to the RecyclerView
 * that currently shows it and to that list's saved scroll state. saveStates captures the
 * layout-manager state of every list still bound to its category. When a category is bound again,
 * getView restores its state once and then clears it.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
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
import java.util.Collections;

import ru.ag.a24htv.ChannelCategoryActivity;
import ru.ag.a24htv.ChannelComparator;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;

public class ChannelsListAdapter extends ArrayAdapter<ChannelCategory> {
    /**
     * getView adds a record only for a category id not already in the list.
     */
    ArrayList<SavedState> states = new ArrayList<>();

    /**
     * view is the RecyclerView now bound to category_id, or null once that view was reused for
     * another category; state stays null until saveStates runs and returns to null after
     * clearState.
     */
    class SavedState {
        int category_id;
        RecyclerView view;
        Parcelable state;

        SavedState(int _category_id) {
            category_id = _category_id;
        }

        SavedState(int _category_id, RecyclerView _view) {
            category_id = _category_id;
            view = _view;
        }
    }

    public ChannelsListAdapter(Context context, int resource, ArrayList<ChannelCategory> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChannelCategory category = getItem(position);
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so views are looked up only
        // when a row is first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.channel_categories_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(category.name);
        holder.name.setTypeface(Garbage.fontRegular);

        ArrayList<Channel> live_channels = new ArrayList();
        // Sorts the category's own channel list in place, so the new order stays in the shared
        // data; only the first 20 after sorting are copied.
        Collections.sort(category.channels, new ChannelComparator());
        for(int i = 0; i < Math.min(category.channels.size(), 20); i++) {
            live_channels.add(category.channels.get(i));
        }
        Log.e("CATEGORY", category.name);
        // A new Channel() is appended only when more than 10 channels were copied and the last has
        // a nonzero id: 25 channels give 20 copied plus 1, while 8 channels get nothing added.
        if(live_channels.size() > 0 && live_channels.get(live_channels.size() - 1).id != 0) {
            if(live_channels.size() > 10) {
                live_channels.add(new Channel());
            }
        }

        ChannelAdapter adapter = new ChannelAdapter(getContext(), live_channels, category.id);
        final float scale = getContext().getResources().getDisplayMetrics().density;

        // A row height of 108 dp converted to pixels, e.g. 108 × 2.0 = 216 px at density 2; the
        // list is placed below the category label.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (108 * scale));
        param.addRule(RelativeLayout.BELOW, R.id.categoryLabel);
        param.setMargins(0, 0,0,0);
        holder.channelsList.setLayoutParams(param);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        holder.channelsList.setLayoutManager(linearLayoutManager);
        holder.channelsList.setAdapter(adapter);

        holder.categoryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getContext() must be an Activity here, or the cast throws ClassCastException;
                // the request code passed back to that Activity is 0.
                Intent intent = new Intent(getContext(), ChannelCategoryActivity.class);
                intent.putExtra("category_id", category.id);
                ((Activity)getContext()).startActivityForResult(intent, 0);
            }
        });

        holder.channelsList.invalidate();

        // A reused RecyclerView is handed to this category's record, and any other record still
        // pointing at it drops the view, so saveStates never stores this list's scroll under
        // another category id.
        boolean is_new = true;
        for(int i = 0;i < states.size(); i++) {
            if(states.get(i).category_id == category.id) {
                is_new = false;
                states.get(i).view = holder.channelsList;
            } else if(states.get(i).view == holder.channelsList) {
                states.get(i).view = null;
            }
        }

        // The loop has just given this record its view, so loadState finds it non-null; clearing
        // right after means a saved position is applied only once. A category seen for the first
        // time has no record yet, so nothing is restored.
        loadState(category.id);
        clearState(category.id);
        if(is_new)
            states.add(new SavedState(category.id, holder.channelsList));

        return convertView;
    }

    public void clearState(int id) {
        for(int i = 0;i < states.size(); i++) {
            SavedState tmp =  states.get(i);
            if(tmp.category_id == id) {
                tmp.state = null;
            }
        }
    }

    /**
     * Must run before rows are rebound for their scroll positions to survive; records whose view
     * was taken by another category are skipped.
     */
    public void saveStates() {
        for(int i = 0;i < states.size(); i++) {
            SavedState tmp =  states.get(i);
            if(tmp.view != null)
                tmp.state = tmp.view.getLayoutManager().onSaveInstanceState();
        }
    }
    /**
     * Every record matching id must have a non-null view, which getView ensures by setting the
     * view just before calling; a null state is passed through to the layout manager as is.
     */
    public void loadState(int id) {
        for(int i = 0;i < states.size(); i++) {
            SavedState tmp =  states.get(i);
            if(tmp.category_id == id) {
                tmp.view.getLayoutManager().onRestoreInstanceState(tmp.state);
            }
        }
    }

    /**
     * The fields are filled by ButterKnife.inject from the row's layout through the matching
     * ViewInjector.
     */
    static class ViewHolder {
        @InjectView(R.id.label) TextView name;
        @InjectView(R.id.categoryLabel) LinearLayout categoryLabel;
        @InjectView(R.id.liveList) RecyclerView channelsList;
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
