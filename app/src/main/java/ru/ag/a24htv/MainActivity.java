/*
 * Main screen that hosts a navigation drawer and swaps pages into fragment_container. Drawer
 * entries are two fixed items followed by program filters and video filters fetched from the API,
 * and selectItem turns a drawer position into a fragment by index arithmetic over the static
 * Garbage lists. onCreate binds views and shows the page from the "page" intent extra; each
 * onResume calls loadData, which refills shared Garbage and User lists and rebuilds the drawer
 * once both filter requests have answered. Overlay panels are also run here: the packet dialog, a
 * promo modal, a spinner and a parental PIN panel slid on and off screen by translationY.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.MainFragments.LivesFragment;
import ru.ag.a24htv.MainFragments.MovieFragment;
import ru.ag.a24htv.MainFragments.RecomendationsFragment;
import ru.ag.a24htv.MainFragments.ShowsFragment;
import ru.ag.a24htv.MainFragments.VODSubfilterFragment;
import ru.ag.a24htv.MainFragments.VideosFragment;
import ru.ag.a24htv.ProfileFragments.ProfileFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener, HasBuyDialog {
    /**
     * Key of the intent extra holding the drawer position; onCreate and selectItem use the same
     * "page" literal directly.
     */
    public static final String PAGE = "page";

    @InjectView(R.id.title)
    TextView mTitleTextView;

    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @InjectView(R.id.left_drawer)
    StickyListHeadersListView mDrawerList;

    @InjectView(R.id.drawer_pane)
    RelativeLayout mDrawerPane;

    @InjectView(R.id.search)
    public ImageView mSearchWidget;
    @InjectView(R.id.user_phone_container)
    RelativeLayout user_phone_container;

    @InjectView(R.id.dialog_to_profile)
    RelativeLayout dialog_to_profile;
    @InjectView(R.id.dialog_channel_name)
    TextView dialog_channel_name;
    @InjectView(R.id.packets_list)
    LinearLayout packets_list;

    @InjectView(R.id.parentPinLayout)
    LinearLayout parentPinLayout;
    @InjectView(R.id.code)
    EditText code;

    @InjectView(R.id.current_profile_name)
    TextView current_profile_name;
    @InjectView(R.id.current_profile)
    public SelectableRoundedImageView current_profile_img;
    @InjectView(R.id.profileBackground)
    ImageView profileBackground;
    @InjectView(R.id.profileBlur)
    BlurringView profileBlur;
    @InjectView(R.id.modalBlur)
    BlurringView modalBlur;
    @InjectView(R.id.toProfileImg)
    ImageView toProfileImg;

    /**
     * Created in onCreate; onPostCreate, onOptionsItemSelected and onConfigurationChanged forward
     * to it to keep the drawer indicator and home button in step with the drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Replaced on every loadData and used by checkFilters to reschedule itself.
     */
    private Handler mHandler;
    /**
     * Page fragment last placed in fragment_container by selectItem or loadProfile, or null when
     * the last selectItem matched no page. Back-key handling, onActivityResult, the filter
     * callbacks and PIN requests 1 and 2 all read it, several of them by checking its class name.
     */
    private Fragment fragment;
    /**
     * Built once so the second back press can cancel the same toast that the first press showed.
     */
    private Toast exitToast;
    private DrawerAdapter menuAdapter;
    /**
     * Kept so showParentalDialog(int) can remove the watcher it added last time; without that each
     * call would add another watcher and one typed PIN would be handled once per earlier request.
     */
    private TextWatcher pinWatcher;

    /**
     * Both flags are reset at the start of loadData and each filter callback sets its own, so the
     * drawer is rebuilt only by whichever of the two responses arrives second.
     */
    private boolean programFiltersLoaded = false;
    private boolean videoFiltersLoaded = false;
    /**
     * Drawer position of the current page, which is also its index in filters: 0 recommendations,
     * 1 live channels, then program filters, then video filters. loadProfile leaves it unchanged,
     * so it can be 0 while the settings page is showing.
     */
    public int current_position;

    @InjectView(R.id.progressBar3)
    public ProgressBar progress;

    public String[] mMenuTitles;
    /**
     * Drawer entries in display order, shared with menuAdapter and rebuilt in place by loadData.
     * Entries 0 and 1 carry ids -2 and -1; later ones carry the server id and name of each program
     * filter and then each video filter.
     */
    public ArrayList<ItemOfMenu> filters;

    /**
     * One drawer row: a filter id, or -2 or -1 for the two fixed entries, plus the title shown
     * both in the list and in the toolbar.
     */
    public class ItemOfMenu {
        public int id = -2;
        public String title = "";

        public ItemOfMenu(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /**
     * Title of the current page; onDrawerClosed puts it back into the toolbar unless page 0 is
     * showing its default title.
     */
    String mTitle;

    @InjectView(R.id.custom_toolbar)
    RelativeLayout customToolbar;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to follow setContentView, because every bound view is looked up in the
        // layout just inflated; a missing id fails at this point.
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);

        // Tablets follow the sensor and may rotate; phones are locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        exitToast = Toast.makeText(this, getString(R.string.press_back_to_exit), Toast.LENGTH_SHORT);

        // Pixels per density-independent pixel, used below to turn the 300 dp tablet drawer width
        // into pixels, for example 300 * 2.0 = 600 px on a 2.0 density screen.
        float scaleFactor = this.getResources().getDisplayMetrics().density;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.MainBack));

        }

        // From API 28 the window is laid out under the status and navigation bars, so the toolbar
        // is made taller by the status bar height and padded by it, and the content, spinner and
        // dialog buttons are padded so the bars do not cover them. For a 56 px toolbar and a 24 px
        // status bar the toolbar becomes 80 px and the container gets 80 px of top padding.
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            int tmp = params.height;
            // The cast requires the toolbar's parent to be a FrameLayout; any other parent makes
            // it throw ClassCastException.
            FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            lparams.height = tmp + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(lparams);

            View container = findViewById(R.id.fragment_container);
            container.setPadding(0, lparams.height, 0, 0);



            // The gradient under the navigation bar is shown only in this edge-to-edge mode, sized
            // to the navigation bar height.
            params = findViewById(R.id.navbar_gradient).getLayoutParams();
            params.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(params);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);

            toolbar.setPadding(0,Application24htv.getStatusbarHeight(this),0,0);
            findViewById(R.id.spinnerContainer).setPadding(0,Application24htv.getStatusbarHeight(this),0,Application24htv.getNavbarHeight(this));
            findViewById(R.id.dialog_button_layout).setPadding(0,0,0,Application24htv.getNavbarHeight(this)*2);
        }

        // Starts at the recommendations page; the intent extra read further down can change this.
        current_position = 0;

        // When a toolbar is present it becomes the support action bar, with the home-as-up button
        // that the drawer toggle drives.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        } else {
            customToolbar.setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The initial menu holds only the two fixed entries, so mMenuTitles must have at least two
        // items; loadData appends the filter entries later.
        mMenuTitles = getResources().getStringArray(R.array.menu_array);
        filters = new ArrayList<>();
        filters.add(new ItemOfMenu(-2, mMenuTitles[0]));
        filters.add(new ItemOfMenu(-1, mMenuTitles[1]));

        mTitleTextView.setTypeface(Garbage.fontSemibold);
        dialog_channel_name.setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.bullshittext)).setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.textView)).setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.cancel)).setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.toProfile)).setTypeface(Garbage.fontRegular);


        // The PIN panel is parked just below the screen by translating it down by the real display
        // height, for example 1920 px. On API 28 the navigation and status bar heights are added,
        // giving 1920 + 48 + 24 = 1992 px, because the layout extends under both bars.
        // showParentalDialog slides it back to 0.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        if (Build.VERSION.SDK_INT >= 28) {
            parentPinLayout.setTranslationY((float)(size.y+Application24htv.getNavbarHeight(this)+Application24htv.getStatusbarHeight(this)));
        }
        else {
            parentPinLayout.setTranslationY((float)size.y);
        }

        // Set after the toolbar branch, so the custom toolbar ends up visible whichever branch
        // ran.
        customToolbar.setVisibility(View.VISIBLE);

        // The adapter is given the filters list itself; loadData changes that same list and then
        // calls notifyDataSetChanged instead of building a new adapter.
        menuAdapter = new DrawerAdapter(this, R.layout.drawer_list_item, filters);

        mDrawerList.setAdapter(menuAdapter);
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mTitleTextView.setText(getResources().getText(R.string.app_name));

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            // On close the toolbar shows the app name for page 0, except when the settings page is
            // open, which leaves current_position at 0 but sets mTitle to the settings string.
            public void onDrawerClosed(View view) {
                if (current_position == 0 && !getString(R.string.settings).equals(mTitle)) {
                    mTitleTextView.setText(getResources().getText(R.string.app_name));
                } else {
                    mTitleTextView.setText(mTitle);
                }
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            // Hides the soft keyboard of whatever view has focus, such as the PIN field, so it
            // does not stay up over the drawer.
            public void onDrawerOpened(View drawerView) {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // For certain app_name values the drawer pane and its list get a different background and
        // the profile blur a different overlay color.
        if (Application24htv.app_name.equals("motivtv")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.TextOrange));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.TextOrange));
            profileBlur.setOverlayColor(getResources().getColor(R.color.TextOrangeSemiTrans));
        }

        if (Application24htv.app_name.equals("greenpoint")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.greenpointgreen));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.greenpointgreen));
            profileBlur.setOverlayColor(getResources().getColor(R.color.TextOrangeSemiTrans));
        }

        if (Application24htv.app_name.equals("greenpoint")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.iformuladarkgrey));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.iformuladarkgrey));
            profileBlur.setOverlayColor(getResources().getColor(R.color.TextOrangeSemiTrans));
        }


        mDrawerList.invalidate();

        // Search runs as a separate activity with request code 0; its result comes back through
        // onActivityResult.
        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SearchActivity.class);
                startActivityForResult(i, 0);
            }
        });

        // Without a current profile the activity ends at once with result 1, the same code
        // onActivityResult uses to finish and pass the result up, and none of the setup below
        // runs.
        if (User.current_profile == null) {
            setResult(1);
            Log.e("ACTIVITYFINISH", "NO PROFILE");
            finish();
        } else {

            current_profile_name.setTypeface(Garbage.fontRegular);
            current_profile_name.setText(User.current_profile.profile.name);

            // Each blur view is given the view it renders blurred: the profile background behind
            // the drawer header, and the page container behind the modal.
            profileBlur.setBlurredView(profileBackground);
            modalBlur.setBlurredView(findViewById(R.id.fragment_container));

            // on first creation display the page passed in the intent
            if (savedInstanceState == null) {
                // Only on a fresh start: -1 opens the settings page and any other value is a
                // drawer position. After a recreation savedInstanceState is set, nothing is
                // selected here, and loadData selects current_position later because fragment is
                // still null.
                int page = getIntent().getIntExtra("page", 0);
                Log.e("savedInstanceState1", String.valueOf(page));
                if (page == -1) {
                    loadProfile();
                } else {
                    selectItem(page);
                }
            }

            // The settings page's -1 is not stored, leaving current_position at 0. After a
            // recreation selectItem did not run above, so this line restores the position that
            // loadData then selects.
            if (getIntent().getIntExtra("page", 0) >= 0) {
                current_position = getIntent().getIntExtra("page", 0);
            }

            Log.e("savedInstanceState2", String.valueOf(getIntent().getIntExtra("page", 0)));

            User.loadFavotires(this);
            // Tablets get a fixed 300 dp drawer; phones get a drawer as wide as the screen.
            if (getResources().getBoolean(R.bool.isTablet)) {
                ViewGroup.LayoutParams params = mDrawerPane.getLayoutParams();
                params.width = (int)(300 * scaleFactor);
                mDrawerPane.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = mDrawerPane.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mDrawerPane.setLayoutParams(params);
            }

            // A tap on the pane itself closes the drawer.
            mDrawerPane.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(mDrawerPane);
                }
            });

            Api24htv.getInstance(this);
            Log.e("MAIN ACTIVITY", "STARTED");

            Log.e("ONCREATE", String.valueOf(current_position));

            // The profile header opens the profile menu activity with request code 0; coming back
            // with result 111 refreshes the header and result 1 finishes this activity (see
            // onActivityResult).
            user_phone_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, MenuProfileActivity.class);
                    startActivityForResult(i, 0);
                }
            });

            // Fresh empty lists on every creation: loadData calls clear on them without null
            // checks, and the channel and packet requests run only while their list is empty, so a
            // new activity always fetches them again.
            Garbage.filters = new ArrayList<>();
            Garbage.videoFilters = new ArrayList<>();
            Garbage.channels = new ArrayList<>();
            User.subscriptions = new ArrayList<>();
            Garbage.packets = new ArrayList<>();
            User.channels = new ArrayList<>();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        Log.e("SYNCSTATE", String.valueOf(current_position));
        // Syncs the drawer indicator with the drawer's open state after any restored state has
        // been applied.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        Log.e("onOptionsItemSelected", String.valueOf(current_position));
        // The toggle consumes taps on the home button to open or close the drawer; other items go
        // to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfiguration", String.valueOf(current_position));
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);

        // The parked offset of the PIN panel is recomputed because the real display height changes
        // after a rotation.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        if (Build.VERSION.SDK_INT >= 28) {
            parentPinLayout.setTranslationY((float)(size.y+Application24htv.getNavbarHeight(this)+Application24htv.getStatusbarHeight(this)));
        }
        else {
            parentPinLayout.setTranslationY((float)size.y);
        }
    }

    /**
     * Required by OnFragmentInteractionListener; nothing happens here or in onUserLogout.
     */
    @Override
    public void onUserAuthorized() {
    }

    @Override
    public void onUserLogout() {
    }

    /**
     * Back is handled in this order: close the open drawer, else hide the packet dialog, else
     * finish with result 0 when this press follows another within 2 seconds, else close a visible
     * spinner, else on page 0 with a non-settings fragment arm the double press and show the
     * toast, else return to page 0. Back is always consumed; other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mDrawerLayout.isDrawerOpen(mDrawerPane)) {
                    mDrawerLayout.closeDrawer(mDrawerPane);
                } else if (dialog_to_profile.getVisibility() == View.VISIBLE) {
                    hideDialog();
                } else {
                    if (doubleBackToExitPressedOnce) {
                        exitToast.cancel();
                        setResult(0);
                        Log.e("MAINRESULT", String.valueOf(0));
                        finish();
                    }

                    if (findViewById(R.id.spinnerContainer) != null && findViewById(R.id.spinnerContainer).getVisibility() == View.VISIBLE) {
                        closeSpinner();
                    } else {
                        // The lower-cased class-name check treats any fragment whose name contains
                        // "profile" as the settings page, so back from settings goes to page 0
                        // even though current_position is already 0.
                        if (current_position == 0 && fragment != null && !fragment.getClass().getName().toLowerCase().contains("profile")) {
                            if (!doubleBackToExitPressedOnce) {
                                doubleBackToExitPressedOnce = true;
                                exitToast.show();
                                // A fresh Handler disarms the double press 2000 ms later, so two
                                // presses more than 2 seconds apart each just show the toast.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        doubleBackToExitPressedOnce = false;
                                    }
                                }, 2000);
                            }
                        } else {
                            selectItem(0);
                        }
                    }
                }

                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /*
    The click listner for ListView in the navigation drawer
    */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * The list position goes straight to selectItem, so it has to equal the entry's index in
         * filters.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("DrawerItemClickListener", String.valueOf(current_position));
            selectItem(position);
        }
    }

    /**
     * Fills the packet dialog with channel_name and one row per packet, then shows it. The empty
     * click listener makes the dialog background clickable, so taps on it do not reach the page
     * underneath.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String channel_name) {
        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Reads as the channel string, the name in double quotes, then the in_following_packets
        // string, for example: <channel> "News" <in_following_packets>.
        dialog_channel_name.setText(getString(R.string.channel) + " \"" + channel_name + "\" " + getString(R.string.in_following_packets));

        PacketListAdapter pla = new PacketListAdapter(this, R.layout.packet_list_item, packets);
        // Rows are built by calling the adapter's getView for each position and adding the views
        // to a plain LinearLayout, after dropping the rows from the previous call; an empty packet
        // list shows the dialog with no rows.
        packets_list.removeAllViews();
        View view;
        for (int i = 0; i < pla.getCount(); i++) {
            view = pla.getView(i, null, packets_list);
            packets_list.addView(view);
        }

        // bringToFront draws the dialog above its siblings; onKeyDown treats it as open while it
        // is visible.
        dialog_to_profile.setVisibility(View.VISIBLE);
        dialog_to_profile.bringToFront();
    }

    /**
     * Cancel button handler; back also calls it while the dialog is visible.
     */
    @OnClick(R.id.cancel)
    public void hideDialog() {
        dialog_to_profile.setVisibility(View.GONE);
    }

    /**
     * Shows the settings page before hiding the dialog.
     */
    @OnClick(R.id.toProfile)
    public void toProfile() {
        loadProfile();
        dialog_to_profile.setVisibility(View.GONE);
    }

    /*
    Creating a new fragment and displaying it within the FrameLayout
     */
    public void selectItem(int position) {
        // establish the fragment based on chosen nav item

        fragment = null;
        // Maps a drawer position to a page: 0 recommendations, 1 live channels, 2 to
        // Garbage.filters.size() + 1 program filters, and later positions video filters. With 3
        // program filters, position 4 uses program filter 2 and position 6 uses video filter 6 - 2
        // - 3 = 1. The position and intent extra are updated even when no fragment matches, in
        // which case nothing else changes.
        current_position = position;
        Log.e("POSITION", String.valueOf(position));

        // Records the page under the key that onCreate reads.
        getIntent().putExtra("page", position);


        if (position == 0) {
            mTitle = (String) getResources().getText(R.string.app_name);
            fragment = new RecomendationsFragment();
        }


        if (position == 1) {
            mTitle = "ТВ Эфир";
            fragment = new LivesFragment();
        }


        if (Garbage.filters != null && Garbage.filters.size() > 0 && position > 1 && position < Garbage.filters.size() + 2) {
            // A program filter with no sub-filters opens a flat show list; one with sub-filters
            // opens the movie page. Either way the fragment is given the filter itself.
            if (Garbage.filters.get(position - 2).filters.size() == 0) {
                fragment = new ShowsFragment();
                ((ShowsFragment)fragment).setFilter(Garbage.filters.get(position-2));
            }
            else {
                fragment = new MovieFragment();
                ((MovieFragment)fragment).setFilter(Garbage.filters.get(position-2));
            }
        }


        // The video-filter range starts after the program filters, of which there may be none. The
        // index subtracts the two fixed entries and every program filter.
        if (Garbage.filters != null && Garbage.videoFilters != null && Garbage.videoFilters.size() > 0 && position >= Garbage.filters.size() + 2) {
           VideoFilter tmp = Garbage.videoFilters.get(current_position - 2 - Garbage.filters.size());

            // The template is matched case-insensitively on "subfilter".
            if (tmp.template.toLowerCase().contains("subfilter")) {
                fragment = new VODSubfilterFragment();
            }
            else {
                fragment = new VideosFragment();
            }
        }

        // Requires filters to already hold an entry at position, which holds once loadData has
        // rebuilt the menu from the same Garbage lists; page 0 keeps the app name instead of its
        // entry title.
        if (fragment != null) {
            // set title in toolbar
            mTitle = filters.get(position).title;
            if (position == 0)
                mTitle = (String) getResources().getText(R.string.app_name);
            mTitleTextView.setText(mTitle);

            // use FragmentManager to render the correct fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Removing the current fragment first leaves only the new one in the container.
            // commitAllowingStateLoss lets this run from the loadData callbacks even after the
            // activity state has been saved, where commit would throw.
            if (fragmentManager.findFragmentById(R.id.fragment_container) != null) {
                fragmentManager.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commitAllowingStateLoss();
            }
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();



            // highlight the chosen item then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(mDrawerPane);
        }
    }


    /**
     * Same mapping as selectItem(int), except that a VODSubfilterFragment is told which subfilter
     * to open first. It uses commit, so it must be called before the activity state is saved.
     */
    public void selectItem(int position, int subfilter_id) {
        // establish the fragment based on chosen nav item

        fragment = null;
        current_position = position;
        Log.e("POSITION", String.valueOf(position));

        getIntent().putExtra("page", position);

        if (position == 0) {
            mTitle = (String) getResources().getText(R.string.app_name);
            fragment = new RecomendationsFragment();
        }


        if (position == 1) {
            mTitle = "ТВ Эфир";
            fragment = new LivesFragment();
        }


        if (Garbage.filters != null  && Garbage.filters.size() > 0 && position > 1 && position < Garbage.filters.size() + 2) {
            if (Garbage.filters.get(position - 2).filters.size() == 0) {
                fragment = new ShowsFragment();
                ((ShowsFragment)fragment).setFilter(Garbage.filters.get(position-2));
            }
            else {
                fragment = new MovieFragment();
                ((MovieFragment)fragment).setFilter(Garbage.filters.get(position-2));
            }
        }


        if (Garbage.filters != null && Garbage.videoFilters != null && Garbage.videoFilters.size() > 0 && position >= Garbage.filters.size() + 2) {
            VideoFilter tmp = Garbage.videoFilters.get(current_position - 2 - Garbage.filters.size());

            if (tmp.template.toLowerCase().contains("subfilter")) {
                fragment = new VODSubfilterFragment();
                ((VODSubfilterFragment) fragment).setDefaultSubfilter(subfilter_id);
            }
            else {
                fragment = new VideosFragment();
            }
        }

        if (fragment != null) {
            // set title in toolbar
            mTitle = filters.get(position).title;
            if (position == 0)
                mTitle = (String) getResources().getText(R.string.app_name);
            mTitleTextView.setText(mTitle);

            // use FragmentManager to render the correct fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentById(R.id.fragment_container) != null) {
                fragmentManager.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();
            }
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();



            // highlight the chosen item then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(mDrawerPane);
        }
    }




    /**
     * Registers this activity with the application and starts its messages, then loads data. When
     * no current profile is set it first runs User.recoverProtocol and loads data from its
     * callback, because loadData reads User.current_profile. super.onResume is called last.
     */
    @Override
    public void onResume() {
        Log.e("onResume", String.valueOf(current_position));
        ((Application24htv) getApplication()).setCurrentActivity(this);

        ((Application24htv) getApplication()).startMessages();

        if (User.current_profile == null) {
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object data, Object obj) {
                    loadData();
                }
            });
        } else {
            loadData();
        }

        super.onResume();
    }

    /**
     * Sends the data requests without waiting between them; each answer arrives through the first
     * callback, and the second callback of every request is empty, so a failed request changes
     * nothing. Program and video filters are always refetched, channels and packets only while
     * their lists are empty, and subscriptions and user channels every time. The header is then
     * refreshed and the filter check started.
     */
    private void loadData() {

        Api24htv API = Api24htv.getInstance(this);

        // Reset and cleared before any request goes out, so a flag left true by an earlier resume
        // cannot trigger a rebuild that mixes old and new filter lists.
        programFiltersLoaded = false;
        videoFiltersLoaded = false;

        Garbage.filters.clear();
        Garbage.videoFilters.clear();

        API.getProgramFilters(new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
                try {
                    Log.e("SUCCESS", data.toString());
                    // The body is parsed as a JSON array; a JSONException is printed and leaves
                    // programFiltersLoaded false, so the menu is not rebuilt in this pass.
                    JSONArray res = new JSONArray(data.toString());

                    int i;

                    // Clearing right before filling keeps one copy of each filter even when
                    // answers from two loadData calls both arrive.
                    Garbage.filters.clear();
                    for (i = 0; i < res.length(); i++) {
                        JSONObject tmp = res.getJSONObject(i);
                        ProgramFilter pf = new ProgramFilter(tmp);
                        Garbage.filters.add(pf);
                    }

                    programFiltersLoaded = true;

                    // Runs only once both lists are in. The menu is rebuilt as the two fixed
                    // entries, every program filter, then every video filter, the order that
                    // selectItem's index arithmetic assumes; 3 program and 2 video filters give 7
                    // entries.
                    if (programFiltersLoaded && videoFiltersLoaded) {

                    filters.clear();
                    filters.add(new ItemOfMenu(-2, mMenuTitles[0]));
                    filters.add(new ItemOfMenu(-1, mMenuTitles[1]));

                    for (i = 0; i < Garbage.filters.size(); i++) {
                        filters.add(new ItemOfMenu(Garbage.filters.get(i).id, Garbage.filters.get(i).name));
                    }

                    for (i = 0; i < Garbage.videoFilters.size(); i++) {
                        filters.add(new ItemOfMenu(Garbage.videoFilters.get(i).id, Garbage.videoFilters.get(i).name));
                    }


                    menuAdapter.notifyDataSetChanged();

                    Log.e("CURPOS", String.valueOf(current_position)+" ? "+String.valueOf(filters.size()));

                    // With no page yet, the saved position is selected now that filter positions
                    // resolve; otherwise a movie or videos page, recognised by its lower-cased
                    // class name, is asked to refresh its list.
                    if (fragment == null) {
                        selectItem(current_position);
                    }
                    else {
                        Log.e("CURPOS", fragment.getClass().getName());
                        if (fragment.getClass().getName().toLowerCase().contains("movie")) {
                            ((MovieFragment) fragment).invalidateList();
                        }
                        if (fragment.getClass().getName().toLowerCase().contains("videos")) {
                            ((VideosFragment) fragment).invalidateList();
                        }
                    }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
            }
        });

        // Mirror of the program-filter request; either callback may be the second to finish and so
        // be the one that rebuilds the menu.
        API.getVideoFilters(new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
                try {
                    Log.e("SUCCESS", data.toString());
                    JSONArray res = new JSONArray(data.toString());

                    int i;

                    Garbage.videoFilters.clear();
                    for (i = 0; i < res.length(); i++) {
                        JSONObject tmp = res.getJSONObject(i);
                        VideoFilter vf = new VideoFilter(tmp);
                        Garbage.videoFilters.add(vf);
                    }

                    videoFiltersLoaded = true;

                    if (programFiltersLoaded && videoFiltersLoaded) {

                        filters.clear();
                        filters.add(new ItemOfMenu(-2, mMenuTitles[0]));
                        filters.add(new ItemOfMenu(-1, mMenuTitles[1]));

                        for (i = 0; i < Garbage.filters.size(); i++) {
                            filters.add(new ItemOfMenu(Garbage.filters.get(i).id, Garbage.filters.get(i).name));
                        }

                        for (i = 0; i < Garbage.videoFilters.size(); i++) {
                            filters.add(new ItemOfMenu(Garbage.videoFilters.get(i).id, Garbage.videoFilters.get(i).name));
                        }

                        menuAdapter.notifyDataSetChanged();

                        Log.e("CURPOS", String.valueOf(current_position)+" ? "+String.valueOf(filters.size()));

                        if (fragment == null) {
                            selectItem(current_position);
                        }
                        else {
                            Log.e("CURPOS", fragment.getClass().getName());
                            if (fragment.getClass().getName().toLowerCase().contains("movie")) {
                                ((MovieFragment) fragment).invalidateList();
                            }
                            if (fragment.getClass().getName().toLowerCase().contains("videos")) {
                                ((VideosFragment) fragment).invalidateList();
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
            }
        });

        // Channels are fetched only while the shared list is empty, so later resumes reuse the
        // list already held.
        if (Garbage.channels == null || Garbage.channels.size() == 0) {
            API.getChanels(new APICallback() {
                @Override
                public void callback(Object data, Object obj) {
                    try {
                        JSONArray res = new JSONArray(data.toString());


                        Garbage.channels.clear();
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject tmp = res.getJSONObject(i);
                            Channel chn = new Channel(tmp);

                            Garbage.channels.add(chn);
                        }

                        // The progress bar is hidden here only when the current page is not page
                        // 0.
                        if (current_position != 0)
                            progress.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object data, Object obj) {
                }
            });
        }

        // Subscriptions are replaced on every resume.
        API.getUserCurrentSubscription(new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
                try {
                    JSONArray res = new JSONArray(data.toString());

                    User.subscriptions.clear();
                    for (int i = 0; i < res.length(); i++) {
                        JSONObject tmp = res.getJSONObject(i);
                        Subscription sb = new Subscription(tmp);

                        User.subscriptions.add(sb);
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
            }
        });

        // Packets, like channels, are fetched only while the shared list is empty.
        if (Garbage.packets == null || Garbage.packets.size() == 0) {
            API.getPackets(new APICallback() {
                @Override
                public void callback(Object data, Object obj) {
                    Log.e("SUCCESS", data.toString());
                    try {
                        JSONArray res = new JSONArray(data.toString());

                        Garbage.packets.clear();
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject tmp = res.getJSONObject(i);
                            Packet pkt = new Packet(tmp);
                            Garbage.packets.add(pkt);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object data, Object obj) {
                }
            });
        }


        // Stays false from here until the user's channels are parsed and User.formFavChannels has
        // run; a failed or unparsable answer leaves it false.
        User.channelsLoades = false;

        API.getUserChanels(new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
                try {
                    JSONArray res = new JSONArray(data.toString());

                    User.channels.clear();

                    for (int i = 0; i < res.length(); i++) {
                        JSONObject tmp = res.getJSONObject(i);
                        Channel arr = new Channel(tmp);
                        User.channels.add(arr);
                    }

                    User.formFavChannels();

                    User.channelsLoades = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
            }
        });


        // The avatar is loaded twice: into the round header image, and as a bitmap into
        // profileBackground, which profileBlur renders blurred.
        current_profile_name.setText(User.current_profile.profile.name);
        Glide.with(this).load(User.current_profile.profile.icon_url).into(current_profile_img);
        Glide.with(this).load(User.current_profile.profile.icon_url).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // profileBlur is invalidated so it redraws from the new bitmap; returning false
                // leaves Glide to put the bitmap into profileBackground as usual.
                profileBlur.invalidate();
                return false;
            }
        }).into(profileBackground);
        // Starts the checkFilters poll on a new handler.
        mHandler = new Handler();
        mHandler.post(checkFilters);

        // The refresh runs only when the current fragment is already a recommendations page; when
        // fragment is null nothing is refreshed.
        if (current_position == 0 && fragment != null && fragment.getClass().getName().toLowerCase().contains("recomendations")) {
            ((RecomendationsFragment)fragment).checkFlagsAndRefresh();
        }
    }

    /**
     * Shows the promo modal above its siblings; modalClose hides it again.
     */
    public void showPromoDialog() {
        findViewById(R.id.promo_modal_dialog).setVisibility(View.VISIBLE);
        findViewById(R.id.promo_modal_dialog).bringToFront();
    }


    /**
     * Slides the PIN panel up and checks the PIN in a key listener. A correct 4-character PIN
     * hides the panel and opens the channel if the user's record of it is available, otherwise an
     * error dialog; a wrong one shows a toast, clears the field and hides the panel.
     */
    @Override
    public void showParentalDialog(final Channel channel) {

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        // Off-screen target used to slide the panel back down.
        final float height = size.y;

        parentPinLayout.animate().translationY(0);
        // The empty listener makes the panel clickable, so taps on it stay out of the views
        // beneath.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result;
                // Only at 4 characters is the PIN compared and the key event consumed; shorter
                // input returns false so the event goes on to the field.
                if (code.length() == 4) {
                    if (User.parent_control_pin.equals(code.getText().toString())) {
                        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                        });

                        // Availability is read from User.getChannel(channel.id), the user's own
                        // record for that id, not from the channel passed in.
                        if (User.getChannel(channel.id).isAvailable) {
                            Intent i;

                            // Tablets and phones open different channel activities; both get
                            // channel_id, channel_ar, channel_name and a timestamp of 0.
                            if (getResources().getBoolean(R.bool.isTablet)) {
                                i = new Intent(MainActivity.this, ChannelActivity.class);
                            } else {
                                i = new Intent(MainActivity.this, PhoneChannelActivity.class);
                            }

                            i.putExtra("channel_id", channel.id);
                            i.putExtra("channel_ar", channel.ar);
                            i.putExtra("timestamp", 0);
                            i.putExtra("channel_name", channel.name);

                            // The field is cleared and the keyboard hidden before leaving for the
                            // channel screen.
                            code.setText("");
                            code.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                            startActivityForResult(i, 0);
                        }
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                                // Shows the channel's first access error when it has any, else the
                                // generic not-accessible message; the dialog is not cancelable and
                                // OK just closes it.
                                if (User.getChannel(channel.id).access_errors.size() > 0) {
                                    builder.setTitle(getString(R.string.error)).setMessage(User.getChannel(channel.id).access_errors.get(0)).setCancelable(false)
                                            .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                                else {
                                    builder.setTitle(getString(R.string.error)).setMessage(getString(R.string.channel_not_accessible)).setCancelable(false)
                                            .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                        }
                    } else {
                        // Wrong PIN: a short toast, then the field is cleared and the panel slides
                        // down, so the dialog must be opened again to retry.
                        Toast.makeText(MainActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();

                        code.setText("");
                        code.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                        });
                    }
                    // The key event is consumed whenever 4 characters were checked, right or
                    // wrong.
                    result = true;
                } else {
                    result = false;
                }

                return result;

            }
        });


        // Focus plus an implicit keyboard request so typing can start at once.
        code.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * No action for this PIN request; the Program.Episode and UserProfile overloads below likewise
     * do nothing.
     */
    @Override
    public void showParentalDialog(Video.Episode episode) {

    }

    @Override
    public void showParentalDialog(Program.Episode episode) {

    }

    /**
     * Shows the PIN panel for a numbered request and acts as soon as the field holds 4 characters,
     * with no key press needed: 0 saves the typed text as the new PIN and hides the panel, 1 opens
     * the tariffs and 2 the packets of the settings page, and 3 opens the parental control screen,
     * each of 1 to 3 only after the PIN matches. Any other request code is ignored. Requests 1 and
     * 2 cast fragment to ProfileFragment, so the settings page must be showing.
     */
    @Override
    public void showParentalDialog(final int request) {


        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        final float height = size.y;

        // Brought to the front so the panel draws over the page and any open overlay.
        parentPinLayout.bringToFront();

        parentPinLayout.animate().translationY(0);
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Replaces the watcher from an earlier call so only this request reacts to the typed PIN.
        if (pinWatcher != null) code.removeTextChangedListener(pinWatcher);
        pinWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (code.length() == 4) {
                    switch (request) {
                        case 0:
                            // Kept so the failure callback can put the old PIN back.
                            final String previousPin = User.parent_control_pin;
                            User.parent_control_pin = code.getText().toString();

                            // The new PIN is sent as the "pincode" field of a user update; success
                            // recreates the activity, and failure restores and saves the old PIN
                            // and shows an error toast.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("pincode", User.parent_control_pin);

                                Api24htv api = Api24htv.getInstance(MainActivity.this);

                                api.patchUserSelf(json, new APICallback() {
                                    @Override
                                    public void callback(Object data, Object obj) {
                                        recreate();
                                    }
                                }, new APICallback() {
                                    @Override
                                    public void callback(Object data, Object obj) {
                                        User.parent_control_pin = previousPin;
                                        User.save(MainActivity.this);
                                        Toast.makeText(MainActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Saved locally at once, before the server answers; on failure the
                            // callback overwrites it with the old PIN.
                            User.save(MainActivity.this);
                            // Clearing the field fires afterTextChanged again, but with length 0
                            // it skips the switch.
                            code.setText("");

                            parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }

                            });
                            break;
                        case 1:
                            if (User.parent_control_pin.equals(code.getText().toString())) {
                                parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }

                                });

                                // Marks the parental check as passed before the tariffs are shown.
                                User.parentalAuthorize();
                                code.setText("");
                                ((ProfileFragment)fragment).showTariffs();
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                            } else {
                                // Wrong PIN: an alert titled with the wrong-password string; the
                                // panel slides down only when OK is tapped, while the field is
                                // cleared and the keyboard hidden right away.
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(getString(R.string.wrong_password))
                                        .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {
                                                    }

                                                });
                                            }
                                        });
                                android.app.AlertDialog dialog = builder.create();
                                dialog.show();
                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                            }
                            break;
                        // Same check as request 1, but the settings page shows its packets after
                        // the keyboard is hidden.
                        case 2:
                            if (User.parent_control_pin.equals(code.getText().toString())) {
                                parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }

                                });

                                User.parentalAuthorize();
                                code.setText("");

                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                                ((ProfileFragment)fragment).showPackets();
                            } else {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(getString(R.string.wrong_password))
                                        .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {
                                                    }

                                                });
                                            }
                                        });
                                android.app.AlertDialog dialog = builder.create();
                                dialog.show();
                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                            }
                            break;
                        case 3:
                            if (User.parent_control_pin.equals(code.getText().toString())) {
                                parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }

                                });

                                User.parentalAuthorize();
                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                                // Opens the parental control screen with request code 0.
                                Intent i = new Intent(MainActivity.this, ParentControlActivity.class);
                                startActivityForResult(i, 0);
                            } else {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(getString(R.string.wrong_password))
                                        .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {
                                                    }

                                                });
                                            }
                                        });
                                android.app.AlertDialog dialog = builder.create();
                                dialog.show();
                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                            }
                            break;
                        // Unknown request codes leave the field as typed.
                        default:
                            break;
                    }
                }
            }
        };
        code.addTextChangedListener(pinWatcher);


        code.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void showParentalDialog(UserProfile profile) {

    }

    /**
     * Hides the spinner container; back also calls this while the spinner is visible.
     */
    @OnClick(R.id.closeSpinner)
    public void closeSpinner() {
        findViewById(R.id.spinnerContainer).setVisibility(View.GONE);
    }

    /**
     * Cancel button of the PIN panel: slides it below the screen by the real display height,
     * clears the typed PIN and hides the keyboard.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        final float height = size.y;

        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        code.setText("");
        code.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

    }

    /**
     * Shows the settings page without changing current_position, so back returns to page 0 and
     * closing the drawer keeps the settings title. It uses commit, so it must run before the
     * activity state is saved.
     */
    public void loadProfile() {
        fragment = null;
        fragment = new ProfileFragment();

        if (fragment != null) {
            // set title in toolbar
            mTitle = getString(R.string.settings);
            mTitleTextView.setText(mTitle);

            // use FragmentManager to render the correct fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentById(R.id.fragment_container) != null) {
                fragmentManager.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();
            }
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();


            // close the drawer
            mDrawerLayout.closeDrawer(mDrawerPane);
        }
    }

    /**
     * Armed by the first back press on the home page and disarmed 2 seconds later by a posted
     * Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Polls every 10 ms on mHandler until the menu has at least Garbage.filters.size() + 3
     * entries, then logs once. With 4 program filters it waits for 7 entries: the two fixed ones,
     * the four filters and at least one video filter. Apart from rescheduling and the log it has
     * no effect.
     */
    Runnable checkFilters = new Runnable() {
        @Override
        public void run() {
            if (filters == null || Garbage.filters == null || filters.size() < Garbage.filters.size() + 3) {
                mHandler.postDelayed(checkFilters, 10);
            } else {
                Log.e("FILTERS", "RESTORED");
            }
        }
    };

    /**
     * Tapping the header image opens the settings page.
     */
    @OnClick(R.id.toProfileImg)
    public void toProfileImg() {
        loadProfile();
    }

    /**
     * Hides the promo modal shown by showPromoDialog.
     */
    @OnClick(R.id.modalClose)
    public void modalClose() {
        findViewById(R.id.promo_modal_dialog).setVisibility(View.GONE);
    }

    /**
     * The current page sees every result first. Result 111 refreshes the header name and the blur
     * link, and result 1 finishes this activity with the same code so it passes on to this
     * activity's own caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("ACTIVITY", "ONACTIVITYRESULT REQUEST=" + String.valueOf(requestCode) + "; RESULT=" + String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 111) {
            current_profile_name.setText(User.current_profile.profile.name);
            profileBlur.setBlurredView(profileBackground);
        }

        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }
}
