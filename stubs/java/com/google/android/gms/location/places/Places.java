// Stand-in for play-services-places (not served by any registry): looks places up with the Place Details web service.
package com.google.android.gms.location.places;

import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.location.LocationServices;
import com.synera.android.R;
import com.synera.android.Synera;
import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    // The Places service has no client here; the location API stands in so that
    // GoogleApiClient.Builder.addApi still gets a real Api to add.
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = LocationServices.API;
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = LocationServices.API;

    public static final GeoData GeoDataApi = new GeoData();

    public static final class GeoData {

        /** Looks the ids up off the main thread; the callback gets the places found on the main thread. */
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
            final BasePendingResult<PlaceBuffer> result = new BasePendingResult<PlaceBuffer>(Looper.getMainLooper()) {
                @Override
                protected PlaceBuffer createFailedResult(Status status) {
                    return new PlaceBuffer(status, new ArrayList<Place>());
                }
            };
            new Thread(new Runnable() {
                @Override
                public void run() {
                    result.setResult(lookUp(placeIds));
                }
            }).start();
            return result;
        }

        /** Asks the Place Details web service (staging sends it to the "Server Ip") for each id; an unknown id is left out. */
        private static PlaceBuffer lookUp(String... placeIds) {
            List<Place> found = new ArrayList<>();
            try {
                for (String id : placeIds) {
                    Response response = new ApiClient().execute(new Request.RequestBuilder("https://maps.googleapis.com/maps/api/place/details/json?placeid="
                            + URLEncoder.encode(id, "UTF-8") + "&key=" + Synera.getAppContext().getString(R.string.google_map_key), Request.RequestTypeEnum.GET).build());
                    if (response.getResponseCode() != 200) return new PlaceBuffer(new Status(CommonStatusCodes.NETWORK_ERROR), found);
                    JSONObject answer = new JSONObject(response.getBody());
                    if ("OK".equals(answer.getString("status"))) found.add(place(answer.getJSONObject("result")));
                }
            } catch (IOException | JSONException e) {
                Log.e("Places", "Place look-up failed", e);
                return new PlaceBuffer(new Status(CommonStatusCodes.ERROR), found);
            }
            return new PlaceBuffer(Status.RESULT_SUCCESS, found);
        }

        private static Place place(JSONObject result) throws JSONException {
            final String name = result.getString("name");
            final Place.LatLng latLng = new Place.LatLng();
            latLng.latitude = result.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
            latLng.longitude = result.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            return new Place() {
                @Override
                public CharSequence getName() {
                    return name;
                }

                @Override
                public Place.LatLng getLatLng() {
                    return latLng;
                }
            };
        }
    }
}
