/*
 * Wires a MainFilterAdapter.ViewHolder to its row views. inject looks up four required views by id
 * in source through the ButterKnife Finder and casts each one into the matching holder field.
 * reset sets the same four fields back to null.
 */
package ru.ag.a24htv.DataAdapters;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class MainFilterAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView fails for an id that is missing from source and puts the quoted field
   * description in its message. A view of another class fails at the cast that follows.
   */
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.DataAdapters.MainFilterAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.slideshowPromo, "field 'sliderPromo'");
    target.sliderPromo = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.viewpagerTop, "field 'loopingViewPager'");
    target.loopingViewPager = (ViewPager) view;
  }

  public static void reset(ru.ag.a24htv.DataAdapters.MainFilterAdapter.ViewHolder target) {
    target.name = null;
    target.container = null;
    target.sliderPromo = null;
    target.loopingViewPager = null;
  }
}
