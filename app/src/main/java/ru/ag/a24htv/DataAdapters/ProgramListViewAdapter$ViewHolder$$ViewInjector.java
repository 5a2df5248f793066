/*
 * Binds the three views of a program row to ProgramListViewAdapter.ViewHolder. inject looks each
 * id up in source through the ButterKnife finder and casts it to the field's type, and reset sets
 * the fields back to null.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class ProgramListViewAdapter$ViewHolder$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final ProgramListViewAdapter.ViewHolder target, Object source) {
        View view;
        // Each lookup is required, so any layout used with this holder must contain all three ids.
        view = finder.findRequiredView(source, R.id.container,
                "field 'container'");
        target.container = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = (TextView) view;
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = (SelectableRoundedImageView) view;
    }


    public static void reset(ProgramListViewAdapter.ViewHolder target) {
        target.container = null;
        target.name = null;
        target.image = null;
    }
}
