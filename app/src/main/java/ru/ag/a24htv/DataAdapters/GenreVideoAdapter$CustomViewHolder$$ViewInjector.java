/*
 * Binds GenreVideoAdapter.CustomViewHolder's rounded cover image and its videoContainer layout by
 * id, and clears both in reset.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class GenreVideoAdapter$CustomViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GenreVideoAdapter.CustomViewHolder target, Object source) {
    View view;
    // The id is image while the field is cover. The quoted name appears only in the error for a
    // missing view.
    view = finder.findRequiredView(source, R.id.image, "field 'cover'");
    target.cover = (SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.videoContainer, "field 'container'");
    target.container = (LinearLayout) view;
  }

  public static void reset(GenreVideoAdapter.CustomViewHolder target) {
    target.cover = null;
    target.container = null;
  }
}
