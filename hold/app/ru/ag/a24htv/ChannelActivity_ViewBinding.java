/*
 * Finds the EPG, schedule, player overlay and programme detail views of a ChannelActivity by id
 * and stores them in its fields. The LivePlayer24htvActivity_ViewBinding constructor binds its own
 * fields first on the same source. unbind nulls this class's fields and then calls super.unbind,
 * so teardown runs in the reverse order of binding. Each lookup throws if its id is missing or the
 * view is not of the expected class. So a layout change that drops one of these ids fails when
 * binding, not later when the field is used.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

public class ChannelActivity_ViewBinding extends LivePlayer24htvActivity_ViewBinding {
  /**
   * This target reference is separate from the one the superclass keeps, and each is cleared by
   * its own unbind.
   */
  private ChannelActivity target;

  @UiThread
  public ChannelActivity_ViewBinding(ChannelActivity target) {
    // The default source is the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChannelActivity_ViewBinding(ChannelActivity target, View source) {
    super(target, source);

    this.target = target;

    target.epgContainer = Utils.findRequiredViewAsType(source, R.id.epgContainer, "field 'epgContainer'", LinearLayout.class);
    target.scheduleDays = Utils.findRequiredViewAsType(source, R.id.scheduleDays, "field 'scheduleDays'", RecyclerView.class);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", RelativeLayout.class);
    target.osd = Utils.findRequiredViewAsType(source, R.id.osd, "field 'osd'", RelativeLayout.class);
    target.description_layout = Utils.findRequiredViewAsType(source, R.id.description_layout, "field 'description_layout'", RelativeLayout.class);
    target.switchFullscreen = Utils.findRequiredViewAsType(source, R.id.switchFullscreen, "field 'switchFullscreen'", ImageView.class);
    // old_thumb has no type, so any View class is accepted.
    target.old_thumb = Utils.findRequiredView(source, R.id.old_thumb, "field 'old_thumb'");
    target.current_program_container = Utils.findRequiredViewAsType(source, R.id.current_program_container, "field 'current_program_container'", ScrollView.class);
    // The progtitle id fills the field named title, and the ageRatingTitle id fills ageRating
    // further down.
    target.title = Utils.findRequiredViewAsType(source, R.id.progtitle, "field 'title'", TextView.class);
    target.kinopoiskLayout = Utils.findRequiredViewAsType(source, R.id.kinopoiskLayout, "field 'kinopoiskLayout'", LinearLayout.class);
    target.kinopoiskRating = Utils.findRequiredViewAsType(source, R.id.kinopoiskRating, "field 'kinopoiskRating'", TextView.class);
    target.imdbLayout = Utils.findRequiredViewAsType(source, R.id.imdbLayout, "field 'imdbLayout'", LinearLayout.class);
    target.imdbRating = Utils.findRequiredViewAsType(source, R.id.imdbRating, "field 'imdbRating'", TextView.class);
    target.ratingLayout = Utils.findRequiredViewAsType(source, R.id.ratingLayout, "field 'ratingLayout'", LinearLayout.class);
    target.genres = Utils.findRequiredViewAsType(source, R.id.genres, "field 'genres'", TextView.class);
    target.countryYear = Utils.findRequiredViewAsType(source, R.id.countryYear, "field 'countryYear'", TextView.class);
    target.ageRating = Utils.findRequiredViewAsType(source, R.id.ageRatingTitle, "field 'ageRating'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelActivity target = this.target;
    // The null check makes unbind a one-time call; repeating it throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.epgContainer = null;
    target.scheduleDays = null;
    target.fragment_container = null;
    target.osd = null;
    target.description_layout = null;
    target.switchFullscreen = null;
    target.old_thumb = null;
    target.current_program_container = null;
    target.title = null;
    target.kinopoiskLayout = null;
    target.kinopoiskRating = null;
    target.imdbLayout = null;
    target.imdbRating = null;
    target.ratingLayout = null;
    target.genres = null;
    target.countryYear = null;
    target.ageRating = null;
    target.description = null;

    // The superclass clears its own fields only after this class has finished.
    super.unbind();
  }
}
