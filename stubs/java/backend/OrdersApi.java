// Stand-in for the app's backend server: orders endpoints.
package backend;

import backend.Backend.Page;
import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static backend.Backend.obj;

/**
 * The order lists (including the app's user/orders/pending), one order with its tracking stages
 * and what may be returned (user/orders/<id>), and the returnability check of the delivered-order
 * screen, over the orders that checkout put in User.orders. An order is pending (awaiting
 * payment), new (placed) or canceled; each of its designer orders moves through new, confirmed,
 * pickedup, dispatched and completed (delivered), the time of a move kept as "<state>_at" (epoch
 * milliseconds; the order's creation when absent). A delivered product may be returned within
 * RETURN_DAYS of delivery unless a return of the user names its line item already.
 */
final class OrdersApi {
    private static final List<String> STAGES = Arrays.asList("new", "confirmed", "pickedup", "dispatched", "completed");
    private static final String[] STATUS_KEYS = {"order_placed", "order_confirmed", "order_picked_up", "order_dispatched", "order_delivered"};
    static final int RETURN_DAYS = 15;

    static void register(Backend b) {
        b.route("GET", "user/orders/(pending|confirmed|canceled)", OrdersApi::list);
        b.route("GET", "user/orders/" + Api.DIGITS, OrdersApi::details);
        b.route("GET", "user/cart/line_item/returnable", OrdersApi::returnable);
    }

    private static Reply unauthorized() {
        return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long created(JsonObject order) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).parse(string(order, "created_at")).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** When the designer order reached the state. */
    private static long at(JsonObject order, JsonObject designerOrder, String state) {
        JsonElement e = designerOrder.get(state + "_at");
        return e == null || e.isJsonNull() ? created(order) : e.getAsLong();
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount);
    }

    // ---------------------------------------------------------------- lists

    private static String tab(JsonObject order) {
        String state = string(order, "state");
        return "pending".equals(state) || "canceled".equals(state) ? state : "confirmed";
    }

    /** user/orders/(pending|confirmed|canceled)?page=N: newest first; 204 when the page is empty. */
    private static Reply list(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : u.orders) {
            if (!tab(o).equals(r.group(1))) continue;
            JsonObject row = obj("id", o.get("id"), "number", o.get("number"), "pay_type", o.get("pay_type"),
                    "payment_state", o.get("payment_state"), "total", money(o.get("total").getAsDouble()),
                    "created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).format(new Date(created(o))));
            for (String key : new String[]{"symbol", "currency_symbol", "hex_symbol", "string_symbol"}) row.add(key, o.get(key));
            rows.add(0, row);
        }
        Page<JsonObject> page = new Page<>(rows, r, Api.PAGE_SIZE);
        if (page.items.isEmpty()) return Reply.noContent();
        return Reply.ok(obj("orders", page.items, "total_pages", page.totalPages, "next_page", page.next));
    }

    // ---------------------------------------------------------------- one order

    /** Why the line item cannot be returned now, or null when it can. */
    private static String notReturnable(User u, JsonObject order, JsonObject designerOrder, JsonObject line) {
        if (!"completed".equals(string(designerOrder, "state"))) return "The order has not been delivered yet";
        if (System.currentTimeMillis() - at(order, designerOrder, "completed") > RETURN_DAYS * 86_400_000L)
            return "Returns close " + RETURN_DAYS + " days after delivery";
        if (returned(u, string(line, "line_item_id"))) return "A return has been requested already";
        return null;
    }

    /** Whether a return of the user (ReturnsApi: designer_orders[].line_items[]) holds the line item. */
    private static boolean returned(User u, String lineItemId) {
        for (JsonObject r : u.returns)
            for (JsonElement d : r.getAsJsonArray("designer_orders"))
                for (JsonElement l : d.getAsJsonObject().getAsJsonArray("line_items"))
                    if (same(string(l.getAsJsonObject(), "line_item_id"), lineItemId)) return true;
        return false;
    }

    /** The app sends line item ids as whole numbers or as doubles ("101.0"). */
    private static boolean same(String a, String b) {
        try {
            return Double.parseDouble(a.trim()) == Double.parseDouble(b.trim());
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject order(User u, String id) {
        for (JsonObject o : u.orders) if (id.equals(string(o, "id"))) return o;
        return null;
    }

    /** user/orders/<id>: the order with each designer order's stages so far and each product's returnability. */
    private static Reply details(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject order = order(u, r.group(1));
        if (order == null) return Reply.error(404, "errors", "Order not found");
        JsonObject view = order.deepCopy();
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        for (JsonElement e : view.getAsJsonArray("designer_orders")) {
            JsonObject designerOrder = e.getAsJsonObject(), status = new JsonObject();
            int reached = STAGES.indexOf(string(designerOrder, "state"));
            for (int i = 0; i <= reached; i++) status.addProperty(STATUS_KEYS[i], day.format(new Date(at(order, designerOrder, STAGES.get(i)))));
            designerOrder.add("status", status);
            for (JsonElement l : designerOrder.getAsJsonArray("line_items")) {
                String reason = notReturnable(u, order, designerOrder, l.getAsJsonObject());
                l.getAsJsonObject().addProperty("returnable", reason == null);
                l.getAsJsonObject().addProperty("non_returnable_reason", reason);
            }
        }
        boolean paid = order.get("total").getAsDouble() > 0;
        view.add("refund_type", Backend.tree(paid ? new String[]{"Refund", "Wallet"} : new String[]{"Wallet"}));
        view.add("return", obj("policy", new String[]{"Products can be returned within " + RETURN_DAYS + " days of delivery.",
                        "Return products unused, with their tags and packing."},
                "success_msg", new String[]{"Your return request has been placed.", "Our courier partner will pick the products up."},
                "img_approval_msg", new String[]{"A photo of the product is needed for this reason."},
                "bank_info_msg", new String[]{paid ? "Refunds go to the bank account you give." : "Refunds go to your wallet."}));
        return Reply.ok(view);
    }

    /** user/cart/line_item/returnable?ids=a,b: {"a":true,"b":false}; ids of other users' orders are false. */
    private static Reply returnable(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        String ids = r.q("ids");
        if (ids == null || ids.trim().isEmpty()) return Reply.error(422, "errors", "ids are missing");
        JsonObject answer = new JsonObject();
        for (String id : ids.split(",")) {
            boolean returnable = false;
            for (JsonObject order : u.orders)
                for (JsonElement d : order.getAsJsonArray("designer_orders"))
                    for (JsonElement l : d.getAsJsonObject().getAsJsonArray("line_items"))
                        if (same(id, string(l.getAsJsonObject(), "line_item_id")))
                            returnable = notReturnable(u, order, d.getAsJsonObject(), l.getAsJsonObject()) == null;
            answer.addProperty(id, returnable);
        }
        return Reply.ok(answer);
    }
}
