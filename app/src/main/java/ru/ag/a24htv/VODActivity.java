/*
 * Shows one video-on-demand title: poster, ratings, genres, countries and year, age, description
 * and season rows. It also starts playback in VODPlayerActivity. onCreate binds views, sizes the
 * toolbar, poster and card for screen and API level, and parks the parental PIN panel below the
 * screen. onResume fetches the video through Api24htv, after User.recoverProtocol when no profile
 * is set, and later resumes only rebuild the season rows. Play taps lead to a
 * resume/restart/cancel menu, to direct playback, or to a packet overlay. The video field these
 * fetches fill is read by the play and favourite handlers, so those handlers need a finished load.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.DataAdapters.SeasonAdapter;

/**
 * HasBuyDialog is met through showDialog and the showParentalDialog overloads. Only the
 * Video.Episode overload does work here.
 */
public class VODActivity extends AppCompatActivity implements HasBuyDialog {
    /**
     * Rebuilt on each fetch. It only inflates rows once into episodesList and is never attached as
     * a list adapter.
     */
    SeasonAdapter adapter;
    /**
     * Labels of the play menu, read from R.array.watch_options in onCreate. Handlers treat index 0
     * as resume, 1 as from the start and 2 as cancel, so the array order must match. The empty
     * initial value keeps the field non-null before onCreate.
     */
    String[] options = new String[0];

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.custom_toolbar)
    RelativeLayout customToolbar;
    @InjectView(R.id.title)
    TextView mTitleTextView;
    @InjectView(R.id.search)
    ImageView mSearchWidget;
    /**
     * Despite its name, this holds the tablet play button (R.id.playVod), not a favourite control.
     */
    @InjectView(R.id.playVod)
    LinearLayout addToFav;
    @InjectView(R.id.playVodCover)
    FrameLayout playVodCover;
    @InjectView(R.id.addToFavImg)
    ImageView addToFavImg;
    @InjectView(R.id.slideshow)
    ImageView mSlideShow;
    @InjectView(R.id.progtitle)
    TextView title;
    @InjectView(R.id.kinopoiskLayout)
    LinearLayout kinopoiskLayout;
    @InjectView(R.id.kinopoiskRating)
    TextView kinopoiskRating;
    @InjectView(R.id.imdbLayout)
    LinearLayout imdbLayout;
    @InjectView(R.id.imdbRating)
    TextView imdbRating;
    @InjectView(R.id.pageScroll)
    ScrollView pageScroll;
    @InjectView(R.id.card_container)
    RelativeLayout card_container;
    @InjectView(R.id.ratingLayout)
    LinearLayout ratingLayout;
    @InjectView(R.id.genres)
    TextView genres;
    @InjectView(R.id.countryYear)
    TextView countryYear;
    @InjectView(R.id.ageRatingTitle)
    TextView ageRating;
    @InjectView(R.id.description)
    TextView description;
    @InjectView(R.id.seasonsList)
    LinearLayout episodesList;

    @InjectView(R.id.dialog_to_profile)
    RelativeLayout dialog_to_profile;
    @InjectView(R.id.dialog_channel_name)
    TextView dialog_channel_name;
    @InjectView(R.id.packets_list)
    LinearLayout packets_list;

    /**
     * Shown and hidden by moving translationY between zero and below the screen, never by
     * visibility.
     */
    @InjectView(R.id.parentPinLayout)
    LinearLayout parentPinLayout;
    @InjectView(R.id.code)
    EditText code;

    /**
     * Taken from the "video_id" extra; -1 means the extra was absent.
     */
    private int id;

    /**
     * Created with the activity, so runnables posted to it run on the UI thread after the current
     * layout pass.
     */
    Handler mHandler = new Handler();

    /**
     * Null until the first fetch parses. onResume uses that null to choose between a full load and
     * a seasons-only refresh.
     */
    Video video;

    /**
     * ButterKnife.inject must follow setContentView directly, because nearly every step below
     * reads injected fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        ButterKnife.inject(this);

        options = getResources().getStringArray(R.array.watch_options);

        float density = getResources().getDisplayMetrics().density;

        // API 21 and up lets the window paint the status bar, so it can take the MainBack colour.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }
        // On API 28 and up the window draws under both system bars. The toolbar grows by the
        // status bar height and pads its content down by the same amount. Example: a 168px toolbar
        // with a 72px status bar becomes 240px tall with 72px top padding.
        if(android.os.Build.VERSION.SDK_INT >= 28) {
            final Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));

            window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            int height = toolbar.getLayoutParams().height;

            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = height + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(params);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);

            ViewGroup.LayoutParams navbarParams = findViewById(R.id.navbar_gradient).getLayoutParams();
            navbarParams.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(navbarParams);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);

            // Pads fragment_container 12dp from the top and by the enlarged toolbar height at the
            // bottom. At density 2 the top is 24px.
            findViewById(R.id.fragment_container).setPadding(0, (int) (12f * density), 0, params.height);

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)findViewById(R.id.playVodCoverImg).getLayoutParams();
            params2.setMargins(0, (int) (24f * density), 0, 0);
            findViewById(R.id.playVodCoverImg).setLayoutParams(params2);

            // Lifts the dialog buttons clear of the navigation bar by twice its height.
            findViewById(R.id.dialog_button_layout).setPadding(0,0, 0, Application24htv.getNavbarHeight(this)*2);
        }

        // Installs the toolbar as the action bar with an up arrow. customToolbar is hidden here
        // but made visible again further down in onCreate.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.bringToFront();
        }

        // Tablets follow the sensor; phones are locked to portrait.
        if(getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Log.e("VOD", "VOD ON CREATE");

        // The built-in title is off, and the custom mTitleTextView (set to empty) takes its place.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        customToolbar.setVisibility(View.VISIBLE);

        // Applies the shared typefaces from Garbage. The packet overlay and PIN panel texts are
        // styled now even though those panels are not showing yet.
        mTitleTextView.setText("");
        ((TextView)findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.cancelDialog)).setTypeface(Garbage.fontRegular);


        dialog_channel_name.setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.bullshittext)).setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.cancel)).setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.toProfile)).setTypeface(Garbage.fontRegular);

        mTitleTextView.setTypeface(Garbage.fontSemibold);
        code.setTypeface(Garbage.fontSemibold);
        title.setTypeface(Garbage.fontRegular);
        genres.setTypeface(Garbage.fontRegular);
        countryYear.setTypeface(Garbage.fontRegular);
        ageRating.setTypeface(Garbage.fontRegular);
        description.setTypeface(Garbage.fontRegular);
        kinopoiskRating.setTypeface(Garbage.fontRegular);
        imdbRating.setTypeface(Garbage.fontRegular);

        id = getIntent().getIntExtra("video_id", -1);

        // getRealSize includes system bar areas, so the offset below pushes the PIN panel fully
        // off the bottom.
        Point view_container_size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(view_container_size);

        // On API 28 and up the window extends under the bars, so both bar heights are added.
        // Example: a 2340px screen plus a 126px nav bar and a 72px status bar gives 2538px.
        if(android.os.Build.VERSION.SDK_INT >= 28) {
            parentPinLayout.setTranslationY((float)view_container_size.y + (float)Application24htv.getNavbarHeight(this) + (float)Application24htv.getStatusbarHeight(this));
        } else {
            parentPinLayout.setTranslationY((float)view_container_size.y);
        }


        // Keeps the hidden PIN field from taking focus and raising the keyboard at start.
        code.clearFocus();

        // finish() only schedules closing, so the layout steps below still run with id -1. No
        // fetch starts in that case only if onResume is not reached.
        if(id == -1) finish();


        // The poster height follows the window shape. If height exceeds 16:9 of width, the poster
        // is 4:3 of width and centre-cropped; otherwise it is 16:9. Example: 1080x1920 gives
        // 810px. 1920x1080 is not taller than 1080, so it gives 1080px. loadData later resets it
        // to 16:9 when an image exists.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        float w = size.x;
        float h = size.y;
        RelativeLayout.LayoutParams slideshowparams = (RelativeLayout.LayoutParams) mSlideShow.getLayoutParams();
        if(h > 9f*w/16f) {
            slideshowparams.height = (int) (3f*w/4f);
            mSlideShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            slideshowparams.height = (int) (9f*w/16f);
        }
        mSlideShow.setLayoutParams(slideshowparams);

        // In tablet landscape the info card spans three quarters of the width, e.g. 2560px wide
        // gives 1920px.
        if(w>h && getResources().getBoolean(R.bool.isTablet)) {
            ViewGroup.LayoutParams params = card_container.getLayoutParams();
            params.width = (int)(3f*w/4f);
            card_container.setLayoutParams(params);
        }

        // Phones show the playVodCover overlay brought above the poster; tablets show the playVod
        // button instead.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            addToFav.setVisibility(View.GONE);
            playVodCover.setVisibility(View.VISIBLE);
            playVodCover.bringToFront();
        } else {
            addToFav.setVisibility(View.VISIBLE);
            playVodCover.setVisibility(View.GONE);
        }

        // The star starts as not-favourite until loadData checks User.isInFav. Taps go to
        // addToFav, which needs video loaded.
        mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));

        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToFav();
            }
        });

        // Top padding starts the card just above the poster's lower edge. In landscape that is 80%
        // of height minus 30dp, e.g. h=1080 at density 2 gives 864-60=804px with 21px bottom
        // padding. Portrait tablets use the 16:9 poster height minus 30dp. Portrait phones keep
        // the layout's padding.
        if(w>h) {
            card_container.setPadding(0, (int)(h*0.8 - 30f * density), 0, (int)(h*0.02));
        } else {
            if(getResources().getBoolean(R.bool.isTablet)) {
                card_container.setPadding(0, (int)(9f*w/16f - 30f * density), 0, (int)(h*0.02));
            }
        }

        toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_gradient));

        // The toolbar shows a gradient only at scroll position 0 and a solid MainBack colour once
        // the page scrolls.
        pageScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int y = pageScroll.getScrollY();

                if(y > 0) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.MainBack));
                } else {
                    toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_gradient));
                }
            }
        });
    }

    /**
     * Registers this screen as current. Without a profile it restores the session and then loads,
     * whatever error the recovery reports. With a profile it fetches only while video is still
     * null; coming back from the player refreshes just the seasons, with the new positions.
     */
    @Override
    public void onResume() {
        ((Application24htv)getApplication()).setCurrentActivity(this);

        if(User.current_profile == null) {
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object data, Object error) {
                    loadData();
                }
            });
        } else {
            if(video == null) loadData();
            else updateSeasonsList();
        }

        super.onResume();
    }

    /**
     * Fetches the video and binds every field. A failed request closes the screen, since nothing
     * can be shown or played without the video. A JSONException stops binding at the field where it
     * happened; fields after it stay as before.
     */
    public void loadData() {
        // Captured as final so the posted scroll runnable can use it after this method returns.
        final float density = getResources().getDisplayMetrics().density;

        Api24htv api = Api24htv.getInstance(this);
        // getVideo takes a success callback and a failure callback; the failure callback closes
        // the screen.
        api.getVideo(id, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                try {
                    // The whole response is parsed as one JSON object. Video's constructor can
                    // also throw JSONException, which skips every step below.
                    JSONObject res = new JSONObject(data.toString());
                    video = new Video(res);

                    title.setText(video.title);
                    description.setText(video.description);

                    // The row is hidden only when both the countries and the year are empty. Names
                    // are joined with ", " and then a space and the year are added. Countries A
                    // and B with year 2019 give "A, B 2019". No countries with year 2019 give "
                    // 2019".
                    if(video.countries.size() > 0 || !video.year.equals("")) {
                        String s = "";
                        for (int i=0; i< video.countries.size(); i++) {
                            s += video.countries.get(i).name;
                            if(i < video.countries.size()-1) {
                                s += ", ";
                            }
                        }

                        s += " " + video.year;

                        countryYear.setText(s);
                    } else {
                        countryYear.setVisibility(View.GONE);
                    }

                    // Genres are joined the same way, e.g. Drama and Comedy give "Drama, Comedy".
                    if(video.genres.size() > 0) {
                        String s = "";
                        for (int i=0; i< video.genres.size(); i++) {
                            s += video.genres.get(i).name;
                            if(i < video.genres.size()-1) {
                                s += ", ";
                            }
                        }
                        genres.setText(s);
                    } else {
                        genres.setVisibility(View.GONE);
                    }

                    Point size = new Point();
                    getWindowManager().getDefaultDisplay().getSize(size);

                    float w = size.x;
                    float h = size.y;

                    // With an image, the poster is set to full width at 16:9, e.g. 1080px wide
                    // gives 607px. This replaces the 4:3 height chosen in onCreate. Only the first
                    // image is loaded.
                    if(video.img.size() > 0) {
                        mSlideShow.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlideShow.getLayoutParams();
                        params.width = (int)w;
                        params.height = (int)(9f*w/16f);
                        mSlideShow.setLayoutParams(params);

                        // Glide rejects a destroyed activity, and this callback can arrive after
                        // the screen closes.
                        if(!(VODActivity.this == null || isDestroyed())) {
                            Glide.with(VODActivity.this)
                                    .load(video.img.get(0).src)
                                    .into(mSlideShow);
                        }
                    } else {
                        mSlideShow.setVisibility(View.GONE);
                    }

                    // Shows the age as a plus rating, e.g. 16 gives "16+".
                    ageRating.setText(String.valueOf(video.age) + "+");

                    // An empty rating string hides that rating's row; otherwise the row is filled
                    // and shown.
                    if(video.rating_imdb.equals("")) {
                        imdbLayout.setVisibility(View.GONE);
                    } else {
                        imdbRating.setText(video.rating_imdb);
                        imdbLayout.setVisibility(View.VISIBLE);
                    }

                    if(video.rating_kinopoisk.equals("")) {
                        kinopoiskLayout.setVisibility(View.GONE);
                    } else {
                        kinopoiskRating.setText(video.rating_kinopoisk);
                        kinopoiskLayout.setVisibility(View.VISIBLE);
                    }

                    // Rows are inflated from the adapter and added straight into the LinearLayout
                    // inside the ScrollView. The list is hidden for no seasons, or for one season
                    // holding one episode, where the play button alone covers it.
                    episodesList.removeAllViews();
                    adapter = new SeasonAdapter(VODActivity.this, R.layout.season_item, video.seasons, video);
                    if(video.seasons.size() == 1 && video.seasons.get(0).episodes.size() == 1)
                        episodesList.setVisibility(View.GONE);
                    if(video.seasons.size() == 0) episodesList.setVisibility(View.GONE);
                    for(int i=0;i<adapter.getCount();i++) {
                        View v = adapter.getView(i, null, episodesList);
                        episodesList.addView(v);
                    }

                    Log.e("VOD SEASONS", String.valueOf(video.seasons.size()));
                    episodesList.invalidate();

                    // Unless Garbage.returnedFromPlayer is set, landscape screens scroll to the
                    // episode rows. When the flag is set, that scroll is skipped once and the flag
                    // is cleared, so the next load scrolls again.
                    if(!Garbage.returnedFromPlayer) {
                        if(w>h) mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so getTop is read after the new rows are laid out. Top
                                // 1200 at density 2 scrolls to 1170.
                                pageScroll.smoothScrollTo(0, (int) (episodesList.getTop() - 15f * density));
                            }
                        });
                    } else {
                        Garbage.returnedFromPlayer = false;
                    }

                    // isInFav returns an empty string for a non-favourite; any other value marks
                    // it as a favourite.
                    if(User.isInFav(video).equals("")) {
                        mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
                    } else {
                        mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
                    }

                } catch (JSONException e) {
                    // A parse failure is only logged, so fields bound before it keep their new
                    // values.
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                // Without the video nothing can be shown, so a failed request closes the screen.
                VODActivity.this.finish();
            }
        });
    }

    /**
     * The toolbar's up arrow closes this screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Phone play action. If the first season has episodes, video.searchEpisode() picks one.
     * Otherwise createEmptyEpisode() stands for the film, sent as VODPlayerActivity.MOVIE with the
     * video title. When User.hasAmediateka fails, the packet overlay lists Garbage.hasAmediateka's
     * packets instead. A resume menu appears when history_pos is above 0 and below 95% of
     * duration. With duration 3600, position 1800 opens the menu, while position 3500 or 0 plays
     * directly from that position.
     */
    @OnClick(R.id.playVodCoverImg)
    public void playVodCover() {
        Intent intent;
        if(video.seasons != null && video.seasons.size() > 0 && video.seasons.get(0).episodes != null && video.seasons.get(0).episodes.size() > 0) {
            Video.Episode episode = video.searchEpisode();
            Log.e("EPISODE", episode.title);
            if(User.hasAmediateka(video.source_id)) {
                if(episode.history_pos > 0 && episode.history_pos < episode.duration*0.95) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // A tap at index 0 resumes at history_pos, index 1 starts at 0, and index 2
                    // cancels; any other index does nothing.
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0) {
                                Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                                intent.putExtra("video_id", video.id);
                                intent.putExtra("episode_id", episode.id);
                                intent.putExtra("position", episode.history_pos);
                                intent.putExtra("video_name", episode.title);
                                intent.putExtra("age_rating", String.valueOf(video.age));
                                code.setText("");
                                // Request code 0 routes the player's result to onActivityResult,
                                // where result 1 closes this screen as well.
                                VODActivity.this.startActivityForResult(intent, 0);
                            }
                            if(which == 1) {
                                Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                                intent.putExtra("video_id", video.id);
                                intent.putExtra("episode_id", episode.id);
                                intent.putExtra("position", 0);
                                intent.putExtra("video_name", episode.title);
                                intent.putExtra("age_rating", String.valueOf(video.age));
                                code.setText("");
                                VODActivity.this.startActivityForResult(intent, 0);
                            }
                            if(which == 2) {
                                dialog.cancel();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                    intent.putExtra("video_id", video.id);
                    intent.putExtra("episode_id", episode.id);
                    intent.putExtra("position", episode.history_pos);
                    intent.putExtra("video_name", episode.title);
                    intent.putExtra("age_rating", String.valueOf(video.age));
                    VODActivity.this.startActivityForResult(intent, 0);
                }
            } else {
                ArrayList<Packet> packets = Garbage.hasAmediateka(video.source_id);
                showDialog(packets, "");
            }
        } else {
            if(User.hasAmediateka(video.source_id)) {
                // With no episodes, an empty episode carries the film's saved position so the same
                // 95% rule applies.
                Video.Episode episode = video.createEmptyEpisode();
                Log.e("EPISODE", "EMPTY");
                if(episode.history_pos > 0 && episode.history_pos < episode.duration*0.95) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0) {
                                Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                                intent.putExtra("video_id", video.id);
                                intent.putExtra("episode_id", VODPlayerActivity.MOVIE);
                                intent.putExtra("position", episode.history_pos);
                                intent.putExtra("video_name", video.title);
                                intent.putExtra("age_rating", String.valueOf(video.age));
                                code.setText("");
                                VODActivity.this.startActivityForResult(intent, 0);
                            }
                            if(which == 1) {
                                Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                                intent.putExtra("video_id", video.id);
                                intent.putExtra("episode_id", VODPlayerActivity.MOVIE);
                                intent.putExtra("position", 0);
                                intent.putExtra("video_name", video.title);
                                intent.putExtra("age_rating", String.valueOf(video.age));
                                code.setText("");
                                VODActivity.this.startActivityForResult(intent, 0);
                            }
                            if(which == 2) {
                                dialog.cancel();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                    intent.putExtra("video_id", video.id);
                    intent.putExtra("episode_id", VODPlayerActivity.MOVIE);
                    intent.putExtra("position", episode.history_pos);
                    intent.putExtra("video_name", video.title);
                    intent.putExtra("age_rating", String.valueOf(video.age));
                    VODActivity.this.startActivityForResult(intent, 0);
                }
            } else {
                ArrayList<Packet> packets = Garbage.hasAmediateka(video.source_id);
                showDialog(packets, "");
            }
        }

    }

    /**
     * Tablet play button; it follows the same flow as playVodCover. It reads video.seasons and the
     * first season's episodes without null checks, so both lists must exist.
     */
    @OnClick(R.id.playVod)
    public void playVod() {
        Intent intent;
        if(video.seasons.size() > 0 && video.seasons.get(0).episodes.size() > 0) {
            Video.Episode episode = video.searchEpisode();
            Log.e("EPISODE", episode.title);
            if(User.hasAmediateka(video.source_id)) {
                // Same window as the phone path: resume is offered only when 0 < history_pos <
                // 0.95 * duration.
                if(episode.history_pos > 0 && episode.history_pos < episode.duration*0.95) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0) {
                                Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                                intent.putExtra("video_id", video.id);
                                intent.putExtra("episode_id", episode.id);
                                intent.putExtra("position", episode.history_pos);
                                intent.putExtra("video_name", episode.title);
                                intent.putExtra("age_rating", String.valueOf(video.age));
                                code.setText("");
                                VODActivity.this.startActivityForResult(intent, 0);
                            }
                            if(which == 1) {
                                Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                                intent.putExtra("video_id", video.id);
                                intent.putExtra("episode_id", episode.id);
                                intent.putExtra("position", 0);
                                intent.putExtra("video_name", episode.title);
                                intent.putExtra("age_rating", String.valueOf(video.age));
                                code.setText("");
                                VODActivity.this.startActivityForResult(intent, 0);
                            }
                            if(which == 2) {
                                dialog.cancel();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                    intent.putExtra("video_id", video.id);
                    intent.putExtra("episode_id", episode.id);
                    intent.putExtra("position", episode.history_pos);
                    intent.putExtra("video_name", episode.title);
                    intent.putExtra("age_rating", String.valueOf(video.age));
                    VODActivity.this.startActivityForResult(intent, 0);
                }
            } else {
                ArrayList<Packet> packets = Garbage.hasAmediateka(video.source_id);
                showDialog(packets, "");
            }
        } else {
            // No episodes: the film is played under VODPlayerActivity.MOVIE if the user has
            // access, otherwise the packet overlay is shown.
            if(User.hasAmediateka(video.source_id)) {
                Video.Episode episode = video.createEmptyEpisode();
                Log.e("EPISODE", "EMPTY");
                if(episode.history_pos > 0 && episode.history_pos < episode.duration*0.95) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0) {
                                Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                                intent.putExtra("video_id", video.id);
                                intent.putExtra("episode_id", VODPlayerActivity.MOVIE);
                                intent.putExtra("position", episode.history_pos);
                                intent.putExtra("video_name", video.title);
                                intent.putExtra("age_rating", String.valueOf(video.age));
                                code.setText("");
                                VODActivity.this.startActivityForResult(intent, 0);
                            }
                            if(which == 1) {
                                Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                                intent.putExtra("video_id", video.id);
                                intent.putExtra("episode_id", VODPlayerActivity.MOVIE);
                                intent.putExtra("position", 0);
                                intent.putExtra("video_name", video.title);
                                intent.putExtra("age_rating", String.valueOf(video.age));
                                code.setText("");
                                VODActivity.this.startActivityForResult(intent, 0);
                            }
                            if(which == 2) {
                                dialog.cancel();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                    intent.putExtra("video_id", video.id);
                    intent.putExtra("episode_id", VODPlayerActivity.MOVIE);
                    intent.putExtra("position", episode.history_pos);
                    intent.putExtra("video_name", video.title);
                    intent.putExtra("age_rating", String.valueOf(video.age));
                    VODActivity.this.startActivityForResult(intent, 0);
                }
            } else {
                ArrayList<Packet> packets = Garbage.hasAmediateka(video.source_id);
                showDialog(packets, "");
            }
        }

    }

    /**
     * Hides the packet overlay without any other state change.
     */
    @OnClick(R.id.cancel)
    public void hideDialog() {
        dialog_to_profile.setVisibility(View.GONE);
    }

    /**
     * Opens MainActivity with page -1 as a request, so a result of 1 from it also closes this
     * screen, then hides the overlay.
     */
    @OnClick(R.id.toProfile)
    public void toProfile() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", -1);
        startActivityForResult(intent, 0);
        dialog_to_profile.setVisibility(View.GONE);
    }

    /**
     * Back first closes a visible packet overlay and consumes the key; otherwise it takes the
     * default path. The PIN panel is not handled here.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        if (keyCode == KeyEvent.KEYCODE_BACK && dialog_to_profile.getVisibility() == View.VISIBLE){
            hideDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Slides the PIN panel down by the real screen height, without the bar heights added in
     * onCreate on API 28 and up. It then empties the code and hides the keyboard. The listener's
     * callbacks are empty.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental() {
        Point view_container_size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(view_container_size);

        parentPinLayout.animate().translationY(view_container_size.y).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        code.setText("");
        code.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    /**
     * The empty click listener makes the overlay clickable, so taps on it do not reach the views
     * underneath. The heading comes from video.source_str, not from channel_name, e.g. "<source>
     * <in_following_packets>:". The packet rows are rebuilt on each call.
     */
    @Override
    public void showDialog(final ArrayList<Packet> packets, final String channel_name) {
        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog_channel_name.setText(video.source_str + " " + getString(R.string.in_following_packets) + ":");

        PacketListAdapter adapter = new PacketListAdapter(VODActivity.this, R.layout.packet_list_item, packets);
        packets_list.removeAllViews();
        for(int i=0;i<adapter.getCount();i++) {
            View v = adapter.getView(i, null, packets_list);
            packets_list.addView(v);
        }

        dialog_to_profile.setVisibility(View.VISIBLE);
        dialog_to_profile.bringToFront();
    }

    /**
     * Channel, Program.Episode, index and profile variants of the PIN prompt have empty bodies on
     * this screen.
     */
    @Override
    public void showParentalDialog(Channel channel) {

    }

    /**
     * Slides the PIN panel up and waits for four digits. A match hides the panel and then shows
     * the resume menu or plays from 0. A mismatch shows a toast, hides the panel and empties the
     * code.
     */
    @Override
    public void showParentalDialog(Video.Episode episode) {
        Point view_container_size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(view_container_size);

        // Final copy of the real screen height, used to slide the panel back down from inside the
        // listener.
        final float h = view_container_size.y;

        parentPinLayout.animate().translationY(0);
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //nothing
            }
        });

        code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // The key listener runs before the field applies the key. So the check fires on
                // the first key event after four characters are present, such as the release of
                // the fourth key. Returning true then consumes that event; shorter input returns
                // false so typing continues.
                if(code.length() == 4) {
                        if(User.parent_control_pin.equals(code.getText().toString())) {
                        parentPinLayout.animate().translationY(h).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        code.clearFocus();

                        // After a correct PIN the same 95% rule applies. The direct path here
                        // starts at 0 rather than at history_pos.
                        if(episode.history_pos > 0 && episode.history_pos < episode.duration*0.95) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VODActivity.this);
                            builder.setItems(options, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(which == 0) {
                                        Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                                        intent.putExtra("video_id", video.id);
                                        intent.putExtra("episode_id", episode.id);
                                        intent.putExtra("position", episode.history_pos);
                                        intent.putExtra("video_name", episode.title);
                                        intent.putExtra("age_rating", String.valueOf(video.age));
                                        code.setText("");
                                        VODActivity.this.startActivityForResult(intent, 0);
                                    }
                                    if(which == 1) {
                                        Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                                        intent.putExtra("video_id", video.id);
                                        intent.putExtra("episode_id", episode.id);
                                        intent.putExtra("position", 0);
                                        intent.putExtra("video_name", episode.title);
                                        intent.putExtra("age_rating", String.valueOf(video.age));
                                        code.setText("");
                                        VODActivity.this.startActivityForResult(intent, 0);
                                    }
                                    if(which == 2) {
                                        dialog.cancel();
                                    }
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                            intent.putExtra("video_id", video.id);
                            intent.putExtra("episode_id", episode.id);
                            intent.putExtra("position", 0);
                            intent.putExtra("video_name", episode.title);
                            intent.putExtra("age_rating", String.valueOf(video.age));
                            code.setText("");
                            code.clearFocus();
                            VODActivity.this.startActivityForResult(intent, 0);
                        }
                    } else {
                        Toast.makeText(VODActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();

                        parentPinLayout.animate().translationY(h).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        code.setText("");
                        code.clearFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // Focuses the field and asks for the soft keyboard so the PIN can be typed right away.
        code.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void showParentalDialog(Program.Episode episode) {

    }

    @Override
    public void showParentalDialog(int index) {

    }

    @Override
    public void showParentalDialog(UserProfile profile) {

    }

    /**
     * Toggles the favourite for the loaded video. isInFav returning empty means add; otherwise
     * that returned value is passed to removeFromFavorites. If adding throws JSONException, the
     * star is left unchanged.
     */
    public void addToFav() {
        if(User.isInFav(video).equals("")) {
            try {
                User.addVideoToFavorites(video.id, this);
                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            User.removeFromFavorites(User.isInFav(video), this);
            mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A result of 1 is passed up to this screen's caller and closes it. Any other result
        // leaves it open, and the next onResume refreshes the seasons.
        if (resultCode == 1) {
            setResult(resultCode);
            this.finish();
        }
    }

    /**
     * Fetches the video again by video.id and replaces video. It rebuilds only the season rows so
     * their saved positions update, leaving the other bound fields as they were. Failures and
     * parse errors keep the old rows.
     */
    private void updateSeasonsList() {
        Api24htv api = Api24htv.getInstance(this);
        api.getVideo(video.id, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                try {
                    JSONObject res = new JSONObject(data.toString());
                    video = new Video(res);

                    episodesList.removeAllViews();
                    adapter = new SeasonAdapter(VODActivity.this, R.layout.season_item, video.seasons, video);
                    if(video.seasons.size() == 1 && video.seasons.get(0).episodes.size() == 1) episodesList.setVisibility(View.GONE);
                    for(int i=0;i<adapter.getCount();i++) {
                        View v = adapter.getView(i, null, episodesList);
                        episodesList.addView(v);
                    }

                    Log.e("VOD SEASONS", String.valueOf(video.seasons.size()));
                    episodesList.invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {

            }
        });
    }
}
