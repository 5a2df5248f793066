/*
 * Binds the container layout and cover image of a collection item into a
 * CollectionAdapter.CustomViewHolder by id; reset nulls both fields.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class CollectionAdapter$CustomViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CollectionAdapter.CustomViewHolder target, Object source) {
    View view;
    // The quoted field name becomes part of the error ButterKnife raises when the id is missing.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
    target.cover = (ImageView) view;
  }

  public static void reset(CollectionAdapter.CustomViewHolder target) {
    target.container = null;
    target.cover = null;
  }
}
