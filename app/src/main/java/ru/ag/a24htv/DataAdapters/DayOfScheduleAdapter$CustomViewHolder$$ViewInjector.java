/*
 * Binds a schedule day's container and its two text views into a
 * DayOfScheduleAdapter.CustomViewHolder by id; reset nulls all three fields.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class DayOfScheduleAdapter$CustomViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DayOfScheduleAdapter.CustomViewHolder target, Object source) {
    View view;
    // Each quoted field name labels the error ButterKnife raises if that id is absent from source.
    view = finder.findRequiredView(source, R.id.day_container, "field 'day_container'");
    target.day_container = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.day_text, "field 'day_text'");
    target.day_text = (TextView) view;
    view = finder.findRequiredView(source, R.id.day_week, "field 'day_week'");
    target.day_week = (TextView) view;
  }

  public static void reset(DayOfScheduleAdapter.CustomViewHolder target) {
    target.day_container = null;
    target.day_text = null;
    target.day_week = null;
  }
}
