/*
 * Binds each view field of EpidosedListViewAdapter.ViewHolder to its child view by id, and clears
 * those fields again. inject looks up every id through the Finder and casts each view to the
 * field's declared type. reset nulls the same six fields.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class EpidosedListViewAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EpidosedListViewAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails on an absent id rather than leaving the field null, and names the
    // quoted field in its error message.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = (TextView) view;
    view = finder.findRequiredView(source, R.id.ishd, "field 'ishd'");
    target.ishd = (TextView) view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.progressContainer, "field 'progressContainer'");
    target.progressContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    // progressBar is declared as a plain View, so it needs no cast.
    target.progressBar = view;
  }

  public static void reset(EpidosedListViewAdapter.ViewHolder target) {
    target.name = null;
    target.date = null;
    target.ishd = null;
    target.image = null;
    target.progressContainer = null;
    target.progressBar = null;
  }
}
