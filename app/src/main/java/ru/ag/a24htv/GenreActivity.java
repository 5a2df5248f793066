/*
 * Shows a grid of videos for one genre and loads them from Api24htv 20 at a time. onCreate reads
 * genre_id, genre_name and template from the intent, lays out the toolbar and grid, and wires the
 * scroll, item and search listeners. onResume makes sure a user profile exists, first recovering
 * it if needed, and then calls loadData for the first page. Reaching the end of the grid calls
 * uploadMore for the next page at offset videos.size(). All of these share the videos list and its
 * adapter. Tapping a video opens VODActivity, the search icon opens SearchActivity, and a result
 * code of 1 from either closes this screen with the same code.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.VideoListViewAdapter;

public class GenreActivity extends AppCompatActivity {

    /**
     * videos backs the adapter and is filled by both page callbacks; it is created in onCreate, so
     * loadData and uploadMore rely on onCreate having run first.
     */
    @InjectView(R.id.videosList) ExpandableHeightGridView videosList; ArrayList<Video> videos; private VideoListViewAdapter adapter;
    /**
     * Genre id taken from the intent, or -1 when the extra is absent, in which case loadData
     * closes the screen.
     */
    private int filter_id;
    /**
     * Set by the failure callback in uploadMore and cleared by the scroll listener before it asks
     * again; volatile, so a write made on any thread is seen by the listener.
     */
    private volatile boolean pageFailed;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.title)
    TextView mTitleTextView;
    @InjectView(R.id.search)
    ImageView mSearchWidget;
    @InjectView(R.id.custom_toolbar)
    RelativeLayout customToolbar;





    @Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_genre);
    ButterKnife.inject(this);

    // Converts dp to pixels for the grid's side padding, e.g. 7 dp at density 2.0 gives 14 px.
    float density = getResources().getDisplayMetrics().density;

    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.MainBack));
    }

    // From API 28 the window lays out under the status and navigation bars, so the toolbar, the
    // bottom gradient and the grid are pushed clear of those bars below.
    if (android.os.Build.VERSION.SDK_INT >= 28){

        Window window = getWindow();
        window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


        // The toolbar grows by the status bar height and is padded by the same amount, e.g. 112 px
        // with a 48 px bar becomes 160 px with its content starting 48 px down.
        int hval = toolbar.getLayoutParams().height;
        ViewGroup.LayoutParams tparams = toolbar.getLayoutParams();
        tparams.height = hval + Application24htv.getStatusbarHeight(this);
        toolbar.setLayoutParams(tparams);
        toolbar.setPadding(0,Application24htv.getStatusbarHeight(this), 0,0);

        // The cast requires navbar_gradient to sit in a FrameLayout; it is sized to the navigation
        // bar height and is made visible only on this path.
        FrameLayout.LayoutParams lparams= (FrameLayout.LayoutParams) findViewById(R.id.navbar_gradient).getLayoutParams();
        lparams.height = Application24htv.getNavbarHeight(this);
        findViewById(R.id.navbar_gradient).setLayoutParams(lparams);
        findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);

        // Top padding is the status bar height plus Garbage.status_padding, so the first row
        // starts below the toolbar area.
        videosList.setPadding((int) (7 * density),
                Application24htv.getStatusbarHeight(this) + Garbage.status_padding,(int) (7 * density),0);
    }

    if (toolbar != null) {
        setSupportActionBar(toolbar);
        customToolbar.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.bringToFront();
    }

    // Tablets may rotate freely, while phones are held in portrait.
    if (getResources().getBoolean(R.bool.isTablet)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }else{
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // The action bar's own title is turned off; the genre name is shown in mTitleTextView instead.
    getSupportActionBar().setDisplayUseLogoEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    customToolbar.setVisibility(View.VISIBLE);
    mSearchWidget.setVisibility(View.VISIBLE);


    // The -1 default is what loadData checks to decide that no genre was given.
    final int id = getIntent().getIntExtra("genre_id", -1);
    final String name = getIntent().getStringExtra("genre_name");
    final String template = getIntent().getStringExtra("template");

    mTitleTextView.setText(name);
    mTitleTextView.setTypeface(Garbage.fontSemibold);

    filter_id = id;
    videos = new ArrayList<Video>();
    Log.e("FILTER_ID",String.valueOf(id));
    Log.e("TEMPLATE",String.valueOf(template));

    // The adapter works on the same videos list, so a page appears once items are added to videos
    // and notifyDataSetChanged is called.
    adapter = new VideoListViewAdapter(this, R.layout.genre_video_item, videos, true);
    // Three columns in portrait and five in landscape; the orientation is read only when the
    // activity is created.
    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        videosList.setNumColumns(3);
    }else{
        videosList.setNumColumns(5);
    }
    videosList.setAdapter(adapter);
    videosList.setExpanded(false);

    videosList.setOnItemClickListener(new VideoClickListener());
    videosList.setOnScrollListener(new AbsListView.OnScrollListener() {
        private int preLast;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // lastItem equals totalItemCount when the last item is on screen, e.g. first visible
            // 18 plus 2 visible gives 20 of 20.
            final int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount) {
                // preLast holds the count for which a page was last requested, so the next request
                // waits until the list has grown or the last page failed. With an empty grid both
                // are 0, so nothing is requested before the first load.
                if (preLast != lastItem || pageFailed) { //to avoid multiple calls for last item
                    pageFailed = false;
                    preLast = lastItem;
                    uploadMore();
                }
            }
        }
    });
    mSearchWidget.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GenreActivity.this, SearchActivity.class);
            // Request code 0; the result comes back through onActivityResult.
            startActivityForResult(intent,0);
        }
    });

}

    @Override
    protected void onResume() {
        super.onResume();
        // The application is told on every resume that this activity is now current.
        Application24htv application = ((Application24htv)getApplication());
        application.setCurrentActivity(this);

        // Without a profile, loadData waits for User.recoverProtocol to call back; otherwise it
        // runs at once.
        if (User.current_profile == null) {

            final APICallback callback = new APICallback() {
                @Override
                public void callback(Object result, Object additionalData) {

                    GenreActivity.this.loadData();

                }
            };
            User.recoverProtocol(GenreActivity.this, callback);
        } else {
            loadData();
        }
    }

    private void loadData() {
        if (this.filter_id == -1){
            finish();
        }else {
            // Only the first page is fetched here, and only while the list is empty, so resuming
            // after paging keeps what is already loaded.
            if (videos == null || videos.size() == 0) {
                final Api24htv apiService = Api24htv.getInstance(this);
                final APICallback success = new APICallback() {
                    @Override
                    public void callback(Object result, Object additionalData) {
                        // A first page asked for again before the first reply is not appended twice.
                        if (videos.size() > 0) return;
                        JSONArray res;
                        try {
                            // The reply is parsed as a JSON array and each element becomes one
                            // Video; a reply that does not parse is only logged and the list stays
                            // as it was.
                            res = new JSONArray(result.toString());
                            for (int i = 0; i < res.length(); i++) {
                                videos.add(new Video(res.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                            videosList.invalidate();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // A failed first page leaves the list empty, so the next onResume asks for it
                // again.
                final APICallback fail = new APICallback() {
                    @Override
                    public void callback(Object result, Object additionalData) {

                    }
                };
                // First page: 20 items from offset 0.
                apiService.getVideosByGenre(filter_id, "", 20, 0, success, fail);
            }
        }

    }


    private class VideoClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The click position indexes videos directly, since the adapter is built on that same
        // list.
        final Video video = videos.get(position);

            final Intent intent = new Intent(GenreActivity.this, VODActivity.class);
            intent.putExtra("video_id", video.id);
            // Request code 0; a result of 1 from VODActivity closes this screen through
            // onActivityResult.
            GenreActivity.this.startActivityForResult(intent, 0);

    }
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean result = false;

        switch (item.getItemId()) {

            // The up arrow closes the screen; any other item returns false so normal menu handling
            // goes on.
            case android.R.id.home:
                finish();
                result = true;
                break;
        }
        return result;
    }

    /**
     * Requests the next 20 items at offset videos.size(), e.g. offset 40 once 40 are loaded.
     * Successes append; a failure lets the next scroll to the end ask for the page again.
     */
    public void uploadMore() {

        final Api24htv apiService = Api24htv.getInstance(this);
        final APICallback success = new APICallback() {
            @Override
            public void callback(Object result, Object additionalData) {
                JSONArray res;
                try {
                    // Parsed like the first page; new items are appended after those already
                    // shown.
                    res = new JSONArray(result.toString());
                    for (int i = 0; i < res.length(); i++) {
                        videos.add(new Video(res.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    videosList.invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        final APICallback fail = new APICallback() {
            @Override
            public void callback(Object result, Object additionalData) {
                // Lets the scroll listener ask again the next time the end is reached, even though
                // the item count has not changed.
                pageFailed = true;
            }
        };
        // The offset is read when the request is sent, so it equals the number of videos received
        // so far.
        apiService.getVideosByGenre(filter_id, "", 20, videos.size(), success, fail);


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result of 1 is passed on to the caller and this screen closes; any other code keeps it
        // open.
        if (resultCode == 1){
            setResult(resultCode);
            finish();
        }
    }
}
