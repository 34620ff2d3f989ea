// Stand-in for the app's backend server: returns endpoints.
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
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.obj;

/**
 * Returns and refunds and the bank branch / IFSC look-up the app asks
 * api.techm.co.in for. A return is kept in User.returns: the order, the refund type, the bank
 * account a refund goes to, and one return designer order ("rdo") per designer, each with the
 * returned line items. An rdo moves from pending (awaiting approval) to approved (the shopper may
 * now save the courier and tracking number), shipped and completed; the warehouse moves it on.
 * A return is listed as pending until all its rdos are completed. Bank accounts are checked
 * against the small list of banks and branches below.
 */
final class ReturnsApi {
    /** Reason -> whether a photo of the product is needed. */
    private static final Map<String, Boolean> REASONS = new LinkedHashMap<>();
    /** bank|account number length|branch=IFSC|branch=IFSC... */
    private static final String[] BANKS = {
            "State Bank of India|11|Andheri West=SBIN0001234|Hazratganj=SBIN0000125",
            "HDFC Bank|14|Bandra West=HDFC0000456|Banjara Hills=HDFC0000621",
            "ICICI Bank|12|Fort Mumbai=ICIC0000015|Gomti Nagar=ICIC0000398"};
    private static final List<String> TYPES = java.util.Arrays.asList("Refund", "Wallet", "Coupon", "Replacement");
    private static final String[] BANK_KEYS = {"bank_name", "branch", "ifsc_code", "account_holder_name", "account_number"};

    static {
        REASONS.put("Size does not fit", false);
        REASONS.put("Received a damaged product", true);
        REASONS.put("Different from the picture", true);
        REASONS.put("Changed my mind", false);
    }

    private final Data data;

    private ReturnsApi(Data data) {
        this.data = data;
    }

    static void register(Backend b) {
        ReturnsApi api = new ReturnsApi(b.data);
        b.route("GET", "return_reason", r -> Reply.ok(obj("reasons", Backend.tree(REASONS))));
        b.route("GET", "banks", ReturnsApi::banks);
        b.route("GET", "user/bank_detail", ReturnsApi::bankDetail);
        b.route("POST", "user/bank_detail", ReturnsApi::saveBankDetail);
        b.route("PUT", "user/bank_detail", ReturnsApi::saveBankDetail);
        b.route("GET", "user/returns(?:/(pending|completed))?", api::list);
        b.route("POST", "user/returns", api::create);
        b.route("PUT", "user/returns/" + Api.DIGITS, ReturnsApi::update);
        b.route("GET", "/api/listbranches/(.+)", ReturnsApi::branches);
        b.route("GET", "/api/getbank/([^/]+)/([^/]+)", ReturnsApi::ifsc);
    }

    private static Reply unauthorized() {
        return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
    }

    /** 422 in both shapes the app reads: {"error":"msg"} and {"errors":["msg"]}. */
    private static Reply invalid(String message) {
        return Reply.json(422, obj("error", message, "errors", new String[]{message}));
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString().trim();
    }

