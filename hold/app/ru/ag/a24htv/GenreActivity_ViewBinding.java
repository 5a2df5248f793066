/*
 * Fills GenreActivity's toolbar, custom toolbar, title, search icon, grid and pull-to-refresh
 * fields from a view tree, and nulls them on unbind. Each lookup is required, so a missing id or a
 * wrong view type throws IllegalStateException while binding.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GenreActivity_ViewBinding implements Unbinder {
  private GenreActivity target;

  @UiThread
  public GenreActivity_ViewBinding(GenreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GenreActivity_ViewBinding(GenreActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    // videosList must be an ExpandableHeightGridView, the app's own grid class, for the type check
    // to pass.
    target.videosList = Utils.findRequiredViewAsType(source, R.id.videosList, "field 'videosList'", ExpandableHeightGridView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenreActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity sees null for all six fields, including pullToRefresh, so any later
    // access to them yields null.
    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.videosList = null;
    target.pullToRefresh = null;
  }
}
