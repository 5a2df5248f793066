/*
 * Binds a device row's name text, icon and last-launch text into a
 * DevicesListViewAdapter.ViewHolder by id; reset nulls those three fields.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class DevicesListViewAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DevicesListViewAdapter.ViewHolder target, Object source) {
    View view;
    // The description names the target field in the error raised when the id cannot be found.
    view = finder.findRequiredView(source, R.id.deviceName, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.deviceImage, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.lastLaunch, "field 'last_launch'");
    target.last_launch = (TextView) view;
  }

  public static void reset(DevicesListViewAdapter.ViewHolder target) {
    target.name = null;
    target.image = null;
    target.last_launch = null;
  }
}
