/*
 * Puts a MovieFragment's filter list and pull-to-refresh layout from the inflated view into its
 * fields, and unbind clears them so the fragment no longer keeps those views.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class MovieFragment_ViewBinding implements Unbinder {
  private MovieFragment target;

  @UiThread
  public MovieFragment_ViewBinding(MovieFragment target, View source) {
    this.target = target;

    // Fails with an exception naming filtersList if R.id.filtersList is absent or is not a
    // ListView.
    target.filtersList = Utils.findRequiredViewAsType(source, R.id.filtersList, "field 'filtersList'", ListView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is nulled first, calling unbind again throws IllegalStateException.
    this.target = null;

    target.filtersList = null;
    target.pullToRefresh = null;
  }
}
