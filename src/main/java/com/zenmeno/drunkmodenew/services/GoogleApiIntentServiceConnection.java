/*
 * Builds the client once, then requests updates at once if it is already connected, or connects
 * and makes the request from onConnected. A connection already in progress is left to finish.
 * After the request is made, or when the connection fails or is suspended, the service stops
 * itself. START_NOT_STICKY keeps the system from restarting it, so another start command is needed
 * to try again.
 */
package com.zenmeno.drunkmodenew.services;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Connects to the fused location API and asks it to send the device's locations to
 * DrunkModeLocationService through a PendingIntent, so they keep arriving while the app is in the
 * background. The request outlives this service, which stops once it is made.
 */
public class GoogleApiIntentServiceConnection extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /** The action DrunkModeLocationService and MapsActivity look for. */
    static final String LOCATION_ACTION = "drunkmode.location.intentservice.83833jhbndcsdnajdedjc";

    /**
     * Kept across start commands so that repeated starts reuse one connection.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // The isConnecting check avoids a second connect call while one is pending; onConnected
        // will then make the request.
        if (googleApiClient.isConnected()) {
            requestLocationUpdates();
        } else if (!googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        stopSelf();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        stopSelf();
    }

    private void requestLocationUpdates() {
        // Without either location permission no request is made and the service just stops; the
        // fused API would otherwise throw SecurityException.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Updates normally arrive every 5 minutes (300000 ms), never more often than every
            // minute (60000 ms), and only after the device has moved at least 5 metres.
            LocationRequest locationRequest = new LocationRequest()
                    .setInterval(5 * 60 * 1000L)
                    .setFastestInterval(60 * 1000L)
                    .setSmallestDisplacement(5.0F)
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                    locationRequest, getLocationPendingIntent());
        }
        stopSelf();
    }

    /**
     * Same service, action and request code as MapsActivity.getLocationPendingIntent looks for.
     */
    private PendingIntent getLocationPendingIntent() {
        Intent intent = new Intent(getApplicationContext(), DrunkModeLocationService.class);
        intent.setAction(LOCATION_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // repeated request replaces the earlier one instead of adding a second.
        return PendingIntent.getService(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
