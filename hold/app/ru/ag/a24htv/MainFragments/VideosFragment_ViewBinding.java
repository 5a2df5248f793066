/*
 * Puts a VideosFragment's list and pull-to-refresh layout from the inflated view into its fields,
 * and unbind clears them so the fragment no longer holds those views.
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

public class VideosFragment_ViewBinding implements Unbinder {
  private VideosFragment target;

  @UiThread
  public VideosFragment_ViewBinding(VideosFragment target, View source) {
    this.target = target;

    // The field showsList is bound to R.id.videosList as a ListView; renaming either side must
    // keep this pairing.
    target.showsList = Utils.findRequiredViewAsType(source, R.id.videosList, "field 'showsList'", ListView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind throws IllegalStateException.
    this.target = null;

    target.showsList = null;
    target.pullToRefresh = null;
  }
}
