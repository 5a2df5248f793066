/*
 * Binds the nine views of the search layout to the activity's fields and attaches click handlers
 * that call hideDialog for the cancel button and toProfile for the profile button. reset clears
 * the nine fields again, while the click listeners stay attached to their views.
 */
package ru.ag.a24htv;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SearchActivity$$ViewInjector {
    /**
     * target is final because the anonymous listeners below keep it and call into it on each
     * click.
     */
    public static void inject(ButterKnife.Finder finder, final SearchActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) view;
        view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
        target.customToolbar = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
        target.mSearchWidget = (SearchView) view;
        view = finder.findRequiredView(source, R.id.searchResult, "field 'searchResult'");
        target.searchResult = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.empty_search, "field 'emptySearch'");
        target.emptySearch = (TextView) view;
        view = finder.findRequiredView(source, R.id.dialog_to_profile, "field 'dialog_to_profile'");
        target.dialog_to_profile = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.dialog_channel_name, "field 'dialog_channel_name'");
        target.dialog_channel_name = (TextView) view;
        view = finder.findRequiredView(source, R.id.packets_list, "field 'packets_list'");
        target.packets_list = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.parentPinLayout, "field 'parentPinLayout'");
        target.parentPinLayout = (LinearLayout) view;
        // DebouncingOnClickListener ignores further clicks until its re-enable runnable, posted to
        // the main thread, has run, so a quick double tap calls hideDialog only once.
        view = finder.findRequiredView(source, R.id.cancel, "method 'hideDialog'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.hideDialog();
                    }
                });
        // Same debounced wiring for the profile button; a missing id here also stops injection,
        // with the method name as its description.
        view = finder.findRequiredView(source, R.id.toProfile, "method 'toProfile'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.toProfile();
                    }
                });
    }

    /**
     * Only the fields are nulled; the views and their listeners are left as they are.
     */
    public static void reset(SearchActivity target) {
        target.toolbar = null;
        target.customToolbar = null;
        target.mSearchWidget = null;
        target.searchResult = null;
        target.emptySearch = null;
        target.dialog_to_profile = null;
        target.dialog_channel_name = null;
        target.packets_list = null;
        target.parentPinLayout = null;
    }
}
