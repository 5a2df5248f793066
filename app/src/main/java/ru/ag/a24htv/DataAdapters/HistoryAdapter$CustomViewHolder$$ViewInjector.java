/*
 * Binds HistoryAdapter.CustomViewHolder's container, cover and name to the views with the same
 * ids, and nulls all three in reset.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class HistoryAdapter$CustomViewHolder$$ViewInjector {
  /**
   * Each lookup fails if its id is missing and names the field in the error. The casts follow the
   * holder's declared field types.
   */
  public static void inject(ButterKnife.Finder finder, final HistoryAdapter.CustomViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
    target.cover = (ImageView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
  }

  public static void reset(HistoryAdapter.CustomViewHolder target) {
    target.container = null;
    target.cover = null;
    target.name = null;
  }
}
