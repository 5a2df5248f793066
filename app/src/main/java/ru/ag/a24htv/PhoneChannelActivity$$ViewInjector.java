/*
 * Connects a PhoneChannelActivity to its views: inject looks up each id through the
 * ButterKnife.Finder on source, casts the view and stores it in the activity's field, then
 * attaches listeners that call hideDialog and toProfile. inject can only succeed once views with
 * these ids exist under source, since each lookup is required. reset is the counterpart that
 * clears the stored fields, after which code in the activity reading them sees null.
 */
package ru.ag.a24htv;

import android.support.v7.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Binds PhoneChannelActivity's views by id and wires its two click handlers.
 */
public class PhoneChannelActivity$$ViewInjector {
  /**
   * Every lookup is required: a missing id throws, and a view of another type fails its cast.
   * Several fields differ from their ids: livePlayer goes to livePlayerView, startTime to
   * startTimeView, endTime to endTimeView, progressBar2 to progressBar.
   */
  public static void inject(ButterKnife.Finder finder, final PhoneChannelActivity target, Object source) {
    // One local is reused for every lookup, and each value is cast right after it is found. A
    // wrong view type therefore fails at that field's line, before any later field is bound.
    View view;
    // The quoted text is the description the finder uses in its error when the id cannot be found.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // The cast targets androidx.appcompat.widget.Toolbar, so the layout's toolbar must be that
    // class or a subclass of it.
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
    target.customToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
    target.mSearchWidget = (ImageView) view;
    // epgLayout holds a ListView, and the cast fails if the layout uses another kind of view under
    // this id.
    view = finder.findRequiredView(source, R.id.epgLayout, "field 'epgLayout'");
    target.epgLayout = (ListView) view;
    view = finder.findRequiredView(source, R.id.epgContainer, "field 'epgContainer'");
    target.epgContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.scheduleDays, "field 'scheduleDays'");
    // scheduleDays is cast to the support-library RecyclerView imported here, so a RecyclerView
    // from another package under this id fails the cast.
    target.scheduleDays = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.livePlayer, "field 'livePlayerView'");
    // The view under livePlayer must be ExoPlayer's PlayerView for this cast to hold.
    target.livePlayerView = (PlayerView) view;
    view = finder.findRequiredView(source, R.id.surfaceContainer, "field 'surfaceContainer'");
    target.surfaceContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.fragment_container, "field 'fragment_container'");
    target.fragment_container = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.osd, "field 'osd'");
    target.osd = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.episode_title, "field 'episode_title'");
    target.episode_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.episode_description, "field 'episode_description'");
    target.episode_description = (TextView) view;
    view = finder.findRequiredView(source, R.id.current_time, "field 'current_time'");
    target.current_time = (TextView) view;
    view = finder.findRequiredView(source, R.id.age_rating, "field 'age_rating'");
    target.age_rating = (TextView) view;
    view = finder.findRequiredView(source, R.id.episodes_array, "field 'episodes_array'");
    target.episodes_array = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.current_frame, "field 'current_frame'");
    target.current_frame = (ImageView) view;
    view = finder.findRequiredView(source, R.id.playpause, "field 'playpause'");
    target.playpause = (ImageView) view;
    view = finder.findRequiredView(source, R.id.progressContainer, "field 'progressContainer'");
    // The view with id progressContainer must be a MyHorizontalScrollView, or this cast fails.
    target.progressContainer = (MyHorizontalScrollView) view;
    view = finder.findRequiredView(source, R.id.startTime, "field 'startTimeView'");
    target.startTimeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.endTime, "field 'endTimeView'");
    target.endTimeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.dialog_to_profile, "field 'dialog_to_profile'");
    target.dialog_to_profile = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.dialog_channel_name, "field 'dialog_channel_name'");
    target.dialog_channel_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.packets_list, "field 'packets_list'");
    target.packets_list = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.progressBar2, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    // The cancel button calls hideDialog; debouncing drops rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.cancel, "method 'hideDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        // The clicked view p0 is not used; hideDialog takes no arguments and acts on the activity
        // captured as target.
        target.hideDialog();
      }
    });
    // The toProfile button calls the method of the same name on the activity.
    view = finder.findRequiredView(source, R.id.toProfile, "method 'toProfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        // As with cancel, the view argument is dropped and the call goes to the same target passed
        // to inject.
        target.toProfile();
      }
    });
  }

  /**
   * Only the fields are nulled; listeners on cancel and toProfile remain on their views.
   */
  public static void reset(PhoneChannelActivity target) {
    // Fields are nulled in the same order inject binds them, so a field added to inject needs a
    // matching line here.
    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.epgLayout = null;
    target.epgContainer = null;
    target.scheduleDays = null;
    target.livePlayerView = null;
    target.surfaceContainer = null;
    target.fragment_container = null;
    target.osd = null;
    target.episode_title = null;
    target.episode_description = null;
    target.current_time = null;
    target.age_rating = null;
    target.episodes_array = null;
    target.current_frame = null;
    target.playpause = null;
    target.progressContainer = null;
    target.startTimeView = null;
    target.endTimeView = null;
    target.dialog_to_profile = null;
    target.dialog_channel_name = null;
    target.packets_list = null;
    // After reset, inject can be called again to look the views up and set the click listeners
    // anew.
    target.progressBar = null;
  }
}
