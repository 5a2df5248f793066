/*
 * Binds the views that ParentControlActivity declares to the views found in a source, using the
 * ButterKnife Finder, and attaches click handlers that call two of its methods. inject assigns
 * thirteen fields and sets two click listeners, and reset sets those same thirteen fields back to
 * null.
 */
package ru.ag.a24htv;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ParentControlActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ParentControlActivity target, Object source) {
    View view;
    // The third argument names the field or method being bound, so a view missing from the layout
    // fails here with a message that names it, not later with a null field.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // Each cast is checked only at run time, so a layout view of another type fails with a
    // ClassCastException at this step.
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
    target.customToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
    target.mSearchWidget = (ImageView) view;
    view = finder.findRequiredView(source, R.id.parentPinLayout, "field 'parentPinLayout'");
    target.parentPinLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.code, "field 'code'");
    target.code = (EditText) view;
    view = finder.findRequiredView(source, R.id.switch18, "field 'switch18'");
    target.switch18 = (Switch) view;
    view = finder.findRequiredView(source, R.id.current_pin, "field 'current_pin'");
    target.current_pin = (TextView) view;
    view = finder.findRequiredView(source, R.id.parentalBlock, "field 'parentalBlock'");
    target.parentalBlock = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.spinnerTimer, "field 'spinnerTimer'");
    target.spinnerTimer = (MySpinner) view;
    view = finder.findRequiredView(source, R.id.spinnerTimerContainer, "field 'spinnerTimerContainer'");
    target.spinnerTimerContainer = (FrameLayout) view;
    // The field password is bound to the view with id textView5, so the field name and the id
    // differ.
    view = finder.findRequiredView(source, R.id.textView5, "field 'password'");
    target.password = (TextView) view;
    view = finder.findRequiredView(source, R.id.parentalText, "field 'passwordText'");
    target.passwordText = (TextView) view;
    view = finder.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    // Taps on cancelDialog go through ButterKnife's debouncing listener, so a quick burst of taps
    // runs hideParental only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.hideParental();
      }
    });
    view = finder.findRequiredView(source, R.id.currentPinLayout, "method 'editPin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.editPin();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in inject stay on their views.
   */
  public static void reset(ParentControlActivity target) {
    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.parentPinLayout = null;
    target.code = null;
    target.switch18 = null;
    target.current_pin = null;
    target.parentalBlock = null;
    target.spinnerTimer = null;
    target.spinnerTimerContainer = null;
    target.password = null;
    target.passwordText = null;
  }
}
