/*
 * Finds each view that the channel tile needs by its resource id in the given source and stores
 * it, cast to its widget type, in the matching field of ChannelAdapter's holder. reset clears
 * those fields again. The holder constructor triggers the inject pass, so every field is set
 * before the adapter binds a row.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class ChannelAdapter$CustomViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.DataAdapters.ChannelAdapter.CustomViewHolder target, Object source) {

        View view;
        // If the id is absent, findRequiredView fails rather than returning null, and the quoted
        // field name labels that failure. Each cast after it assumes the layout uses that widget
        // type for the id.
        view = finder.findRequiredView(source, R.id.image, "field 'cover'");
        target.cover = (com.joooonho.SelectableRoundedImageView) view;
        view = finder.findRequiredView(source, R.id.lockIcon, "field 'lockIcon'");
        target.lockIcon = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.channelIcon, "field 'channelIcon'");
        target.channelIcon = (com.joooonho.SelectableRoundedImageView) view;
        view = finder.findRequiredView(source, R.id.name, "field 'title'");
        target.title = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.channelContainer, "field 'container'");
        target.container = (android.widget.LinearLayout) view;
    }

    /**
     * Only drops the holder's references to the views. The views themselves are left untouched.
     */
    public static void reset(ru.ag.a24htv.DataAdapters.ChannelAdapter.CustomViewHolder target) {

        target.cover = null;
        target.lockIcon = null;
        target.channelIcon = null;
        target.title = null;
        target.container = null;
    }
}
