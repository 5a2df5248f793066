/*
 * Shows the audio languages in a vertical RecyclerView whose rows respond to touch gestures, and
 * passes the priority to Garbage.saveAudioPriority whenever the screen pauses. onCreate binds the
 * views and styles the system bars and toolbar. It then sizes the list to its row count before
 * attaching the adapter and touch helper. The up arrow finishes the activity, which still passes
 * through onPause and so saves.
 */
package ru.ag.a24htv;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.DataAdapters.LanguagesAdapter;

public class LanguageSettingsActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.custom_toolbar)
    RelativeLayout customToolbar;
    @BindView(R.id.title)
    TextView mTitleTextView;
    @BindView(R.id.search)
    ImageView mSearchWidget;
    @BindView(R.id.languagesList)
    RecyclerView languagesList;
    @BindView(R.id.language_block)
    LinearLayout languageBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_settings);
        ButterKnife.bind(this);

        // From API 21 the status bar takes the MainBack colour. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // is needed for setStatusBarColor to have any effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }
        // From API 28 the window may draw under the system bars. The toolbar therefore grows by
        // the status bar height and pads its content down by the same amount, and the language
        // block is padded clear of both bars. Example: a 168 px toolbar and a 72 px status bar
        // give a 240 px toolbar with 72 px of top padding.
        if(Build.VERSION.SDK_INT >= 28) {
            Window w = getWindow();
            w.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            int tool_p = toolbar.getLayoutParams().height;
            ViewGroup.LayoutParams lp_tool = toolbar.getLayoutParams();
            lp_tool.height = (tool_p+Application24htv.getStatusbarHeight(this));
            toolbar.setLayoutParams(lp_tool);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            languageBlock.setPadding(0, (Application24htv.getStatusbarHeight(this)+Garbage.status_padding), 0, Application24htv.getNavbarHeight(this));
        }

        // The Toolbar becomes the action bar with an up arrow, which arrives in
        // onOptionsItemSelected as android.R.id.home.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Devices whose isTablet resource is true may rotate freely, and all others are held in
        // portrait.
        if (getResources().getBoolean(R.bool.isTablet))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        customToolbar.setVisibility(View.VISIBLE);
        mSearchWidget.setVisibility(View.GONE);
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        mTitleTextView.setText(getResources().getString(R.string.language_settings));

        // Size the list so every language row (55dp each) fits without scrolling
        float scale = getResources().getDisplayMetrics().density;
        int langlist_size = Garbage.audioLanguages.size();
        LinearLayout.LayoutParams langlist_LP = (LinearLayout.LayoutParams) languagesList.getLayoutParams();
        // Example: density 2.0 with 4 languages gives 2.0 × 55 × 4 = 440 px. A fractional result
        // such as 1.5 × 55 × 3 = 247.5 is truncated to 247, and an empty list gives height 0.
        langlist_LP.height = (int) (scale * 55 * langlist_size);
        languagesList.setLayoutParams(langlist_LP);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        languagesList.setLayoutManager(layoutManager);
        LanguagesAdapter languagesAdapter = new LanguagesAdapter(this, Garbage.audioLanguages);
        languagesList.setAdapter(languagesAdapter);
        // The callback wraps the adapter, and attaching the helper routes row touch gestures on
        // this list to it.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(languagesAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(languagesList);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The save runs before super.onPause on every pause, whether the user leaves by the up
        // arrow, the back key or another app.
        Garbage.saveAudioPriority(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
