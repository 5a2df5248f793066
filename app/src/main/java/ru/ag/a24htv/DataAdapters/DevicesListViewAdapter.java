package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.Calendar;

import ru.ag.a24htv.Data.Device;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;

/**
 * Fills one list row per Device with its vendor and model, its last login date and time, and an
 * icon chosen by device_type. Rows are reused by keeping their ViewHolder in the view's tag, so
 * layouts are inflated only for new rows.
 */
public class DevicesListViewAdapter extends ArrayAdapter<Device> {


    public DevicesListViewAdapter(Context context, int resource, ArrayList<Device> objects) {
        super(context, resource, objects);
    }

    static class ViewHolder {
        @InjectView(R.id.deviceName) TextView name;
        @InjectView(R.id.deviceImage) ImageView image;
        @InjectView(R.id.lastLaunch) TextView last_launch;
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no context there is nothing to inflate from, so the method returns null instead of
        // a row.
        if(getContext() == null) {
            return null;
        }
        final Device device = getItem(position);

        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(device.vendor + " " + device.model);

        Calendar c = Calendar.getInstance();
        // Calendar.setTime takes a Date, so login_at must not be null; the Calendar uses the
        // device's default time zone.
        c.setTime(device.login_at);
        // Shifts epoch seconds by the zone's offset at that instant, including daylight saving; at UTC+3
        // that adds 10800 s.
        String timestr = Garbage.secondsToTimestr((int)(c.getTimeInMillis() / 1000 + c.getTimeZone().getOffset(c.getTimeInMillis()) / 1000));
        // Calendar.MONTH counts from 0, hence the + 1; the month is padded to two digits but the
        // day is not, so day 5 with month index 2 gives "5.03." followed by the year.
        String datestr = String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "." + ((c.get(Calendar.MONTH) + 1) > 9 ? String.valueOf((c.get(Calendar.MONTH) + 1)):"0"+String.valueOf((c.get(Calendar.MONTH) + 1))) + "." + String.valueOf(c.get(Calendar.YEAR));
        holder.last_launch.setText(datestr+", "+timestr);

        // Each type is tested with its own equals call, so device_type must not be null; a type
        // matching none of the five strings sets no image.
        if(device.device_type.equals("phone")) {
            holder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.noname_phone));
        }
        if(device.device_type.equals("tablet")) {
            holder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.noname_tablet));
        }
        if(device.device_type.equals("tv")) {
            holder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.noname_tv));
        }
        if(device.device_type.equals("stb")) {
            holder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.noname_stb));
        }
        if(device.device_type.equals("pc")) {
            holder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.laptop));
        }

        return convertView;
    }
}
