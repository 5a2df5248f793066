package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

/**
 * Binds container, image and channelIcon by id. findRequiredView throws if the inflated layout
 * lacks any of these ids.
 */
public class PacketChannelAdapter$ViewHolder$$ViewInjector {
    /***
     * Binds the holder's fields to the views found in source.
     *
     * @param finder The object to query for views.
     * @param target The object to set views on.
     * @param source The object that has the views.
     */
    public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.DataAdapters.PacketChannelAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.container, "field 'container'");
        target.container = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = (SelectableRoundedImageView) view;
        view = finder.findRequiredView(source, R.id.channelIcon, "field 'channelIcon'");
        target.channelIcon = (SelectableRoundedImageView) view;
    }

    /***
     * Clears the holder's view references.
     *
     * @param target The object to release views from.
     */
    public static void reset(ru.ag.a24htv.DataAdapters.PacketChannelAdapter.ViewHolder target) {
        // After reset the holder keeps no views. Its fields are null until inject runs again.
        target.container = null;
        target.image = null;
        target.channelIcon = null;
    }
}
