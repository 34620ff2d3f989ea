// Stand-in for the app's backend server: notifications endpoints.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Notification settings (api.md §4.12): user/notification_settings, GET and PUT
 * {"settings":{kind:boolean,...}}. Every kind is on until the user switches it off. The cart line a
 * price or stock drop push names: PUT user/cart/line_item/<id>/update_through_notification.
 */
final class NotificationsApi {
    static final String[] KINDS = {"price_drop_cart", "price_drop_wishlist", "quantity_drop_cart",
            "quantity_drop_wishlist", "user_wishlist", "user_rated_designs", "designer_coupon",
            "designer_new_uploads", "designer_weekly_hot_selling"};

    static void register(Backend b) {
        b.route("GET", "user/notification_settings", NotificationsApi::settings);
        b.route("PUT", "user/notification_settings", NotificationsApi::save);
        b.route("PUT", "user/cart/line_item/" + Api.DIGITS + "/update_through_notification", r -> lineThroughNotification(b, r));
    }

    /**
     * The line of the request's cart (the user's, or the device's while signed out) as the cart shows it now (prices
     * and stock are live there), 204 when the line has left the cart.
     */
    private static Reply lineThroughNotification(Backend b, Req r) {
        Reply cart = b.dispatch("GET", "/api/v1/user/cart", r.headers, "");
        if (cart.status == 200)
            for (JsonElement item : JsonParser.parseString(new String(cart.body, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("cart").getAsJsonArray("line_items"))
                if (item.getAsJsonObject().get("id").getAsString().equals(r.group(1))) return Reply.ok(item);
        return Reply.noContent();
    }

    private static Reply settings(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject settings = new JsonObject();
        for (String kind : KINDS) settings.addProperty(kind, !u.notificationsOff.contains(kind));
        JsonObject out = new JsonObject();
        out.add("settings", settings);
        return Reply.ok(out);
    }

    /** Known kinds with boolean values are taken; anything else is refused with 422 and nothing changes. */
    private static Reply save(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonElement settings = r.json.get("settings");
        if (settings == null || !settings.isJsonObject())
            return Reply.error(422, "errors", "settings missing");
        for (Map.Entry<String, JsonElement> e : settings.getAsJsonObject().entrySet())
            if (!java.util.Arrays.asList(KINDS).contains(e.getKey()) || !e.getValue().isJsonPrimitive()
                    || !e.getValue().getAsJsonPrimitive().isBoolean())
                return Reply.error(422, "errors", "Unknown setting " + e.getKey());
        for (Map.Entry<String, JsonElement> e : settings.getAsJsonObject().entrySet())
            if (e.getValue().getAsBoolean()) u.notificationsOff.remove(e.getKey()); else u.notificationsOff.add(e.getKey());
        return settings(r);
    }

    private static Reply unauthorized() {
        return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
    }
}
