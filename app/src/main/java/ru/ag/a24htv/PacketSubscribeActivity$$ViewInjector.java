/*
 * Binds the views of PacketSubscribeActivity and its subscribe button's click handler, and clears
 * those view fields again. inject looks up each required view by id in the given source, casts it
 * and stores it on the target, then attaches the click listener. reset nulls the view fields
 * afterwards.
 */
package ru.ag.a24htv;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PacketSubscribeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PacketSubscribeActivity target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the quoted text names the field in that
    // error, so a layout missing any of these ids stops injection here.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
    target.customToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
    target.mSearchWidget = (ImageView) view;
    view = finder.findRequiredView(source, R.id.agreementText, "field 'agreementText'");
    target.agreementText = (TextView) view;
    view = finder.findRequiredView(source, R.id.subscribe, "method 'subscribe'");
    // ButterKnife's debouncing listener drops rapid repeat taps, so a double tap calls subscribe
    // once rather than opening two confirmation dialogs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.subscribe();
        }
      });
  }

  /**
   * Only the five view fields are cleared; the listener stays on the button view itself.
   */
  public static void reset(PacketSubscribeActivity target) {
    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.agreementText = null;
  }
}
