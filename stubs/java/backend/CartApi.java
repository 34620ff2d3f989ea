// Stand-in for the app's backend server: cart endpoints.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.Design;
import backend.Data.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import static backend.Backend.obj;

/**
 * The cart and the wallet money it can use. Lines are added by
 * ProductApi's POST user/cart/line_item into User.cart, or Data.guestCarts (by Device-ID) while
 * signed out; a device's lines join the user's cart on the first cart request after sign-in. A
 * stored line keeps id, design_id, variant_id, variant, quantity, source, notes and its add-ons;
 * prices, stock and totals are computed on every answer.
 */
final class CartApi {
    static final double FREE_SHIPPING_FROM = 1500, SHIPPING = 99, REFERRAL_SHARE = 0.10;
    /** code, % off, flat off, minimum item total. */
    static final Object[][] COUPONS = {{"EID10", 10, 0, 1000}, {"FLAT300", 0, 300, 2500}};

    private final Data data;

    private CartApi(Data data) {
        this.data = data;
    }

    static void register(Backend b) {
        CartApi api = new CartApi(b.data);
        b.route("GET", "user/cart", api::cart);
        b.route("PUT", "user/cart/line_item/" + Api.DIGITS, api::update);
        b.route("DELETE", "user/cart/line_item/" + Api.DIGITS, api::remove);
        b.route("DELETE", "user/cart/line_item/" + Api.DIGITS + "/move_to_wishlist", api::moveToWishlist);
        b.route("PUT", "user/cart/assign_coupon", api::assignCoupon);
        b.route("PUT", "user/cart/(apply|remove)_(referral|refund)_money", api::walletMoney);
        b.route("GET", "user/wallet", api::wallet);
    }

    // ---------------------------------------------------------------- state

    /** The lines of the request's cart: the user's (after taking in this device's guest lines) or the device's. */
    private List<JsonObject> lines(Req r) {
        String device = r.header("Device-ID") == null ? "" : r.header("Device-ID");
        List<JsonObject> guest = data.guestCarts.get(device);
        if (r.user() == null) {
            if (guest == null) data.guestCarts.put(device, guest = new ArrayList<>());
            return guest;
        }
        if (guest != null) {
            for (JsonObject line : guest) {
                JsonObject same = null;
                for (JsonObject l : r.user().cart)
                    if (l.get("design_id").equals(line.get("design_id")) && Objects.equals(l.get("variant_id"), line.get("variant_id"))
                            && Objects.equals(l.get("addon_ids"), line.get("addon_ids"))) same = l;
                if (same == null) r.user().cart.add(line);
                else same.addProperty("quantity", Math.min(quantity(same) + quantity(line), Math.max(1, design(same).stock)));
            }
            data.guestCarts.remove(device);
        }
        return r.user().cart;
    }

    private static JsonObject line(List<JsonObject> lines, int id) {
        for (JsonObject l : lines) if (l.get("id").getAsInt() == id) return l;
        return null;
    }

    private Design design(JsonObject line) {
        return data.design(line.get("design_id").getAsInt());
    }

    private static int quantity(JsonObject line) {
        return line.get("quantity").getAsInt();
    }

    /** The design's price with the line's add-ons. */
    private static double unit(Design d, JsonObject line) {
        double unit = d.discountPrice();
        JsonElement addons = line.get("line_item_addons");
        if (addons != null && addons.isJsonArray()) for (JsonElement a : addons.getAsJsonArray()) unit += a.getAsJsonObject().get("price").getAsDouble();
        return unit;
    }

    /** A cart that lost its last line drops its coupon and wallet money. */
    private static void emptied(User u, List<JsonObject> lines) {
        if (u != null && lines.isEmpty()) {
            u.coupon = null;
            u.referralApplied = u.refundApplied = false;
        }
    }

    private static Reply unauthorized() {
        return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
    }

