package ru.ag.a24htv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The drawer's sections: recommendations, live TV, then the program and video filters, one title
 * per row. The list is one group, so its sticky header is an empty view.
 */
public class DrawerAdapter extends ArrayAdapter<MainActivity.ItemOfMenu> implements StickyListHeadersAdapter {
    private final int resource;

    public DrawerAdapter(Context context, int resource, ArrayList<MainActivity.ItemOfMenu> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(getItem(position).title);
        title.setTypeface(Garbage.fontRegular);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(getContext());
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }
}
