/*
 * Binds the six view fields of SearchAdapter.ViewHolder from a row view and clears them again:
 * inject looks up each id in source through the finder and casts the view to the field's type, and
 * reset drops every reference.
 */
package ru.ag.a24htv.DataAdapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class SearchAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchAdapter.ViewHolder target, Object source) {
    View view;
    // Each lookup is required, and the quoted text names the field in the error raised when the
    // row layout lacks that id; each cast assumes the layout uses the matching view class.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.type, "field 'type'");
    target.type = (TextView) view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textBlock, "field 'textBlock'");
    target.textBlock = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.liveList, "field 'liveList'");
    target.liveList = (RecyclerView) view;
  }

  public static void reset(SearchAdapter.ViewHolder target) {
    target.name = null;
    target.type = null;
    target.image = null;
    target.textBlock = null;
    target.container = null;
    target.liveList = null;
  }
}
