/*
 * Finds a ChannelValvoroActivity's views by id and stores them in its fields: schedule, player
 * overlay and programme details. The superclass constructor runs first on the same source and
 * binds its own fields, then this class binds the rest. unbind goes the other way: it nulls this
 * class's fields first and then calls super.unbind. Every lookup uses Utils.findRequiredView or
 * findRequiredViewAsType. If an id is missing from the layout, or the view has another class,
 * binding throws instead of leaving the field null.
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

/**
 * Binds the showcase channel screen on top of the LivePlayer24htvValvoroActivity binding. It binds
 * the same ids and fields as the channel screen.
 */
public class ChannelValvoroActivity_ViewBinding extends LivePlayer24htvValvoroActivity_ViewBinding {
  /**
   * This class keeps its own target reference, separate from the superclass's, so each level
   * checks and clears its own bindings.
   */
  private ChannelValvoroActivity target;

  @UiThread
  public ChannelValvoroActivity_ViewBinding(ChannelValvoroActivity target) {
    // The window's decor view is the source, so the whole window hierarchy is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChannelValvoroActivity_ViewBinding(ChannelValvoroActivity target, View source) {
    super(target, source);

    this.target = target;

    target.epgContainer = Utils.findRequiredViewAsType(source, R.id.epgContainer, "field 'epgContainer'", LinearLayout.class);
    target.scheduleDays = Utils.findRequiredViewAsType(source, R.id.scheduleDays, "field 'scheduleDays'", RecyclerView.class);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", RelativeLayout.class);
    target.osd = Utils.findRequiredViewAsType(source, R.id.osd, "field 'osd'", RelativeLayout.class);
    target.description_layout = Utils.findRequiredViewAsType(source, R.id.description_layout, "field 'description_layout'", RelativeLayout.class);
    target.switchFullscreen = Utils.findRequiredViewAsType(source, R.id.switchFullscreen, "field 'switchFullscreen'", ImageView.class);
    // old_thumb is bound as a plain View, with no type check.
    target.old_thumb = Utils.findRequiredView(source, R.id.old_thumb, "field 'old_thumb'");
    target.current_program_container = Utils.findRequiredViewAsType(source, R.id.current_program_container, "field 'current_program_container'", ScrollView.class);
    // The field title is bound to the id progtitle. The quoted text names the field, so an error
    // message points to the field and not to the id.
    target.title = Utils.findRequiredViewAsType(source, R.id.progtitle, "field 'title'", TextView.class);
    target.kinopoiskLayout = Utils.findRequiredViewAsType(source, R.id.kinopoiskLayout, "field 'kinopoiskLayout'", LinearLayout.class);
    target.kinopoiskRating = Utils.findRequiredViewAsType(source, R.id.kinopoiskRating, "field 'kinopoiskRating'", TextView.class);
    target.imdbLayout = Utils.findRequiredViewAsType(source, R.id.imdbLayout, "field 'imdbLayout'", LinearLayout.class);
    target.imdbRating = Utils.findRequiredViewAsType(source, R.id.imdbRating, "field 'imdbRating'", TextView.class);
    target.ratingLayout = Utils.findRequiredViewAsType(source, R.id.ratingLayout, "field 'ratingLayout'", LinearLayout.class);
    target.genres = Utils.findRequiredViewAsType(source, R.id.genres, "field 'genres'", TextView.class);
    target.countryYear = Utils.findRequiredViewAsType(source, R.id.countryYear, "field 'countryYear'", TextView.class);
    // The ageRating field comes from the view with id ageRatingTitle.
    target.ageRating = Utils.findRequiredViewAsType(source, R.id.ageRatingTitle, "field 'ageRating'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelValvoroActivity target = this.target;
    // A second unbind throws here, before it reaches super.unbind.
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

    // super.unbind comes last, so the superclass fields are cleared after this class's fields.
    super.unbind();
  }
}
