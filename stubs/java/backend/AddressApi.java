// Stand-in for the app's backend server: addresses endpoints.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static backend.Backend.obj;

/**
 * The user's addresses kept in User.addresses, the pincode look-up and the
 * Places autocomplete, place details and reverse geocoding that staging sends here. An address is stored as the app reads it: the two
 * street lines joined by ",\r\n" in street_address (the app splits them there), country_id from the
 * country list that ships with the app (assets/countries.json: the same ids), one default per user.
 */
final class AddressApi {
    /** Ids 1.. in the order of the app's assets/countries.json; the second column says whether the country has states. */
    private static final String[][] COUNTRIES = {{"India", "y"}, {"United States", "y"}, {"United Kingdom", "n"},
            {"United Arab Emirates", "y"}, {"Canada", "y"}, {"Australia", "y"}, {"Saudi Arabia", "n"}, {"Qatar", "n"},
            {"Kuwait", "n"}, {"Singapore", "n"}, {"Malaysia", "n"}, {"Germany", "n"}};
    /** pincode|city (may be empty)|district|state */
    private static final String[] PINCODES = {"400050|Mumbai|Mumbai Suburban|Maharashtra", "400001|Mumbai|Mumbai|Maharashtra",
            "500001|Hyderabad|Hyderabad|Telangana", "226001|Lucknow|Lucknow|Uttar Pradesh", "110001|New Delhi|Central Delhi|Delhi",
            "560001|Bengaluru|Bangalore Urban|Karnataka", "600001|Chennai|Chennai|Tamil Nadu", "700001|Kolkata|Kolkata|West Bengal",
            "403001||North Goa|Goa"};
    /** Places answered by the autocomplete and the look-ups: place id|description (its terms are the comma-separated parts)|lat|lng|country code|postal code. */
    private static final String[] PLACES = {"pl-bandra-west|Bandra West, Mumbai, Maharashtra, India|19.0596|72.8295|IN|400050",
            "pl-colaba|Colaba, Mumbai, Maharashtra, India|18.9067|72.8147|IN|400005",
            "pl-banjara-hills|Banjara Hills, Hyderabad, Telangana, India|17.4126|78.4482|IN|500034",
            "pl-hazratganj|Hazratganj, Lucknow, Uttar Pradesh, India|26.8530|80.9440|IN|226001",
            "pl-connaught-place|Connaught Place, New Delhi, Delhi, India|28.6315|77.2167|IN|110001",
            "pl-indiranagar|Indiranagar, Bengaluru, Karnataka, India|12.9784|77.6408|IN|560038",
            "pl-mylapore|Mylapore, Chennai, Tamil Nadu, India|13.0368|80.2676|IN|600004",
            "pl-deira|Deira, Dubai, United Arab Emirates|25.2697|55.3095|AE|", "pl-brooklyn|Brooklyn, New York, NY, USA|40.6782|-73.9442|US|11201",
            "pl-camden|Camden Town, London, UK|51.5390|-0.1426|GB|NW1 8AB"};
    private static final String[] FIELDS = {"name", "street_address", "city", "state", "country", "pincode", "phone"};

    private int mNextId = 101;

    static void register(Backend b) {
        AddressApi api = new AddressApi();
        b.route("GET", "addresses/pincode_info", api::pincodeInfo);
        b.route("GET", "user/addresses", api::list);
        b.route("POST", "user/addresses", api::create);
        b.route("PUT", "user/addresses/(\\d+)", api::update);
        b.route("DELETE", "user/addresses/(\\d+)", api::delete);
        b.route("GET", "/maps/api/place/autocomplete/json", AddressApi::autocomplete);
        b.route("GET", "/maps/api/place/details/json", AddressApi::details);
        b.route("GET", "/maps/api/geocode/json", AddressApi::geocode);
    }

    private static Reply unauthorized() {
        return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
    }

    private Reply pincodeInfo(Req r) {
        String pin = r.q("pincode") == null ? "" : r.q("pincode").trim();
        if (!pin.matches("[1-9][0-9]{5}")) return Reply.error(422, "errors", "Pincode should be of 6 digits");
        for (String row : PINCODES) {
            String[] f = row.split("\\|", -1);
            if (f[0].equals(pin)) return Reply.ok(obj("pincode", pin, "city_name", f[1].isEmpty() ? null : f[1], "district", f[2], "state", f[3]));
        }
        return Reply.error(404, "errors", "No details found for pincode " + pin);
    }

    private Reply list(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        if (u.addresses.isEmpty()) return Reply.noContent();
        JsonArray list = new JsonArray();
        for (JsonObject a : u.addresses) list.add(a.deepCopy());
        return Reply.ok(obj("addresses", list));
    }

