// Stand-in for Google Play services' GoogleApiClient (not served; needs the Play services app on a device).
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection to the APIs added through {@link Builder}. The only API here is
 * {@code LocationServices.API}, which is served by the platform's {@link LocationManager}: the
 * connection succeeds when the device has one and fails with {@link ConnectionResult#SERVICE_MISSING}
 * otherwise. Callbacks run on the main looper, after {@link #connect()} returns.
 */
public final class GoogleApiClient {

    /** Told when the client is connected or its connection is suspended. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * Never called by this stub. The real client calls it when its link to Play services
         * drops.
         */
        void onConnectionSuspended(int cause);
    }

    /** Told when a connection attempt fails. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler;
    private int state = DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<>(builder.apis);
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
        handler = new Handler(context.getMainLooper());
    }

    public Context getContext() {
        return context;
    }

    /** Starts connecting unless connected or connecting; the result comes to the callbacks. */
    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishConnecting();
            }
        });
    }

    private void finishConnecting() {
        if (state != CONNECTING) {
            return;
        }
        String missing = null;
        // Only an API named LocationServices.API is checked, and any other API counts as
        // connected. The real client goes through the Play services app for every API and fails
        // when that app is missing or out of date.
        for (Api api : apis) {
            if (api.getName().equals("LocationServices.API")
                    && context.getSystemService(Context.LOCATION_SERVICE) == null) {
                missing = "no location service on this device";
            }
        }
        if (missing != null) {
            state = DISCONNECTED;
            ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING, missing);
            for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                listener.onConnectionFailed(result);
            }
            return;
        }
        state = CONNECTED;
        for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    /** Builds a {@link GoogleApiClient}. */
    public static final class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** @throws IllegalArgumentException when no API was added */
        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalArgumentException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }
}
