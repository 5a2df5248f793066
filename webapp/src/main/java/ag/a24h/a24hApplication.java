package ag.a24h;

import ag.common.tools.GlobalVar;
import ag.system.OnlineChecker;

import android.app.Application;
import android.widget.Toast;

import ru.ag.mobilewebv3common.MainActivity;
import ru.ag.mobilewebv3common.R;

/**
 * The web shell's Application: shares itself through GlobalVar and WinTools, starts the periodic
 * check that hands queued pushes to the page, and shows the offline state.
 */
public class a24hApplication extends Application {

    private static a24hApplication self;

    public static a24hApplication getSelf() {
        return self;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
        GlobalVar.GlobalVars().setApp(this);
        OnlineChecker.checksOnline();
    }

    /**
     * Hides the web view of the running MainActivity and says the connection is lost;
     * MainActivity.reloadWeb() brings the page back once the network returns.
     */
    public static void showOffline() {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                activity.hideWeb();
                Toast.makeText(activity, R.string.offline, Toast.LENGTH_LONG).show();
            });
        }
    }
}
