/*
 * Binds the videosList grid from the inflated layout into the fragment's field through
 * ButterKnife, and clears that field again in reset.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.ag.a24htv.ExpandableHeightGridView;
import ru.ag.a24htv.R;

public class VODSFilmsListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.MainFragments.VODSFilmsListFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so the cast below always receives a view.
    view = finder.findRequiredView(source, R.id.videosList, "field 'videosList'");
    target.videosList = (ExpandableHeightGridView) view;
  }

  public static void reset(ru.ag.a24htv.MainFragments.VODSFilmsListFragment target) {
    target.videosList = null;
  }
}
