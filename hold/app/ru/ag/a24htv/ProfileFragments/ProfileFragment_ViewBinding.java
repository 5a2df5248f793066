/*
 * Binds a ProfileFragment's view fields to views found by id in a root view, in the ButterKnife
 * binding style, and clears them again. The constructor looks up each required view, casts it to
 * the field's type, and wires the parental button's click to showParental through a debouncing
 * listener. It keeps that button view so unbind can remove the listener later. unbind nulls every
 * bound field and the click listener, and calling it a second time throws.
 */
package ru.ag.a24htv.ProfileFragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class ProfileFragment_ViewBinding implements Unbinder {
    private ProfileFragment target;

    private View parentalButtonView;

    @UiThread
    public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
        this.target = target;

        View view;
        // These are required lookups, so a missing view or a view of the wrong type fails here at
        // bind time; the quoted text names the field in the error.
        target.tariffLayout = Utils.findRequiredViewAsType(source, R.id.tariffLayout, "field 'tariffLayout'", RelativeLayout.class);
        target.packetLayout = Utils.findRequiredViewAsType(source, R.id.packetLayout, "field 'packetLayout'", RelativeLayout.class);
        target.userLayout = Utils.findRequiredViewAsType(source, R.id.userLayout, "field 'userLayout'", RelativeLayout.class);
        target.profileLayout = Utils.findRequiredViewAsType(source, R.id.profileLayout, "field 'profileLayout'", RelativeLayout.class);
        target.languageLayout = Utils.findRequiredViewAsType(source, R.id.languageLayout, "field 'languageLayout'", RelativeLayout.class);
        target.profileName = Utils.findRequiredViewAsType(source, R.id.profileName, "field 'profileName'", TextView.class);
        target.profileImg = Utils.findRequiredViewAsType(source, R.id.profileImg, "field 'profileImg'", SelectableRoundedImageView.class);
        target.conditionsLayout = Utils.findRequiredViewAsType(source, R.id.conditionsLayout, "field 'conditionsLayout'", RelativeLayout.class);
        target.termsLayout = Utils.findRequiredViewAsType(source, R.id.termsLayout, "field 'termsLayout'", RelativeLayout.class);
        target.privacyLayout = Utils.findRequiredViewAsType(source, R.id.privacyLayout, "field 'privacyLayout'", RelativeLayout.class);
        // The field current_tariff is bound from the id current_tarif, so renaming either one
        // means updating this pair together.
        target.current_tariff = Utils.findRequiredViewAsType(source, R.id.current_tarif, "field 'current_tariff'", TextView.class);
        target.current_packet = Utils.findRequiredViewAsType(source, R.id.current_packet, "field 'current_packet'", TextView.class);
        target.current_user_id = Utils.findRequiredViewAsType(source, R.id.current_user_id, "field 'current_user_id'", TextView.class);
        target.user_ip = Utils.findRequiredViewAsType(source, R.id.user_ip, "field 'user_ip'", TextView.class);
        target.user_provider = Utils.findRequiredViewAsType(source, R.id.user_provider, "field 'user_provider'", TextView.class);
        target.providerSupportLayout = Utils.findRequiredViewAsType(source, R.id.provider_support_layout, "field 'providerSupportLayout'", RelativeLayout.class);
        // The parental button is first found untyped so that the same view can fill the field and
        // also receive the click listener.
        view = Utils.findRequiredView(source, R.id.parentalButton, "field 'parentalButton' and method 'showParental'");
        target.parentalButton = Utils.castView(view, R.id.parentalButton, "field 'parentalButton'", RelativeLayout.class);
        parentalButtonView = view;
        // The debouncing listener drops rapid repeat clicks and calls the captured target
        // directly. unbind removes it so that no click reaches the fragment after clearing.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showParental();
            }
        });
        target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfileFragment target = this.target;
        // Clearing target first makes a second unbind fail here instead of running the clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tariffLayout = null;
        target.packetLayout = null;
        target.userLayout = null;
        target.profileLayout = null;
        target.languageLayout = null;
        target.profileName = null;
        target.profileImg = null;
        target.conditionsLayout = null;
        target.termsLayout = null;
        target.privacyLayout = null;
        target.current_tariff = null;
        target.current_packet = null;
        target.current_user_id = null;
        target.user_ip = null;
        target.user_provider = null;
        target.providerSupportLayout = null;
        target.parentalButton = null;
        target.version = null;

        // Detaching the listener drops the closure's reference to the fragment from the kept view.
        parentalButtonView.setOnClickListener(null);
        parentalButtonView = null;
    }
}
