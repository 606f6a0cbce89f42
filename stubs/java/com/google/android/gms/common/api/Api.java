// Stand-in for Google Play services' Api (not served; needs the Play services app on a device).
package com.google.android.gms.common.api;

/** Names an API a {@link GoogleApiClient} connects to, such as {@code LocationServices.API}. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
