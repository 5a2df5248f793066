/*
 * Binds MainActivity's drawer, profile and modal views on top of what
 * Basic24htvActivity_ViewBinding binds, and wires four clicks to activity methods through
 * debouncing listeners. The super constructor runs first, so the base fields are set before these.
 * unbind reverses the process, clearing this class's fields and listeners before handing over to
 * super.unbind. The four clicked views are kept in fields so unbind can detach their listeners,
 * which hold the activity as their final target.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MainActivity_ViewBinding extends Basic24htvActivity_ViewBinding {
  /**
   * This is the class's own reference to the activity, separate from any the base binding keeps.
   * It is nulled on unbind to guard against a second call.
   */
  private MainActivity target;

  private View toProfileImgClickView;
  private View closeSpinnerView;
  private View cancelDialogView;
  private View modalCloseView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    // The base views are bound first. If any of them is missing, the base constructor throws
    // before this class looks anything up.
    super(target, source);

    this.target = target;

    View view;
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerList = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'mDrawerList'", StickyListHeadersListView.class);
    target.mDrawerPane = Utils.findRequiredViewAsType(source, R.id.drawer_pane, "field 'mDrawerPane'", RelativeLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.user_phone_container = Utils.findRequiredViewAsType(source, R.id.user_phone_container, "field 'user_phone_container'", RelativeLayout.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.current_profile_name = Utils.findRequiredViewAsType(source, R.id.current_profile_name, "field 'current_profile_name'", TextView.class);
    target.current_profile_img = Utils.findRequiredViewAsType(source, R.id.current_profile, "field 'current_profile_img'", SelectableRoundedImageView.class);
    target.profileBackground = Utils.findRequiredViewAsType(source, R.id.profileBackground, "field 'profileBackground'", ImageView.class);
    target.profileBlur = Utils.findRequiredViewAsType(source, R.id.profileBlur, "field 'profileBlur'", BlurringView.class);
    // The same view serves as both a field and a click source. findRequiredView checks that it
    // exists, then castView checks that it is an ImageView before the listener is set.
    view = Utils.findRequiredView(source, R.id.toProfileImg, "field 'toProfileImg' and method 'toProfileImg'");
    target.toProfileImg = Utils.castView(view, R.id.toProfileImg, "field 'toProfileImg'", ImageView.class);
    toProfileImgClickView = view;
    // A debouncing listener ignores further clicks until the main thread re-enables clicking, so a
    // double tap calls toProfileImg once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toProfileImg();
      }
    });
    target.modalBlur = Utils.findRequiredViewAsType(source, R.id.modalBlur, "field 'modalBlur'", BlurringView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar3, "field 'progress'", ProgressBar.class);
    // closeSpinner, cancelDialog and modalClose are looked up only as click sources, so no field
    // holds them. cancelDialog calls hideParental rather than a method of its own name.
    view = Utils.findRequiredView(source, R.id.closeSpinner, "method 'closeSpinner'");
    closeSpinnerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSpinner();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    cancelDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
    view = Utils.findRequiredView(source, R.id.modalClose, "method 'modalClose'");
    modalCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modalClose();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.mDrawerPane = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.user_phone_container = null;
    target.parentPinLayout = null;
    target.code = null;
    target.current_profile_name = null;
    target.current_profile_img = null;
    target.profileBackground = null;
    target.profileBlur = null;
    target.toProfileImg = null;
    target.modalBlur = null;
    target.progress = null;

    // Detaching each listener releases the anonymous class's hold on the activity, since each one
    // captured the final target parameter.
    toProfileImgClickView.setOnClickListener(null);
    toProfileImgClickView = null;
    closeSpinnerView.setOnClickListener(null);
    closeSpinnerView = null;
    cancelDialogView.setOnClickListener(null);
    cancelDialogView = null;
    modalCloseView.setOnClickListener(null);
    modalCloseView = null;

    // super.unbind runs last, so the base binding's fields are cleared only after this class has
    // released its own.
    super.unbind();
  }
}
