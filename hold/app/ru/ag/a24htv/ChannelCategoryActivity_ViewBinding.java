/*
 * Binds a ChannelCategoryActivity's views to its fields: toolbar, channel grid, pull-to-refresh,
 * title, search icon, and the parental PIN layout with its code field. It also attaches a click
 * handler to the cancel view that calls hideParental. unbind nulls the fields and removes that
 * click listener, and a second unbind throws IllegalStateException.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChannelCategoryActivity_ViewBinding implements Unbinder {
  private ChannelCategoryActivity target;

  /**
   * The cancel view is kept only here, not in the activity, so unbind can remove its listener
   * later.
   */
  private View cancelDialog;

  @UiThread
  public ChannelCategoryActivity_ViewBinding(ChannelCategoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChannelCategoryActivity_ViewBinding(ChannelCategoryActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    target.channelsList = Utils.findRequiredViewAsType(source, R.id.channelsList, "field 'channelsList'", ExpandableHeightGridView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", SwipeRefreshLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    // The text "method 'hideParental'" appears in the exception thrown if the cancel view is
    // missing.
    view = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    cancelDialog = view;
    // DebouncingOnClickListener drops repeated clicks that come in quick succession, so a double
    // tap calls hideParental only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener holds the constructor's target parameter, not the field, so it keeps a
        // reference to the activity until it is removed.
        target.hideParental();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelCategoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.customToolbar = null;
    target.channelsList = null;
    target.pullToRefresh = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.parentPinLayout = null;
    target.code = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    cancelDialog.setOnClickListener(null);
    cancelDialog = null;
  }
}
