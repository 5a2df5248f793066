/*
 * Binds the views of a ProfileActivity layout to its fields and its cancel handler. inject looks
 * up each view by id in source through the given Finder, casts it to the field's widget type and
 * stores it, while reset nulls those same eight fields. The text passed with each lookup names the
 * field or method, so a failed lookup can say what was missing.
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

public class ProfileActivity$$ViewInjector {
  /**
   * Every lookup is required, so a layout lacking any of these ids fails injection rather than
   * leaving a field null; a view of another type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.ProfileActivity target, Object source) {
    View view;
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
    // The debouncing listener drops taps that arrive in quick succession, so a double tap on
    // cancelDialog runs hideParental once.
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
   * Only the fields are cleared; the listener set on cancelDialog stays attached to its view.
   */
  public static void reset(ru.ag.a24htv.ProfileActivity target) {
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
