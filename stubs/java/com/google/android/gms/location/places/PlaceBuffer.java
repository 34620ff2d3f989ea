// Stand-in for play-services-places' PlaceBuffer (not served by any registry): always empty, failed.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class PlaceBuffer implements Result {

    private static final Status UNAVAILABLE =
            new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Places is not available in this build");

    PlaceBuffer() {
    }

    @Override
    public Status getStatus() {
        return UNAVAILABLE;
    }

    public int getCount() {
        return 0;
    }

    public Place get(int position) {
        throw new IndexOutOfBoundsException("No place at " + position + ": the buffer is empty");
    }

    public void release() {
    }
}
