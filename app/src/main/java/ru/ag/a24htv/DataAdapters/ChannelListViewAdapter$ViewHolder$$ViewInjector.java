/*
 * Finds each view that a channel list row needs by its resource id in the given source and stores
 * it, cast to its widget type, in the matching field of ChannelListViewAdapter's holder. reset
 * clears those fields again. The holder constructor triggers the inject pass, so a row's fields
 * are set before getView touches them.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class ChannelListViewAdapter$ViewHolder$$ViewInjector {
    /**
     * A missing id makes findRequiredView fail with the quoted field name rather than leaving a
     * field null. Both row layouts the adapter inflates must therefore contain all five ids.
     */
    public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.DataAdapters.ChannelListViewAdapter.ViewHolder target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.channelContainer, "field 'channelContainer'");
        target.channelContainer = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = (com.joooonho.SelectableRoundedImageView) view;
        view = finder.findRequiredView(source, R.id.channelIcon, "field 'channelIcon'");
        target.channelIcon = (com.joooonho.SelectableRoundedImageView) view;
        view = finder.findRequiredView(source, R.id.lockIcon, "field 'lockIcon'");
        target.lockIcon = (android.widget.ImageView) view;
    }

    /**
     * Only drops the holder's references to the views. The views themselves are left untouched.
     */
    public static void reset(ru.ag.a24htv.DataAdapters.ChannelListViewAdapter.ViewHolder target) {

        target.channelContainer = null;
        target.name = null;
        target.image = null;
        target.channelIcon = null;
        target.lockIcon = null;
    }
}
