/*
 * Shows the channels of one category, or of the user's favorites, in a grid, and opens the player
 * activity for a tapped channel when the user may watch it. onCreate reads the category id from
 * the intent. onResume restores the user profile if needed and then calls loadData, which fills
 * the shared channels list and rebuilds the adapter. A tap on a channel the user does not own asks
 * the API for the packets that contain it. If none of those packets is an active subscription, the
 * packet dialog opens. In favorites, the search icon toggles an edit mode in which a tap goes to
 * addToFav.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.ChannelListViewAdapter;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;

public class ChannelCategoryActivity extends AppCompatActivity implements HasBuyDialog {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.custom_toolbar)
    RelativeLayout customToolbar;
    /**
     * The column count is set once in onCreate from the window's shape. The adapter is replaced
     * each time the list or the mode changes.
     */
    @InjectView(R.id.channelsList)
    ExpandableHeightGridView channelsList;
    @InjectView(R.id.title)
    TextView mTitleTextView;
    @InjectView(R.id.search)
    ImageView mSearchWidget;
    /**
     * Overlay listing the packets that carry a channel. showDialog fills it and shows it;
     * hideDialog, toProfile and the back key hide it.
     */
    @InjectView(R.id.dialog_to_profile)
    RelativeLayout dialog_to_profile;
    @InjectView(R.id.dialog_channel_name)
    TextView dialog_channel_name;
    @InjectView(R.id.packets_list)
    LinearLayout packets_list;
    /**
     * PIN entry panel. onCreate moves it just below the screen with a Y translation, and
     * showParentalDialog(Channel) animates that translation to 0 to show it.
     */
    @InjectView(R.id.parentPinLayout)
    LinearLayout
            parentPinLayout;
    /**
     * PIN field. showParentalDialog(Channel) checks the entry once it holds four characters.
     */
    @InjectView(R.id.code)
    EditText code;

    /**
     * In mode 0 a tap opens the channel; in mode 1 a tap calls addToFav. switchMode flips between
     * the two, and loadData sets mode 0 again after reloading favorites.
     */
    int mode = 0;

    /**
     * Category id from the intent extra "category_id". The value -1 means the extra was absent and
     * closes the activity; -2 selects favorites.
     */
    private int id;
    /**
     * Grid position to restore after the adapter is replaced. ChannelClickListener sets it before
     * opening a channel, so loadData scrolls back to it when this screen resumes.
     */
    private int current_position = 0;
    ChannelListViewAdapter adapter;
    /**
     * List behind the adapters and behind the position lookups in the click handlers. loadData
     * points it at the category's list or the favorites list, so a click position always indexes
     * whichever list is current.
     */
    ArrayList<Channel> channels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_category);
        // Must follow setContentView, or the required view lookups find nothing and throw.
        ButterKnife.inject(this);

        // Tablets may rotate freely; phones are locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Screen density converts dp to pixels. For example, the 7dp side padding of the grid
        // becomes 21px at density 3.
        final float scale = getResources().getDisplayMetrics().density;


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.MainBack));

        }
        // From Android P the window draws under the status and navigation bars. The toolbar
        // therefore grows by the status bar height and is padded down by the same amount. The
        // grid, the navigation gradient and the dialog buttons get padding so they stay clear of
        // the bars.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));

            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // The height is read before the params are changed. The cast requires the toolbar's
            // parent to be a FrameLayout, otherwise it throws.
            int height = toolbar.getLayoutParams().height;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            params.height = height + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(params);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            ViewGroup.LayoutParams params1 = findViewById(R.id.navbar_gradient).getLayoutParams();
            params1.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(params1);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);
            // At density 2 the grid gets 14px on each side. The top padding is the status bar
            // height plus Garbage.status_padding.
            channelsList.setPadding((int) (7*scale), Application24htv.getStatusbarHeight(this)+ Garbage.status_padding
                    , (int) (7*scale), 0);
            findViewById(R.id.dialog_button_layout).setPadding(0, 0, 0, Application24htv.getNavbarHeight(this)*2);
        }

        // customToolbar is hidden while the support action bar is installed, then made visible
        // again further down.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.bringToFront();
        }

        // Turning off the logo and the title leaves the custom toolbar's title view as the only
        // heading.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        customToolbar.setVisibility(View.VISIBLE);

        // Outside favorites the icon opens SearchActivity. In favorites (id -2) it toggles edit
        // mode, and loadData swaps its image to show that.
        mSearchWidget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (id != -2) {
                    Intent intent = new Intent(ChannelCategoryActivity.this,SearchActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    switchMode();
                }
            }
        });

        ((TextView)findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.cancelDialog)).setTypeface(Garbage.fontRegular);
        dialog_channel_name.setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.bullshittext)).setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.cancel)).setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.toProfile)).setTypeface(Garbage.fontRegular);
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        code.setTypeface(Garbage.fontSemibold);

        // getRealSize includes the system bars, so translating the panel by this height puts it
        // fully below the screen. On P and later the bar heights are added as well, because the
        // window draws under the bars.
        Point size = new Point();

        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(size);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            parentPinLayout.setTranslationY(size.y+Application24htv.getNavbarHeight(this)+Application24htv.getStatusbarHeight(this));
        } else {
            parentPinLayout.setTranslationY(size.y);
        }

        // A missing extra gives -1 and the activity closes at once. Otherwise an empty list is
        // installed, so the click handlers have a list to index before loadData runs.
        id = getIntent().getIntExtra("category_id", -1);
        if (id == -1) {
            finish();
        } else {
            channels = new ArrayList<>();

            // getSize excludes the system bars. A window wider than it is tall counts as landscape
            // and gets 4 columns instead of 3.
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            if (point.x > point.y) {
                channelsList.setNumColumns(4);
            } else {
                channelsList.setNumColumns(3);
            }
            channelsList.setExpanded(false);
            channelsList.setOnItemClickListener(new ChannelClickListener());
        }
    }

    /**
     * Handles a tap in normal mode. It saves the scroll position, then either opens a channel the
     * user owns and may watch, shows an error dialog for an owned but unavailable channel, or asks
     * the API for the channel's packets.
     */
    private class ChannelClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Channel chn = channels.get(position);
            // When the last item is visible, the last position is saved instead, so setSelection
            // later keeps the end of the list in view. For example, with 30 channels and items 21
            // to 29 on screen, 29 is saved rather than 21.
            current_position = channelsList.getFirstVisiblePosition();
            if (channelsList.getLastVisiblePosition() == channelsList.getAdapter().getCount() -1 )
                current_position = channelsList.getLastVisiblePosition();

            // Ownership is checked locally. isAvailable then decides between playback and the
            // error dialog.
            if (User.hasChannel(chn.id)) {
                if (User.getChannel(chn.id).isAvailable) {
                    Intent intent;
                    // Tablets and phones use different player activities. Both receive the channel
                    // id, name and ar, plus a timestamp of 0.
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        intent = new Intent(ChannelCategoryActivity.this, ChannelActivity.class);
                    } else {
                        intent = new Intent(ChannelCategoryActivity.this, PhoneChannelActivity.class);
                    }
                    intent.putExtra("channel_ar", chn.ar);
                    intent.putExtra("channel_id", chn.id);
                    intent.putExtra("channel_name", chn.name);
                    intent.putExtra("timestamp", 0);
                    startActivityForResult(intent, 0);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChannelCategoryActivity.this);
                    // If the user's channel record has access errors, the first one is shown;
                    // otherwise a generic not-accessible message appears.
                    if (User.getChannel(chn.id).access_errors.size()>0) {

                        builder.setTitle(getString(R.string.error))
                                .setMessage(User.getChannel(chn.id).access_errors.get(0))
                                .setCancelable(false)
                                .setPositiveButton("ОК",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        builder.setTitle(getString(R.string.error))
                                .setMessage(getString(R.string.channel_not_accessible))
                                .setCancelable(false)
                                .setPositiveButton("ОК",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            } else {
                Api24htv api = Api24htv.getInstance(ChannelCategoryActivity.this);
                // The first callback receives the packet list as JSON. The second callback, for
                // errors, takes no action.
                api.getChannelPacket(chn.id, new APICallback() {
                    @Override
                    public void callback(Object object, Object errorMessage) {
                        ArrayList<Packet> packets = new ArrayList<>();
                        try {
                            // Each packet is parsed, and available becomes true if any packet has
                            // a subscription that is not paused. An empty array leaves available
                            // false, which leads to the packet dialog with no rows.
                            JSONArray res = new JSONArray(object.toString());
                            boolean available = false;
                            for (int k = 0; k < res.length(); k++) {
                                Packet pack = new Packet(res.getJSONObject(k));
                                packets.add(pack);
                                if (User.hasSubscription(pack.id)) {
                                    if (!User.getSubscription(pack.id).is_paused) {
                                        available = true;
                                    }
                                }
                            }

                            // Even with an active subscription, playback still goes through the
                            // user's own channel record and its isAvailable flag.
                            if (available) {
                                if (User.getChannel(chn.id).isAvailable) {
                                    Intent intent;
                                    if (getResources().getBoolean(R.bool.isTablet)) {
                                        intent = new Intent(ChannelCategoryActivity.this, ChannelActivity.class);
                                    } else {
                                        intent = new Intent(ChannelCategoryActivity.this, PhoneChannelActivity.class);
                                    }
                                    intent.putExtra("channel_id", chn.id);
                                    intent.putExtra("channel_ar", chn.ar);
                                    intent.putExtra("timestamp", 0);
                                    intent.putExtra("channel_name", chn.name);
                                    startActivityForResult(intent, 0);
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChannelCategoryActivity.this);
                                    if (User.getChannel(chn.id).access_errors.size()>0) {

                                        builder.setTitle(getString(R.string.error))
                                                .setMessage(User.getChannel(chn.id).access_errors.get(0))
                                                .setCancelable(false)
                                                .setPositiveButton("ОК",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {
                                        builder.setTitle(getString(R.string.error))
                                                .setMessage(getString(R.string.channel_not_accessible))
                                                .setCancelable(false)
                                                .setPositiveButton("ОК",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                }
                            } else {
                                // Without an active subscription, the user sees which packets
                                // carry the channel.
                                showDialog(packets, chn.name);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed, and the tap has no visible
                            // effect.
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object object, Object errorMessage) {

                    }
                });
            }
        }
    }

    /**
     * Fills the packet overlay. It sets a heading that includes the channel name, inflates one row
     * per packet through PacketListAdapter into the plain LinearLayout, and raises the overlay
     * above the grid.
     */
    public void showDialog(ArrayList<Packet> packets, String chnName) {
        // The empty listener makes the overlay consume taps, so they do not reach the grid
        // underneath.
        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dialog_channel_name.setText(getString(R.string.channel) + " \""+chnName+"\" "+getString(R.string.in_following_packets)+":");
        PacketListAdapter packetListAdapter = new PacketListAdapter(this, R.layout.packet_list_item, packets);

        // Old rows are removed first, so opening the dialog for another channel does not add to
        // the previous list. getView gets no recycled view, so every row is inflated fresh.
        packets_list.removeAllViews();
        for (int i = 0; i < packetListAdapter.getCount(); i++) {
            View view = packetListAdapter.getView(i, null, packets_list);
            packets_list.addView(view);
        }

        dialog_to_profile.setVisibility(View.VISIBLE);
        dialog_to_profile.bringToFront();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.e("key down", String.valueOf(keyCode)+", back code = "+ String.valueOf(KeyEvent.KEYCODE_BACK));
        // While the packet overlay is visible, back closes the overlay instead of the activity.
        // Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && dialog_to_profile.getVisibility() == View.VISIBLE)
        {
            hideDialog();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }

    }

    @OnClick(R.id.cancel)
    public void hideDialog() {
        dialog_to_profile.setVisibility(View.GONE);
    }

    /**
     * Opens MainActivity with page -1 and hides the overlay. If MainActivity returns result 1,
     * onActivityResult closes this activity as well.
     */
    @OnClick(R.id.toProfile)
    public void toProfile() {
        Intent intent = new Intent(ChannelCategoryActivity.this, MainActivity.class);
        intent.putExtra("page", -1);
        startActivityForResult(intent, 0);
        dialog_to_profile.setVisibility(View.GONE);
    }

    public void showParentalDialog(UserProfile profile) {

    }

    public void showParentalDialog(int chn) {

    }

    /**
     * Slides the PIN panel up to translation 0 and focuses the code field with the soft keyboard.
     * Once four characters are entered, the entry is compared with User.parent_control_pin. A
     * match hides the panel and opens the channel, or shows its access error. A mismatch shows a
     * toast, hides the panel and the keyboard, and clears the field.
     */
    public void showParentalDialog(Channel channel) {
        Point size = new Point();

        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(size);

        // wh is the full real screen height. Translating by it sends the panel back below the
        // screen.
        final float wh = (float) size.y;

        parentPinLayout.animate().translationY(0);

        // The empty listener makes the panel consume taps, so they do not reach the grid
        // underneath.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        code.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
                // The listener acts only when the field holds exactly four characters, and then
                // returns true to consume the key event. With any other length it returns false,
                // and the field handles the key normally.
                if (code.length() == 4) {
                    if (User.parent_control_pin.equals(code.getText().toString())) {
                        parentPinLayout.animate().translationY(wh);
                        // The field is cleared after a match, so the panel starts empty the next
                        // time it is shown.
                        code.setText("");
                        if (User.getChannel(channel.id).isAvailable) {
                            Intent intent;
                            if (getResources().getBoolean(R.bool.isTablet)) {
                                intent = new Intent(ChannelCategoryActivity.this, ChannelActivity.class);
                            } else {
                                intent = new Intent(ChannelCategoryActivity.this, PhoneChannelActivity.class);
                            }
                            intent.putExtra("channel_id", channel.id);
                            intent.putExtra("channel_name", channel.name);
                            intent.putExtra("channel_ar", channel.ar);
                            intent.putExtra("timestamp", 0);
                            startActivityForResult(intent, 0);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChannelCategoryActivity.this);
                            if (User.getChannel(channel.id).access_errors.size()>0) {

                                builder.setTitle(getString(R.string.error))
                                        .setMessage(User.getChannel(channel.id).access_errors.get(0))
                                        .setCancelable(false)
                                        .setPositiveButton("ОК",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                builder.setTitle(getString(R.string.error))
                                        .setMessage(getString(R.string.channel_not_accessible))
                                        .setCancelable(false)
                                        .setPositiveButton("ОК",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    } else {
                        Toast.makeText(ChannelCategoryActivity.this, getString(R.string.wrong_password),
                                Toast.LENGTH_SHORT).show();
                        parentPinLayout.animate().translationY(wh).setListener(new Animator.AnimatorListener() {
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
                        // After a wrong PIN, the field is cleared, loses focus and the keyboard is
                        // hidden, the same steps as in hideParental.
                        code.setText("");
                        code.clearFocus();

                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(),0);
                    }
                    return true;
                }
                return false;
            }
        });
        code.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code,InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Cancel button of the PIN panel. It slides the panel below the screen by the real display
     * height, clears the entry and hides the keyboard.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental() {
        Point size = new Point();

        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(size);

        final float wh = (float) size.y;

        parentPinLayout.animate().translationY(wh).setListener(new Animator.AnimatorListener() {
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

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(),0);
    }

    public void showParentalDialog(Program.Episode episode) {

    }

    public void showParentalDialog(Video.Episode episode) {

    }

    /**
     * Switches between normal mode and favorites edit mode. Each branch swaps the item click
     * handler and builds a new adapter over the same channels list with that mode's row layout, so
     * the grid redraws with the new rows.
     */
    private void switchMode() {
        if (mode == 0) {
            mode = 1;
            channelsList.setOnItemClickListener(null);
            channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In edit mode a tap passes the channel id to addToFav.
                    final Channel chn = channels.get(position);
                    addToFav(chn.id);
                }
            });
            adapter = new ChannelListViewAdapter(ChannelCategoryActivity.this, R.layout.chanel_list_item_remove, channels);
            channelsList.setAdapter(adapter);
            channelsList.invalidate();
        } else {
            mode = 0;
            channelsList.setOnItemClickListener(null);
            channelsList.setOnItemClickListener(new ChannelCategoryActivity.ChannelClickListener());
            adapter = new ChannelListViewAdapter(ChannelCategoryActivity.this, R.layout.chanel_list_item2, channels, true);
            channelsList.setAdapter(adapter);
            channelsList.invalidate();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        ((Application24htv)getApplication()).setCurrentActivity(this);

        // Without a current profile, the user state is restored first, and loadData runs only
        // inside that callback. Otherwise data loads at once. super.onResume is called after
        // either path has started.
        if (User.current_profile == null) {
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object object, Object errorMessage) {
                    loadData();
                }
            });
        } else {
            loadData();
        }

        super.onResume();
    }

    /**
     * Refreshes the grid for the current id. For a normal category it finds the matching entry in
     * Garbage.chanCats, sorts its channels and shows them under the category name. For favorites
     * (-2) it only changes the icon here; the channels arrive from the API request further down.
     */
    private void loadData() {

        if (id == -1) {
            finish();
        } else if (id == -2) {
            // -2 is the favorites category
            mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.fav_edit));
        } else {
            // An adapter over the current list is set before the category search, so the grid has
            // one even if no category matches.
            adapter = new ChannelListViewAdapter(this, R.layout.chanel_list_item2, channels, true);
            channelsList.setAdapter(adapter);
            // If chanCats is null, or no category has this id, the grid keeps the list it already
            // had.
            if (Garbage.chanCats != null) {
                for (int i = 0; i < Garbage.chanCats.size(); i++) {
                    ChannelCategory chanCat = Garbage.chanCats.get(i);
                    if (chanCat.id == id) {
                        channels = chanCat.channels;
                        // Sorting reorders the category's own list in place, because channels now
                        // refers to that same object.
                        Collections.sort(channels, new ChannelComparator());

                        mTitleTextView.setText(chanCat.name);
                        adapter = new ChannelListViewAdapter(ChannelCategoryActivity.this, R.layout.chanel_list_item2, channels, true);
                        channelsList.setAdapter(adapter);
                        channelsList.invalidate();
                        // setSelection is posted to run after the grid has taken the new adapter,
                        // and it restores the position saved on the last tap.
                        Handler mHandler = new Handler();
                        mHandler.post(new Runnable() {
                            public void run() {
                                channelsList.setSelection(current_position);
                            }
                        });
                    }
                }
            }
        }
        if (id == -2) {
            Api24htv api = Api24htv.getInstance(this);
            // channelsLoades is cleared before the request and set again once the list is replaced.
            User.channelsLoades = false;
            // The reply replaces User.channels completely. formFavChannels then rebuilds
            // User.favoriteChannels from it.
            api.getUserChanels(new APICallback() {
                @Override
                public void callback(Object object, Object errorMessage) {
                    try {
                        JSONArray res = new JSONArray(object.toString());
                        User.channels = new ArrayList<Channel>();
                        for (int i = 0; i < res.length(); i++) {
                            User.channels.add(new Channel(res.getJSONObject(i)));
                        }

                        User.channelsLoades = true;

                        User.formFavChannels();

                        if (User.favoriteChannels.size()> 0) {
                            channels = User.favoriteChannels;
                            Collections.sort(channels, new ChannelComparator());
                            mTitleTextView.setText(getString(R.string.favorites));
                            // A reload always goes back to normal mode with the regular click
                            // handler, even if edit mode was on.
                            mode = 0;
                            channelsList.setOnItemClickListener(new ChannelClickListener());
                            adapter = new ChannelListViewAdapter(ChannelCategoryActivity.this, R.layout.chanel_list_item2, channels, true);
                            channelsList.setAdapter(adapter);
                            channelsList.invalidate();
                            Handler mHandler = new Handler();
                            mHandler.post(new Runnable() {
                                public void run() {
                                    Log.e("CURPOS", String.valueOf(current_position));
                                    channelsList.setSelection(current_position);
                                }
                            });

                        } else {
                            // When no favorites remain, the screen closes.
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object object, Object errorMessage) {

                }
            });
        }
    }

    /**
     * Acts only when User.isInFav returns a non-empty key for the channel, and passes that key to
     * removeFromFavorites. After the removal it reloads the user's channels, rebuilds the
     * favorites, notifies the adapter, and closes the screen if no favorites are left. A
     * JSONException along the way is only printed.
     */
    public void addToFav(final int channel_id) {
        try {
            if (!User.isInFav(User.getChannel(channel_id)).equals("")) {
                User.removeFromFavorites(User.isInFav(User.getChannel(channel_id)), this, new APICallback() {
                    @Override
                    public void callback(Object object, Object errorMessage) {

                        User.loadChannels(ChannelCategoryActivity.this, new APICallback() {
                            @Override
                            public void callback(Object object, Object errorMessage) {
                                User.formFavChannels();

                                adapter.notifyDataSetChanged();

                                if (User.favoriteChannels.size() == 0)
                                    finish();
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from a child activity is passed up with setResult and closes this activity
        // too, so several screens can close in a row. Other codes are ignored.
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }
}
