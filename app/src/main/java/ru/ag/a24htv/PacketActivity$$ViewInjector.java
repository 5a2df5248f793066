/*
 * Binds the views of PacketActivity's layout into its fields, wires the subscribe button to its
 * click handler, and clears those fields again on reset. inject looks up each view id through the
 * Finder and casts the result to the field's declared type, so a missing id or a view of another
 * class fails during inject rather than later on first use. reset nulls the same twelve fields
 * that inject assigned.
 */
package ru.ag.a24htv;

import android.view.View;

import butterknife.ButterKnife;

public class PacketActivity$$ViewInjector {
  /**
   * source is the object the Finder searches for the ids. The quoted strings name the field, and
   * for subscribe also the method, in the error raised when a required view is absent.
   */
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.PacketActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (android.support.v7.widget.Toolbar) view;
    view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
    target.customToolbar = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
    target.mSearchWidget = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.subscribe, "field 'subscribe' and method 'subscribe'");
    target.subscribe = (android.widget.Button) view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls target.subscribe() only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.subscribe();
        }
      });
    view = finder.findRequiredView(source, R.id.channelsList, "field 'channelsList'");
    target.channelsList = (ru.ag.a24htv.ExpandableHeightGridView) view;
    view = finder.findRequiredView(source, R.id.amediatekaItem, "field 'amediatekaItem'");
    target.amediatekaItem = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.ctpremItem, "field 'ctpremItem'");
    target.ctpremItem = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.megogoItem, "field 'megogoItem'");
    target.megogoItem = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (android.widget.ScrollView) view;
  }

  /**
   * The click listener is not removed here; it stays attached to the button view itself.
   */
  public static void reset(ru.ag.a24htv.PacketActivity target) {
    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.price = null;
    target.description = null;
    target.subscribe = null;
    target.channelsList = null;
    target.amediatekaItem = null;
    target.ctpremItem = null;
    target.megogoItem = null;
    target.scrollView = null;
  }
}
