/*
 * Renders each subscription packet as a row with name, description and price, reusing rows through
 * a ViewHolder kept in the view tag. Row colours are swapped depending on whether the current user
 * is subscribed to that packet, checked with User.hasSubscription on the packet id.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;

public class PacketSpinnerAdapter extends ArrayAdapter<Packet> {
    public PacketSpinnerAdapter(Context context, int resource, ArrayList<Packet> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Packet packet = getItem(position);

        ViewHolder viewHolder;
        // Подготавливаем view, для вывода значения
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.packet_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.name.setText(packet.name);
        viewHolder.name.setTypeface(Garbage.fontRegular);

        viewHolder.description.setText(packet.description);
        viewHolder.description.setTypeface(Garbage.fontRegular);

        // The price gets a space and the short currency label from string resources appended to
        // it.
        viewHolder.price.setText(packet.price + " " + getContext().getResources().getString(R.string.money_digit_short));
        viewHolder.price.setTypeface(Garbage.fontRegular);

        // Both branches set the background and name colour on every bind, since a recycled row
        // would otherwise keep the colours of the packet it showed before; the two colours simply
        // trade places. Description and price colours stay as the layout defines them.
        if (User.hasSubscription(packet.id)) {
            viewHolder.packetContainer.setBackgroundColor(getContext().getResources().getColor(R.color.White));
            viewHolder.name.setTextColor(getContext().getResources().getColor(R.color.SpinnerBack));
        } else {
            viewHolder.packetContainer.setBackgroundColor(getContext().getResources().getColor(R.color.SpinnerBack));
            viewHolder.name.setTextColor(getContext().getResources().getColor(R.color.White));
        }

        return convertView;
    }

    // это для хранения ссылок на view, чтоб не бегать по иерархии View
    static class ViewHolder {
        public ViewHolder(View view) {
            // Fills the four annotated fields; a layout missing any of these ids makes the
            // injection throw.
            ButterKnife.inject(this, view);
        }
        @InjectView(R.id.name) TextView name;
        @InjectView(R.id.description) TextView description;
        @InjectView(R.id.price) TextView price;
        @InjectView(R.id.packetContainer) RelativeLayout packetContainer;
    }
}
