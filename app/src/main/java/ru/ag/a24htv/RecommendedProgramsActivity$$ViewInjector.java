/*
 * Copies the five views of the recommended-programs layout into the activity's fields, looking
 * each one up by id and casting it to the field's type, and reset clears those fields again.
 * inject can only succeed once the layout is set, since every lookup is a required one.
 */
package ru.ag.a24htv;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RecommendedProgramsActivity$$ViewInjector {
    /**
     * findRequiredView fails with the quoted field description when an id is absent, so a layout
     * lacking any of these five views stops injection.
     */
    public static void inject(ButterKnife.Finder finder, final RecommendedProgramsActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) view;
        view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
        target.customToolbar = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
        target.mTitleTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
        target.mSearchWidget = (ImageView) view;
        view = finder.findRequiredView(source, R.id.programsList, "field 'programsList'");
        target.programsList = (ExpandableHeightGridView) view;
    }

    public static void reset(RecommendedProgramsActivity target) {
        target.toolbar = null;
        target.customToolbar = null;
        target.mTitleTextView = null;
        target.mSearchWidget = null;
        target.programsList = null;
    }
}