    private Reply create(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject a = obj("id", mNextId, "landmark", "", "default", u.addresses.isEmpty() ? 1 : 0, "ship_address_status", false);
        Reply invalid = apply(a, r);
        if (invalid != null) return invalid;
        mNextId++;
        u.addresses.add(a);
        return Reply.json(201, a);
    }

    private Reply update(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject stored = find(u, r.group(1));
        if (stored == null) return Reply.error(404, "errors", obj("address", new String[]{"Address not found"}));
        JsonObject a = stored.deepCopy();
        Reply invalid = apply(a, r);
        if (invalid != null) return invalid;
        for (String key : a.keySet()) stored.add(key, a.get(key));
        if ("1".equals(string(fields(r), "default")))
            for (JsonObject other : u.addresses) other.addProperty("default", other == stored ? 1 : 0);
        return Reply.ok(stored);
    }

    private Reply delete(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject a = find(u, r.group(1));
        if (a == null) return Reply.error(404, "errors", obj("address", new String[]{"Address not found"}));
        u.addresses.remove(a);
        if (a.get("default").getAsInt() == 1 && !u.addresses.isEmpty()) u.addresses.get(0).addProperty("default", 1);
        return Reply.ok(obj("id", a.get("id")));
    }

    private static JsonObject find(User u, String id) {
        for (JsonObject a : u.addresses) if (a.get("id").getAsString().equals(id)) return a;
        return null;
    }

    /** The request's address fields: {"address":{...}} as JSON, or the form fields of the set-default PUT. */
    private static JsonObject fields(Req r) {
        if (r.json.has("address") && r.json.get("address").isJsonObject()) return r.json.getAsJsonObject("address");
        JsonObject form = new JsonObject();
        for (String key : r.form.keySet()) form.addProperty(key, r.form.get(key));
        return form;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString().trim();
    }

    private static boolean blank(JsonObject o, String key) {
        return string(o, key) == null || string(o, key).isEmpty();
    }

    /** Copies the given fields onto the address and checks the result: a 422 listing every field's errors, or null. */
    private static Reply apply(JsonObject a, Req r) {
        JsonObject in = fields(r);
        for (String key : new String[]{"name", "landmark", "city", "state", "country", "pincode", "phone", "dial_code"})
            if (string(in, key) != null) a.addProperty(key, string(in, key));
        String line1 = string(in, "street_address_line_1"), line2 = string(in, "street_address_line_2");
        if (line1 == null && string(in, "street_address") != null) {
            String[] lines = string(in, "street_address").split(",\r\n", 2);
            line1 = lines[0];
            line2 = lines.length > 1 ? lines[1] : "";
        }
        if (line1 != null) {
            line2 = line2 == null ? "" : line2;
            a.addProperty("street_address", line2.isEmpty() ? line1 : line1 + ",\r\n" + line2);
            a.addProperty("street_address2", line2);
        }
        JsonObject errors = new JsonObject();
        for (String f : FIELDS) errors.add(f, new JsonArray());
        for (String f : new String[]{"name", "street_address", "city", "country", "pincode", "phone"})
            if (blank(a, f)) errors.getAsJsonArray(f).add("can't be blank");
        String name = string(a, "name"), country = string(a, "country"), pin = string(a, "pincode"), phone = string(a, "phone");
        if (!blank(a, "name") && name.length() < 3) errors.getAsJsonArray("name").add("is too short (minimum is 3 characters)");
        int countryId = 0;
        for (int i = 0; i < COUNTRIES.length; i++) if (COUNTRIES[i][0].equalsIgnoreCase(country)) countryId = i + 1;
        if (countryId == 0 && !blank(a, "country")) errors.getAsJsonArray("country").add("is not included in the list");
        if (countryId > 0 && COUNTRIES[countryId - 1][1].equals("y") && blank(a, "state")) errors.getAsJsonArray("state").add("can't be blank");
        if (!blank(a, "pincode") && !(countryId == 1 ? pin.matches("[1-9][0-9]{5}") : pin.matches("[A-Za-z0-9][A-Za-z0-9 -]{2,9}")))
            errors.getAsJsonArray("pincode").add("is invalid");
        if (!blank(a, "phone") && !(phone.matches("\\+?[0-9 -]+") && phone.replaceAll("[^0-9]", "").matches("[0-9]{8,15}")))
            errors.getAsJsonArray("phone").add("is invalid");
        for (String f : FIELDS)
            if (errors.getAsJsonArray(f).size() > 0) return Reply.json(422, obj("address_errors", errors));
        a.addProperty("country", COUNTRIES[countryId - 1][0]);
        a.addProperty("country_id", String.valueOf(countryId));
        return null;
    }

