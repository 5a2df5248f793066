/*
 * Shows a grid of programs for one filter whose id and name come from the launching intent.
 * onCreate fits the bars to the screen, chooses 3 or 4 columns, and sets up the adapter, click
 * listener and scroll listener. onResume restores the user profile when needed and then calls
 * loadData, which asks for the first 20 programs only while the list is empty. Reaching the end of
 * the grid calls uploadMore, which appends the next page to the same shared programs list; a
 * failed page sets pageFailed so the next scroll to the end asks again. A result code of 1 from a
 * child screen closes this one and passes the code on.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.ProgramListViewAdapter;

/**
 * Activity for screen with subfilters - concrete filters that are included in current section
 */
public class SubfilterActivity extends AppCompatActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.custom_toolbar)
    RelativeLayout customToolbar;

    @InjectView(R.id.title)
    TextView mTitleTextView;

    @InjectView(R.id.search)
    ImageView mSearchWidget;

    @InjectView(R.id.programsList)
    ExpandableHeightGridView programsList;

    /**
     * Filter ID from section
     */
    private int filter_id;
    /**
     * Set by uploadMore's error callback and cleared by the scroll listener when it retries. It is
     * volatile so the write is seen by the UI thread whichever thread runs the callback.
     */
    private volatile boolean pageFailed;

    /**
     * Programs for current subfilter
     */
    ArrayList<Program> programs;

    /**
     * Adapter for programs
     */
    private ProgramListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subfilter);
        ButterKnife.inject(this);

        // Pixels per dp. A density of 2.0 turns the 7 dp side padding below into 14 px.
        float scale = getResources().getDisplayMetrics().density;

        // Красим статус бар на пятом эндроиде.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        // Add translucent bars and margins for panels for android P and above
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // resize toolbar
            int barHeight = toolbar.getLayoutParams().height;
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            ((FrameLayout.LayoutParams)params).height = barHeight + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(params);
            // add padding for toolbar
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            // correct gradient for navbar if exist and visible correction
            ViewGroup.LayoutParams gradientParam = findViewById(R.id.navbar_gradient).getLayoutParams();
            // The gradient is sized to the navigation bar's height and made visible, so it lies
            // behind that bar.
            gradientParam.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(gradientParam);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);

            // The (int) cast truncates, so a density of 1.5 gives 10 px, not 11.
            int paddingLeft = (int)((float)7 * scale);
            int paddingRight =  (int)((float)7 *  scale);
            // Keeps the first row of the grid below the status bar, plus the extra
            // Garbage.status_padding.
            int paddingTop = Application24htv.getStatusbarHeight(this) + Garbage.status_padding;
            programsList.setPadding(paddingLeft, paddingTop, paddingRight, 0);
        }


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }

        // Tablets may rotate freely; phones are locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        float width = size.x;
        float height = size.y;

        // The column count is chosen once, from the display size seen in onCreate. A 1920x1080
        // display gives 4 columns and 1080x1920 gives 3.
        if (width > height) {
            programsList.setNumColumns(4);
        } else {
            programsList.setNumColumns(3);
        }

        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Reverses the GONE set in the toolbar block above, so the custom bar with its title and
        // search icon ends up shown.
        customToolbar.setVisibility(View.VISIBLE);
        mSearchWidget.setVisibility(View.VISIBLE);
        // The id is -1 when the intent has no filter_id extra; loadData then closes the screen.
        int id = getIntent().getIntExtra("filter_id", -1);
        String name = getIntent().getStringExtra("filter_name");
        filter_id = id;
        mTitleTextView.setText(name);
        mTitleTextView.setTypeface(Garbage.fontSemibold);

        // The list and adapter start empty here. Because the list is still empty at the first
        // onResume, loadData replaces both.
        programs = new ArrayList<>();
        adapter = new ProgramListViewAdapter(this, R.layout.program_list_item, programs);
        programsList.setAdapter(adapter);

        programsList.setExpanded(false);

        //клик на программе
        programsList.setOnItemClickListener(new ProgramClickListener());

        programsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // The list length at which a load last fired. It starts at 0, so an empty grid (0
            // items, 0 == 0) does not start a load before the first page arrives.
            private int preLast;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstItem, int visibleCount, int totalCount) {

                // Load more once the end of the list is reached.
                int lastInScreen = firstItem + visibleCount;

                // A load fires once per new list length, or again after a failed page. If a page
                // adds no items, totalCount stays the same and paging stops.
                if ((lastInScreen == totalCount) && (preLast != lastInScreen || pageFailed)) {
                    pageFailed = false;

                    preLast = lastInScreen;
                    uploadMore();
                }
            }
        });

        // Поиск.
        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){

                Intent intent = new Intent(SubfilterActivity.this, SearchActivity.class);
                startActivityForResult(intent, 0);
            }
        });

    }

    /**
     * Load more items because we scroll
     */
    public void uploadMore() {

        // The offset is the count already loaded, with pages of 20: with 40 items this asks for
        // items 40–59. A failed page is asked for again at the next scroll to the end.
        Api24htv api = Api24htv.getInstance(this);
        // Each object in the returned JSON array becomes a Program appended to the shared list. A
        // response that is not a JSON array is only logged, and pageFailed is not set in that
        // case.
        api.getProgramsByFilter(filter_id, "", 20, programs.size(), new APICallback() {
            @Override
            public void callback(Object response, Object type) {
                try {
                    JSONArray res = new JSONArray(response.toString());
                    for (int i = 0; i < res.length(); i++) {
                        programs.add(new Program(res.getJSONObject(i)));
                    }
                    // Makes the adapter re-read the list that it wraps, so the new items show up
                    // in the grid.
                    adapter.notifyDataSetChanged();
                    programsList.invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object type) {
                // Only flags the failure. The retry waits for the next onScroll at the end of the
                // grid.
                pageFailed = true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both children, search and program, are started with request code 0, so only the result
        // code is checked. A code of 1 is passed up and this screen closes as well.
        if (resultCode == 1){

            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);

        // Without a current profile, recoverProtocol runs first and loadData runs only from its
        // callback. Every resume reaches loadData, which fetches only while the list is empty.
        if (User.current_profile == null) {

            User.recoverProtocol(SubfilterActivity.this, new APICallback() {
                @Override
                public void callback(Object response, Object type) {

                    loadData();
                }
            });
        }else{

            loadData();
        }
    }

    /**
     * Загружаем программы фильтра
     */
    private void loadData() {

        // A filter id of -1 means the intent had no filter_id, so there is nothing to show.
        if (filter_id == -1) {
            finish();

        }else {

            // Pages already loaded survive a return from a child screen, because the first page is
            // requested only for an empty list. Each request gets a fresh list and adapter.
            if ((programs == null) || (programs.size() == 0)) {

                programs = new ArrayList<>();
                adapter = new ProgramListViewAdapter(this, R.layout.program_list_item, programs);
                programsList.setAdapter(adapter);
                // The request captures its own list. If the screen is resumed again before a
                // response, the list is still empty and is replaced, and the older response is
                // then dropped by the identity check against programs.
                final ArrayList<Program> requested = programs;

                Api24htv api = Api24htv.getInstance(this);
                // This requests offset 0 with the same page size of 20 that uploadMore uses.
                api.getProgramsByFilter(filter_id, "", 20, 0, new APICallback() {
                    @Override
                    public void callback(Object response, Object type) {

                        // A newer first-page request has replaced this list.
                        if (requested != programs) {
                            return;
                        }
                        try {
                            JSONArray res = new JSONArray(response.toString());
                            for (int i = 0; i < res.length(); i++) {
                                programs.add(new Program(res.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                            programsList.invalidate();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object response, Object type) {

                    }
                });
            }
        }
    }

    private class ProgramClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> gridView, View item, int index, long l) {

            // The grid position is used directly as the list index, because the adapter is built
            // on this same list.
            Program program = programs.get(index);

            Intent intent = new Intent(SubfilterActivity.this, ProgramActivity.class);
            // Only the program id is passed. The request code 0 matches the search screen's, which
            // onActivityResult relies on.
            intent.putExtra("program_id", program.id);
            startActivityForResult(intent, 0);
        }
    }
}
