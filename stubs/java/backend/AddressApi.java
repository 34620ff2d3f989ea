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
 * The user's addresses (api.md #43-#45) kept in User.addresses, the pincode look-up (#42) and the
 * Places autocomplete that staging sends here. An address is stored as the app reads it: the two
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
    /** Places answered by the autocomplete: place id|description (its terms are the comma-separated parts). */
    private static final String[] PLACES = {"pl-bandra-west|Bandra West, Mumbai, Maharashtra, India",
            "pl-colaba|Colaba, Mumbai, Maharashtra, India", "pl-banjara-hills|Banjara Hills, Hyderabad, Telangana, India",
            "pl-hazratganj|Hazratganj, Lucknow, Uttar Pradesh, India", "pl-connaught-place|Connaught Place, New Delhi, Delhi, India",
            "pl-indiranagar|Indiranagar, Bengaluru, Karnataka, India", "pl-mylapore|Mylapore, Chennai, Tamil Nadu, India",
            "pl-deira|Deira, Dubai, United Arab Emirates", "pl-brooklyn|Brooklyn, New York, NY, USA", "pl-camden|Camden Town, London, UK"};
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
}
