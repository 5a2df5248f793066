/*
 * Shows one program's details card, chosen by the program_id intent extra, and lets the user start
 * watching its scheduled episodes on the player screen. Each resume starts loadData, either
 * directly or after the user profile is recovered. loadData requests the program, fills the
 * header, ratings and slideshow, and only inside that reply requests the schedule and builds one
 * clickable row per episode. A row click can launch ChannelActivity or PhoneChannelActivity with
 * the episode's channel and start time, offer a resume-or-restart list, report an access error, or
 * fetch the channel's packets and open the packet overlay through showDialog. The fields program,
 * id, options and toastArchive are shared by these callbacks, and onActivityResult closes this
 * page as well whenever a launched screen returns result code 1.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.EpidosedListViewAdapter;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;

public class ProgramActivity extends AppCompatActivity implements HasBuyDialog
{

    /**
     * Registered as the support action bar in onCreate. On Android 9 and later its height is read
     * from its layout params and enlarged. Its background switches between the toolbar_gradient
     * drawable and a solid MainBack fill, depending on whether pageScroll is at its top.
     */
    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Holds the title text and the star or search icon. onCreate hides it while setting up the
     * action bar and then makes it visible again a few steps later, so it ends up visible whether
     * or not the toolbar branch runs.
     */
    @InjectView(R.id.custom_toolbar)
    RelativeLayout customToolbar;

    /**
     * This view is set to an empty string in onCreate and is given no other text anywhere in this
     * class. The program's title is written to the separate title view in the card instead, so the
     * custom toolbar shows only its icons.
     */
    @InjectView(R.id.title)
    TextView mTitleTextView;
    /**
     * One icon with two roles. On phones it shows the favourite star and its click toggles the
     * favourite. On tablets it opens SearchActivity. loadData and addToFav change its drawable
     * only on phones, so on tablets it keeps the search image from the layout.
     */
    @InjectView(R.id.search)
    ImageView mSearchWidget;
    @InjectView(R.id.addToFav) LinearLayout addToFav;
    @InjectView(R.id.addToFavImg) ImageView addToFavImg;
    @InjectView(R.id.addToFavText) TextView addToFavText;

    /**
     * Image carousel with one slide per program image. onCreate gives it a height of three
     * quarters of the window width, and the gesture detector also flips it on horizontal flings
     * that start inside its height.
     */
    @InjectView(R.id.slideshow) SliderLayout mSlideShow;

    /**
     * The page's scroll container. Its vertical offset drives the toolbar background, and in
     * landscape loadData scrolls it so the episode list comes into view.
     */
    @InjectView(R.id.pageScroll) ScrollView pageScroll;

    /**
     * Only padded on Android 9 and later. That padding is applied through findViewById with the
     * same id rather than through this field, so the content clears the status bar above and the
     * enlarged toolbar height below.
     */
    @InjectView(R.id.fragment_container) RelativeLayout fragment_container;
    /**
     * Holds the details card. onCreate narrows it to three quarters of the width on tablets in
     * landscape. It also sets the card's top and bottom padding on every device, so the card
     * starts over the lower edge of the slideshow.
     */
    @InjectView(R.id.card_container) RelativeLayout card_container;

    /**
     * The card views below are filled by loadData from the Program reply. The genre and country
     * rows are hidden with GONE when their lists are empty, and each rating row is hidden when its
     * rating string is empty.
     */
    @InjectView(R.id.progtitle) TextView title;
    @InjectView(R.id.kinopoiskLayout) LinearLayout kinopoiskLayout;
    @InjectView(R.id.kinopoiskRating) TextView kinopoiskRating;
    @InjectView(R.id.imdbLayout) LinearLayout imdbLayout;
    @InjectView(R.id.imdbRating) TextView imdbRating;
    @InjectView(R.id.ratingLayout) LinearLayout ratingLayout;
    @InjectView(R.id.genres) TextView genres;
    @InjectView(R.id.countryYear) TextView countryYear;
    @InjectView(R.id.ageRatingTitle) TextView ageRating;
    @InjectView(R.id.description) TextView description;
    /**
     * Plain LinearLayout for the episode rows, not a list view. loadData empties and refills it on
     * each schedule reply, and its top edge, minus a small margin, is the landscape scroll target.
     */
    @InjectView(R.id.episodesList) LinearLayout episodesList;

    /**
     * The packet overlay. showDialog fills and shows it. The cancel button, the profile button and
     * the back key hide it with GONE.
     */
    @InjectView(R.id.dialog_to_profile) RelativeLayout dialog_to_profile;
    @InjectView(R.id.dialog_channel_name) TextView dialog_channel_name;
    /**
     * Receives one row view per Packet from PacketListAdapter. showDialog rebuilds it only when it
     * gets a real channel name. With the archive marker, the rows from the previous call stay in
     * place but are not refreshed.
     */
    @InjectView(R.id.packets_list) LinearLayout packets_list;

    /**
     * The PIN panel never changes visibility. It is moved on and off screen by translationY: it
     * starts below the real display height and animates to 0 to appear.
     */
    @InjectView(R.id.parentPinLayout) LinearLayout parentPinLayout;
    /**
     * The PIN field. Each showParentalDialog call installs a new key listener that replaces the
     * previous one, so the variant that was called last decides what a correct PIN does.
     */
    @InjectView(R.id.code) EditText code;

    /**
     * Built anew for each schedule reply. It is used only to create the rows and to read each
     * row's Episode, and the rows keep working after it is replaced, because every click handler
     * holds its own Episode.
     */
    EpidosedListViewAdapter adapter;

    /**
     * The last program parsed by loadData. It is null until the first reply arrives, which is why
     * addToFav returns early on null. Each load replaces it with a new object, so anything that
     * reads it sees the latest reply.
     */
    Program program;

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper. loadData uses it to post the landscape scroll so that the
     * scroll runs after the rows have been added.
     */
    Handler mHandler = new Handler();

    /**
     * The program id from the launching intent, -1 when the extra is absent. Both requests in
     * loadData use it. Inside the dialog click listeners, and in showParentalDialog(int), a
     * parameter named id hides this field; that parameter holds the clicked button or the
     * argument, not the program.
     */
    private int id;

    /**
     * Labels for the resume-or-restart list. The array starts empty and is replaced in onCreate
     * before any row exists, so every list dialog shows the entries of the resource array.
     */
    String [ ] options = new String[0];

    /**
     * Setup order matters here. The layout must be set before ButterKnife.inject binds the fields,
     * and every step that uses a view depends on that binding. The sizes of the slideshow, the
     * card and the PIN panel are computed from the display once, in this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);
        // Binds every @InjectView field and every @OnClick method in this class, including
        // hideParental, hideDialog, toProfile and addToFav, to views in activity_program. That is
        // why it must come after setContentView and before any field use.
        ButterKnife.inject(this);

        // The order of these entries defines the option indexes used by the watch dialogs.
        options = getResources().getStringArray(R.array.watch_options);

        // Tablets follow the system orientation, and phones are held in portrait.
        if (getResources().getBoolean(R.bool.isTablet))
        {
            // UNSPECIFIED lets the system pick the orientation, so tablets can reach the landscape
            // branches below. Phones locked to portrait always take the portrait paths, for
            // example the card padding based on the slideshow height.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Pixels per dp for this screen. Later steps multiply dp values by it and truncate the
        // result with int casts, e.g. 12dp at density 2.75 is 33px, and 30dp at 2.75 is 82.5px
        // before the cast.
        final float density = getResources().getDisplayMetrics().density;

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // R.color.MainBack is also the solid colour the toolbar takes once the page is
            // scrolled, so the status bar and the scrolled toolbar match.
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        // On Android 9 and later, FLAG_LAYOUT_NO_LIMITS lets the window draw under the status and
        // navigation bars. The toolbar, the fragment container and the dialog buttons are
        // therefore grown or padded by those bar heights.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            // Passing the same value as flags and mask turns FLAG_LAYOUT_NO_LIMITS on and leaves
            // every other window flag as it was, including the bar-background flag added above.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // This needs a fixed toolbar height in the layout, because WRAP_CONTENT and
            // MATCH_PARENT are negative constants. The cast needs a FrameLayout parent. For
            // example, a 168px toolbar plus a 72px status bar gives 240px.
            int toolbarHeight = toolbar.getLayoutParams().height;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)toolbar.getLayoutParams();
            // The status bar height is added to the toolbar height and also used as its top
            // padding, so the content row keeps its original height and sits just below the status
            // bar.
            params.height = toolbarHeight + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(params);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            // navbar_gradient is sized to the navigation bar height and made visible only in this
            // branch. On earlier versions it keeps whatever visibility the layout gives it.
            ViewGroup.LayoutParams lp2 = findViewById(R.id.navbar_gradient).getLayoutParams();
            lp2.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(lp2);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);
            // The top padding is 12dp (36px at density 3). The bottom padding equals the grown
            // toolbar height, e.g. 240px.
            findViewById(R.id.fragment_container).setPadding(0, (int)(12 * density), 0, params.height);
            // Twice the navigation bar: a 126px navigation bar gives 252px of bottom padding.
            findViewById(R.id.dialog_button_layout).setPadding(0, 0, 0, Application24htv.getNavbarHeight(this) * 2);
        }

        if (toolbar != null)
        {
            // The toolbar becomes the support action bar here. Only after this call does
            // getSupportActionBar return an action bar, which the calls that follow depend on.
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // bringToFront raises the toolbar above its siblings, so the card and slideshow pass
            // beneath it as the page scrolls.
            toolbar.bringToFront();
        }

        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The custom toolbar carries the title and icons, since the support action bar shows
        // neither title nor logo.
        customToolbar.setVisibility(View.VISIBLE);
        mTitleTextView.setText("");

        // One toast instance is reused for every tap on a channel without an archive.
        toastArchive = Toast.makeText(this, getString(R.string.archive_disabled), Toast.LENGTH_LONG);

        ((TextView)findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.cancelDialog)).setTypeface(Garbage.fontRegular);
        // The fonts are static Typeface fields on Garbage, shared across the app. The regular face
        // goes to body text and buttons, and the semibold face to the toolbar title and the PIN
        // field.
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

        // The real size includes the bar areas, so the PIN panel starts fully below the screen. On
        // Android 9 and later the bar heights are added as well, e.g. 2340 + 126 + 72 = 2538.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            parentPinLayout.setTranslationY(size.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
        else
            parentPinLayout.setTranslationY(size.y);

        // This keeps the off-screen PIN field from holding focus and opening the keyboard.
        code.clearFocus();

        // -1 stands for a missing extra and is checked further down.
        id = getIntent().getIntExtra("program_id", -1);
        // The Point is reused. From here on it holds the usable window size rather than the real
        // size, so width and height below describe the app area. The PIN translation above has
        // already used the real height.
        getWindowManager().getDefaultDisplay().getSize(size);
        // Both values are floats, so the quarter and percentage math below keeps its fractions
        // until the final int cast. The test width > height is this screen's landscape check in
        // every place it is used.
        float width = (float)size.x;
        float height = (float)size.y;

        // In tablet landscape the card takes three quarters of the width, e.g. 2560 gives 1920.
        if (width > height && getResources().getBoolean(R.bool.isTablet))
        {
            ViewGroup.LayoutParams p = card_container.getLayoutParams();
            p.width = (int)((3*width / 4));
            card_container.setLayoutParams(p);
        }

        // On phones the favourites row is hidden and the toolbar icon becomes the star, which
        // calls addToFav. On tablets that icon opens search.
        if (!getResources().getBoolean(R.bool.isTablet))
        {
            addToFav.setVisibility(View.GONE);
            // Phones start with the empty star. loadData switches it to the filled star once the
            // reply shows that the program is a favourite.
            mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
            mSearchWidget.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The phone icon runs the same toggle as the tablet row, including its early
                    // return while program is still null before the first reply.
                    addToFav();
                }
            });
        }
        else
        {
            mSearchWidget.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Every launch on this page uses request code 0, and onActivityResult ignores
                    // the request code. A result code of 1 from search therefore closes this page
                    // too.
                    startActivityForResult(new Intent(ProgramActivity.this, SearchActivity.class), 0);
                }
            });
        }

        // The slideshow is 4:3 against the window width, e.g. 1080 wide gives 810 high. The cast
        // needs a RelativeLayout parent.
        RelativeLayout.LayoutParams slideshowparams = (RelativeLayout.LayoutParams)mSlideShow.getLayoutParams();
        slideshowparams.height = (int)((3*width / 4));
        mSlideShow.setLayoutParams(slideshowparams);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)card_container.getLayoutParams();

        // The card's top padding starts it 30dp above the bottom of the slideshow. In portrait:
        // 810 - 30×3 = 720. In landscape at height 1080: 864 - 90 = 774, the bottom padding is 2%
        // = 21, and the page dots are raised by 20% = 216.
        if (width > height)
        {
            card_container.setPadding(0, (int)((height*0.8)-(30*density)), 0, (int)(height*0.02));
            mSlideShow.getPagerIndicator().setPadding(0, 0, 0, (int)(height*0.2));
        }
        else
            card_container.setPadding(0, (int)(slideshowparams.height-(30*density)), 0, (int)(height*0.02));

        // The initial gradient matches the unscrolled state that the listener below restores at
        // scroll 0.
        toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_gradient));

        // The toolbar turns solid as soon as the page is scrolled and returns to the gradient only
        // at the very top.
        pageScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                // The listener is registered on the whole view tree, so it can fire for scroll
                // changes elsewhere in the tree. The check reads only pageScroll's own offset, so
                // other scrolls leave the background in the state that matches the page.
                final int scrollY = pageScroll.getScrollY();
                // Each callback sets the background again even when it has not changed. Only two
                // states exist: the solid MainBack fill while scrolled, and the gradient drawable
                // at the top.
                if (scrollY > 0)
                    toolbar.setBackgroundColor(getResources().getColor(R.color.MainBack));
                else
                    toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_gradient));
            }
        });

        // Calling finish() inside onCreate makes the system skip onStart and onResume, so loadData
        // never requests id -1. The rest of onCreate below still runs.
        if (id == -1)
            finish();

        // Horizontal flings over the slideshow switch its slides
        GestureDetectorCompat mDetector;
        // The detector is a local of onCreate, but it stays alive because the touch listener below
        // captures it. The flings it reports only flip the slideshow.
        mDetector = new GestureDetectorCompat(this, new GestureDetector.OnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent motionEvent)
            {
                // The values these callbacks return only shape the detector's own onTouchEvent
                // result, and the touch listener ignores that result. Of all these callbacks, only
                // onFling has an effect.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent)
            {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent)
            {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent moveEvent, float sxp, float syp)
            {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent)
            {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent moveEvent, float sxp, float syp)
            {
                // Only flings that start within the slideshow's height, in the scroll view's
                // coordinates, are handled, and only when horizontal speed dominates. A positive X
                // velocity, a rightward swipe, goes to the previous slide.
                if (motionEvent != null && motionEvent.getY() < mSlideShow.getHeight())
                    if (Math.abs(sxp) > Math.abs(syp))
                    {
                        if (sxp > 0)
                            mSlideShow.movePrevPosition();
                        else
                            mSlideShow.moveNextPosition();
                    }
                // Returning false leaves the fling to the scroll view as well.
                return false;
            }
        });

        // This is the same view as pageScroll, looked up again by id. Each event delivered to it
        // reaches the detector first, and because the listener returns false the ScrollView's own
        // handling still runs.
        View scrollView = findViewById(R.id.pageScroll);
        // Every touch is fed to the detector. Returning false keeps normal scrolling working.
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                mDetector.onTouchEvent(motionEvent);
                return false;
            }
        });
    }

    @Override
    public void onResume ()
    {
        ((Application24htv)getApplication()).setCurrentActivity(this);

        // With no profile loaded, recoverProtocol runs first and loadData runs only in its
        // callback, so the page is never filled from an unrestored User.
        if (User.current_profile == null)
            User.recoverProtocol(this, new APICallback()
            {
                @Override
                public void callback(Object s1, Object s2)
                {
                    loadData();
                }
            });
        else
            loadData();

        // super.onResume runs after the load has been started or scheduled behind profile
        // recovery.
        super.onResume();
    }

    /**
     * Two chained requests. getProgram fills the card, and getProgramSchedule, called only from
     * inside its success callback, fills the episode rows. Each run removes the old slides and
     * rows before adding new ones, so repeated resumes do not duplicate them.
     */
    private void loadData()
    {
        // The PIN panel is pushed below the screen on every load. Unlike onCreate, no bar heights
        // are added on Android 9 and later.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        // Setting the translation directly, with no animation, means a PIN panel left open before
        // leaving the page is hidden again on return.
        parentPinLayout.setTranslationY(size.y);

        // getSize overwrites the same Point with the usable window size, which excludes system
        // decoration areas.
        getWindowManager().getDefaultDisplay().getSize(size);
        // These finals are captured by the callbacks below. width and height decide whether the
        // page scrolls to the episodes, and density converts the 15dp scroll margin.
        final float width = (float)size.x;
        final float height = (float)size.y;
        final float density = getResources().getDisplayMetrics().density;

        // One Api24htv instance serves both requests. The schedule request reuses it through this
        // final local from inside the program callback.
        final Api24htv api = Api24htv.getInstance(this);
        // The error callbacks of both requests are empty, so a failed load leaves the page
        // unfilled with no message.
        api.getProgram(id, new APICallback()
        {
            @Override
            public void callback(Object s1, Object s2)
            {
                try
                {
                    // A reply that is not a JSON object lands in the catch below and is only
                    // logged. The page then keeps whatever it showed before.
                    JSONObject res = new JSONObject(s1.toString());

                    // Program parses the whole object, including the countries, genres, images,
                    // ratings and age read below. It replaces the field that addToFav and
                    // EpisodeClickListener read, even before the schedule arrives.
                    program = new Program(res);

                    // isInFav returns "" when the program is not a favourite. Any other value is
                    // the key that addToFav later passes to removeFromFavorites.
                    if (!User.isInFav(program).equals(""))
                    {
                        // Tablets show the favourite state on the favourites row and phones on the
                        // toolbar star. The two layouts use different star drawables, star_fav and
                        // star_not_fav against star_2 and star_2_not_fav.
                        if (getResources().getBoolean(R.bool.isTablet))
                        {
                            addToFavImg.setImageDrawable(getResources().getDrawable(R.drawable.star_fav));
                            addToFavText.setText(getString(R.string.remove_from_fav));
                        }
                        else
                        {
                            mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
                        }
                    }
                    else
                    {
                        if (getResources().getBoolean(R.bool.isTablet))
                        {
                            addToFavImg.setImageDrawable(getResources().getDrawable(R.drawable.star_not_fav));
                            addToFavText.setText(getString(R.string.add_to_fav));
                        }
                        else
                        {
                            mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
                        }
                    }

                    // The title and description are set exactly as received, with no trimming and
                    // no fallback text.
                    title.setText(program.title);
                    description.setText(program.description);

                    // The countries are joined with ", " and the year is appended, e.g. "A, B" and
                    // 2015 give "A, B 2015". With no countries the whole row is hidden, year
                    // included.
                    if (program.countries.size() > 0)
                    {
                        String s = "";
                        for (int i = 0; i < program.countries.size(); i++)
                        {
                            s += program.countries.get(i).name;
                            if (i < (program.countries.size() - 1))
                            {
                                s += ", ";
                            }
                        }

                        s += " " + program.year;

                        // The joined text is logged at error level under the tag Counries just
                        // before it is displayed.
                        Log.e("Counries", s);

                        countryYear.setText(s);
                    }
                    else
                    {
                        countryYear.setVisibility(View.GONE);
                    }

                    // The genres are joined the same way, e.g. "A, B". With none, the row is
                    // hidden.
                    if (program.genres.size() > 0)
                    {
                        String s = "";
                        for (int i = 0; i < program.genres.size(); i++)
                        {
                            s += program.genres.get(i).name;
                            if (i < (program.genres.size() - 1))
                            {
                                s += ", ";
                            }
                        }

                        Log.e("Genres", s);

                        genres.setText(s);
                    }
                    else
                    {
                        genres.setVisibility(View.GONE);
                    }

                    if (program.img.size() > 0)
                    {
                        // loadData runs on every resume, so drop the slides of the previous load
                        mSlideShow.removeAllSliders();
                        for (int i = 0; i < program.img.size(); i++)
                        {
                            // DefaultSliderView shows only the image, with no caption. CenterCrop
                            // fills the slideshow's 4:3 box and trims whatever does not fit.
                            DefaultSliderView textSliderView = new DefaultSliderView(ProgramActivity.this);
                            // The size query uses the slider's current size. Before the slider is
                            // laid out both are 0, giving "?w=0&h=0".
                            textSliderView.image(program.img.get(i).src + "?w=" + String.valueOf(mSlideShow.getWidth()) + "&h=" + String.valueOf(mSlideShow.getHeight())).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                            // Slides are added in the order of program.img, so the first image in
                            // the reply is the first one shown.
                            mSlideShow.addSlider(textSliderView);
                        }

                        // A single image neither cycles nor shows the page dots.
                        if (program.img.size() == 1)
                        {
                            // Cycling and the dots are set on every load, so they follow the
                            // current image count. For example, a reload that goes from three
                            // images to one stops cycling and hides the dots.
                            mSlideShow.stopAutoCycle();
                            mSlideShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                        }
                        else
                        {
                            mSlideShow.startAutoCycle();
                            mSlideShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
                        }

                        // These slideshow settings are applied again on every load that has
                        // images: the default transition, dots centred at the bottom, a transition
                        // duration of 500 and DescriptionAnimation.
                        mSlideShow.setPresetTransformer(SliderLayout.Transformer.Default);
                        mSlideShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mSlideShow.setSliderTransformDuration(500, null);
                        mSlideShow.setCustomAnimation(new DescriptionAnimation());
                    }
                    else
                    {
                        // With no images, the slideshow is hidden entirely.
                        mSlideShow.setVisibility(View.GONE);
                    }

                    // For example, age 16 is shown as "16+".
                    ageRating.setText(String.valueOf(program.age) + "+");

                    // An empty rating string hides its row. Any other text is shown as received.
                    if (program.rating_imdb.equals(""))
                    {
                        imdbLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        // The rating is shown as received, with no parsing, so a reply of "7.8"
                        // appears as exactly that text.
                        imdbRating.setText(program.rating_imdb);
                        imdbLayout.setVisibility(View.VISIBLE);
                    }

                    if (program.rating_kinopoisk.equals(""))
                    {
                        kinopoiskLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        kinopoiskRating.setText(program.rating_kinopoisk);
                        kinopoiskLayout.setVisibility(View.VISIBLE);
                    }

                    // Requested only after the program reply has arrived and parsed. If that reply
                    // fails or is malformed, the schedule is never fetched and the list keeps its
                    // previous rows.
                    api.getProgramSchedule(id, new APICallback()
                    {
                        @Override
                        public void callback(Object s1, Object s2)
                        {
                            try
                            {
                                // The schedule reply must be a JSON array. Any other reply goes to
                                // the catch below before the list is cleared, so the previous rows
                                // stay.
                                JSONArray res_2 = new JSONArray(s1.toString());

                                // The schedule is requested only after the program reply has set
                                // program, so createSchedule always has a Program to attach to.
                                program.createSchedule(res_2);

                                // Rows go into a plain LinearLayout inside the ScrollView, so
                                // every episode view is built at once.
                                adapter = new EpidosedListViewAdapter(ProgramActivity.this, R.layout.episode_list_item, program.schedule);
                                // Clearing first matters because loadData runs on every resume and
                                // would otherwise append the rows again.
                                episodesList.removeAllViews();
                                // getCount bounds the loop, so an empty schedule leaves an empty
                                // container with no placeholder row.
                                for (int i = 0; i < adapter.getCount(); i++)
                                {
                                    // Passing null as the recycled view makes the adapter create a
                                    // new view for each row. That is needed because every view is
                                    // added to the layout and kept there.
                                    View v = adapter.getView(i, null, episodesList);
                                    // Each click handler captures its own Episode, so it keeps
                                    // working on that item even if program is replaced by a later
                                    // load.
                                    final Program.Episode chn = adapter.getItem(i);

                                    v.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {

                                            // A channel with archived_days of 0 only gets the
                                            // shared archive-disabled toast. No request is made
                                            // and no dialog opens.
                                            if (chn.channel.archived_days == 0)
                                            {
                                                toastArchive.show();
                                            }
                                            else
                                            {
                                                // The direct path needs both the channel in the
                                                // user's list and at least one subscription.
                                                // Otherwise the channel's packets are fetched and
                                                // the decision is made from them.
                                                if (User.hasChannel(chn.channel_id) && User.subscriptions.size() != 0)
                                                {
                                                    // A positive history_pos offers the options list.
                                                    // With 0 or less, playback starts at the episode
                                                    // timestamp without asking.
                                                    if (chn.history_pos > 0)
                                                    {
                                                        // The list has no title and no buttons, so its items
                                                        // are the only choices, and the third item is the
                                                        // one that closes it.
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                                        // The items come from R.array.watch_options, and the
                                                        // handler acts by index: 0 resumes, 1 starts from
                                                        // the episode start, 2 closes. Reordering that array
                                                        // changes which action each row runs.
                                                        builder.setItems(options, new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                // The 'which' argument contains the index position
                                                                // of the selected item
                                                                if (which == 0)
                                                                {
                                                                    // Availability comes from the user's own channel
                                                                    // entry, not from chn.channel.
                                                                    if (User.getChannel(chn.channel.id).isAvailable)
                                                                    {
                                                                        // Tablets get ChannelActivity and phones
                                                                        // PhoneChannelActivity, chosen by the same isTablet
                                                                        // resource that drives the layout choices in
                                                                        // onCreate.
                                                                        Intent watchIntent = null;
                                                                        if (getResources().getBoolean(R.bool.isTablet)) {
                                                                            watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                                                                        } else {
                                                                            watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                                                                        }
                                                                        // Every episode launch sends the same six extras:
                                                                        // channel_id, timestamp, duration, channel_ar,
                                                                        // channel_name and caller set to "program". Only
                                                                        // timestamp differs between resume and start.
                                                                        watchIntent.putExtra("channel_id", chn.channel_id);
                                                                        // The resume point is the episode start plus the
                                                                        // saved offset. For example, timestamp 1000 and
                                                                        // history_pos 300 give 1300, in whatever unit the
                                                                        // two share.
                                                                        watchIntent.putExtra("timestamp", chn.timestamp + chn.history_pos);
                                                                        watchIntent.putExtra("duration", chn.duration);
                                                                        watchIntent.putExtra("channel_ar", chn.channel.ar);
                                                                        watchIntent.putExtra("channel_name", chn.channel.name);
                                                                        watchIntent.putExtra("caller", "program");
                                                                        // If the player finishes with result code 1,
                                                                        // onActivityResult closes this page as well, since
                                                                        // it reacts to the result code alone.
                                                                        startActivityForResult(watchIntent, 0);
                                                                    }
                                                                    else
                                                                    {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                                                        // User.getChannel is used here without a null check.
                                                                        // On this direct path that relies on User.hasChannel
                                                                        // having been true in the gate above.
                                                                        if (User.getChannel(chn.channel.id).access_errors.size() > 0)
                                                                        {
                                                                            // The dialog shows the first access error of the
                                                                            // user's channel entry. With none, it shows the
                                                                            // generic not-accessible text.
                                                                            builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(chn.channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                                                                    new DialogInterface.OnClickListener()
                                                                                    {
                                                                                        public void onClick(DialogInterface dialog, int id)
                                                                                        {
                                                                                            dialog.cancel();
                                                                                        }
                                                                                    });
                                                                            // setCancelable(false) means back and outside taps
                                                                            // do not dismiss this dialog, so only OK closes it.
                                                                            AlertDialog alert = builder.create();
                                                                            alert.show();
                                                                        }
                                                                        else
                                                                        {
                                                                            builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                                                                    new DialogInterface.OnClickListener()
                                                                                    {
                                                                                        public void onClick(DialogInterface dialog, int id)
                                                                                        {
                                                                                            dialog.cancel();
                                                                                        }
                                                                                    });
                                                                            AlertDialog alert = builder.create();
                                                                            alert.show();
                                                                        }
                                                                    }
                                                                }
                                                                // Option 1 uses the episode's own timestamp and
                                                                // ignores history_pos.
                                                                if (which == 1)
                                                                {
                                                                    if (User.getChannel(chn.channel.id).isAvailable)
                                                                    {
                                                                        Intent watchIntent = null;
                                                                        if (getResources().getBoolean(R.bool.isTablet)) {
                                                                            watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                                                                        } else {
                                                                            watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                                                                        }
                                                                        watchIntent.putExtra("channel_id", chn.channel_id);
                                                                        watchIntent.putExtra("timestamp", chn.timestamp);
                                                                        watchIntent.putExtra("duration", chn.duration);
                                                                        watchIntent.putExtra("channel_ar", chn.channel.ar);
                                                                        watchIntent.putExtra("channel_name", chn.channel.name);
                                                                        watchIntent.putExtra("caller", "program");
                                                                        startActivityForResult(watchIntent, 0);
                                                                    }
                                                                    else
                                                                    {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                                                        if (User.getChannel(chn.channel.id).access_errors.size() > 0)
                                                                        {
                                                                            builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(chn.channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                                                                    new DialogInterface.OnClickListener()
                                                                                    {
                                                                                        public void onClick(DialogInterface dialog, int id)
                                                                                        {
                                                                                            dialog.cancel();
                                                                                        }
                                                                                    });
                                                                            AlertDialog alert = builder.create();
                                                                            alert.show();
                                                                        }
                                                                        else
                                                                        {
                                                                            builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                                                                    new DialogInterface.OnClickListener()
                                                                                    {
                                                                                        public void onClick(DialogInterface dialog, int id)
                                                                                        {
                                                                                            dialog.cancel();
                                                                                        }
                                                                                    });
                                                                            AlertDialog alert = builder.create();
                                                                            alert.show();
                                                                        }
                                                                    }
                                                                }
                                                                // Option 2 only closes the list.
                                                                if (which == 2)
                                                                {
                                                                    // A list dialog built with setItems closes itself
                                                                    // when an item is picked, so this cancel only makes
                                                                    // the close explicit.
                                                                    dialog.cancel();
                                                                }
                                                            }
                                                        });
                                                        // The list is cancelable by default, so back or an
                                                        // outside tap dismisses it without starting any
                                                        // playback.
                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    }
                                                    else
                                                    {
                                                        // With no saved position, playback starts at the
                                                        // episode timestamp with no prompt.
                                                        if (User.getChannel(chn.channel.id).isAvailable)
                                                        {
                                                            Intent watchIntent = null;
                                                            if (getResources().getBoolean(R.bool.isTablet)) {
                                                                watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                                                            } else {
                                                                watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                                                            }
                                                            watchIntent.putExtra("channel_id", chn.channel_id);
                                                            watchIntent.putExtra("timestamp", chn.timestamp);
                                                            watchIntent.putExtra("duration", chn.duration);
                                                            watchIntent.putExtra("channel_ar", chn.channel.ar);
                                                            watchIntent.putExtra("channel_name", chn.channel.name);
                                                            watchIntent.putExtra("caller", "program");
                                                            startActivityForResult(watchIntent, 0);
                                                        }
                                                        else
                                                        {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                                            if (User.getChannel(chn.channel.id).access_errors.size() > 0)
                                                            {
                                                                builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(chn.channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                                                        new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(DialogInterface dialog, int id)
                                                                            {
                                                                                dialog.cancel();
                                                                            }
                                                                        });
                                                                AlertDialog alert = builder.create();
                                                                alert.show();
                                                            }
                                                            else
                                                            {
                                                                builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                                                        new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(DialogInterface dialog, int id)
                                                                            {
                                                                                dialog.cancel();
                                                                            }
                                                                        });
                                                                AlertDialog alert = builder.create();
                                                                alert.show();
                                                            }
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    // This is the fallback: ask the server which packets
                                                    // carry this channel, then decide from the user's
                                                    // subscriptions to them.
                                                    Api24htv api = Api24htv.getInstance(ProgramActivity.this);

                                                    // Asks which packets carry the channel. The success
                                                    // callback parses them and then chooses between
                                                    // playback and the overlay. The error callback below
                                                    // shows a short toast.
                                                    api.getChannelPacket(chn.channel.id, new APICallback()
                                                    {
                                                        @Override
                                                        public void callback(Object s1, Object s2)
                                                        {
                                                            // The list is created outside the try, but it is
                                                            // used only after the whole reply has parsed. A
                                                            // partial parse never reaches showDialog.
                                                            ArrayList<Packet> packets = new ArrayList<>();
                                                            try
                                                            {
                                                                // Any reply that is not an array throws here and
                                                                // goes to the catch, so neither playback nor the
                                                                // overlay happens.
                                                                JSONArray res = new JSONArray(s1.toString());
                                                                boolean hasSubscription = false;
                                                                // hasSubscription ends true if any packet has a
                                                                // subscription that is not paused. A paused one
                                                                // alone does not count. Every packet is still
                                                                // collected for the dialog.
                                                                for (int i = 0; i < res.length(); i++)
                                                                {
                                                                    // Each element becomes a Packet and is kept in reply
                                                                    // order, which is also the order of the rows in the
                                                                    // overlay.
                                                                    Packet pack = new Packet(res.getJSONObject(i));
                                                                    packets.add(pack);
                                                                    // && short-circuits, so getSubscription is read only
                                                                    // for packets the user holds. For example, with
                                                                    // packet A held but paused and packet B held and
                                                                    // active, A leaves the flag false and B sets it
                                                                    // true.
                                                                    if (User.hasSubscription(pack.id) && !User.getSubscription(pack.id).is_paused)
                                                                        hasSubscription = true;
                                                                }
                                                                // When an active subscription is found, the same
                                                                // watch flow as the direct path runs.
                                                                if (hasSubscription)
                                                                {
                                                                    // From here this branch does the same as the direct
                                                                    // path, except that every User.getChannel result is
                                                                    // checked for null before use.
                                                                    if (chn.history_pos > 0)
                                                                    {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                                                        builder.setItems(options, new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(DialogInterface dialog, int which)
                                                                            {
                                                                                // The 'which' argument contains the index position
                                                                                // of the selected item
                                                                                if (which == 0)
                                                                                {
                                                                                    if (User.getChannel(chn.channel.id) != null && User.getChannel(chn.channel.id).isAvailable)
                                                                                    {
                                                                                        Intent watchIntent = null;
                                                                                        if (getResources().getBoolean(R.bool.isTablet)) {
                                                                                            watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                                                                                        } else {
                                                                                            watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                                                                                        }
                                                                                        watchIntent.putExtra("channel_id", chn.channel_id);
                                                                                        watchIntent.putExtra("timestamp", chn.timestamp + chn.history_pos);
                                                                                        watchIntent.putExtra("duration", chn.duration);
                                                                                        watchIntent.putExtra("channel_ar", chn.channel.ar);
                                                                                        watchIntent.putExtra("channel_name", chn.channel.name);
                                                                                        watchIntent.putExtra("caller", "program");
                                                                                        startActivityForResult(watchIntent, 0);
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                                                                        if (User.getChannel(chn.channel.id) != null && User.getChannel(chn.channel.id).access_errors.size() > 0)
                                                                                        {
                                                                                            builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(chn.channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                                                                                    new DialogInterface.OnClickListener()
                                                                                                    {
                                                                                                        public void onClick(DialogInterface dialog, int id)
                                                                                                        {
                                                                                                            dialog.cancel();
                                                                                                        }
                                                                                                    });
                                                                                            AlertDialog alert = builder.create();
                                                                                            alert.show();
                                                                                        }
                                                                                        else
                                                                                        {
                                                                                            builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                                                                                    new DialogInterface.OnClickListener()
                                                                                                    {
                                                                                                        public void onClick(DialogInterface dialog, int id)
                                                                                                        {
                                                                                                            dialog.cancel();
                                                                                                        }
                                                                                                    });
                                                                                            AlertDialog alert = builder.create();
                                                                                            alert.show();
                                                                                        }
                                                                                    }
                                                                                }
                                                                                if (which == 1)
                                                                                {
                                                                                    if (User.getChannel(chn.channel.id) != null && User.getChannel(chn.channel.id).isAvailable)
                                                                                    {
                                                                                        Intent watchIntent = null;
                                                                                        if (getResources().getBoolean(R.bool.isTablet)) {
                                                                                            watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                                                                                        } else {
                                                                                            watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                                                                                        }
                                                                                        watchIntent.putExtra("channel_id", chn.channel_id);
                                                                                        watchIntent.putExtra("timestamp", chn.timestamp);
                                                                                        watchIntent.putExtra("duration", chn.duration);
                                                                                        watchIntent.putExtra("channel_ar", chn.channel.ar);
                                                                                        watchIntent.putExtra("channel_name", chn.channel.name);
                                                                                        watchIntent.putExtra("caller", "program");
                                                                                        startActivityForResult(watchIntent, 0);
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                                                                        if (User.getChannel(chn.channel.id) != null && User.getChannel(chn.channel.id).access_errors.size() > 0)
                                                                                        {
                                                                                            builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(chn.channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                                                                                    new DialogInterface.OnClickListener()
                                                                                                    {
                                                                                                        public void onClick(DialogInterface dialog, int id)
                                                                                                        {
                                                                                                            dialog.cancel();
                                                                                                        }
                                                                                                    });
                                                                                            AlertDialog alert = builder.create();
                                                                                            alert.show();
                                                                                        }
                                                                                        else
                                                                                        {
                                                                                            builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                                                                                    new DialogInterface.OnClickListener()
                                                                                                    {
                                                                                                        public void onClick(DialogInterface dialog, int id)
                                                                                                        {
                                                                                                            dialog.cancel();
                                                                                                        }
                                                                                                    });
                                                                                            AlertDialog alert = builder.create();
                                                                                            alert.show();
                                                                                        }
                                                                                    }
                                                                                }
                                                                                if (which == 2)
                                                                                {
                                                                                    dialog.cancel();
                                                                                }
                                                                            }
                                                                        });
                                                                        AlertDialog alert = builder.create();
                                                                        alert.show();
                                                                    }
                                                                    else
                                                                    {
                                                                        // The user may not hold this channel here, so the
                                                                        // entry from User.getChannel is null-checked. A null
                                                                        // entry leads to the generic not-accessible message.
                                                                        if (User.getChannel(chn.channel.id) != null && User.getChannel(chn.channel.id).isAvailable)
                                                                        {
                                                                            Intent watchIntent = null;
                                                                            if (getResources().getBoolean(R.bool.isTablet)) {
                                                                                watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                                                                            } else {
                                                                                watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                                                                            }
                                                                            watchIntent.putExtra("channel_id", chn.channel_id);
                                                                            watchIntent.putExtra("timestamp", chn.timestamp);
                                                                            watchIntent.putExtra("duration", chn.duration);
                                                                            watchIntent.putExtra("channel_ar", chn.channel.ar);
                                                                            watchIntent.putExtra("channel_name", chn.channel.name);
                                                                            watchIntent.putExtra("caller", "program");
                                                                            startActivityForResult(watchIntent, 0);
                                                                        }
                                                                        else
                                                                        {
                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                                                            // The entry is null-checked again. Without it, or
                                                                            // without errors, the generic text is used.
                                                                            if (User.getChannel(chn.channel.id) != null && User.getChannel(chn.channel.id).access_errors.size() > 0)
                                                                            {
                                                                                builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(chn.channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                                                                        new DialogInterface.OnClickListener()
                                                                                        {
                                                                                            public void onClick(DialogInterface dialog, int id)
                                                                                            {
                                                                                                dialog.cancel();
                                                                                            }
                                                                                        });
                                                                                AlertDialog alert = builder.create();
                                                                                alert.show();
                                                                            }
                                                                            else
                                                                            {
                                                                                builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                                                                        new DialogInterface.OnClickListener()
                                                                                        {
                                                                                            public void onClick(DialogInterface dialog, int id)
                                                                                            {
                                                                                                dialog.cancel();
                                                                                            }
                                                                                        });
                                                                                AlertDialog alert = builder.create();
                                                                                alert.show();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                else
                                                                if (User.subscriptions.size() == 0)
                                                                {
                                                                    if (User.hasChannel(chn.channel_id))
                                                                        showDialog(packets, getString(R.string.archive));
                                                                    else
                                                                        showDialog(packets, chn.channel.name);
                                                                }
                                                                else
                                                                    showDialog(packets, chn.channel.name);
                                                            } catch (JSONException e) {
                                                                // A malformed packet reply is only logged, and no
                                                                // dialog appears.
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, new APICallback()
                                                    {
                                                        // A failure shows a short error toast.
                                                        @Override
                                                        public void callback(Object s1, Object s2)
                                                        {
                                                            Toast.makeText(ProgramActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });

                                    // The row is added in schedule order, after its click listener
                                    // is in place.
                                    episodesList.addView(v);
                                }

                                // addView already requests a new layout, so this call only asks
                                // for one more drawing pass of the container.
                                episodesList.invalidate();

                                // returnedFromPlayer is consumed once. After coming back from the
                                // player, the flag is reset and the scroll position is kept.
                                // Otherwise, in landscape, the page scrolls down to the episode
                                // list.
                                if (!Garbage.returnedFromPlayer)
                                {
                                    // Portrait never scrolls automatically. In landscape the
                                    // posted runnable reads episodesList.getTop when it runs, not
                                    // when it is posted.
                                    if (width > height)
                                        mHandler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // The target is the list top minus 15dp, e.g. 45px
                                                // at density 3. Posting runs the scroll after this
                                                // callback has returned.
                                                pageScroll.smoothScrollTo(0, (int)(episodesList.getTop() - (15 * density)));
                                            }
                                        });
                                }
                                else
                                    Garbage.returnedFromPlayer = false;
                            } catch (JSONException e) {
                                // The JSON steps come before the list is cleared, so a malformed
                                // schedule leaves the previous rows visible and is only logged.
                                e.printStackTrace();
                            }
                        }
                    }, new APICallback()
                    {
                        @Override
                        public void callback(Object s1, Object s2)
                        {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback()
        {
            @Override
            public void callback(Object s1, Object s2)
            {

            }
        });
    }

    /**
     * This fills and shows the packet overlay. An archive-string name gets the tariff text, and
     * any other name lists the given packets under it.
     */
    @Override
    public void showDialog(final ArrayList<Packet> packets, String channel_name)
    {
        // Even an empty listener makes the overlay clickable, so taps on it do not reach the page
        // beneath.
        dialog_to_profile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });

        // The archive string works as a marker. A channel whose name equals it exactly also takes
        // this path. In this branch the packet rows are not rebuilt.
        if (channel_name.equals(getString(R.string.archive)))
            dialog_channel_name.setText(getString(R.string.archive_in_tariffs));
        else
        {
            // This produces text such as: channel "X" followed by the packets phrase and a colon.
            dialog_channel_name.setText(getString(R.string.channel) + " \"" + channel_name + "\"" + getString(R.string.in_following_packets) + ":");

            // A new adapter is made on each call, and packets_list is cleared first, so the
            // overlay lists only the packets of the current call.
            PacketListAdapter adapter = new PacketListAdapter(this, R.layout.packet_list_item, packets);
            packets_list.removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++)
            {
                // A null recycled view makes the adapter build a new row each time, which the
                // container then keeps.
                View v = adapter.getView(i, null, packets_list);
                packets_list.addView(v);
            }
        }

        // The overlay is made visible only after its text and rows are ready, so it never appears
        // half filled.
        dialog_to_profile.setVisibility(View.VISIBLE);
        // bringToFront draws the overlay above its sibling views.
        dialog_to_profile.bringToFront();
    }

    /**
     * This variant does nothing on this screen.
     */
    @Override
    public void showParentalDialog(Video.Episode program)
    {

    }

    /**
     * This slides the PIN panel in, waits for four characters, then on a match launches the
     * channel with no timestamp or duration.
     */
    @Override
    public void showParentalDialog(final Channel channel)
    {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        // The real display height is final, so the key listener captures it and later uses it as
        // the distance to slide the panel away.
        final float height = (float)size.y;
        // translationY 0 slides the panel up from its off-screen start. It must have been pushed
        // down first, or nothing visibly moves.
        parentPinLayout.animate().translationY(0);
        // An empty listener still makes the panel clickable, so taps on it are consumed instead of
        // reaching the page.
        parentPinLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });

        // This replaces any earlier key listener on the field, including one the episode variant
        // installed, so only this channel flow reacts to the PIN.
        code.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent)
            {
                // The timing is the same as in the episode variant: the check runs on the key-up
                // of the fourth digit. Returning true at length 4 stops the field from taking
                // further keys through this listener.
                if (code.length() == 4)
                {
                    // The comparison is an exact string match against User.parent_control_pin, so
                    // leading zeros count.
                    if (User.parent_control_pin.equals(code.getText().toString()))
                    {
                        // Sliding the panel down by the real screen height hides it again. The
                        // listener does nothing at any stage.
                        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator)
                            {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                        // The channel is looked up in User again, so availability follows the
                        // user's channel entry rather than the passed Channel.
                        if (User.getChannel(channel.id).isAvailable)
                        {
                            Intent watchIntent = null;
                            if (getResources().getBoolean(R.bool.isTablet)) {
                                watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                            } else {
                                watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                            }
                            // Unlike the episode paths, this sends no timestamp or duration.
                            watchIntent.putExtra("channel_id", channel.id);
                            // channel_ar and channel_name come from the Channel that was passed
                            // in, while availability was read from User's own entry for that id.
                            watchIntent.putExtra("channel_ar", channel.ar);
                            watchIntent.putExtra("channel_name", channel.name);
                            watchIntent.putExtra("caller", "program");
                            // The field is emptied and the keyboard closed before the player
                            // starts.
                            code.setText("");
                            code.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                            // The player is started after the keyboard is hidden, while the panel
                            // may still be sliding away. Nothing waits for the animation to end.
                            startActivityForResult(watchIntent, 0);
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                            // Like the availability check above, this reads User.getChannel
                            // without a null check, so this overload expects the channel to be in
                            // the user's list.
                            if (User.getChannel(channel.id).access_errors.size() > 0)
                            {
                                builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            else
                            {
                                builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }
                    else
                    {
                        // On a wrong PIN the entry is wiped and the panel slides away with no
                        // message.
                        code.setText("");
                        // As in hideParental, the field is emptied and the keyboard closed, so the
                        // next prompt starts with no characters.
                        code.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator)
                            {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }
                    return true;
                }
                // At any other length the key goes through to the field, so digits are typed
                // normally until the fourth one arrives.
                return false;
            }
        });
        // SHOW_IMPLICIT is only a request, and the system may leave the keyboard hidden.
        code.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * This is the episode variant: after a correct PIN it runs the same watch flow as the episode
     * list, including the options list for a saved position.
     */
    @Override
    public void showParentalDialog(final Program.Episode chn)
    {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        // Read when the panel opens. The key listener uses it as the distance for the slide-out
        // after either outcome.
        final float height = (float)size.y;
        // This slides the panel into view from below the screen.
        parentPinLayout.animate().translationY(0);
        // The listener consumes taps on the panel.
        parentPinLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });

        // This replaces any earlier key listener on the field. After this call, the channel
        // variant's handling no longer runs.
        code.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent)
            {
                // This key listener runs before the field applies the key. On the key-down of the
                // fourth digit the length is still 3, so the PIN check fires on that digit's
                // key-up. Returning true from length 4 on consumes every later key, so this path
                // cannot add a fifth character.
                if (code.length() == 4)
                {
                    // The typed text must equal User.parent_control_pin exactly, so "0123" and
                    // "123" are different PINs.
                    if (User.parent_control_pin.equals(code.getText().toString()))
                    {
                        // The panel starts sliding away before any dialog or player opens, and the
                        // launch below does not wait for the animation to end.
                        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator)
                            {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                        // The keyboard is closed before any options list or player opens.
                        code.setText("");
                        code.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                        // As in the episode list, a positive history_pos offers the options and
                        // otherwise playback starts at the timestamp.
                        if (chn.history_pos > 0)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    if (which == 0)
                                    {
                                        // User.getChannel is read without a null check here, so
                                        // this variant expects the episode's channel to be in the
                                        // user's list.
                                        if (User.getChannel(chn.channel.id).isAvailable)
                                        {
                                            Intent watchIntent = null;
                                            if (getResources().getBoolean(R.bool.isTablet)) {
                                                watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                                            } else {
                                                watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                                            }
                                            watchIntent.putExtra("channel_id", chn.channel_id);
                                            // The resume point is the timestamp plus history_pos,
                                            // e.g. 1000 + 300 = 1300.
                                            watchIntent.putExtra("timestamp", chn.timestamp + chn.history_pos);
                                            watchIntent.putExtra("duration", chn.duration);
                                            watchIntent.putExtra("channel_ar", chn.channel.ar);
                                            watchIntent.putExtra("channel_name", chn.channel.name);
                                            watchIntent.putExtra("caller", "program");
                                            startActivityForResult(watchIntent, 0);
                                        }
                                        else
                                        {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                            if (User.getChannel(chn.channel.id).access_errors.size() > 0)
                                            {
                                                builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(chn.channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int id)
                                                            {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                            else
                                            {
                                                builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int id)
                                                            {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                        }
                                    }
                                    if (which == 1)
                                    {
                                        if (User.getChannel(chn.channel.id).isAvailable)
                                        {
                                            Intent watchIntent = null;
                                            if (getResources().getBoolean(R.bool.isTablet)) {
                                                watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                                            } else {
                                                watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                                            }
                                            watchIntent.putExtra("channel_id", chn.channel_id);
                                            watchIntent.putExtra("timestamp", chn.timestamp);
                                            watchIntent.putExtra("duration", chn.duration);
                                            watchIntent.putExtra("channel_ar", chn.channel.ar);
                                            watchIntent.putExtra("channel_name", chn.channel.name);
                                            watchIntent.putExtra("caller", "program");
                                            startActivityForResult(watchIntent, 0);
                                        }
                                        else
                                        {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                            if (User.getChannel(chn.channel.id).access_errors.size() > 0)
                                            {
                                                builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(chn.channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int id)
                                                            {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                            else
                                            {
                                                builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int id)
                                                            {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                        }
                                    }
                                    if (which == 2)
                                    {
                                        dialog.cancel();
                                    }
                                }
                            });
                            // This list offers the same three options, in the same index order, as
                            // the list on the episode rows.
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else
                        {
                            if (User.getChannel(chn.channel.id).isAvailable)
                            {
                                Intent watchIntent = null;
                                if (getResources().getBoolean(R.bool.isTablet)) {
                                    watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                                } else {
                                    watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                                }
                                watchIntent.putExtra("channel_id", chn.channel_id);
                                watchIntent.putExtra("timestamp", chn.timestamp);
                                watchIntent.putExtra("duration", chn.duration);
                                watchIntent.putExtra("channel_ar", chn.channel.ar);
                                watchIntent.putExtra("channel_name", chn.channel.name);
                                watchIntent.putExtra("caller", "program");
                                startActivityForResult(watchIntent, 0);
                            }
                            else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                                if (User.getChannel(chn.channel.id).access_errors.size() > 0)
                                {
                                    builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(chn.channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                                else
                                {
                                    builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        }
                    }
                    else
                    {
                        // A wrong PIN shows a short toast before the panel slides away.
                        Toast.makeText(ProgramActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                        // The field is emptied before the slide-out begins. Focus and the keyboard
                        // are dropped after it starts, so the next prompt opens with an empty
                        // field.
                        code.setText("");

                        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator)
                            {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                        code.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    }
                    return true;
                }
                // Shorter input passes through to the field as normal typing.
                return false;
            }
        });
    }

    /**
     * This variant does nothing on this screen.
     */
    @Override
    public void showParentalDialog(UserProfile target)
    {

    }

    /**
     * This variant does nothing on this screen.
     */
    @Override
    public void showParentalDialog(int id)
    {

    }

    /**
     * Bound to cancelDialog: this slides the PIN panel below the real screen height, clears the
     * field and closes the keyboard.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental()
    {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        // The real height is read when this is called, so the panel ends just below the physical
        // screen even after a rotation.
        final float height = (float)size.y;
        // setListener replaces any listener set earlier on this view's animator. The empty one
        // here means no earlier end action can run when this slide finishes.
        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Emptying the field matters because the key listeners check length 4. A field left at
        // four characters would trigger the PIN check on the very next key.
        code.setText("");
        code.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    @OnClick(R.id.cancel)
    public void hideDialog()
    {
        // This only hides the overlay. Its rows stay in packets_list until the next showDialog
        // call with a channel name clears them.
        dialog_to_profile.setVisibility(View.GONE);
    }

    /**
     * This opens MainActivity with page -1 and hides the overlay at once, without waiting for a
     * result.
     */
    @OnClick(R.id.toProfile)
    public void toProfile()
    {
        Intent intent = new Intent(ProgramActivity.this, MainActivity.class);
        intent.putExtra("page", -1);
        // Request code 0 again, so a result code of 1 from MainActivity also closes this page
        // through onActivityResult.
        startActivityForResult(intent, 0);
        dialog_to_profile.setVisibility(View.GONE);
    }

    /**
     * position indexes program.schedule, so the list this listener serves must hold the same
     * episodes in the same order. Unlike the row handlers above, it checks neither archived_days
     * nor history_pos.
     */
    private class EpisodeClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
        {
            // The episode is taken from the current program.schedule at click time, not from the
            // adapter row, so it reflects the last schedule reply.
            final Program.Episode chn = program.schedule.get(position);

            // This has the same gate as the episode rows: channel held and at least one
            // subscription.
            if (User.hasChannel(chn.channel_id) && User.subscriptions.size() != 0)
            {
                // User.getChannel is read without a null check, relying on the hasChannel test in
                // the gate above.
                if (User.getChannel(chn.channel.id).isAvailable)
                {
                    Intent watchIntent = null;
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        watchIntent = new Intent(ProgramActivity.this, ChannelActivity.class);
                    } else {
                        watchIntent = new Intent(ProgramActivity.this, PhoneChannelActivity.class);
                    }
                    // Always plays from the episode's own timestamp. There is no resume option
                    // here.
                    watchIntent.putExtra("channel_id", chn.channel_id);
                    watchIntent.putExtra("timestamp", chn.timestamp);
                    watchIntent.putExtra("channel_ar", chn.channel.ar);
                    watchIntent.putExtra("duration", chn.duration);
                    watchIntent.putExtra("channel_name", chn.channel.name);
                    watchIntent.putExtra("caller", "program");
                    startActivityForResult(watchIntent, 0);
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgramActivity.this);
                    if (User.getChannel(chn.channel.id).access_errors.size() > 0)
                    {
                        builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(chn.channel.id).access_errors.get(0)).setCancelable(false).setPositiveButton("ОК",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else
                    {
                        builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false).setPositiveButton("ОК",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
            else
            {
                // The Channel is kept in a final local so the callback reads the same object even
                // if program is replaced by a later load in the meantime.
                final Channel channel = chn.channel;

                Api24htv api = Api24htv.getInstance(ProgramActivity.this);

                // Packets are fetched only to build the overlay, and no subscription check decides
                // playback here.
                api.getChannelPacket(channel.id, new APICallback()
                {
                    @Override
                    public void callback(Object s1, Object s2)
                    {
                        ArrayList<Packet> packets = new ArrayList<Packet>();
                        JSONArray res = null;
                        try
                        {
                            // A reply that is not an array throws and goes to the catch, so no
                            // overlay appears.
                            res = new JSONArray(s1.toString());
                            for (int i = 0; i < res.length(); i++)
                            {
                                packets.add(new Packet(res.getJSONObject(i)));
                            }

                            // This makes the same choice as in the episode list. Passing the
                            // archive string as the name switches showDialog to the tariff text.
                            if (User.subscriptions.size() == 0)
                            {
                                if (User.hasChannel(chn.channel_id))
                                {
                                    showDialog(packets, getString(R.string.archive));
                                }
                                else
                                    showDialog(packets, channel.name);
                            }
                            else
                                showDialog(packets, channel.name);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback()
                {
                    // A failed request shows nothing here, because this error callback is empty,
                    // while the row fallback shows an error toast.
                    @Override
                    public void callback(Object s1, Object s2)
                    {
                    }
                });
            }
        }
    }

    /**
     * Result code 1, the value of RESULT_FIRST_USER, is passed on and this page closes, so a chain
     * of screens can unwind. Any other code keeps this page open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // requestCode and data are ignored, so any screen launched from here that returns 1 closes
        // this page. Any other result keeps the page open, and onResume reloads it.
        if (resultCode == 1)
        {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * The field initializer runs while the activity is constructed, before onCreate assigns the
     * toast, so the declaration's position in the class has no effect on that order.
     */
    private Toast toastArchive = null;

    /**
     * This toggles the favourite state of the program from the last load and updates the star. On
     * a JSON error the icon is left unchanged.
     */
    @OnClick(R.id.addToFav)
    public void addToFav()
    {
        if (program == null)
            return;
        // An empty string from isInFav means the program is not a favourite, so this branch adds
        // it.
        if (User.isInFav(program).equals(""))
        {
            try
            {
                // Takes the program id and this activity. If it throws JSONException, the icon
                // update below is skipped and the star keeps its old state.
                User.addProgramToFavorites(program.id, this);
                if (getResources().getBoolean(R.bool.isTablet))
                {
                    addToFavImg.setImageDrawable(getResources().getDrawable(R.drawable.star_fav));
                    addToFavText.setText(getString(R.string.remove_from_fav));
                }
                else
                    mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // The non-empty value from isInFav is the removal key.
            User.removeFromFavorites(User.isInFav(program), this);
            // The icons change as soon as the removal call returns, with no further check of the
            // favourites.
            if (getResources().getBoolean(R.bool.isTablet))
            {
                addToFavImg.setImageDrawable(getResources().getDrawable(R.drawable.star_not_fav));
                addToFavText.setText(getString(R.string.add_to_fav));
            }
            else
                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up finishes without setResult, so the caller receives RESULT_CANCELED, which is 0, and
        // does not close in turn.
        switch (item.getItemId()){
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first closes the packet overlay if it is visible. Otherwise default handling applies,
     * which includes the PIN panel state.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every key press is logged at error level, together with the back key's code for
        // comparison.
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        if (keyCode == KeyEvent.KEYCODE_BACK && dialog_to_profile.getVisibility() == View.VISIBLE)
        {
            hideDialog();
            return true;
        }
        // In every other case the default handling applies. For back, that leads to onBackPressed
        // and this page closes.
        return super.onKeyDown(keyCode, event);
    }
}
