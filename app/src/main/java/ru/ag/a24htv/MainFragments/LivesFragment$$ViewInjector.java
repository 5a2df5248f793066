/*
 * Binds and unbinds the channel list of a LivesFragment. inject looks up the required view with id
 * channelsList in the source and stores it in liveChannelsList, and reset sets that field back to
 * null.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class LivesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.MainFragments.LivesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.channelsList, "field 'liveChannelsList'");
    target.liveChannelsList = (ListView) view;
  }

  public static void reset(ru.ag.a24htv.MainFragments.LivesFragment target) {
    target.liveChannelsList = null;
  }
}
