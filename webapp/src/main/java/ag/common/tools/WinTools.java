/*
 * Keeps the current Activity in a static field and supplies a Context: the activity when one is
 * set, otherwise the instance from a24hApplication.getSelf(). GlobalVar uses these for screen size
 * and display density.
 */
package ag.common.tools;

import ag.a24h.a24hApplication;

import android.app.Activity;
import android.content.Context;

public class WinTools{
    private static Activity activity;
    private final static String TAG = WinTools.class.getSimpleName();

    public static void setActivity(Activity activity) {
        WinTools.activity = activity;
    }


    public static Activity CurrentActivity() {
        return (activity);
    }

    public static Context Context() {
        if (activity != null)
            return activity;
        else
            return a24hApplication.getSelf();
    }

    public static Context getContext() {
        return Context();
    }

    /**
     * Returns an empty string for resource id 0 or when no context is available, so no resource
     * lookup is made in either case.
     */
    public static String getString(int rs) {
        if(getContext() == null)
            return "";
        if (rs == 0)
            return "";
        return getContext().getString(rs);
    }

}
