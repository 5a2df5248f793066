/*
 * Binds the five views GenreActivity uses to their ids in the given source and clears them again.
 * ButterKnife's findRequiredView throws when an id is missing and names the field in its message.
 * reset nulls the same fields so the activity no longer holds its views.
 */
package ru.ag.a24htv;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class GenreActivity$$ViewInjector {
  /**
   * ButterKnife.inject(this) in GenreActivity.onCreate reaches this method after setContentView,
   * so the ids resolve inside the inflated activity_genre layout.
   */
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.GenreActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
    target.customToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
    target.mSearchWidget = (ImageView) view;
    view = finder.findRequiredView(source, R.id.videosList, "field 'videosList'");
    target.videosList = (ExpandableHeightGridView) view;
  }

  public static void reset(ru.ag.a24htv.GenreActivity target) {
    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.videosList = null;
  }
}
