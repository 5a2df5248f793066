/*
 * Binds the episode container and the buffered view of a timeline row to
 * ScheduleEpisodeArrayAdapter.ViewHolder through the ButterKnife finder. Both ids are required,
 * and reset clears the two fields.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class ScheduleEpisodeArrayAdapter$ViewHolder$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final ScheduleEpisodeArrayAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.episodeContainer, "field 'container'");
        target.container = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.buffered, "field 'buff'");
        target.buff = view;
    }


    public static void reset(ScheduleEpisodeArrayAdapter.ViewHolder target) {
        target.container = null;
        target.buff = null;
    }
}
