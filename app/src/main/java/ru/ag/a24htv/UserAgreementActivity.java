/*
 * Shows the user agreement as text under a custom title bar. onCreate fits the bars to the screen
 * and sets the title. Each onResume restores the profile if needed and then calls loadData, which
 * fetches the text from Garbage.agreementUrl into the TextView; a failed request closes the
 * screen. A result code of 1 from a child screen closes this one and passes the code on.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;

public class UserAgreementActivity extends AppCompatActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.custom_toolbar)
    RelativeLayout customToolbar;

    @InjectView(R.id.title)
    TextView mTitleTextView;

    @InjectView(R.id.search)
    ImageView mSearchWidget;

    @InjectView(R.id.userAgreement)
    TextView userAgreement;

    String agreementHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        ButterKnife.inject(this);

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
            // For example, a 56 px toolbar with a 24 px status bar becomes 80 px high. Here the
            // params are used without a cast to a layout-specific type.
            params.height = barHeight + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(params);
            // add padding for toolbar
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            findViewById(R.id.fragment_container).setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            userAgreement.setPadding(0, 0, 0, Application24htv.getNavbarHeight(this));
        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // Скрываем кастомный тулбар.
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Reverses the GONE set in the toolbar block, so the custom bar with its title and search
        // icon ends up shown.
        customToolbar.setVisibility(View.VISIBLE);
        mSearchWidget.setVisibility(View.VISIBLE);

        mTitleTextView.setTypeface(Garbage.fontSemibold);
        mTitleTextView.setText(getString(R.string.user_agreement));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                // Items other than the up arrow are reported as unhandled without calling the
                // superclass.
                return false;
        }
    }

    /**
     * A result code of 1 is passed on and this screen closes too; the request code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == 1){

            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);

        // loadData runs on every resume, so the agreement text is fetched again each time the
        // screen returns to the front.
        if (User.current_profile == null){

            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object response, Object type) {

                    loadData();
                }
            });
        }else{

            loadData();
        }
    }

    private void loadData() {

        Api24htv api = Api24htv.getInstance(this);
        api.getUserAgreement(Garbage.agreementUrl, new APICallback() {
            @Override
            public void callback(Object response, Object type) {

                String res = response.toString();
                // The response's toString() is shown as is; no HTML parsing is done here.
                userAgreement.setText(res);
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object type) {

                // Any failure closes the screen, so the user is not left on an empty agreement
                // page.
                finish();
            }
        });
    }
}
