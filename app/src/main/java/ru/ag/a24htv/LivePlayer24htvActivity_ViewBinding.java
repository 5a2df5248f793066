/*
 * Fills LivePlayer24htvActivity's 31 view fields from its layout and clears them on unbind. The
 * fields cover the time labels and the normal and fullscreen toolbars with their media route
 * buttons. They also cover playback controls, the ExoPlayer PlayerView, the epgLayout ListView and
 * the catchLeft, catchCenter and catchRight panels. Every lookup is required, so the inflated
 * layout must contain all of these ids with matching types. No click listeners are set, so unbind
 * only has to null fields.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

public class LivePlayer24htvActivity_ViewBinding implements Unbinder {
  private LivePlayer24htvActivity target;

  /**
   * Searches the decor view, which holds the content set by setContentView, so this must be called
   * after the layout is inflated.
   */
  @UiThread
  public LivePlayer24htvActivity_ViewBinding(LivePlayer24htvActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LivePlayer24htvActivity_ViewBinding(LivePlayer24htvActivity target, View source) {
    this.target = target;

    // Binding follows the order of these lines. The first missing or mistyped id throws
    // IllegalStateException, and only the fields bound before it are then set.
    target.current_time = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'current_time'", TextView.class);
    target.startTimeView = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTimeView'", TextView.class);
    target.endTimeView = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTimeView'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    // The normal toolbar and the fullscreen toolbar each carry their own MediaRouteButton under
    // separate ids, so both must exist in the layout at once.
    target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.media_route_button, "field 'mediaRouteButton'", MediaRouteButton.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.fullscreenToolbar = Utils.findRequiredViewAsType(source, R.id.fullscreen_toolbar, "field 'fullscreenToolbar'", RelativeLayout.class);
    target.fullscreenClose = Utils.findRequiredViewAsType(source, R.id.fullscreen_close, "field 'fullscreenClose'", ImageView.class);
    target.favFullscreen = Utils.findRequiredViewAsType(source, R.id.fav_fullscreen, "field 'favFullscreen'", ImageView.class);
    target.titleFullscreen = Utils.findRequiredViewAsType(source, R.id.titleFullscreen, "field 'titleFullscreen'", TextView.class);
    target.mediaRouteButtonFullscreen = Utils.findRequiredViewAsType(source, R.id.media_route_button_fullscreen, "field 'mediaRouteButtonFullscreen'", MediaRouteButton.class);
    target.current_frame = Utils.findRequiredViewAsType(source, R.id.current_frame, "field 'current_frame'", ImageView.class);
    target.playpause = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'playpause'", ImageView.class);
    // progressContainer must be the app's MyHorizontalScrollView, not just any
    // HorizontalScrollView, or the type check in the lookup fails.
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", MyHorizontalScrollView.class);
    // The player view comes from ExoPlayer's UI library, so the layout must declare that class
    // under this id.
    target.livePlayerView = Utils.findRequiredViewAsType(source, R.id.livePlayer, "field 'livePlayerView'", PlayerView.class);
    // The field progressBar maps to id progressBar2. Field names and ids also differ for
    // startTime, endTime and livePlayer, so renaming one side does not rename the other.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar'", ProgressBar.class);
    target.epgLayout = Utils.findRequiredViewAsType(source, R.id.epgLayout, "field 'epgLayout'", ListView.class);
    target.episodes_array = Utils.findRequiredViewAsType(source, R.id.episodes_array, "field 'episodes_array'", LinearLayout.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    target.surfaceContainer = Utils.findRequiredViewAsType(source, R.id.surfaceContainer, "field 'surfaceContainer'", FrameLayout.class);
    target.current_program_image = Utils.findRequiredViewAsType(source, R.id.current_program_image, "field 'current_program_image'", ImageView.class);
    target.soundSettings = Utils.findRequiredViewAsType(source, R.id.soundSettings, "field 'soundSettings'", LinearLayout.class);
    target.playerScale = Utils.findRequiredViewAsType(source, R.id.playerScale, "field 'playerScale'", ImageView.class);
    // catchLeft, catchCenter and catchRight are RelativeLayout containers. The left and right ones
    // each bind an arrow image and a text label, while the centre one binds only its container.
    target.catchLeft = Utils.findRequiredViewAsType(source, R.id.catchLeft, "field 'catchLeft'", RelativeLayout.class);
    target.catchLeftArrow = Utils.findRequiredViewAsType(source, R.id.catchLeftArrow, "field 'catchLeftArrow'", ImageView.class);
    target.catchLeftText = Utils.findRequiredViewAsType(source, R.id.catchLeftText, "field 'catchLeftText'", TextView.class);
    target.catchCenter = Utils.findRequiredViewAsType(source, R.id.catchCenter, "field 'catchCenter'", RelativeLayout.class);
    target.catchRight = Utils.findRequiredViewAsType(source, R.id.catchRight, "field 'catchRight'", RelativeLayout.class);
    target.catchRightArrow = Utils.findRequiredViewAsType(source, R.id.catchRightArrow, "field 'catchRightArrow'", ImageView.class);
    target.catchRightText = Utils.findRequiredViewAsType(source, R.id.catchRightText, "field 'catchRightText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LivePlayer24htvActivity target = this.target;
    // A second unbind throws, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled in the order they were bound. After this, any access to a view field from
    // the activity yields null.
    target.current_time = null;
    target.startTimeView = null;
    target.endTimeView = null;
    target.toolbar = null;
    target.mTitleTextView = null;
    target.mediaRouteButton = null;
    target.mSearchWidget = null;
    target.fullscreenToolbar = null;
    target.fullscreenClose = null;
    target.favFullscreen = null;
    target.titleFullscreen = null;
    target.mediaRouteButtonFullscreen = null;
    target.current_frame = null;
    target.playpause = null;
    target.progressContainer = null;
    target.livePlayerView = null;
    target.progressBar = null;
    target.epgLayout = null;
    target.episodes_array = null;
    target.customToolbar = null;
    target.surfaceContainer = null;
    target.current_program_image = null;
    target.soundSettings = null;
    target.playerScale = null;
    target.catchLeft = null;
    target.catchLeftArrow = null;
    target.catchLeftText = null;
    target.catchCenter = null;
    target.catchRight = null;
    target.catchRightArrow = null;
    target.catchRightText = null;
  }
}
