/*
 * Runs once per process before any activity. It turns on the Parse local datastore and registers
 * the two request subclasses. It then connects Parse to the server, app id and client key read
 * from string resources. Last it starts the Facebook SDK and the Parse helpers for Facebook and
 * Twitter, which come after Parse.initialize because they work on the initialized Parse client.
 */
package com.zenmeno.drunkmodenew;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;
import com.zenmeno.drunkmodenew.parseobjects.FindMyDrunkAccepted;
import com.zenmeno.drunkmodenew.parseobjects.FindMyDrunkRequests;

/**
 * Sets up the backend and the sign-in SDKs before the first activity is created: the launcher
 * fetches the Parse config and inflates the Facebook login button in its onCreate.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The local datastore is needed for pinning and unpinning. Parse.initialize takes the flag
        // from its configuration, so the builder enables it as well.
        Parse.enableLocalDatastore(this);

        // Subclasses are registered before initialize so queries return them.
        ParseObject.registerSubclass(FindMyDrunkRequests.class);
        ParseObject.registerSubclass(FindMyDrunkAccepted.class);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        // The Facebook app id comes from the manifest meta-data com.facebook.sdk.ApplicationId.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Comes after sdkInitialize, since the Parse Facebook helper builds on the started
        // Facebook SDK.
        ParseFacebookUtils.initialize(this);

        // The Twitter keys come from string resources, like the Parse keys above.
        ParseTwitterUtils.initialize(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
    }
}
