/*
 * Binds the three views of a channel category row into a ChannelsListAdapter.ViewHolder by id,
 * casting each to its field's type. reset nulls the same three fields.
 */
package ru.ag.a24htv.DataAdapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class ChannelsListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChannelsListAdapter.ViewHolder target, Object source) {
    View view;
    // The string names the target field for the error ButterKnife raises when no view with this id
    // exists under source.
    view = finder.findRequiredView(source, R.id.label, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.categoryLabel, "field 'categoryLabel'");
    target.categoryLabel = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.liveList, "field 'channelsList'");
    target.channelsList = (RecyclerView) view;
  }

  public static void reset(ChannelsListAdapter.ViewHolder target) {
    target.name = null;
    target.categoryLabel = null;
    target.channelsList = null;
  }
}
