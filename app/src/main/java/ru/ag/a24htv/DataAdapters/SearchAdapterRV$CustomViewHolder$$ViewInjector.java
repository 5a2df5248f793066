/*
 * Binds the nine view fields of SearchAdapterRV.CustomViewHolder from a row view, including the
 * two section headers and the block around the channel list, and clears them again. inject looks
 * up each id through the finder and casts the view to the field's type; reset sets every field to
 * null.
 */
package ru.ag.a24htv.DataAdapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class SearchAdapterRV$CustomViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchAdapterRV.CustomViewHolder target, Object source) {
    View view;
    // Each lookup is required, and the quoted text names the field in the error raised when the
    // layout lacks that id.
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
    view = finder.findRequiredView(source, R.id.liveListBlock, "field 'liveListBlock'");
    target.liveListBlock = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.channelsHeader, "field 'channelsHeader'");
    target.channelsHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.archaiveCinemaHeader, "field 'archaiveCinemaHeader'");
    target.archaiveCinemaHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.liveList, "field 'liveList'");
    target.liveList = (RecyclerView) view;
  }

  /**
   * Setting every field back to null leaves the holder with no reference to the row's views.
   */
  public static void reset(SearchAdapterRV.CustomViewHolder target) {
    target.name = null;
    target.type = null;
    target.image = null;
    target.textBlock = null;
    target.container = null;
    target.liveListBlock = null;
    target.channelsHeader = null;
    target.archaiveCinemaHeader = null;
    target.liveList = null;
  }
}
