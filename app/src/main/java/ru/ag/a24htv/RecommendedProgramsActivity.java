/*
 * Shows a grid of programs from the recommended-programs request and opens the program screen when
 * one is tapped. onCreate binds the views, fits the window and toolbar to the system bars, sizes
 * the grid and wires an adapter to the programs list. On each resume, after restoring the user
 * profile when none is set, loadData replaces the list with the server's answer and notifies the
 * adapter. A result code of 1 from the program screen is passed back and closes this screen too.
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

public class RecommendedProgramsActivity extends AppCompatActivity {
    @InjectView(R.id.programsList) ExpandableHeightGridView programsList;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.custom_toolbar)
    RelativeLayout customToolbar;
    @InjectView(R.id.title)
    TextView mTitleTextView;
    @InjectView(R.id.search)
    ImageView mSearchWidget;

    /**
     * Backing list shared with the adapter and the click listener, so grid positions index
     * straight into it.
     */
    ArrayList<Program> programs;

    private ProgramListViewAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subfilter);
        ButterKnife.inject(this);


        float density  = getResources().getDisplayMetrics().density;


        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.MainBack));

        }

        if(android.os.Build.VERSION.SDK_INT >= 28){

            Window window = this.getWindow();
            window.setNavigationBarColor(this.getResources().getColor(R.color.FullTransparent));
            // From API 28 the window draws under the status and navigation bars, so the toolbar,
            // the bottom gradient and the grid are sized or padded by the bar heights.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


            int layout_height = toolbar.getLayoutParams().height;
            // The cast assumes the toolbar sits in a FrameLayout; a 56 px toolbar with a 24 px
            // status bar becomes 80 px high with 24 px of top padding, keeping its content below
            // the bar.
            FrameLayout.LayoutParams npl = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            npl.height = layout_height + Application24htv.getStatusbarHeight(RecommendedProgramsActivity.this);
            toolbar.setLayoutParams(npl);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(RecommendedProgramsActivity.this), 0, 0);


            ViewGroup.LayoutParams npll = findViewById(R.id.navbar_gradient).getLayoutParams();
            npll.height = Application24htv.getNavbarHeight(RecommendedProgramsActivity.this);
            findViewById(R.id.navbar_gradient).setLayoutParams(npll);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);



            // Side padding is 7 dp in pixels, for example 14 px at density 2.0; the top padding
            // clears the status bar plus the extra gap in Garbage.status_padding.
            programsList.setPadding((int)(7*density), Application24htv.getStatusbarHeight(RecommendedProgramsActivity.this) + Garbage.status_padding, (int)(7*density), 0);


        }

        // The custom toolbar is hidden while the support action bar is set up and shown again
        // further down once the title and logo are turned off.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }

        // Phones are locked to portrait; tablets leave the orientation to the system.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        float width = size.x;
        float height = size.y;

        // The screen is measured once here: a 1920 x 1080 landscape display gives 4 columns, a
        // 1080 x 1920 portrait one gives 3.
        if(width > height) {
            programsList.setNumColumns(4);
        }else{
            programsList.setNumColumns(3);
        }

        programsList.setExpanded(false);

        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        customToolbar.setVisibility(View.VISIBLE);

        mSearchWidget.setVisibility(View.VISIBLE);
        mTitleTextView.setText(getString(R.string.watched));

        programs = new ArrayList<>();
        adapter = new ProgramListViewAdapter(RecommendedProgramsActivity.this, R.layout.program_list_item, programs);
        programsList.setAdapter(adapter);


        programsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The tapped position is used as an index into programs, so the grid and this list
                // must stay in the same order.
                Program program = programs.get(position);
                Intent programIntent = new Intent(RecommendedProgramsActivity.this, ProgramActivity.class);
                programIntent.putExtra("program_id", program.id);

                startActivityForResult(programIntent, 0);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result of 1 is forwarded to the screen that started this one and this screen finishes,
        // so the code travels back through each screen that follows the same rule.
        if(resultCode == 1){

            setResult(resultCode);

            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application24htv)getApplication()).setCurrentActivity(RecommendedProgramsActivity.this);

        // Without a current profile, data loads only after the recovery callback fires; otherwise
        // it loads right away.
        if(User.current_profile == null){

            User.recoverProtocol(RecommendedProgramsActivity.this, new APICallback() {
                @Override
                public void callback(Object data, Object extra) {
                    loadData();
                }
            });

        }else{
            loadData();
        }


    }

    private void loadData(){

        Api24htv api = Api24htv.getInstance(RecommendedProgramsActivity.this);

        api.getUserProgramsRecommended(new APICallback() {
            @Override
            public void callback(Object data, Object extra) {

                try {
                    // The response is read as a JSON array, and each element becomes one Program
                    // in the same order.
                    JSONArray res = new JSONArray(data.toString());

                    // Data is reloaded on every resume, so replace the previous list
                    programs.clear();

                    for(int i=0; i < res.length(); i++){

                        programs.add(new Program(res.getJSONObject(i)));
                    }


                    // Reached only after a full parse; a JSONException prints the trace and leaves
                    // the adapter unnotified.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object extra) {

            }
        });

    }
}