    /** {"errors":{"<field>":["<message>"]}}, the form the cart screens show as "field message". */
    private static Reply invalid(String field, String message) {
        return Reply.json(422, obj("errors", obj(field, new String[]{message})));
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount);
    }

    private static Object[] coupon(String code) {
        for (Object[] c : COUPONS) if (((String) c[0]).equalsIgnoreCase(code)) return c;
        return null;
    }

    // ---------------------------------------------------------------- figures

    /** The cart's figures (for the payment and order answers too); a line whose design is gone counts for nothing. */
    static final class Totals {
        double itemTotal, discount, shipping, referral, refund;
        boolean shortOfStock;
        String couponProblem;

        Totals(Data data, User user, List<JsonObject> lines) {
            if (user != null) ReturnsApi.credit(user);
            for (JsonObject l : lines) {
                Design d = data.design(l.get("design_id").getAsInt());
                if (d == null) continue;
                itemTotal += unit(d, l) * quantity(l);
                shortOfStock |= quantity(l) > d.stock;
            }
            Object[] c = user == null || user.coupon == null ? null : coupon(user.coupon);
            if (c != null && itemTotal >= (Integer) c[3]) {
                discount = (Integer) c[1] > 0 ? Math.round(itemTotal * (Integer) c[1] / 100.0) : Math.min(itemTotal, (Integer) c[2]);
            } else if (c != null) {
                couponProblem = "Coupon " + c[0] + " needs items worth " + Data.SYMBOL + c[3] + " or more";
            }
            shipping = itemTotal == 0 || itemTotal - discount >= FREE_SHIPPING_FROM ? 0 : SHIPPING;
            if (user != null && user.referralApplied) referral = usableReferral(user);
            if (user != null && user.refundApplied) refund = Math.min(user.refundMoney, total() - referral);
        }

        /** Referral money pays up to REFERRAL_SHARE of the items after the coupon. */
        double usableReferral(User user) {
            return Math.min(user.referralMoney, Math.floor((itemTotal - discount) * REFERRAL_SHARE));
        }

        double total() {
            return itemTotal - discount + shipping;
        }

        double grandTotal() {
            return total() - referral - refund;
        }
    }

    private static void currency(JsonObject o) {
        o.addProperty("symbol", Data.SYMBOL);
        o.addProperty("hex_symbol", Data.HEX_SYMBOL);
        o.addProperty("string_symbol", Data.STRING_SYMBOL);
    }

    /** A design's offer as cart.ProductOffer reads it (designs at 20 % off or more), with its terms. */
    private static JsonObject offer(Design d) {
        if (d.discountPercent < 20) return null;
        return obj("msg", "Flat " + d.discountPercent + "% off", "description_msg", "More " + d.tags[0] + " designs at this discount",
                "key", "tag", "value", d.tags[0], "tnc", new String[]{"The discount is already taken off the price shown.",
                        "Valid on " + d.designer.name + " designs tagged " + d.tags[0] + " while stocks last.",
                        "Cannot be exchanged for cash or combined with referral money."});
    }

    /** {"cart": ...} as cart.CartItems reads it. */
    JsonObject view(String base, User user, List<JsonObject> lines) {
        Totals t = new Totals(data, user, lines);
        JsonArray items = new JsonArray();
        int days = 0;
        for (JsonObject l : lines) {
            Design d = design(l);
            if (d == null) continue;
            days = Math.max(days, d.cod ? 5 : 8);
            int q = quantity(l);
            JsonObject item = obj("id", l.get("id"), "design_id", d.id, "title", d.title, "designer", d.designer.name,
                    "category_name", Data.category(d.category), "quantity", q, "stock", d.stock, "required_stock", q <= d.stock,
                    "snapshot_price", money(unit(d, l)), "total", money(unit(d, l) * q), "source", l.get("source"), "notes", l.get("notes"),
                    "synera_certified", d.rating >= 4.5, "sizes", Data.sizes(Data.designImage(base, d, 1)), "variant", l.get("variant"),
                    "line_item_addons", l.has("line_item_addons") ? l.get("line_item_addons") : new JsonArray(), "product_offer", offer(d));
            currency(item);
            items.add(item);
        }
        List<String> messages = new ArrayList<>();
        for (Object[] c : COUPONS)
            messages.add("Use " + c[0] + " for " + ((Integer) c[1] > 0 ? c[1] + "% off" : Data.SYMBOL + c[2] + " off") + " on items worth "
                    + Data.SYMBOL + c[3] + " or more" + (user != null && ((String) c[0]).equalsIgnoreCase(user.coupon) ? " (applied)" : ""));
        messages.add("Free shipping on orders of " + Data.SYMBOL + money(FREE_SHIPPING_FROM) + " or more");
        JsonObject important = t.shortOfStock ? obj("msg_text", "Some items in your cart are short of stock", "bg_color", "#F9D6D5", "msg_color", "#C0392B")
                : t.couponProblem != null ? obj("msg_text", t.couponProblem, "bg_color", "#FDE3A7", "msg_color", "#EB974E")
                : t.shipping > 0 ? obj("msg_text", "Add items worth " + Data.SYMBOL + money(FREE_SHIPPING_FROM - t.itemTotal + t.discount)
                + " more for free shipping", "bg_color", "#FDE3A7", "msg_color", "#EB974E")
                : obj("msg_text", "Shipping is free on this order", "bg_color", "#D5F5E3", "msg_color", "#1E8449");
        String usage = user == null || user.referralMoney <= 0 ? null : "Use up to " + Data.SYMBOL + money(t.usableReferral(user))
                + " of your " + Data.SYMBOL + money(user.referralMoney) + " referral money (" + (int) (REFERRAL_SHARE * 100) + "% of the items)";
        JsonObject cart = obj("line_items", items, "item_total", money(t.itemTotal), "discount", money(t.discount), "total", money(t.total()),
                "shipping_total", t.shipping, "wallet_discount", t.referral, "refund_discount", t.refund, "grand_total", t.grandTotal(),
                "coupon_code", user == null ? null : user.coupon, "messages", messages, "imp_message", important, "wallet_usage_msg", usage,
                "shipping_message", items.size() == 0 ? null : "Delivered in " + days + " days");
        currency(cart);
        return obj("cart", cart);
    }

    private Reply answer(Req r, List<JsonObject> lines) {
        return Reply.ok(view(r.base, r.user(), lines));
    }

    // ---------------------------------------------------------------- endpoints

    /** GET user/cart: 204 when the cart has no lines. */
    private Reply cart(Req r) {
        List<JsonObject> lines = lines(r);
        return lines.isEmpty() ? Reply.noContent() : answer(r, lines);
    }

    /** PUT user/cart/line_item/<id> quantity=<n>: 204 when the line is gone. */
    private Reply update(Req r) {
        List<JsonObject> lines = lines(r);
        JsonObject l = line(lines, Integer.parseInt(r.group(1)));
        if (l == null) return Reply.noContent();
        int q = r.intParam("quantity", 0), stock = design(l).stock;
        if (q < 1) return invalid("quantity", "must be at least 1");
        if (q > stock) return invalid("quantity", stock == 0 ? "is not available, the design is sold out" : "can be at most " + stock + ", the stock left");
        l.addProperty("quantity", q);
        return answer(r, lines);
    }

    /** DELETE user/cart/line_item/<id>: 204 when the line is gone already. */
    private Reply remove(Req r) {
        List<JsonObject> lines = lines(r);
        JsonObject l = line(lines, Integer.parseInt(r.group(1)));
        if (l == null) return Reply.noContent();
        lines.remove(l);
        emptied(r.user(), lines);
        return answer(r, lines);
    }

    /** DELETE user/cart/line_item/<id>/move_to_wishlist?design_id=<d>: the line leaves the cart for the wishlist. */
    private Reply moveToWishlist(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        List<JsonObject> lines = lines(r);
        JsonObject l = line(lines, Integer.parseInt(r.group(1)));
        if (l == null) return Reply.noContent();
        int design = l.get("design_id").getAsInt();
        if (!String.valueOf(design).equals(r.q("design_id"))) return invalid("design_id", "does not match the cart item");
        lines.remove(l);
        emptied(u, lines);
        if (!u.wishlist.containsKey(design)) {
            long id = 0;
            for (User x : data.usersByUid.values()) for (long w : x.wishlist.values()) id = Math.max(id, w);
            u.wishlist.put(design, id + 1);
        }
        JsonObject reply = view(r.base, u, lines);
        reply.addProperty("wishlist_id", u.wishlist.get(design));
        return Reply.ok(reply);
    }

    /** PUT user/cart/assign_coupon code=<code>. */
    private Reply assignCoupon(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        List<JsonObject> lines = lines(r);
        String code = r.param("code") == null ? "" : r.param("code").trim();
        Object[] c = coupon(code);
        if (lines.isEmpty()) return invalid("cart", "is empty");
        if (code.isEmpty()) return invalid("coupon", "can't be blank");
        if (c == null) return invalid("coupon", code + " is invalid");
        if (u.referralApplied) return invalid("coupon", "cannot be used with referral money");
        if (new Totals(data, null, lines).itemTotal < (Integer) c[3]) return invalid("coupon", c[0] + " needs items worth " + Data.SYMBOL + c[3] + " or more");
        u.coupon = (String) c[0];
        return answer(r, lines);
    }

    /** PUT user/cart/apply_referral_money, remove_referral_money, apply_refund_money, remove_refund_money. */
    private Reply walletMoney(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        List<JsonObject> lines = lines(r);
        boolean apply = "apply".equals(r.group(1)), referral = "referral".equals(r.group(2));
        if (apply && lines.isEmpty()) return invalid("cart", "is empty");
        ReturnsApi.credit(u);
        if (apply && (referral ? u.referralMoney : u.refundMoney) <= 0) return invalid(r.group(2) + "_money", "balance is empty");
        if (apply && referral && u.coupon != null) return invalid("referral_money", "cannot be used with coupon " + u.coupon);
        if (referral) u.referralApplied = apply; else u.refundApplied = apply;
        return answer(r, lines);
    }

    /** GET user/wallet: the balances as wallet.WalletDetails reads them. */
    private Reply wallet(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        ReturnsApi.credit(u);
        JsonObject wallet = obj("wallet", obj("referral_amount", u.referralMoney, "return_amount", u.refundMoney), "total", u.referralMoney + u.refundMoney);
        currency(wallet);
        return Reply.ok(wallet);
    }
}
