// Stand-in for play-services-places' Place (not served by any registry): the members the app reads.
package com.google.android.gms.location.places;

public interface Place {

    CharSequence getName();

    LatLng getLatLng();

    /** Stands for com.google.android.gms.maps.model.LatLng (play-services-maps is not on the class path). */
    final class LatLng {
        public double latitude;
        public double longitude;
    }
}
