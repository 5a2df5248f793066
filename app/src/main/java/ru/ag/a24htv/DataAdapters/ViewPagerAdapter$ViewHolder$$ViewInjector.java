/*
 * Binds and clears the page_container field of ViewPagerAdapter.ViewHolder. inject looks up the
 * required view with id page_container in source and casts it to FrameLayout, and reset sets the
 * field back to null.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class ViewPagerAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.DataAdapters.ViewPagerAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page_container, "field 'page_container'");
    target.page_container = (FrameLayout) view;
  }

  public static void reset(ru.ag.a24htv.DataAdapters.ViewPagerAdapter.ViewHolder target) {
    target.page_container = null;
  }
}
