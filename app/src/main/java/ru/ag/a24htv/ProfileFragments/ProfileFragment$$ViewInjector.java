/*
 * Binds the profile fragment's view fields to views found by id in the given source, and clears
 * them again. inject looks up each required view through the Finder, casts it to the field's type
 * and stores it on the target. The parental button also gets a click listener that calls
 * showParental. reset nulls the same fourteen fields, so the fragment stops holding views from a
 * destroyed layout.
 */
package ru.ag.a24htv.ProfileFragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class ProfileFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.ProfileFragments.ProfileFragment target, Object source) {
    View view;
    // findRequiredView fails at once with the quoted field description if the id is absent, so
    // every id here must exist in the layout being injected.
    view = finder.findRequiredView(source, R.id.tariffLayout, "field 'tariffLayout'");
    target.tariffLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.packetLayout, "field 'packetLayout'");
    target.packetLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.userLayout, "field 'userLayout'");
    target.userLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.profileLayout, "field 'profileLayout'");
    target.profileLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.profileName, "field 'profileName'");
    target.profileName = (TextView) view;
    view = finder.findRequiredView(source, R.id.profileImg, "field 'profileImg'");
    target.profileImg = (SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.conditionsLayout, "field 'conditionsLayout'");
    target.conditionsLayout = (RelativeLayout) view;
    // The layout id is current_tarif while the field is current_tariff, so renaming either means
    // editing this lookup too.
    view = finder.findRequiredView(source, R.id.current_tarif, "field 'current_tariff'");
    target.current_tariff = (TextView) view;
    view = finder.findRequiredView(source, R.id.current_packet, "field 'current_packet'");
    target.current_packet = (TextView) view;
    view = finder.findRequiredView(source, R.id.current_user_id, "field 'current_user_id'");
    target.current_user_id = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_ip, "field 'user_ip'");
    target.user_ip = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_provider, "field 'user_provider'");
    target.user_provider = (TextView) view;
    view = finder.findRequiredView(source, R.id.parentalButton, "field 'parentalButton' and method 'showParental'");
    target.parentalButton = (RelativeLayout) view;
    // DebouncingOnClickListener ignores clicks that follow a handled one too closely, so a quick
    // double tap calls showParental only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showParental();
        }
      });
    view = finder.findRequiredView(source, R.id.version, "field 'version'");
    target.version = (TextView) view;
  }

  /**
   * Must cover every field that inject assigns; a field left out would keep its view after the
   * layout is gone.
   */
  public static void reset(ru.ag.a24htv.ProfileFragments.ProfileFragment target) {
    target.tariffLayout = null;
    target.packetLayout = null;
    target.userLayout = null;
    target.profileLayout = null;
    target.profileName = null;
    target.profileImg = null;
    target.conditionsLayout = null;
    target.current_tariff = null;
    target.current_packet = null;
    target.current_user_id = null;
    target.user_ip = null;
    target.user_provider = null;
    target.parentalButton = null;
    target.version = null;
  }
}
