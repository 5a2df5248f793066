/*
 * Rows reuse UserProfileAdapter's ViewHolder on the profile_item layout. The holder is kept in the
 * row view's tag, so a recycled row skips the view lookups. The layout's remove label is hidden on
 * every row, so this list only shows a name and an icon per preset.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Profile;
import ru.ag.a24htv.R;

/**
 * Lists the preset profiles a new profile can be made from, with name and icon. Rows take no
 * clicks themselves: the list's item click creates the profile.
 */
public class ProfileAdapter extends ArrayAdapter<Profile> {
    public ProfileAdapter(Context context, int resource, ArrayList<Profile> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Profile profile = getItem(position);
        UserProfileAdapter.ViewHolder holder;

        // Each view this method inflates gets its holder tag before it is returned, so a recycled
        // view always has one.
        if (convertView != null) {
            holder = (UserProfileAdapter.ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_item, parent, false);
            holder = new UserProfileAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(profile.name);
        holder.name.setTypeface(Garbage.fontSemibold);
        // Glide replaces any earlier load into the same image view, so a recycled row does not
        // later receive the previous preset's icon.
        Glide.with(getContext()).load(profile.icon_url).asBitmap().into(holder.image);
        // Hidden on every bind, including recycled rows, and not only when a row is first
        // inflated.
        convertView.findViewById(R.id.removeProfileText).setVisibility(View.GONE);

        return convertView;
    }
}
