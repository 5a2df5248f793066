/*
 * Fills LivePlayer24htvValvoroActivity's view fields from a view tree and clears them on unbind.
 * It registers no listeners, so unbind has nothing else to release. The activity must have
 * inflated its layout before the one-argument constructor runs, because that constructor searches
 * the window's decor view.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds LivePlayer24htvValvoroActivity's views. Unlike the regular live player, it binds no media
 * route, fullscreen, catch-up or sound controls, so its layout can omit them. The remaining 14 ids
 * are required and throw on absence or a type mismatch.
 */
public class LivePlayer24htvValvoroActivity_ViewBinding implements Unbinder {
  private LivePlayer24htvValvoroActivity target;

  @UiThread
  public LivePlayer24htvValvoroActivity_ViewBinding(LivePlayer24htvValvoroActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LivePlayer24htvValvoroActivity_ViewBinding(LivePlayer24htvValvoroActivity target, View source) {
    this.target = target;

    // The lookup order differs from the regular live player binding. It has no effect on the
    // result unless a lookup throws, in which case only the fields bound before the failing one
    // are set.
    target.current_time = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'current_time'", TextView.class);
    target.startTimeView = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTimeView'", TextView.class);
    target.endTimeView = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTimeView'", TextView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.current_frame = Utils.findRequiredViewAsType(source, R.id.current_frame, "field 'current_frame'", ImageView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.playpause = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'playpause'", ImageView.class);
    // The progress container must be the app's MyHorizontalScrollView, so a plain
    // HorizontalScrollView at this id fails the type check.
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", MyHorizontalScrollView.class);
    // Field progressBar reads id progressBar2, and startTimeView and endTimeView read startTime
    // and endTime, so ids and field names cannot be matched by name alone.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar'", ProgressBar.class);
    target.epgLayout = Utils.findRequiredViewAsType(source, R.id.epgLayout, "field 'epgLayout'", ListView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.episodes_array = Utils.findRequiredViewAsType(source, R.id.episodes_array, "field 'episodes_array'", LinearLayout.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    target.surfaceContainer = Utils.findRequiredViewAsType(source, R.id.surfaceContainer, "field 'surfaceContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LivePlayer24htvValvoroActivity target = this.target;
    // Clearing target before the fields means a repeated unbind throws rather than nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound above is nulled here, one for one, so a field added to the constructor
    // needs a matching line in this list.
    target.current_time = null;
    target.startTimeView = null;
    target.endTimeView = null;
    target.mTitleTextView = null;
    target.current_frame = null;
    target.mSearchWidget = null;
    target.playpause = null;
    target.progressContainer = null;
    target.progressBar = null;
    target.epgLayout = null;
    target.toolbar = null;
    target.episodes_array = null;
    target.customToolbar = null;
    target.surfaceContainer = null;
  }
}