    /** Places Autocomplete: every word typed must start a word of the place; answers 200 with a status, as Google does. */
    private static Reply autocomplete(Req r) {
        String input = r.q("input") == null ? "" : r.q("input").trim().toLowerCase(Locale.ROOT);
        if (r.q("key") == null || r.q("key").isEmpty())
            return Reply.ok(obj("predictions", new JsonArray(), "status", "REQUEST_DENIED", "error_message", "You must use an API key."));
        if (input.isEmpty()) return Reply.ok(obj("predictions", new JsonArray(), "status", "INVALID_REQUEST"));
        JsonArray predictions = new JsonArray();
        // Predictions come only from the ten fixed PLACES entries, matched by word prefix, unlike
        // the real Places Autocomplete service, which searches Google's own place data.
        for (String place : PLACES) {
            String[] f = place.split("\\|");
            List<String> words = Arrays.asList(f[1].toLowerCase(Locale.ROOT).split("[ ,]+"));
            boolean all = true;
            for (String typed : input.split("[ ,]+")) {
                boolean found = false;
                for (String w : words) found |= w.startsWith(typed);
                all &= found;
            }
            if (!all) continue;
            List<JsonObject> terms = new ArrayList<>();
            int offset = 0;
            for (String t : f[1].split(", ")) {
                terms.add(obj("offset", offset, "value", t));
                offset += t.length() + 2;
            }
            predictions.add(obj("description", f[1], "place_id", f[0], "terms", terms));
        }
        return Reply.ok(obj("predictions", predictions, "status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK"));
    }

    /** Place Details: the place the autocomplete offered under that id; NOT_FOUND for an id the data doesn't hold. */
    private static Reply details(Req r) {
        if (r.q("key") == null || r.q("key").isEmpty()) return Reply.ok(obj("status", "REQUEST_DENIED", "error_message", "You must use an API key."));
        for (String place : PLACES) {
            String[] f = place.split("\\|", -1);
            // The result carries only place_id, name, formatted_address and geometry. The real
            // Place Details response also returns fields such as address_components.
            if (f[0].equals(r.q("placeid"))) return Reply.ok(obj("result", obj("place_id", f[0], "name", f[1].split(", ")[0], "formatted_address", f[1],
                    "geometry", obj("location", obj("lat", Double.parseDouble(f[2]), "lng", Double.parseDouble(f[3])))), "status", "OK"));
        }
        return Reply.ok(obj("status", "NOT_FOUND"));
    }

    /** Reverse geocoding of latlng=lat,lng: the nearest place within about 5 km, its terms as address parts. */
    private static Reply geocode(Req r) {
        // Unlike the real Geocoding API, this stub never checks for a key, so a request without
        // one still gets results.
        String[] at = r.q("latlng") == null ? new String[0] : r.q("latlng").split(",");
        if (at.length != 2) return Reply.ok(obj("results", new JsonArray(), "status", "INVALID_REQUEST"));
        String[] nearest = null;
        // At most one result comes back: the nearest fixed place within 0.05 degrees. The real
        // reverse geocoder returns several results of differing precision for most points.
        double best = 0.05;
        for (String place : PLACES) {
            String[] f = place.split("\\|", -1);
            double distance = Math.hypot(Double.parseDouble(f[2]) - Double.parseDouble(at[0]), Double.parseDouble(f[3]) - Double.parseDouble(at[1]));
            if (distance <= best) {
                best = distance;
                nearest = f;
            }
        }
        if (nearest == null) return Reply.ok(obj("results", new JsonArray(), "status", "ZERO_RESULTS"));
        String[] terms = nearest[1].split(", ");
        List<JsonObject> parts = new ArrayList<>();
        parts.add(obj("long_name", terms[0], "short_name", terms[0], "types", new String[]{"sublocality"}));
        parts.add(obj("long_name", terms[1], "short_name", terms[1], "types", new String[]{"locality"}));
        if (terms.length > 3) parts.add(obj("long_name", terms[2], "short_name", terms[2], "types", new String[]{"administrative_area_level_1"}));
        parts.add(obj("long_name", new Locale("", nearest[4]).getDisplayCountry(Locale.ENGLISH), "short_name", nearest[4], "types", new String[]{"country"}));
        if (!nearest[5].isEmpty()) parts.add(obj("long_name", nearest[5], "short_name", nearest[5], "types", new String[]{"postal_code"}));
        return Reply.ok(obj("results", new Object[]{obj("formatted_address", nearest[1], "address_components", parts)}, "status", "OK"));
    }
}
