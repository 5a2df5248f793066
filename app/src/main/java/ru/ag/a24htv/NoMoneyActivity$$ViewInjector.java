/*
 * Binds three views of the no-money screen into NoMoneyActivity's fields through the ButterKnife
 * finder, and routes clicks on the logout control to the activity's logoutUser method; reset nulls
 * the same three fields so the activity stops holding them.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class NoMoneyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NoMoneyActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_text, "field 'account_text'");
    target.account_text = (TextView) view;
    view = finder.findRequiredView(source, R.id.progressBar3, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.abonent_service, "field 'abonent_service'");
    target.abonent_service = (TextView) view;
    // The logout view gets a click listener but is never stored in a field; the debouncing
    // listener ignores rapid repeat clicks before doClick runs.
    view = finder.findRequiredView(source, R.id.logout, "method 'logoutUser'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.logoutUser();
        }
      });
  }

  public static void reset(NoMoneyActivity target) {
    target.account_text = null;
    target.progressBar = null;
    target.abonent_service = null;
  }
}