    private static JsonObject object(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** Whole numbers sent as 101, "101" or 101.0. */
    private static long number(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- banks

    private static String[] bank(String name) {
        for (String row : BANKS) if (name != null && row.startsWith(name + "|")) return row.split("\\|");
        return null;
    }

    /** banks: {"bank_details":[{id, bank_name, account_no_length}]}. */
    private static Reply banks(Req r) {
        List<JsonObject> banks = new ArrayList<>();
        for (String row : BANKS) {
            String[] f = row.split("\\|");
            banks.add(obj("id", banks.size() + 1, "bank_name", f[0], "account_no_length", Integer.parseInt(f[1])));
        }
        return Reply.ok(obj("bank_details", banks));
    }

    /** The branch look-up: {"status":"Success","data":[branch names]}. */
    private static Reply branches(Req r) {
        String[] bank = bank(r.group(1));
        if (bank == null) return Reply.json(404, obj("status", "Failure", "data", new String[0]));
        List<String> names = new ArrayList<>();
        for (int i = 2; i < bank.length; i++) names.add(bank[i].split("=")[0]);
        return Reply.ok(obj("status", "Success", "data", names));
    }

    private static String ifscOf(String[] bank, String branch) {
        for (int i = 2; bank != null && i < bank.length; i++) if (bank[i].split("=")[0].equalsIgnoreCase(branch)) return bank[i].split("=")[1];
        return null;
    }

    /** The IFSC look-up: {"status":"Success","data":{"IFSC":"..."}}. */
    private static Reply ifsc(Req r) {
        String code = ifscOf(bank(r.group(1)), r.group(2));
        return code == null ? Reply.json(404, obj("status", "Failure", "data", null)) : Reply.ok(obj("status", "Success", "data", obj("IFSC", code)));
    }

    /** Why the account cannot take a refund, or null when it can. */
    private static String badAccount(JsonObject a) {
        String[] bank = bank(string(a, "bank_name"));
        if (bank == null) return "We cannot send refunds to " + (string(a, "bank_name") == null ? "this bank" : string(a, "bank_name"));
        String ifsc = ifscOf(bank, string(a, "branch")), given = string(a, "ifsc_code"), number = string(a, "account_number");
        if (ifsc == null) return "No branch " + string(a, "branch") + " of " + bank[0] + " found";
        if (!ifsc.equalsIgnoreCase(given)) return "IFSC code " + given + " is not the code of " + bank[0] + ", " + string(a, "branch");
        if (number == null || !number.matches("\\d{" + bank[1] + "}")) return bank[0] + " account numbers have " + bank[1] + " digits";
        if (string(a, "account_holder_name") == null || string(a, "account_holder_name").isEmpty()) return "The account holder's name is missing";
        return null;
    }

    private static JsonObject account(JsonObject a) {
        JsonObject copy = new JsonObject();
        for (String key : BANK_KEYS) copy.addProperty(key, string(a, key));
        copy.addProperty("ifsc_code", copy.get("ifsc_code").getAsString().toUpperCase(Locale.ROOT));
        return copy;
    }

    /** user/bank_detail: the saved refund account, 204 when there is none. */
    private static Reply bankDetail(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        return u.bankDetail == null ? Reply.noContent() : Reply.ok(obj("bank_details", u.bankDetail));
    }

    /** POST saves a first account, PUT replaces it (204 when there is none to replace). */
    private static Reply saveBankDetail(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        if ("PUT".equals(r.method) && u.bankDetail == null) return Reply.noContent();
        if ("POST".equals(r.method) && u.bankDetail != null) return invalid("Bank details are saved already");
        JsonObject given = object(r.json, "bank_details");
        String bad = given == null ? "Bank details are missing" : badAccount(given);
        if (bad != null) return invalid(bad);
        u.bankDetail = account(given);
        return Reply.ok(obj("bank_details", u.bankDetail));
    }

    // ---------------------------------------------------------------- creating a return

    private static JsonObject order(User u, String idOrNumber) {
        for (JsonObject o : u.orders) if (String.valueOf(idOrNumber).equals(string(o, "id")) || String.valueOf(idOrNumber).equals(string(o, "number"))) return o;
        return null;
    }

    /** The designer order holding the line item, with the line item at index 1. */
    private static JsonObject[] line(JsonObject order, long id) {
        for (JsonElement d : array(order, "designer_orders"))
            for (JsonElement l : array(d.getAsJsonObject(), "line_items"))
                if (number(string(l.getAsJsonObject(), "line_item_id")) == id) return new JsonObject[]{d.getAsJsonObject(), l.getAsJsonObject()};
        return null;
    }

    private static boolean returned(User u, long lineItemId) {
        for (JsonObject ret : u.returns)
            for (JsonElement d : array(ret, "designer_orders"))
                for (JsonElement l : array(d.getAsJsonObject(), "line_items"))
                    if (number(string(l.getAsJsonObject(), "line_item_id")) == lineItemId) return true;
        return false;
    }

    /** Why the product cannot be returned, or null. */
    private static String notReturnable(User u, JsonObject designerOrder, JsonObject line, JsonObject asked) {
        String title = string(line, "title");
        if (!"completed".equals(string(designerOrder, "state"))) return title + " has not been delivered yet";
        JsonElement at = designerOrder.get("completed_at");
        if (at != null && !at.isJsonNull() && System.currentTimeMillis() - at.getAsLong() > OrdersApi.RETURN_DAYS * 86_400_000L)
            return "Returns of " + title + " closed " + OrdersApi.RETURN_DAYS + " days after delivery";
        if (returned(u, number(string(line, "line_item_id")))) return "A return of " + title + " has been requested already";
        long quantity = number(string(asked, "return_quantity"));
        if (quantity < 1 || quantity > number(string(line, "quantity"))) return "Return between 1 and " + string(line, "quantity") + " of " + title;
        String reason = string(asked, "return_reason");
        if (reason == null || !REASONS.containsKey(reason)) return "Please choose a reason to return " + title;
        if (REASONS.get(reason)) {
            try {
                byte[] photo = Base64.getMimeDecoder().decode(string(object(asked, "return_image"), "content"));
                if (photo.length < 3 || (photo[0] & 0xff) != 0xff || (photo[1] & 0xff) != 0xd8) return "The photo of " + title + " is not a JPEG image";
            } catch (Exception e) {
                return "Please add a photo of " + title;
            }
        }
        return null;
    }

    /**
     * POST user/returns: the products come as return_designer_order.rdo_attributes[] (refund
     * pager) or return_designer_order.line_items_attributes[] (reasons list), each
     * {id, return_quantity, return_reason, return_image?}; the return type is
     * return_designer_order.return_type; a refund may carry the bank account in "return".
     */
    private Reply create(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject ret = object(r.json, "return"), rdo = object(r.json, "return_designer_order");
        JsonObject order = order(u, string(ret, "order_id"));
        if (order == null) return Reply.error(400, "error", "Order not Found");
        String type = string(rdo, "return_type");
        type = type == null || type.isEmpty() ? "" : type.substring(0, 1).toUpperCase(Locale.ROOT) + type.substring(1).toLowerCase(Locale.ROOT);
        if (!TYPES.contains(type)) return invalid("Please choose how you want to be refunded");
        if ("Refund".equals(type) && order.get("total").getAsDouble() <= 0) return invalid("Nothing was paid for this order, choose Wallet");
        JsonArray asked = new JsonArray();
        for (JsonElement d : array(rdo, "rdo_attributes")) asked.addAll(array(d.getAsJsonObject(), "line_items_attributes"));
        asked.addAll(array(rdo, "line_items_attributes"));
        if (asked.size() == 0) return invalid("Please choose the products to return");
        Map<String, JsonObject> rdos = new LinkedHashMap<>();
        double amount = 0;
        for (JsonElement e : asked) {
            JsonObject a = e.getAsJsonObject();
            JsonObject[] found = line(order, number(string(a, "id")));
            if (found == null) return invalid("Product " + string(a, "id") + " is not part of order " + string(order, "number"));
            String bad = notReturnable(u, found[0], found[1], a);
            if (bad != null) return invalid(bad);
            JsonObject d = rdos.get(string(found[0], "designer_id"));
            if (d == null) rdos.put(string(found[0], "designer_id"), d = obj("designer_id", found[0].get("designer_id"),
                    "designer_name", found[0].get("designer_name"), "state", "pending", "line_items", new JsonArray()));
            long quantity = number(string(a, "return_quantity"));
            JsonObject image = object(a, "return_image");
            d.getAsJsonArray("line_items").add(obj("line_item_id", number(string(found[1], "line_item_id")), "return_quantity", quantity,
                    "return_reason", string(a, "return_reason"), "image", image == null ? null : string(image, "filename")));
            amount += found[1].get("price").getAsDouble() * quantity;
        }
        JsonObject bank = null;
        if ("Refund".equals(type) && string(ret, "account_number") != null && !string(ret, "account_number").isEmpty()) {
            String bad = badAccount(ret);
            if (bad != null) return invalid(bad);
            bank = account(ret);
        }
        int id = 1, rdoId = 1;
        for (User x : data.usersByUid.values()) for (JsonObject o : x.returns) {
            id = Math.max(id, o.get("id").getAsInt() + 1);
            for (JsonElement d : array(o, "designer_orders")) rdoId = Math.max(rdoId, d.getAsJsonObject().get("id").getAsInt() + 1);
        }
        for (JsonObject d : rdos.values()) d.addProperty("id", rdoId++);
        u.returns.add(obj("id", id, "order_id", order.get("id"), "number", order.get("number"), "created_at", System.currentTimeMillis(),
                "return_type", type, "reason", string(ret, "reason"), "notes", string(ret, "notes"), "bank", bank,
                "designer_orders", new ArrayList<>(rdos.values())));
        String money = Data.SYMBOL + " " + money(amount);
        String refund = "Refund".equals(type) ? (bank == null ? "Add the bank account for the refund of " + money + " under Pending Returns."
                : "The refund of " + money + " goes to account ending " + last4(bank) + " once the products reach us.")
                : "Wallet".equals(type) ? money + " will be added to your wallet once the products reach us."
                : type + " of " + money + " will follow once the products reach us.";
        return Reply.json(201, obj("id", id, "success_msg", new String[]{"Return " + id + " of order " + string(order, "number")
                + " has been requested for " + asked.size() + " product(s).", refund, "We will let you know once the return is approved."}));
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String last4(JsonObject bank) {
        String number = string(bank, "account_number");
        return number.substring(Math.max(0, number.length() - 4));
    }

    // ---------------------------------------------------------------- updating a return

    private static JsonObject returnOf(User u, String id) {
        for (JsonObject ret : u.returns) if (id.equals(string(ret, "id"))) return ret;
        return null;
    }

    /**
     * PUT user/returns/<id>: {"return":{"return_designer_orders_attributes":[{id, tracking_company,
     * tracking_number}]}} saves the courier of approved rdos; {"return":{bank fields}} gives a
     * refund its bank account.
     */
    private static Reply update(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject ret = returnOf(u, r.group(1)), body = object(r.json, "return");
        if (ret == null || body == null) return Reply.error(400, "error", "Order not Found");
        if (body.has("account_number")) {
            if (!"Refund".equals(string(ret, "return_type"))) return invalid("This return is not refunded to a bank account");
            String bad = badAccount(body);
            if (bad != null) return invalid(bad);
            ret.add("bank", account(body));
        }
        for (JsonElement e : array(body, "return_designer_orders_attributes")) {
            JsonObject a = e.getAsJsonObject(), rdo = null;
            for (JsonElement d : array(ret, "designer_orders")) if (number(string(d.getAsJsonObject(), "id")) == number(string(a, "id"))) rdo = d.getAsJsonObject();
            if (rdo == null) return Reply.error(400, "error", "Order not Found");
            String state = string(rdo, "state"), courier = string(a, "tracking_company"), tracking = string(a, "tracking_number");
            if (!"approved".equals(state) && !"shipped".equals(state)) return invalid("You can fill details after approval");
            if (courier == null || courier.isEmpty() || tracking == null || tracking.isEmpty()) return invalid("Please fill in the courier and the tracking number");
            rdo.addProperty("tracking_company", courier);
            rdo.addProperty("tracking_number", tracking);
            rdo.addProperty("state", "shipped");
        }
        return Reply.ok(obj("id", ret.get("id"), "return", ret));
    }

    // ---------------------------------------------------------------- lists

    private static boolean completed(JsonObject ret) {
        for (JsonElement d : array(ret, "designer_orders")) if (!"completed".equals(string(d.getAsJsonObject(), "state"))) return false;
        return true;
    }

    /** Adds each rdo of a Wallet return that the warehouse has completed to the user's refund money, once. */
    static void credit(User u) {
        for (JsonObject ret : u.returns)
            for (JsonElement e : array(ret, "designer_orders")) {
                JsonObject rdo = e.getAsJsonObject();
                if (!"Wallet".equals(string(ret, "return_type")) || !"completed".equals(string(rdo, "state")) || rdo.has("credited")) continue;
                for (JsonElement l : array(rdo, "line_items"))
                    u.refundMoney += line(order(u, string(ret, "order_id")), number(string(l.getAsJsonObject(), "line_item_id")))[1].get("price").getAsDouble()
                            * l.getAsJsonObject().get("return_quantity").getAsLong();
                rdo.addProperty("credited", true);
            }
    }

    /** user/returns[/pending|/completed]?[order_number=]&page=N: newest first, 204 when the page is empty. */
    private Reply list(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        String which = r.group(1), number = r.q("order_number");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject ret : u.returns) {
            if (number != null && !number.isEmpty() && !number.equalsIgnoreCase(string(ret, "number"))) continue;
            if (which == null || "completed".equals(which) == completed(ret)) rows.add(0, view(r.base, u, ret));
        }
        Page<JsonObject> page = new Page<>(rows, r, Api.PAGE_SIZE);
        if (page.items.isEmpty()) return Reply.noContent();
        return Reply.ok(obj("returns", page.items, "total_pages", page.totalPages, "next_page", page.next));
    }

    private static String stateText(JsonObject ret, JsonObject rdo) {
        switch (String.valueOf(string(rdo, "state"))) {
            case "approved": return "Approved: please send the products back and save the courier details";
            case "shipped": return "Sent back with " + string(rdo, "tracking_company") + ", waiting for the products to reach us";
            case "completed": return "Refund".equals(string(ret, "return_type")) ? "Refunded to your bank account"
                    : "Wallet".equals(string(ret, "return_type")) ? "Refunded to your wallet" : string(ret, "return_type") + " issued";
            default: return "Waiting for Approval";
        }
    }

    /** A return as OrderReturns.Return reads it, its products priced from the order. */
    private JsonObject view(String base, User u, JsonObject ret) {
        JsonObject order = order(u, string(ret, "order_id"));
        boolean domestic = "india".equalsIgnoreCase(string(object(order, "shipping_address"), "country"));
        boolean needsBank = "Refund".equals(string(ret, "return_type")) && object(ret, "bank") == null;
        JsonArray rdos = new JsonArray();
        for (JsonElement e : array(ret, "designer_orders")) {
            JsonObject rdo = e.getAsJsonObject();
            JsonArray lines = new JsonArray();
            for (JsonElement l : array(rdo, "line_items")) {
                JsonObject returned = l.getAsJsonObject(), line = line(order, number(string(returned, "line_item_id")))[1].deepCopy();
                long quantity = returned.get("return_quantity").getAsLong();
                double price = line.get("price").getAsDouble();
                line.addProperty("quantity", quantity);
                line.addProperty("price", money(price));
                line.addProperty("total", money(price * quantity));
                line.addProperty("net_price", money(price * quantity)); // the refund
                line.add("line_item_addons", new JsonArray());
                line.addProperty("notes", string(returned, "return_reason"));
                lines.add(line);
            }
            String state = string(rdo, "state");
            rdos.add(obj("id", ret.get("number"), "return_id", ret.get("id"), "return_designer_order_id", rdo.get("id"), "domestic", domestic,
                    "designer_id", rdo.get("designer_id"), "state", state, "return_state", stateText(ret, rdo),
                    "fill_tracking_details", "approved".equals(state) || "shipped".equals(state), "req_bank_info", needsBank && !"completed".equals(state),
                    "return_tracking_company", rdo.get("tracking_company"), "return_tracking_number", rdo.get("tracking_number"),
                    "return_return_type", ret.get("return_type"), "completed_return", "completed".equals(state), "line_items", lines));
        }
        JsonObject view = obj("return_id", ret.get("id"), "id", ret.get("number"), "state", completed(ret) ? "completed" : "pending",
                "created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date(ret.get("created_at").getAsLong())),
                "domestic", domestic, "completed_return", completed(ret), "req_bank_detail", needsBank, "bank_detail_present", !needsBank,
                "designer_orders", rdos);
        for (String key : new String[]{"symbol", "currency_symbol", "hex_symbol", "string_symbol"}) view.add(key, order.get(key));
        return view;
    }
}
