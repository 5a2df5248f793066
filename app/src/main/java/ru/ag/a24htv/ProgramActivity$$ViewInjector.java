/*
 * Binds the views of a ProgramActivity layout to the activity's fields and attaches click handlers
 * that call back into it. inject looks up each view by id in source through the Finder, casts it
 * to the field's declared type and stores it on target. Four views (addToFav, cancel, toProfile,
 * cancelDialog) get debounced listeners that call the matching activity method. reset clears every
 * field that inject assigned, so it pairs with an earlier inject call.
 */
package ru.ag.a24htv;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daimajia.slider.library.SliderLayout;

/**
 * Holds no state of its own; both methods are static and act only on the ProgramActivity passed
 * in.
 */
public class ProgramActivity$$ViewInjector
{
    /**
     * source is whatever the Finder searches (for an activity, its window content), so inject must
     * run after the layout holding all these ids has been set, or the first missing id stops the
     * binding with an error.
     */
    public static void inject(ButterKnife.Finder finder, final ProgramActivity target, Object source)
    {
        // findRequiredView fails when the id is absent, and the quoted text names the field or
        // method in that error message; the cast that follows fails if the layout declares a
        // different widget type.
        View view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = ((Toolbar) view);
        view = finder.findRequiredView(source, R.id.custom_toolbar, "field 'customToolbar'");
        target.customToolbar = ((RelativeLayout) view);
        view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
        target.mTitleTextView = ((TextView) view);
        view = finder.findRequiredView(source, R.id.search, "field 'mSearchWidget'");
        target.mSearchWidget = ((ImageView) view);
        // One lookup serves both the addToFav field and its click handler, so the stored view is
        // the same one that reacts to taps.
        view = finder.findRequiredView(source, R.id.addToFav, "field 'addToFav' and method 'addToFav'");
        target.addToFav = ((LinearLayout) view);
        // DebouncingOnClickListener drops a second click that arrives before the first has
        // finished being dispatched, so a fast double tap calls addToFav once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View clicked)
            {
                // target is declared final so the anonymous listener can capture it; the listener
                // keeps the activity reachable for as long as the view lives.
                target.addToFav();
            }
        });
        view = finder.findRequiredView(source, R.id.addToFavImg, "field 'addToFavImg'");
        target.addToFavImg = ((ImageView) view);
        view = finder.findRequiredView(source, R.id.addToFavText, "field 'addToFavText'");
        target.addToFavText = ((TextView) view);
        view = finder.findRequiredView(source, R.id.slideshow, "field 'mSlideShow'");
        target.mSlideShow = ((SliderLayout) view);
        view = finder.findRequiredView(source, R.id.pageScroll, "field 'pageScroll'");
        target.pageScroll = ((ScrollView) view);
        view = finder.findRequiredView(source, R.id.fragment_container, "field 'fragment_container'");
        target.fragment_container = ((RelativeLayout) view);
        view = finder.findRequiredView(source, R.id.card_container, "field 'card_container'");
        target.card_container = ((RelativeLayout) view);
        // Note the crossed names: R.id.progtitle fills the field title, while R.id.title above
        // fills mTitleTextView.
        view = finder.findRequiredView(source, R.id.progtitle, "field 'title'");
        target.title = ((TextView) view);
        view = finder.findRequiredView(source, R.id.kinopoiskLayout, "field 'kinopoiskLayout'");
        target.kinopoiskLayout = ((LinearLayout) view);
        view = finder.findRequiredView(source, R.id.kinopoiskRating, "field 'kinopoiskRating'");
        target.kinopoiskRating = ((TextView) view);
        view = finder.findRequiredView(source, R.id.imdbLayout, "field 'imdbLayout'");
        target.imdbLayout = ((LinearLayout) view);
        view = finder.findRequiredView(source, R.id.imdbRating, "field 'imdbRating'");
        target.imdbRating = ((TextView) view);
        view = finder.findRequiredView(source, R.id.ratingLayout, "field 'ratingLayout'");
        target.ratingLayout = ((LinearLayout) view);
        view = finder.findRequiredView(source, R.id.genres, "field 'genres'");
        target.genres = ((TextView) view);
        view = finder.findRequiredView(source, R.id.countryYear, "field 'countryYear'");
        target.countryYear = ((TextView) view);
        // The view with id ageRatingTitle is stored in the field ageRating.
        view = finder.findRequiredView(source, R.id.ageRatingTitle, "field 'ageRating'");
        target.ageRating = ((TextView) view);
        view = finder.findRequiredView(source, R.id.description, "field 'description'");
        target.description = ((TextView) view);
        view = finder.findRequiredView(source, R.id.episodesList, "field 'episodesList'");
        target.episodesList = ((LinearLayout) view);
        view = finder.findRequiredView(source, R.id.dialog_to_profile, "field 'dialog_to_profile'");
        target.dialog_to_profile = ((RelativeLayout) view);
        view = finder.findRequiredView(source, R.id.dialog_channel_name, "field 'dialog_channel_name'");
        target.dialog_channel_name = ((TextView) view);
        view = finder.findRequiredView(source, R.id.packets_list, "field 'packets_list'");
        target.packets_list = ((LinearLayout) view);
        view = finder.findRequiredView(source, R.id.parentPinLayout, "field 'parentPinLayout'");
        target.parentPinLayout = ((LinearLayout) view);
        view = finder.findRequiredView(source, R.id.code, "field 'code'");
        target.code = ((EditText) view);
        // These three views are needed only for their listeners, so they are looked up and wired
        // without being kept in a field, and reset has nothing to clear for them.
        finder.findRequiredView(source, R.id.cancel, "method 'hideDialog'").setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View clicked)
            {
                target.hideDialog();
            }
        });
        finder.findRequiredView(source, R.id.toProfile, "method 'toProfile'").setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View clicked)
            {
                target.toProfile();
            }
        });
        finder.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'").setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View clicked)
            {
                target.hideParental();
            }
        });
    }

    /**
     * Only the field references are nulled; the click listeners set in inject stay attached to
     * their views, so a later inject on the same activity binds everything again from scratch.
     */
    public static void reset(ProgramActivity target)
    {
        target.toolbar = null;
        target.customToolbar = null;
        target.mTitleTextView = null;
        target.mSearchWidget = null;
        target.addToFav = null;
        target.addToFavImg = null;
        target.addToFavText = null;
        target.mSlideShow = null;
        target.pageScroll = null;
        target.fragment_container = null;
        target.card_container = null;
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
        target.episodesList = null;
        target.dialog_to_profile = null;
        target.dialog_channel_name = null;
        target.packets_list = null;
        target.parentPinLayout = null;
        target.code = null;
    }
}
