/*
 * Puts a ShowsFragment's grid and pull-to-refresh layout from the inflated view into its fields,
 * and unbind clears them so the fragment does not keep those views after teardown.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.ExpandableHeightGridView;
import ru.ag.a24htv.R;

public class ShowsFragment_ViewBinding implements Unbinder {
  private ShowsFragment target;

  @UiThread
  public ShowsFragment_ViewBinding(ShowsFragment target, View source) {
    this.target = target;

    // The view must be an ExpandableHeightGridView; a missing id or another type throws with
    // showsList named.
    target.showsList = Utils.findRequiredViewAsType(source, R.id.showsList, "field 'showsList'", ExpandableHeightGridView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing fields makes a repeated unbind throw.
    this.target = null;

    target.showsList = null;
    target.pullToRefresh = null;
  }
}
