/*
 * Binds the authorization screen's views to the activity's fields and wires its action button.
 * inject looks up eight views by id through the finder, casts each to its field's type, and
 * attaches a click listener that calls clickButton. reset clears the same eight fields to null.
 * inject needs the layout already set on the source, because every lookup is a required one.
 */
package ru.ag.a24htv.AuthorizationActivities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.ag.a24htv.R;

public class AuthorizationActivity$$ViewInjector {
  /**
   * One local view variable is reused for every lookup. The third argument names the field, and
   * the method where one is bound, so a failed lookup can report which binding had no matching id
   * in source.
   */
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_button, "field 'action_button' and method 'clickButton'");
    target.action_button = (Button) view;
    // The debouncing listener filters rapid repeated taps, so a quick double tap reaches
    // clickButton once instead of sending two login requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickButton();
        }
      });
    view = finder.findRequiredView(source, R.id.user_login, "field 'user_login'");
    target.user_login = (EditText) view;
    view = finder.findRequiredView(source, R.id.user_password, "field 'user_password'");
    target.user_password = (EditText) view;
    view = finder.findRequiredView(source, R.id.ip, "field 'ip'");
    target.ip = (TextView) view;
    view = finder.findRequiredView(source, R.id.version, "field 'version'");
    target.version = (TextView) view;
    view = finder.findRequiredView(source, R.id.progressBar2, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.devicesList, "field 'devicesList'");
    target.devicesList = (ListView) view;
    view = finder.findRequiredView(source, R.id.devicesPopup, "field 'devicesPopup'");
    target.devicesPopup = (LinearLayout) view;
  }

  /**
   * Nulls every field that inject set, so the activity drops its references to those views. The
   * click listener stays attached to the button view itself.
   */
  public static void reset(ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity target) {
    target.action_button = null;
    target.user_login = null;
    target.user_password = null;
    target.ip = null;
    target.version = null;
    target.progressBar = null;
    target.devicesList = null;
    target.devicesPopup = null;
  }
}
