// Stand-in for the app's backend server: notifications endpoints.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.Design;
import backend.Data.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Notification settings: user/notification_settings, GET and PUT
 * {"settings":{kind:boolean,...}}. Every kind is on until the user switches it off. The cart line a
 * price or stock drop push names: PUT user/cart/line_item/<id>/update_through_notification. The
 * in-app messages the home screen loads: GET customer_panel_notifications.
 */
final class NotificationsApi {
    static final String[] KINDS = {"price_drop_cart", "price_drop_wishlist", "quantity_drop_cart",
            "quantity_drop_wishlist", "user_wishlist", "user_rated_designs", "designer_coupon",
            "designer_new_uploads", "designer_weekly_hot_selling"};

    static void register(Backend b) {
        b.route("GET", "user/notification_settings", NotificationsApi::settings);
        b.route("PUT", "user/notification_settings", NotificationsApi::save);
        b.route("PUT", "user/cart/line_item/" + Api.DIGITS + "/update_through_notification", r -> lineThroughNotification(b, r));
        b.route("GET", "customer_panel_notifications", r -> inApp(b, r));
    }

    /**
     * {"customer_panel_notification":[...]} as notifications.Notification reads it: the Eid sale full screen (priority 1,
     * HTML with the sale's link, keyed by its top discount), a banner (priority 2) for the newest design, and one for the
     * request's cart (the user's, or the device's while signed out) while it has lines, keyed by their count.
     */
    private static Reply inApp(Backend b, Req r) {
        int eidOff = 0;
        Design newest = null;
        for (Design d : b.data.designs) {
            if (d.hasTag("eid")) eidOff = Math.max(eidOff, d.discountPercent);
            if (newest == null || d.ageDays < newest.ageDays) newest = d;
        }
        JsonArray messages = new JsonArray();
        String sale = "synera://page/ProductListing?key=tag&value=eid&title=Eid";
        if (eidOff > 0) messages.add(message(1, 1, eidOff, "Eid sale", "Up to " + eidOff + "% off", sale, "<html><head></head><body>"
                + "<h2>Eid sale</h2><p>Up to " + eidOff + "% off</p><a href=\"" + sale + "\">Shop the sale</a></body></html>"));
        if (newest != null) messages.add(message(2, 2, newest.id, "Just in: " + newest.title, "By " + newest.designer.name,
                "synera://page/ProductDetail?productId=" + newest.id, null));
        Reply cart = b.dispatch("GET", "/api/v1/user/cart", r.headers, "");
        if (cart.status == 200) {
            int items = 0;
            for (JsonElement line : JsonParser.parseString(new String(cart.body, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("cart").getAsJsonArray("line_items")) items += line.getAsJsonObject().get("quantity").getAsInt();
            messages.add(message(3, 2, items, "Your cart is waiting", items + " items in your cart", "synera://page/cart", null));
        }
        JsonObject out = new JsonObject();
        out.add("customer_panel_notification", messages);
        return Reply.ok(out);
    }

    private static JsonObject message(int id, int priority, int updateKey, String title, String msg, String redirect, String html) {
        return Backend.obj("id", id, "priority", priority, "update_key", updateKey, "title", title, "msg", msg, "redirect_to", redirect,
                "in_app", html, "active", true, "international", false, "notification_for", priority == 1 ? "full screen" : "banner");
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
