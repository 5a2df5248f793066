/*
 * Binds SeasonAdapter.ViewHolder's title text and episode list from a row view and clears both
 * again.
 */
package ru.ag.a24htv.DataAdapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class SeasonAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SeasonAdapter.ViewHolder target, Object source) {
    View view;
    // The id is season_title but the field is name, so the required-lookup message names the
    // field.
    view = finder.findRequiredView(source, R.id.season_title, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.episodesList, "field 'episodesList'");
    target.episodesList = (RecyclerView) view;
  }

  public static void reset(SeasonAdapter.ViewHolder target) {
    target.name = null;
    target.episodesList = null;
  }
}
