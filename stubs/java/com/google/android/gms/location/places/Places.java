// Stand-in for play-services-places (not served by any registry): no place is ever found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.location.LocationServices;

public final class Places {

    // The Places service has no client here; the location API stands in so that
    // GoogleApiClient.Builder.addApi still gets a real Api to add.
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = LocationServices.API;
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = LocationServices.API;

    public static final GeoData GeoDataApi = new GeoData();

    public static final class GeoData {

        /** Answers with an empty buffer whose status is a failure. */
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return PendingResults.immediatePendingResult(new PlaceBuffer());
        }
    }
}
