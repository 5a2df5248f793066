package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

/**
 * Binds name, description, price and packetContainer by id. findRequiredView throws if the layout
 * lacks any of them, so packet_item must contain all four ids.
 */
public class PacketSpinnerAdapter$ViewHolder$$ViewInjector {
    /***
     * Binds the holder's fields to the views found in source.
     *
     * @param finder The object to query for views.
     * @param target The object to set views on.
     * @param source The object that has the views.
     */
    public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.DataAdapters.PacketSpinnerAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = (TextView) view;
        view = finder.findRequiredView(source, R.id.description, "field 'description'");
        target.description = (TextView) view;
        view = finder.findRequiredView(source, R.id.price, "field 'price'");
        target.price = (TextView) view;
        view = finder.findRequiredView(source, R.id.packetContainer, "field 'packetContainer'");
        target.packetContainer = (RelativeLayout) view;
    }

    /***
     * Clears the holder's view references.
     *
     * @param target The object to release views from.
     */
    public static void reset(ru.ag.a24htv.DataAdapters.PacketSpinnerAdapter.ViewHolder target) {
        // reset sets all four fields to null. The holder must not be used again until inject runs.
        target.name = null;
        target.description = null;
        target.price = null;
        target.packetContainer = null;
    }
}
