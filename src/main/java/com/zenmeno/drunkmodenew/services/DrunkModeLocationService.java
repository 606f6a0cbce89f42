/*
 * Takes a location fix delivered in an intent, sends it to the Parse cloud function
 * saveCurrentLocation, and also stores it as a Breadcrumb in a local JSON-file store.
 * onHandleIntent needs a logged-in user, an action containing the expected token, and a Location
 * extra. buildLocationParams turns the fix into string parameters, including a reverse-geocoded
 * address, and sendLocationToParse starts the background call that SaveLocationCallback logs. The
 * breadcrumb save runs right after the call is started, not after it returns.
 */
package com.zenmeno.drunkmodenew.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.zenmeno.drunkmodenew.data.Breadcrumb;
import com.zenmeno.drunkmodenew.data.BreadcrumbStoreProvider;
import com.zenmeno.drunkmodenew.data.JsonFileBreadcrumbSource;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DrunkModeLocationService extends IntentService {

    private static final String TAG = DrunkModeLocationService.class.getSimpleName();

    public DrunkModeLocationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logMessage("onHandleIntent, intent =  " + intent);

        if (ParseUser.getCurrentUser() != null && intent != null) {
            String action = intent.getAction();
            // The action is matched with contains rather than equals, so any action string that
            // holds the token is accepted.
            if (action != null && action.contains("drunkmode.location.intentservice.83833jhbndcsdnajdedjc") 
                    && intent.getExtras() != null) {
                // The Location is read from the extra key used by Google Play services location
                // updates; an intent without it is ignored.
                if (intent.getParcelableExtra("com.google.android.location.LOCATION") == null) {
                    //do nothing
                } else {//Act on the new and phone location
                    Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");
                    if (location != null) {
                        
                        //Send to parse
                        HashMap<String,String> paramsToSend = buildLocationParams(location);
                        sendLocationToParse(paramsToSend);

                        //Also send to cache
                        BreadcrumbStoreProvider storeProvider = BreadcrumbStoreProvider
                                .getInstance(new JsonFileBreadcrumbSource(getApplicationContext()));
                        // The breadcrumb is stamped with the current device time, not with the fix
                        // time from location.getTime() that is sent to the server.
                        Breadcrumb b = new Breadcrumb(new Date().getTime(), location.getLatitude(), location.getLongitude());
                        storeProvider.saveBreadcrumb(b);
                    }
                }//end else
            }
        }
    }

    private synchronized void sendLocationToParse(HashMap<String, String> params) {

        if (params == null) {
            logMessage("sendInformationToParse, hashmap/params = " + params + " returning and will not make cloud call");

            return;
        }
        //create call
        try {
            // The call runs in the background, and its result arrives on
            // SaveLocationCallback.
            ParseCloud.callFunctionInBackground("saveCurrentLocation", params, new SaveLocationCallback(this));
        } catch (ClassCastException cce) {
            // A ClassCastException while starting the call is logged and dropped, so
            // onHandleIntent still goes on to save the breadcrumb.
            logMessage("cce = " + cce.getMessage());
        }
    }

    /**
     * Returns null when no user is logged in. Coordinates are sent as decimal strings and
     * isFromApp as "true", and timeZoneString is left out when null. The address is looked up
     * before the user check, so the geocoder runs either way.
     */
    private synchronized HashMap<String, String> buildLocationParams(Location location) {
        HashMap<String,String> params = null;
        String currentAddress = getAddressFromLocation(location);

        try {
            if (ParseUser.getCurrentUser() != null) {
                String timeZoneString = getTimeZoneId();
                params = new HashMap<String, String>();
                // The fix time in epoch milliseconds is cut to whole seconds by integer division,
                // e.g. 1234567 ms gives "1234".
                long timeInSeconds = location.getTime()/1000;
                String timestampString = String.valueOf(timeInSeconds);

                params.put("latitudeString", String.valueOf(location.getLatitude()));
                params.put("longitudeString", String.valueOf(location.getLongitude()));
                params.put("timestampString", timestampString);
                if (timeZoneString != null) {
                    params.put("timeZoneString", timeZoneString);
                }
                params.put("isFromApp", String.valueOf(true));

                if (currentAddress != null) {
                    params.put("currentAddress", currentAddress);
                }
            }
        } catch (Exception e) {
            logMessage("There was an exception creating the paramns to send current location");
        }
        return params;
    }

    private String getTimeZoneId() {
        String result = null;
        try {
            result = TimeZone.getDefault().getID();
        } catch (Exception e){
            logMessage("there was an exception getting the timezone");
        }
        return result;
    }

    /**
     * Joins the lines of the first geocoder match, each followed by a space: "1 Main St" and
     * "Springfield" give "1 Main St Springfield ". With no match or a thrown lookup it returns
     * "Unavailable", so it never returns null and buildLocationParams always sends currentAddress.
     * Geocoder lookups block, which is acceptable on this worker thread.
     */
    private String getAddressFromLocation(Location currLocation) {
        double latitude = currLocation.getLatitude();
        double longitude = currLocation.getLongitude();
        Geocoder gcd = new  Geocoder (this, Locale.getDefault());
        List<Address> addresses;
        StringBuilder sbAddress = new StringBuilder();

        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);

            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address != null) {
                    // Address line indexes run from 0 to getMaxAddressLineIndex inclusive, hence
                    // the <= in the loop.
                    int addressMaxLines = address.getMaxAddressLineIndex();

                    // if there exists address, then get it and return it.
                    for (int i = 0 ; i <= addressMaxLines; ++i) {
                        sbAddress.append(addresses.get(0).getAddressLine(i));
                        sbAddress.append(" ");
                    }

                    return sbAddress.toString();
                }
            } // end if statement
        } catch (Exception e) {//catch any exception because this info is nice to have but not necessary and not always available
            logMessage("catch any exception because this info is nice to have but not necessary and not always available" + e.getMessage());
        }

        return "Unavailable";
    }

    void logMessage(String message) {
    }

    /**
     * Only logs the outcome: the returned object on success, or the message and Parse error code
     * on failure.
     */
    static class SaveLocationCallback implements FunctionCallback<Object> {

        final DrunkModeLocationService service;

        SaveLocationCallback(DrunkModeLocationService drunkModeLocationService) {
            service = drunkModeLocationService;
        }
        @Override
        public void done(Object object, ParseException parseException) {
            if (parseException == null) {
                service.logMessage("cloud function saveCurrentLocation returned without error = " + object);
                if (object == null) {
                    service.logMessage("cloud function parseUsers is null =  " + object);
                }
            } else {
                service.logMessage("cloud function saveCurrentLocation ERRORed = " + parseException.getMessage() + "\t code = " + parseException.getCode());
            }
        }
    }
}
