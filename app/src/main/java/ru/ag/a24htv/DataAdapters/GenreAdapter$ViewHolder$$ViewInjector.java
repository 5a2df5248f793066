/*
 * Binds GenreAdapter.ViewHolder's name label, clickable genre header and horizontal videos list to
 * their views by id, and nulls all three in reset.
 */
package ru.ag.a24htv.DataAdapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class GenreAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GenreAdapter.ViewHolder target, Object source) {
    View view;
    // The name field is bound to the view with id label. The quoted text appears only in the error
    // for a missing view.
    view = finder.findRequiredView(source, R.id.label, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.genreLabel, "field 'genreLabel'");
    target.genreLabel = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.videosList, "field 'videosList'");
    target.videosList = (RecyclerView) view;
  }

  public static void reset(GenreAdapter.ViewHolder target) {
    target.name = null;
    target.genreLabel = null;
    target.videosList = null;
  }
}
