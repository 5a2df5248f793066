/*
 * Binds the views of VODActivity's layout to its fields, wires four click handlers, and later
 * clears those fields. inject looks up each view by resource id through the ButterKnife Finder on
 * the given source. It casts the view to the field's widget type and stores it on the target. Some
 * views get a debouncing listener that calls a target method. reset sets each view field that
 * inject filled back to null, and it leaves the listeners attached. The text passed with each
 * lookup names the field or method being bound; ButterKnife puts it in the error it raises when a
 * required view is missing.
 */
package ru.ag.a24htv;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class VODActivity$$ViewInjector {
  /**
   * Lookups run in a fixed order, and each is required. A missing id throws, and so does a cast
   * that does not match the widget in the layout. Either one stops injection partway, so every
   * field after that point stays null. target is final so the anonymous listeners below can call
   * back into it.
   */
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.VODActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (android.support.v7.widget.Toolbar) view;
    view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
    target.customToolbar = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
    target.mSearchWidget = (android.widget.ImageView) view;
    // The playVod view is stored in the field addToFav, and its click calls playVod. The field
    // name and the handler differ, and the favourite star is mSearchWidget, not this view.
    view = finder.findRequiredView(source, R.id.playVod, "field 'addToFav' and method 'playVod'");
    target.addToFav = (android.widget.LinearLayout) view;
    // DebouncingOnClickListener collapses taps that come in rapid succession, so a double tap does
    // not start playback twice. doClick receives the tapped view but ignores it.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.playVod();
        }
      });
    // This field holds the FrameLayout wrapper. The tappable child is playVodCoverImg, which gets
    // only a listener further down.
    view = finder.findRequiredView(source, R.id.playVodCover, "field 'playVodCover'");
    target.playVodCover = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.addToFavImg, "field 'addToFavImg'");
    target.addToFavImg = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.slideshow, "field 'mSlideShow'");
    target.mSlideShow = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.progtitle, "field 'title'");
    target.title = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.kinopoiskLayout, "field 'kinopoiskLayout'");
    target.kinopoiskLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.kinopoiskRating, "field 'kinopoiskRating'");
    target.kinopoiskRating = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.imdbLayout, "field 'imdbLayout'");
    target.imdbLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.imdbRating, "field 'imdbRating'");
    target.imdbRating = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.pageScroll, "field 'pageScroll'");
    target.pageScroll = (android.widget.ScrollView) view;
    view = finder.findRequiredView(source, R.id.card_container, "field 'card_container'");
    target.card_container = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.ratingLayout, "field 'ratingLayout'");
    target.ratingLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.genres, "field 'genres'");
    target.genres = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.countryYear, "field 'countryYear'");
    target.countryYear = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ageRatingTitle, "field 'ageRating'");
    target.ageRating = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.seasonsList, "field 'episodesList'");
    target.episodesList = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.dialog_to_profile, "field 'dialog_to_profile'");
    target.dialog_to_profile = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.dialog_channel_name, "field 'dialog_channel_name'");
    target.dialog_channel_name = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.packets_list, "field 'packets_list'");
    target.packets_list = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.parentPinLayout, "field 'parentPinLayout'");
    target.parentPinLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.code, "field 'code'");
    target.code = (android.widget.EditText) view;
    // No field is kept for playVodCoverImg; only its click is routed to target.playVodCover().
    view = finder.findRequiredView(source, R.id.playVodCoverImg, "method 'playVodCover'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.playVodCover();
        }
      });
    // The cancel, toProfile and cancelDialog buttons each get a click listener only, which calls
    // hideDialog, toProfile and hideParental; no field holds these views.
    view = finder.findRequiredView(source, R.id.cancel, "method 'hideDialog'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.hideDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.toProfile, "method 'toProfile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.toProfile();
        }
      });
    view = finder.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.hideParental();
        }
      });
  }

  /**
   * Nulls the same view fields inject assigned, in the same order, so the activity stops holding
   * its views. Listeners set by inject stay on the views.
   */
  public static void reset(ru.ag.a24htv.VODActivity target) {
    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.addToFav = null;
    target.playVodCover = null;
    target.addToFavImg = null;
    target.mSlideShow = null;
    target.title = null;
    target.kinopoiskLayout = null;
    target.kinopoiskRating = null;
    target.imdbLayout = null;
    target.imdbRating = null;
    target.pageScroll = null;
    target.card_container = null;
    target.ratingLayout = null;
    target.genres = null;
    target.countryYear = null;
    target.ageRating = null;
    target.description = null;
    target.episodesList = null;
    target.dialog_to_profile = null;
    target.dialog_channel_name = null;
    target.packets_list = null;
    target.parentPinLayout = null;
    target.code = null;
  }
}
