/*
 * Binds and unbinds the grid of a ShowsFragment. inject looks up the required view with id
 * showsList in the source and stores it as an ExpandableHeightGridView, and reset sets that field
 * back to null.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.ag.a24htv.ExpandableHeightGridView;
import ru.ag.a24htv.R;

public class ShowsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.MainFragments.ShowsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.showsList, "field 'showsList'");
    target.showsList = (ExpandableHeightGridView) view;
  }

  public static void reset(ru.ag.a24htv.MainFragments.ShowsFragment target) {
    target.showsList = null;
  }
}
