/*
 * Looks up each view ChannelActivity needs by id in an already inflated source and writes it
 * straight into the activity's fields, then attaches click handlers that call two of the
 * activity's methods. reset later sets those fields back to null. inject can only succeed once the
 * layout holding every one of these ids exists in source. Because it assigns the fields directly,
 * none of them can be private.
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
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Binds ChannelActivity fields to views in the inflated layout. findRequiredView throws if an id
 * is missing, and the quoted field name appears in that error. Each cast must match the view type
 * declared in the layout, otherwise it fails with a ClassCastException.
 */
public class ChannelActivity$$ViewInjector {
  /**
   * One local, view, is reused for every lookup, so each result is cast and stored before the next
   * findRequiredView call overwrites it. target is final so that the anonymous click listeners at
   * the end can refer to it.
   */
  public static void inject(ButterKnife.Finder finder, final ChannelActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
    target.customToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
    target.mSearchWidget = (ImageView) view;
    view = finder.findRequiredView(source, R.id.epgLayout, "field 'epgLayout'");
    target.epgLayout = (ListView) view;
    view = finder.findRequiredView(source, R.id.epgContainer, "field 'epgContainer'");
    target.epgContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.scheduleDays, "field 'scheduleDays'");
    target.scheduleDays = (RecyclerView) view;
    // livePlayerView is cast to the ExoPlayer PlayerView class, so the layout must declare that
    // class, or a subclass of it, under livePlayer.
    view = finder.findRequiredView(source, R.id.livePlayer, "field 'livePlayerView'");
    target.livePlayerView = (PlayerView) view;
    view = finder.findRequiredView(source, R.id.surfaceContainer, "field 'surfaceContainer'");
    target.surfaceContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.fragment_container, "field 'fragment_container'");
    target.fragment_container = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.osd, "field 'osd'");
    target.osd = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.description_layout, "field 'description_layout'");
    target.description_layout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.episode_title, "field 'episode_title'");
    target.episode_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.episode_description, "field 'episode_description'");
    target.episode_description = (TextView) view;
    view = finder.findRequiredView(source, R.id.current_time, "field 'current_time'");
    target.current_time = (TextView) view;
    view = finder.findRequiredView(source, R.id.episodes_array, "field 'episodes_array'");
    target.episodes_array = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.current_frame, "field 'current_frame'");
    target.current_frame = (ImageView) view;
    view = finder.findRequiredView(source, R.id.playpause, "field 'playpause'");
    target.playpause = (ImageView) view;
    view = finder.findRequiredView(source, R.id.switchFullscreen, "field 'switchFullscreen'");
    target.switchFullscreen = (ImageView) view;
    view = finder.findRequiredView(source, R.id.progressContainer, "field 'progressContainer'");
    // MyHorizontalScrollView is a class from this app's own package, not a stock widget. The
    // layout has to name it under progressContainer for this cast to pass.
    target.progressContainer = (MyHorizontalScrollView) view;
    view = finder.findRequiredView(source, R.id.old_thumb, "field 'old_thumb'");
    // Kept as a plain View, so the layout may use any view type for this id.
    target.old_thumb = view;
    view = finder.findRequiredView(source, R.id.startTime, "field 'startTimeView'");
    target.startTimeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.endTime, "field 'endTimeView'");
    target.endTimeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.current_program_container, "field 'current_program_container'");
    target.current_program_container = (ScrollView) view;
    // The field 'title' is bound to R.id.progtitle. R.id.title goes to mTitleTextView above, so
    // the two ids must not be swapped.
    view = finder.findRequiredView(source, R.id.progtitle, "field 'title'");
    target.title = (TextView) view;
    // Kinopoisk and IMDb each bind a LinearLayout container and a TextView value as two separate
    // fields. ratingLayout below is one more container, so all five ids must be present in the
    // layout.
    view = finder.findRequiredView(source, R.id.kinopoiskLayout, "field 'kinopoiskLayout'");
    target.kinopoiskLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.kinopoiskRating, "field 'kinopoiskRating'");
    target.kinopoiskRating = (TextView) view;
    view = finder.findRequiredView(source, R.id.imdbLayout, "field 'imdbLayout'");
    target.imdbLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.imdbRating, "field 'imdbRating'");
    target.imdbRating = (TextView) view;
    view = finder.findRequiredView(source, R.id.ratingLayout, "field 'ratingLayout'");
    target.ratingLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.genres, "field 'genres'");
    target.genres = (TextView) view;
    view = finder.findRequiredView(source, R.id.countryYear, "field 'countryYear'");
    target.countryYear = (TextView) view;
    // The field name differs from the id: ageRating is bound to R.id.ageRatingTitle.
    view = finder.findRequiredView(source, R.id.ageRatingTitle, "field 'ageRating'");
    target.ageRating = (TextView) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (TextView) view;
    // These three views are looked up in the same source as the player views. They must therefore
    // be part of the activity's own layout, not of a separately inflated dialog.
    view = finder.findRequiredView(source, R.id.dialog_to_profile, "field 'dialog_to_profile'");
    target.dialog_to_profile = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.dialog_channel_name, "field 'dialog_channel_name'");
    target.dialog_channel_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.packets_list, "field 'packets_list'");
    target.packets_list = (LinearLayout) view;
    // The field name differs from the id: progressBar is bound to R.id.progressBar2.
    view = finder.findRequiredView(source, R.id.progressBar2, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    // R.id.cancel and R.id.toProfile only receive click handlers and are not stored as fields.
    // DebouncingOnClickListener ignores repeat taps that arrive right after a handled click.
    view = finder.findRequiredView(source, R.id.cancel, "method 'hideDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      // p0 is the clicked view and goes unused. The handler only forwards the click to hideDialog
      // on the captured target.
      @Override public void doClick(
        View p0
      ) {
        target.hideDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.toProfile, "method 'toProfile'");
    // Same pattern as cancel: a new DebouncingOnClickListener for this view that forwards to
    // toProfile on the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.toProfile();
      }
    });
  }

  /**
   * Clears only the stored fields. The click listeners on cancel and toProfile stay attached to
   * their views.
   */
  public static void reset(ChannelActivity target) {
    // Nulls the fields in the same order inject set them. Code in the activity that reads one of
    // these fields after reset gets null until inject runs again and rebinds them all.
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
    target.description_layout = null;
    target.episode_title = null;
    target.episode_description = null;
    target.current_time = null;
    target.episodes_array = null;
    target.current_frame = null;
    target.playpause = null;
    target.switchFullscreen = null;
    target.progressContainer = null;
    target.old_thumb = null;
    target.startTimeView = null;
    target.endTimeView = null;
    target.current_program_container = null;
    target.title = null;
    target.kinopoiskLayout = null;
    target.kinopoiskRating = null;
    target.imdbLayout = null;
    target.imdbRating = null;
    target.ratingLayout = null;
    target.genres = null;
    target.countryYear = null;
    target.ageRating = null;
    target.description = null;
    target.dialog_to_profile = null;
    target.dialog_channel_name = null;
    target.packets_list = null;
    target.progressBar = null;
  }
}
