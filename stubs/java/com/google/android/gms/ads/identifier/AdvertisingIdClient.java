// Stand-in for Google Play services' AdvertisingIdClient (not served; needs the Play services app on a device).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * The device's advertising id. With no Play services app to hold it, the id is a random UUID made
 * on first use and kept in this app's preferences file "advertising_id", together with the
 * limit-ad-tracking setting (off unless set there).
 */
public final class AdvertisingIdClient {

    private static final String PREFS = "advertising_id";
    private static final String KEY_ID = "adid";
    private static final String KEY_LIMIT = "limit_ad_tracking";

    private AdvertisingIdClient() {
    }

    /**
     * Blocking call; must not run on the main thread.
     *
     * @throws IllegalStateException on the main thread
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            IllegalStateException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            // The id lives in this app's preferences, so each app gets its own id. The real client
            // reads the one id that Play services shares across apps, and it throws the two Play
            // services exceptions that this stub never throws.
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                if (!prefs.edit().putString(KEY_ID, id).commit()) {
                    throw new IOException("could not store the advertising id");
                }
            }
            return new Info(id, prefs.getBoolean(KEY_LIMIT, false));
        }
    }

    /** An advertising id and whether the user limits ad tracking. */
    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }

        @Override
        public String toString() {
            return "{" + id + "}" + limitAdTrackingEnabled;
        }
    }
}
