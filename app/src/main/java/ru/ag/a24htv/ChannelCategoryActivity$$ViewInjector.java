/*
 * Binds the views of ChannelCategoryActivity to its fields and connects three buttons to its
 * dialog methods through ButterKnife's Finder. inject must run after the activity's layout is set,
 * because every lookup is required and throws if the id is not found. reset clears the view fields
 * again.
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

public class ChannelCategoryActivity$$ViewInjector
{
    /**
     * Looks up each id in source with findRequiredView, casts the view to the field's declared
     * type and assigns it. The string argument only names the field or method in the error raised
     * when a view is missing. The click handlers call back into target, so target must be final
     * for the anonymous listeners. DebouncingOnClickListener runs doClick once for a burst of
     * quick taps.
     */
    public static void inject(ButterKnife.Finder finder, final ChannelCategoryActivity target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field \'toolbar\'");
        // If the view found for an id has a different type, the failure is a ClassCastException
        // here rather than a missing-view error.
        target.toolbar = (Toolbar) view;
        view = finder.findRequiredView(source, R.id.custom_toolbar, "field \'customToolbar\'");
        target.customToolbar = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.channelsList, "field \'channelsList\'");
        target.channelsList = (ExpandableHeightGridView) view;
        view = finder.findRequiredView(source, R.id.title, "field \'mTitleTextView\'");
        target.mTitleTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.search, "field \'mSearchWidget\'");
        target.mSearchWidget = (ImageView) view;
        view = finder.findRequiredView(source, R.id.dialog_to_profile, "field \'dialog_to_profile\'");
        target.dialog_to_profile = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.dialog_channel_name, "field \'dialog_channel_name\'");
        target.dialog_channel_name = (TextView) view;
        view = finder.findRequiredView(source, R.id.packets_list, "field \'packets_list\'");
        target.packets_list = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.parentPinLayout, "field \'parentPinLayout\'");
        target.parentPinLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.code, "field \'code\'");
        target.code = (EditText) view;
        // The three buttons get listeners but are not stored in fields, so reset has nothing of
        // theirs to clear.
        view = finder.findRequiredView(source, R.id.cancel, "method \'hideDialog\'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.hideDialog();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.toProfile, "method \'toProfile\'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.toProfile();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.cancelDialog, "method \'hideParental\'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.hideParental();
                    }
                }
        );
    }

    /**
     * Sets only the ten view fields to null. The click listeners attached in inject stay on their
     * views.
     */
    public static void reset(ChannelCategoryActivity target)
    {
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
