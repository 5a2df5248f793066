package ru.ag.a24htv.DataAdapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

/**
 * Binds container, name (id filterName), filterLabel and programsList. findRequiredView throws if
 * program_filter_item lacks any of these ids.
 */
public class ProgramFilterAdapter$ViewHolder$$ViewInjector {
    /***
     * Binds the holder's fields to the views found in source.
     *
     * @param finder The object to query for views.
     * @param target The object to set views on.
     * @param source The object that has the views.
     */
    public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.DataAdapters.ProgramFilterAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.container, "field 'container'");
        target.container = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.filterName, "field 'name'");
        target.name = (TextView) view;
        view = finder.findRequiredView(source, R.id.filterLabel, "field 'filterLabel'");
        target.filterLabel = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.programsList, "field 'programsList'");
        target.programsList = (RecyclerView) view;
    }

    /***
     * Clears the holder's view references.
     *
     * @param target The object to release views from.
     */
    public static void reset(ru.ag.a24htv.DataAdapters.ProgramFilterAdapter.ViewHolder target) {
        // All four fields become null. Recycled rows with this holder must not be bound again
        // before inject.
        target.container = null;
        target.name = null;
        target.filterLabel = null;
        target.programsList = null;
    }
}
