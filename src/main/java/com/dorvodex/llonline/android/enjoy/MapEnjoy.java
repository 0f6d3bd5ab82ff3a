/*
 * Holds a latitude and longitude pair in public fields that are also read through getters; values
 * are stored as given, with no range check.
 */
package com.dorvodex.llonline.android.enjoy;

/**
 * A map coordinate.
 */
public class MapEnjoy {

    public double lat;
    public double lng;

    public MapEnjoy(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

}
