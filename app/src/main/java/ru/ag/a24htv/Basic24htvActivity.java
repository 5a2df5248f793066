/*
 * Sets up the window and toolbar shared by the app's screens and leaves the screen-specific work
 * to subclasses. onCreate always runs three steps in a fixed order: initLayout, then
 * initCommonElements, then initSpecificElements. initLayout and initSpecificElements do nothing
 * here, so subclasses override them. initCommonElements colours the status bar and, from Android 9
 * on, pads the toolbar and the container views so nothing sits under the status or navigation bar.
 * It then installs either the bound toolbar or the custom toolbar. The interface callbacks are
 * empty defaults that subclasses override as needed.
 */
package ru.ag.a24htv;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;

public class Basic24htvActivity extends AppCompatActivity implements OnFragmentInteractionListener, HasBuyDialog {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.custom_toolbar)
    RelativeLayout customToolbar;

    /**
     * initCommonElements reads the toolbar field and looks up views by id, so those views must
     * exist when it runs; initLayout is the hook that runs before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initCommonElements();
        initSpecificElements(savedInstanceState);
    }

    public void initLayout()                                      {}
    public void initSpecificElements(Bundle savedInstanceState)   {}

    public void initCommonElements() {
        // From API 21 the window draws the status bar background itself, which setStatusBarColor
        // needs.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }
        // Density turns the 20dp gap below into pixels: at density 2.0 it becomes 40px.
        float scale = getResources().getDisplayMetrics().density;
        // Начиная с Android 9 контент рисуется под системными панелями,
        // поэтому отступы добавляются вручную.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            // FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars, which is why the
            // padding below is needed.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            int actionBarHeight = toolbar.getLayoutParams().height;
            // The cast needs the toolbar's parent to be a FrameLayout, or it throws
            // ClassCastException. With a 56px toolbar and a 24px status bar, the new height is
            // 80px.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            params.height = actionBarHeight + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(params);
            ViewGroup.LayoutParams prm = (findViewById(R.id.navbar_gradient)).getLayoutParams();
            prm.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(prm);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);
            // The toolbar grows by the status bar height and is padded at the top by the same
            // amount, so its contents stay below the status bar.
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            // The top padding uses the already enlarged toolbar height plus 20dp. For example,
            // 80px + 20 * 2.0 = 120px at density 2.0.
            findViewById(R.id.fragment_container).setPadding(0, (int) (params.height + 20 * scale), 0, Application24htv.getNavbarHeight(this));
            findViewById(R.id.spinnerContainer).setPadding(0, Application24htv.getStatusbarHeight(this), 0, Application24htv.getNavbarHeight(this));
            findViewById(R.id.parentPinLayout).setPadding(0, Application24htv.getStatusbarHeight(this), 0, Application24htv.getNavbarHeight(this));
        }
        // If the toolbar is there, it becomes the action bar and the custom toolbar is hidden.
        // bringToFront keeps the toolbar above its siblings in the parent.
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }else {
            // Otherwise the custom toolbar is shown, and logo and title are switched off on the
            // theme's action bar.
            customToolbar.setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * These callbacks do nothing by default.
     */
    @Override public void showParentalDialog(Video.Episode episode) {}
    @Override public void showParentalDialog(Program.Episode episode) {}
    @Override public void showParentalDialog(UserProfile profile) {}
    @Override public void showParentalDialog(int position) {}
    @Override public void showParentalDialog(Channel channel) {}
    @Override public void showDialog(ArrayList<Packet> packets, String text) {}
    @Override public void showDialog(ArrayList<Packet> packets, String text, int position) {}
    @Override public void onUserLogout() {}
    @Override public void onUserAuthorized() {}
}
