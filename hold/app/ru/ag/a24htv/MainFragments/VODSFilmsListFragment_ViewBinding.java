/*
 * Puts a VODSFilmsListFragment's video grid and pull-to-refresh layout from the inflated view into
 * its fields, and unbind sets both back to null so the fragment releases those views.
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

public class VODSFilmsListFragment_ViewBinding implements Unbinder {
  private VODSFilmsListFragment target;

  @UiThread
  public VODSFilmsListFragment_ViewBinding(VODSFilmsListFragment target, View source) {
    this.target = target;

    // Throws naming videosList if R.id.videosList is missing or is not an
    // ExpandableHeightGridView.
    target.videosList = Utils.findRequiredViewAsType(source, R.id.videosList, "field 'videosList'", ExpandableHeightGridView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VODSFilmsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With target cleared here, any second unbind call throws instead of clearing again.
    this.target = null;

    target.videosList = null;
    target.pullToRefresh = null;
  }
}
