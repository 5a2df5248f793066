/*
 * Wires the views of MainActivity's layout into its fields and click handlers, and later clears
 * those fields. inject looks up each id in source through the finder, casts the view to the
 * field's declared type and assigns it on target. Five ids are used only to attach a click
 * listener, and toProfileImg gets both a field and a listener. Every listener forwards to a
 * no-argument method on target. reset undoes the field assignments only; listeners already set on
 * the views stay attached.
 */
package ru.ag.a24htv;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.joooonho.SelectableRoundedImageView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MainActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails, with a message built from its description string, when
   * source has no view with that id, so a layout without one of these ids makes the whole
   * injection fail instead of leaving a null field. The single local view is reused for every
   * lookup, and each cast that follows must match the view class actually used in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
    target.customToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (DrawerLayout) view;
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList'");
    target.mDrawerList = (StickyListHeadersListView) view;
    view = finder.findRequiredView(source, R.id.drawer_pane, "field 'mDrawerPane'");
    target.mDrawerPane = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
    target.mSearchWidget = (ImageView) view;
    view = finder.findRequiredView(source, R.id.user_phone_container, "field 'user_phone_container'");
    target.user_phone_container = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.dialog_to_profile, "field 'dialog_to_profile'");
    target.dialog_to_profile = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.dialog_channel_name, "field 'dialog_channel_name'");
    target.dialog_channel_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.packets_list, "field 'packets_list'");
    target.packets_list = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.parentPinLayout, "field 'parentPinLayout'");
    target.parentPinLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.code, "field 'code'");
    target.code = (EditText) view;
    view = finder.findRequiredView(source, R.id.current_profile_name, "field 'current_profile_name'");
    target.current_profile_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.current_profile, "field 'current_profile_img'");
    target.current_profile_img = (SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.profileBackground, "field 'profileBackground'");
    target.profileBackground = (ImageView) view;
    view = finder.findRequiredView(source, R.id.profileBlur, "field 'profileBlur'");
    target.profileBlur = (BlurringView) view;
    view = finder.findRequiredView(source, R.id.toProfileImg, "field 'toProfileImg' and method 'toProfileImg'");
    target.toProfileImg = (ImageView) view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap on the image
    // calls toProfileImg once. target is a final parameter so the listener can still reach it when
    // the click comes later.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toProfileImg();
        }
      });
    view = finder.findRequiredView(source, R.id.modalBlur, "field 'modalBlur'");
    target.modalBlur = (BlurringView) view;
    view = finder.findRequiredView(source, R.id.progressBar3, "field 'progress'");
    target.progress = (ProgressBar) view;
    // From here on the looked-up view is not stored on target; it is only used to attach the
    // listener, which calls the named method without passing the view.
    view = finder.findRequiredView(source, R.id.cancel, "method 'hideDialog'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.hideDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.toProfile, "method 'toProfile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toProfile();
        }
      });
    view = finder.findRequiredView(source, R.id.closeSpinner, "method 'closeSpinner'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.closeSpinner();
        }
      });
    view = finder.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.hideParental();
        }
      });
    view = finder.findRequiredView(source, R.id.modalClose, "method 'modalClose'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.modalClose();
        }
      });
  }
  /**
   * Sets to null each field that inject assigns, including toProfileImg, so the activity keeps no
   * references to those views; the five listener-only ids have no field to clear.
   */
  public static void reset(ru.ag.a24htv.MainActivity target) {
    target.toolbar = null;
    target.customToolbar = null;
    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.mDrawerPane = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.user_phone_container = null;
    target.dialog_to_profile = null;
    target.dialog_channel_name = null;
    target.packets_list = null;
    target.parentPinLayout = null;
    target.code = null;
    target.current_profile_name = null;
    target.current_profile_img = null;
    target.profileBackground = null;
    target.profileBlur = null;
    target.toProfileImg = null;
    target.modalBlur = null;
    target.progress = null;
  }
}
