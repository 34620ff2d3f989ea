/*
 * Stands in for Geocoder's reverse look-up under Robolectric. It sends an HTTP GET through the
 * app's ApiClient and turns the JSON answer's results into Address objects, keeping at most
 * maxResults of them. A status other than 200, or a body that does not parse, becomes an
 * IOException, the checked exception the real method declares.
 */
package com.synera.android;

import android.location.Address;
import android.location.Geocoder;

import com.synera.android.network.ApiClient;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder: reverse look-ups ask the geocoding web service (the backend stand-in while staging is on). */
@Implements(Geocoder.class)
public class ShadowGeocoderService {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        Response response = new ApiClient().execute(new Request.RequestBuilder("https://maps.googleapis.com/maps/api/geocode/json?latlng="
                + latitude + "," + longitude, Request.RequestTypeEnum.GET).build());
        // The status is checked before the body is read, so an error page is never parsed as
        // results.
        if (response.getResponseCode() != 200) throw new IOException("No answer from the geocoding service");
        List<Address> addresses = new ArrayList<>();
        try {
            JSONArray results = new JSONObject(response.getBody()).getJSONArray("results");
            // The loop stops at whichever count is smaller: for example, 5 results with maxResults
            // 1 gives one Address, and a maxResults of 0 or less gives an empty list.
            for (int i = 0; i < results.length() && i < maxResults; i++) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, results.getJSONObject(i).getString("formatted_address"));
                JSONArray parts = results.getJSONObject(i).getJSONArray("address_components");
                for (int p = 0; p < parts.length(); p++) {
                    JSONObject part = parts.getJSONObject(p);
                    // Only the first entry of each component's types array decides where its
                    // long_name goes; a component whose first type is none of the five below is
                    // dropped.
                    String type = part.getJSONArray("types").getString(0), name = part.getString("long_name");
                    if (type.equals("sublocality")) address.setSubLocality(name);
                    if (type.equals("locality")) address.setLocality(name);
                    if (type.equals("administrative_area_level_1")) address.setAdminArea(name);
                    if (type.equals("postal_code")) address.setPostalCode(name);
                    // Country is the only component that also reads short_name, which is stored as
                    // the country code.
                    if (type.equals("country")) {
                        address.setCountryName(name);
                        address.setCountryCode(part.getString("short_name"));
                    }
                }
                addresses.add(address);
            }
        } catch (JSONException e) {
            // One missing key anywhere aborts the whole list instead of skipping that result; the
            // JSONException stays attached as the cause.
            throw new IOException(e);
        }
        return addresses;
    }
}
