package ru.ag.a24htv.DataAdapters;

import android.content.Context;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Packet;

/**
 * The packets listed in the "channel is in these packets" overlay: the same rows as
 * PacketSpinnerAdapter shows in the tariff overlay (name, description, price).
 */
public class PacketListAdapter extends PacketSpinnerAdapter {
    public PacketListAdapter(Context context, int resource, ArrayList<Packet> objects) {
        super(context, resource, objects);
    }
}
