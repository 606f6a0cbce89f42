package com.zenmeno.drunkmodenew.listitem;

/**
 * A latitude/longitude pair in degrees. Both default to 0.0 when the empty constructor is used.
 */
public class GeoPoint {

        // latitude and longitude expressed in degrees
        static double EARTH_RADIUS_KM = 6371;
        static double EARTH_RADIUS_MILES = 3958.8;
        private double latitude = 0.0;
        private double longitude = 0.0;

        public GeoPoint() {
            // Do nothing, empty constructor
        }

        /**
         * Latitude is checked first, so a pair with both values out of range reports the latitude
         * error.
         */
        public GeoPoint(double latitude, double longitude) {
            setLatitude(latitude);
            setLongitude(longitude);
        }

        /**
         * @return latitude expressed in degrees.
         */
        public double getLatitude() {
            return latitude;
        }

        /**
         * Sets the latitude of the GeoPoint.
         *
         * @param latitude
         *          must be in degrees, within the range (-90.0, 90.0).
         */
        public void setLatitude(double latitude) {
            // The bounds are inclusive, so exactly 90.0 or -90.0 is accepted. NaN fails both
            // comparisons and is rejected.
            if (latitude <= 90.0 && latitude >= -90.0) {
                this.latitude = latitude;
            } else {
                throw new IllegalArgumentException(
                        "Latitude must be within the range (-90.0, 90.0).");
            }
        }

        /**
         * @return longitude expressed in degress.
         */
        public double getLongitude() {
            return longitude;
        }

        /**
         * Sets the longitude of the GeoPoint
         *
         * @param longitude
         *          must be in degrees, within the range (-180.0, 180.0).
         */
        public void setLongitude(double longitude) {
            if (longitude <= 180.0 && longitude >= -180.0) {
                this.longitude = longitude;
            } else {
                throw new IllegalArgumentException(
                        "Longitude must be within the range (-180.0, 180.0).");
            }
        }
}
