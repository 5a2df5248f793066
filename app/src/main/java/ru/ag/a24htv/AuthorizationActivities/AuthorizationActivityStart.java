/*
 * A minimal activity with no layout of its own. Its only override reads the display's full real
 * size into a local Point whenever the configuration changes.
 */
package ru.ag.a24htv.AuthorizationActivities;

import android.content.res.Configuration;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;

public class AuthorizationActivityStart extends AppCompatActivity {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
    }

}
