/*
 * Binds and unbinds the list of a RecomendationsFragment. inject looks up the required view with
 * id scrollView in the source and stores it as a ListView in listView, and reset sets that field
 * back to null.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class RecomendationsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.MainFragments.RecomendationsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(ru.ag.a24htv.MainFragments.RecomendationsFragment target) {
    target.listView = null;
  }
}
