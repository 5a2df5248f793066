package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

/**
 * Binds container, cover (id image) and title (id name). findRequiredView throws if either item
 * layout lacks one of these ids.
 */
public class ProgramAdapter$CustomViewHolder$$ViewInjector {
    /***
     * Binds the holder's fields to the views found in source.
     *
     * @param finder The object to query for views.
     * @param target The object to set views on.
     * @param source The object that has the views.
     */
    public static void inject(ButterKnife.Finder finder, final ru.ag.a24htv.DataAdapters.ProgramAdapter.CustomViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.container, "field 'container'");
        target.container = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.image, "field 'cover'");
        target.cover = (SelectableRoundedImageView) view;
        view = finder.findRequiredView(source, R.id.name, "field 'title'");
        target.title = (TextView) view;
    }

    /***
     * Clears the holder's view references.
     *
     * @param target The object to release views from.
     */
    public static void reset(ru.ag.a24htv.DataAdapters.ProgramAdapter.CustomViewHolder target) {
        // All three fields become null. The holder must not be bound again before inject.
        target.container = null;
        target.cover = null;
        target.title = null;
    }
}
