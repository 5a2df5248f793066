/*
 * Binds the eight view fields of a MenuProfileActivity to views found by id in the given source,
 * and sends clicks on the cancelDialog view to hideParental. inject must run before the activity
 * reads those fields; reset drops the references again.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MenuProfileActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MenuProfileActivity target, Object source) {
    View view;
    // Each lookup is required; the string names the field or method the library reports when the
    // id is absent from the source.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.profileList, "field 'profileList'");
    target.profileList = (ListView) view;
    view = finder.findRequiredView(source, R.id.profilePresetList, "field 'profilePresetList'");
    target.profilePresetList = (ListView) view;
    view = finder.findRequiredView(source, R.id.profileListContainer, "field 'profileListContainer'");
    target.profileListContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.profileListPresetContainer, "field 'profileListPresetContainer'");
    target.profileListPresetContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.parentPinLayout, "field 'parentPinLayout'");
    target.parentPinLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.code, "field 'code'");
    target.code = (EditText) view;
    view = finder.findRequiredView(source, R.id.scrollContainer, "field 'scrollContainer'");
    target.scrollContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not run hideParental twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.hideParental();
        }
      });
  }

  /**
   * Clears only the eight view fields; the click listener set on cancelDialog stays on that view.
   */
  public static void reset(MenuProfileActivity target) {
    target.title = null;
    target.profileList = null;
    target.profilePresetList = null;
    target.profileListContainer = null;
    target.profileListPresetContainer = null;
    target.parentPinLayout = null;
    target.code = null;
    target.scrollContainer = null;
  }
}
