/*
 * Binds the five views of a schedule episode row to ScheduleEpisodeAdapter.ViewHolder. Each view
 * is found by the id of the same name through the ButterKnife finder and cast to its field's type,
 * and reset nulls the fields again.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class ScheduleEpisodeAdapter$ViewHolder$$ViewInjector {

    /**
     * Every lookup is required, so any layout used with this holder must contain episodeCotnainer,
     * time, title, subtitle and toProgram.
     */
    public static void inject(ButterKnife.Finder finder, final ScheduleEpisodeAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.episodeCotnainer,
                "field 'episodeCotnainer'");
        target.episodeCotnainer = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.time, "field 'time'");
        target.time = (TextView) view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) view;
        view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
        target.subtitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.toProgram,
                "field 'toProgram'");
        target.toProgram = (ImageView) view;
    }


    public static void reset(ScheduleEpisodeAdapter.ViewHolder target) {
        target.episodeCotnainer = null;
        target.time = null;
        target.title = null;
        target.subtitle = null;
        target.toProgram = null;
    }
}
