/*
 * An activity base class that logs the new orientation and then requests portrait on each
 * configuration change passed to onConfigurationChanged, so every subclass inherits the portrait
 * lock.
 */
package com.zenmeno.drunkmodenew.common;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import com.zenmeno.drunkmodenew.DebugLog;

public class BaseActivityConfiguration extends AppCompatActivity {

    private static final String TAG = BaseActivityConfiguration.class.getSimpleName();
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The superclass call comes first, because Android requires it in this callback.
        super.onConfigurationChanged(newConfig);
        DebugLog.log(this, TAG, "Orientation change newConfig.orientation = "+newConfig.orientation + "\t setting to portrait");

        // Portrait is requested whether or not the reported orientation is already portrait.
        if(newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
