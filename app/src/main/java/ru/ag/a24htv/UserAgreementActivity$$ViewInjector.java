/*
 * Binds five views from the agreement screen's layout into UserAgreementActivity's fields. inject
 * looks up each id as a required view and casts it to the field's type, and reset sets the same
 * fields back to null.
 */
package ru.ag.a24htv;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class UserAgreementActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.UserAgreementActivity target, Object source) {
    View view;
    // findRequiredView throws, naming the field given as the third argument, when the id is
    // missing. So a layout that lacks any of these ids fails here.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
    target.customToolbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
    target.mSearchWidget = (ImageView) view;
    view = finder.findRequiredView(source, R.id.userAgreement, "field 'userAgreement'");
    // userAgreement must be a TextView in the layout for this cast to succeed.
    target.userAgreement = (TextView) view;
  }

  /**
   * Clears exactly the five fields that inject sets.
   */
  public static void reset(ru.ag.a24htv.UserAgreementActivity target) {
    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.userAgreement = null;
  }
}
