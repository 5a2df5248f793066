/*
 * Binds RecommendedChannelsActivity's view fields and click handlers to the views found in a
 * source object, and later clears those fields. inject looks up each id through the Finder, casts
 * the view to the field's declared type and stores it on the target. It then attaches click
 * listeners that forward to the activity's hideParental, hideDialog and toProfile methods. reset
 * nulls the ten view fields that inject filled but leaves the listeners on the views.
 */
package ru.ag.a24htv;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class RecommendedChannelsActivity$$ViewInjector {
	/**
	 * Every lookup goes through findRequiredView, so an id absent from the layout is reported as
	 * an error naming the quoted field or method instead of leaving a null field. Each cast
	 * assumes the layout declares that id with the matching view class.
	 */
	public static void inject(final ButterKnife.Finder finder, final RecommendedChannelsActivity target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		target.toolbar = (Toolbar) view;
		view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
		target.customToolbar = (RelativeLayout) view;
		view = finder.findRequiredView(source, R.id.channelsList, "field 'channelsList'");
		target.channelsList = (ExpandableHeightGridView) view;
		view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
		target.mTitleTextView = (TextView) view;
		view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
		target.mSearchWidget = (ImageView) view;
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
		view = finder.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
		// DebouncingOnClickListener collapses rapid repeated clicks, so a quick double tap on the
		// cancel button calls hideParental once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.hideParental();
			}
		});
		view = finder.findRequiredView(source, R.id.cancel, "method 'hideDialog'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.hideDialog();
			}
		});
		view = finder.findRequiredView(source, R.id.toProfile, "method 'toProfile'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.toProfile();
			}
		});
	}

	/**
	 * Only fields are cleared here; the three click listeners set in inject still hold target
	 * through the views.
	 */
	public static void reset(RecommendedChannelsActivity target) {
		target.toolbar = null;
		target.customToolbar = null;
		target.channelsList = null;
		target.mTitleTextView = null;
		target.mSearchWidget = null;
		target.dialog_to_profile = null;
		target.dialog_channel_name = null;
		target.packets_list = null;
		target.parentPinLayout = null;
		target.code = null;
	}
}
