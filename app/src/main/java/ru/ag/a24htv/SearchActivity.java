/*
 * Runs a live search: typing two or more characters clears the result list, puts locally matched
 * channels into a first item and then appends the server's results, showing an empty-result text
 * when nothing is found. Results sit in a two-column grid whose span lookup decides which items
 * fill a whole row. An overlay listing the packets that contain a channel is filled by showDialog,
 * closed by the cancel button or the back key, and its profile button opens the main screen on
 * page -1. The query text is kept both in the query field and in the intent's "query" extra.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.SearchItem;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.DataAdapters.SearchAdapter;
import ru.ag.a24htv.DataAdapters.SearchAdapterRV;

public class SearchActivity extends AppCompatActivity implements HasBuyDialog {

    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.custom_toolbar)  RelativeLayout customToolbar;
    @InjectView(R.id.search)          SearchView mSearchWidget;



    @InjectView(R.id.searchResult) RecyclerView searchResult;
    @InjectView(R.id.empty_search) TextView emptySearch;

    @InjectView(R.id.dialog_to_profile) RelativeLayout dialog_to_profile;
    @InjectView(R.id.dialog_channel_name) TextView dialog_channel_name;
    @InjectView(R.id.packets_list) LinearLayout packets_list;

    @InjectView(R.id.parentPinLayout) LinearLayout parentPinLayout;

    /**
     * Single list behind the recycler adapter; the channel item, when present, is always at index
     * 0.
     */
    ArrayList<SearchItem> programs;
    SearchAdapter adapterProgram;

    SearchAdapterRV adapterProgramRV;

    /**
     * Latest search text, read from the intent on create and replaced on each text change.
     */
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        ButterKnife.inject(this);

        Log.e("SEARCHACTIVITY", "ONCREATE");

        float density  = getResources().getDisplayMetrics().density;


        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.MainBack));

        }

        if(android.os.Build.VERSION.SDK_INT >= 28){

            Window window = this.getWindow();
            window.setNavigationBarColor(this.getResources().getColor(R.color.FullTransparent));
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


            // From API 28 the layout runs under the status bar, so the toolbar grows by its height
            // and is padded down by it, e.g. 56 px + 24 px = 80 px with 24 px top padding.
            int layout_height = toolbar.getLayoutParams().height;
            ViewGroup.LayoutParams npl = toolbar.getLayoutParams();
            npl.height = layout_height + Application24htv.getStatusbarHeight(SearchActivity.this);
            toolbar.setLayoutParams(npl);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(SearchActivity.this), 0, 0);


            ViewGroup.LayoutParams npll = findViewById(R.id.navbar_gradient).getLayoutParams();
            npll.height = Application24htv.getNavbarHeight(SearchActivity.this);
            findViewById(R.id.navbar_gradient).setLayoutParams(npll);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);

            searchResult.setPadding(0, Application24htv.getStatusbarHeight(SearchActivity.this) + Garbage.status_padding, 0, 0);
            // dialog_button_layout gets a bottom padding of twice the navigation bar height, e.g.
            // 96 px for a 48 px bar.
            findViewById(R.id.dialog_button_layout).setPadding(0, 0, 0, Application24htv.getNavbarHeight(SearchActivity.this) * 2);


        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }


        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        query = getIntent().getStringExtra("query");

        programs = new ArrayList<SearchItem>();
        adapterProgram = new SearchAdapter(SearchActivity.this, R.layout.program_search_item, programs);
        adapterProgramRV = new SearchAdapterRV(SearchActivity.this, programs);


        searchResult.setAdapter(adapterProgramRV);
        // Two spans per row; the span lookups below return 2 for a full-width item and 1 for a
        // half-width one.
        GridLayoutManager gm = new GridLayoutManager(this, 2);

        if(Build.VERSION.SDK_INT >= 28){


            // Moves parentPinLayout down by the screen height so it starts below the visible area;
            // from API 28 the window also spans both bars, so their heights are added, e.g. 1920 +
            // 96 + 72 = 2088 px.
            parentPinLayout.setTranslationY(size.y + Application24htv.getNavbarHeight(SearchActivity.this) + Application24htv.getStatusbarHeight(SearchActivity.this));

        }else {
            parentPinLayout.setTranslationY(size.y);

        }

        // Portrait: every item takes a full row; otherwise only the channel row at the top spans both columns
        if(getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT ||
        getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 2;
                }
            });
        }else{
            gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // programs.get(0) is only reached for position 0, so the list is non-empty
                    // there; a first item with 3 matched channels spans 2, any other item 1,
                    // giving two results per row.
                    return position == 0 && programs.get(0).channels.size() > 0 ? 2 : 1;
                }
            });
        }
        searchResult.setLayoutManager(gm);


        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        customToolbar.setVisibility(View.VISIBLE);



        mSearchWidget.requestFocus();

        mSearchWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) {
                // Returning false leaves submission to the SearchView's default handling;
                // searching already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String q) {

                query = q;

                // Shorter texts trigger nothing, so after deleting down to one character the
                // previous results stay; e.g. "a" is ignored, "ab" starts a search.
                if(query.length() >= 2){
                    getIntent().putExtra("query", query);
                    Log.e("SEARCHACTIVITY", "ONQUERYCHANGE");
                    updateSearch();
                }


                return false;
            }
        });


    }

    private void updateSearch(){



        Api24htv api = Api24htv.getInstance(SearchActivity.this);

        if(api.queue != null){
            // The filter accepts every request, so all requests waiting or in flight on the shared
            // queue are cancelled, not only earlier searches; this keeps an older query's answer
            // from being appended to the new list.
            api.queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }

        programs.clear();

        // Local channel matches appear at once as one item at index 0, before the server answers;
        // searchChannels is called a second time to build that item.
        if(Garbage.searchChannels(query).size() > 0) programs.add(new SearchItem(Garbage.searchChannels(query)));
        adapterProgramRV.notifyDataSetChanged();

        try {
            // The query is URL-encoded as UTF-8, so a space becomes +; every Java platform must
            // support UTF-8, so the empty catch below is not expected to run.
            api.getSearch(URLEncoder.encode(query, "utf-8") , new APICallback() {
                @Override
                public void callback(Object data, Object extra) {

                    try {
                        // Server results are appended after any channel item, one SearchItem per
                        // array element.
                        JSONArray res = new JSONArray(data.toString());

                        for(int i=0; i < res.length(); i++){
                            programs.add(new SearchItem(res.getJSONObject(i)));
                        }

                        // The size counts the channel item too, so channel matches alone keep the
                        // grid visible; INVISIBLE hides the grid but keeps its space.
                        if(programs.size() == 0){
                            emptySearch.setVisibility(View.VISIBLE);

                            searchResult.setVisibility(View.INVISIBLE);
                        }else{
                            emptySearch.setVisibility(View.GONE);

                            searchResult.setVisibility(View.VISIBLE);

                            adapterProgramRV.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new APICallback() {
                @Override
                public void callback(Object data, Object extra) {

                    // The second callback only settles visibility from what is already listed,
                    // such as the channel item.
                    if(programs.size() == 0){
                        emptySearch.setVisibility(View.VISIBLE);

                        searchResult.setVisibility(View.INVISIBLE);
                    }else{
                        emptySearch.setVisibility(View.GONE);

                        searchResult.setVisibility(View.VISIBLE);
                    }

                }
            });
        } catch (UnsupportedEncodingException e) {
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 1 is passed up and this screen closes as well; this also covers the main
        // screen started by toProfile with request code 0.
        if(resultCode == 1){

            setResult(resultCode);

            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        ((Application24htv)getApplication()).setCurrentActivity(SearchActivity.this);

        if(User.current_profile == null){

            User.recoverProtocol(SearchActivity.this, new APICallback() {
                @Override
                public void callback(Object data, Object extra) {

                }
            });

        }
    }

    @Override
    public void showDialog(ArrayList<Packet> packets, final String channel_name) {

        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the results underneath.
        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



            }
        });

        // Builds the heading from the channel label, the name in double quotes, the packets label
        // and a colon.
        dialog_channel_name.setText(getString(R.string.channel) + " \"" + channel_name + "\" " + getString(R.string.in_following_packets) + ":");

        // The adapter only supplies row views, which are added to a plain LinearLayout, so no row
        // recycling takes place.
        PacketListAdapter adapter = new PacketListAdapter(SearchActivity.this, R.layout.packet_list_item, packets);


        // Clearing first keeps rows from an earlier call from piling up; an empty packets list
        // leaves only the heading.
        packets_list.removeAllViews();

        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, packets_list);
            packets_list.addView(v);
        }

        dialog_to_profile.setVisibility(View.VISIBLE);
        dialog_to_profile.bringToFront();

    }

    @Override
    public void showParentalDialog(Channel channel) {

    }

    @Override
    public void showParentalDialog(Video.Episode episode) {

    }

    @Override
    public void showParentalDialog(Program.Episode episode) {

    }

    @Override
    public void showParentalDialog(int request_code) {

    }

    @Override
    public void showParentalDialog(UserProfile last_profile) {

    }

    @OnClick(R.id.cancel)
    public void hideDialog(){

        dialog_to_profile.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        // While the overlay is visible, back only hides it and the key is consumed, so the screen
        // stays open; otherwise default handling applies.
        if(keyCode == KeyEvent.KEYCODE_BACK && dialog_to_profile.getVisibility() == View.VISIBLE) {
            hideDialog();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.toProfile)
    public void toProfile(){


        Intent profileIntent = new Intent(SearchActivity.this, MainActivity.class);

        // Page -1 is passed to MainActivity as its "page" extra; its meaning is decided in that
        // screen.
        profileIntent.putExtra("page", -1);

        startActivityForResult(profileIntent, 0);
        dialog_to_profile.setVisibility(View.GONE);

    }

}
