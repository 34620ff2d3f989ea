// Stand-in for the app's backend server: checkout endpoints.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.Design;
import backend.Data.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.obj;

/**
 * Payment options and totals of the cart, order creation with the hand-off
 * parameters of PayU and Paytm, quick cash on delivery with its OTP, the Braintree token
 * and checkout, PayU's return post and the PayPal page. Orders go into User.orders; the cart's
 * figures are the cart's own (CartApi.Totals). No gateway is reached from here: an order waiting for
 * a gateway stays unpaid unless PayU's return post carries the reverse hash made with this server's salt.
 */
final class CheckoutApi {
    static final String CARD = "Credit Card", NET_BANKING = "Net Banking", PAYTM = "Paytm", BANK_DEPOSIT = "Bank Deposit", PAYPAL = "PayPal",
            COD = "Cash On Delivery", PAYU_KEY = "YOUR_PAYU_MERCHANT_KEY";
    static final double COD_CHARGES = 49, COD_LIMIT = 20000;

    private final Data data;
    private final String mSalt;
    private final SecureRandom mRandom = new SecureRandom();

    private CheckoutApi(Data data) {
        this.data = data;
        // The salt is drawn at random each time this API is built, whereas PayU gives each
        // merchant a fixed salt along with its key. PayU itself would therefore not match the
        // hashes made from it; only payuResponse here checks them.
        mSalt = data.randomToken();
    }

    static void register(Backend b) {
        CheckoutApi api = new CheckoutApi(b.data);
        b.route("POST", "user/cart/payment_details", api::paymentDetails);
        b.route("POST", "user/orders", api::createOrder);
        b.route("GET", "user/cart/quick_cod", api::quickCod);
        b.route("POST", "user/cart/generate_otp", api::generateOtp);
        b.route("POST", "user/cart/verify_otp", api::verifyOtp);
        b.route("GET", "user/orders/braintree_client_token", api::braintreeToken);
        b.route("POST", "user/orders/(\\d+)/braintree_checkout", api::braintreeCheckout);
        b.route("POST", "orders/payu_response", api::payuResponse);
        b.route("GET", "orders/(\\w+)/paypal", api::paypalPage);
    }

    // ---------------------------------------------------------------- the cart

    /** The cart's lines with their designs, and its figures as the cart shows them (CartApi.Totals). */
    private final class Totals {
        final List<JsonObject> lines = new ArrayList<>();
        final List<Design> designs = new ArrayList<>();
        final List<Integer> nonCod = new ArrayList<>();
        final CartApi.Totals money;
        int count;

        Totals(User u) {
            for (JsonObject line : u.cart) {
                Design d = data.design(integer(line, "design_id"));
                if (d == null) continue;
                lines.add(line);
                designs.add(d);
                count += quantity(line);
                if (!d.cod && !nonCod.contains(d.id)) nonCod.add(d.id);
            }
            money = new CartApi.Totals(data, u, u.cart);
        }

        double total() {
            return money.grandTotal();
        }
    }

    private static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? -1 : Integer.parseInt(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private static int quantity(JsonObject line) {
        return Math.max(1, integer(line, "quantity"));
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount);
    }

    /** One of the user's addresses by id, or null. */
    private static JsonObject address(User u, String id) {
        for (JsonObject a : u.addresses) if (id != null && id.trim().equals(string(a, "id"))) return a;
        return null;
    }

    private static boolean india(JsonObject address) {
        String country = string(address, "country");
        return country == null || country.equalsIgnoreCase("India") || country.equalsIgnoreCase("IN");
    }

    private static boolean servedPincode(String pincode) {
        return pincode != null && pincode.matches("[1-9][0-9]{5}");
    }

    private static boolean validPhone(JsonObject address) {
        String phone = string(address, "phone");
        return phone != null && phone.replaceAll("[^0-9]", "").matches("(91)?[6-9][0-9]{9}");
    }

    /** A placed order takes the cart's lines, its coupon and the wallet money it used. */
    private static void placed(User u, CartApi.Totals money) {
        u.referralMoney -= money.referral;
        u.refundMoney -= money.refund;
        if (u.referrer != null) { // the first order of a friend who came with an invite
            u.referralMoney += WalletApi.REWARD;
            u.referrer.referralMoney += WalletApi.REWARD;
            u.referrer = null;
        }
        u.referralApplied = u.refundApplied = false;
        u.coupon = null;
        u.cart.clear();
        u.otpVerified = false;
    }

    private static Reply unauthorized() {
        return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
    }

    private static Reply invalid(String message) {
        return Reply.error(422, "errors", message);
    }

    private static void currency(JsonObject o) {
        o.addProperty("symbol", Data.SYMBOL);
        o.addProperty("hex_symbol", Data.HEX_SYMBOL);
        o.addProperty("string_symbol", Data.STRING_SYMBOL);
        o.addProperty("currency_symbol", Data.SYMBOL);
    }

    // ---------------------------------------------------------------- payment options

    /** Pay types offered for a billing address: PayU net banking and Paytm only in India, PayPal only outside. */
    private static JsonObject paymentOptions(JsonObject billing) {
        JsonObject options = obj("credit_debit_card", option(CARD, "Pay with Visa, MasterCard, Maestro or RuPay cards through PayU."),
                "bank_deposit", option(BANK_DEPOSIT, "Deposit the amount in our bank account within 3 days; the order ships once it arrives."));
        if (india(billing)) {
            options.add("net_banking", option(NET_BANKING, "Pay from your bank account through PayU net banking."));
            options.add("paytm", option(PAYTM, "Pay from your Paytm wallet."));
        } else {
            options.add("paypal", option(PAYPAL, "Pay with your PayPal account or a card through PayPal."));
        }
        return options;
    }

    private static JsonObject option(String value, String info) {
        return obj("value", value, "info", info, "additional_charge", 0.0);
    }

    private static boolean offered(JsonObject options, String payType) {
        for (Map.Entry<String, JsonElement> e : options.entrySet()) if (payType.equals(string(e.getValue().getAsJsonObject(), "value"))) return true;
        return false;
    }

    /** POST user/cart/payment_details {"location":{"billing":{id,…},"shipping":{id,…}}}: 204 for an empty cart. */
    private Reply paymentDetails(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject billing = address(u, string(object(object(r.json, "location"), "billing"), "id"));
        if (billing == null) return invalid("Please add a billing address");
        Totals t = new Totals(u);
        if (t.lines.isEmpty()) return Reply.noContent();
        boolean awaitingPayment = false;
        for (JsonObject o : u.orders) awaitingPayment |= "pending".equals(string(o, "state"));
        JsonObject details = obj("item_count", t.count, "item_total", t.money.itemTotal, "shipping_total", t.money.shipping,
                "discount", t.money.discount, "total", t.total(), "wallet_discount", obj("referral_amount", t.money.referral, "return_amount", t.money.refund),
                "show_mail_us", awaitingPayment, "payment_options", paymentOptions(billing));
        currency(details);
        return Reply.ok(obj("details", details));
    }

    // ---------------------------------------------------------------- orders

    /** POST user/orders {"order":{shipping_address, billing_address, pay_type, utm | quick_cod_request}}. */
    private Reply createOrder(Req r) throws Exception {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject body = object(r.json, "order");
        JsonObject billing = address(u, string(body, "billing_address")), shipping = address(u, string(body, "shipping_address"));
        if (billing == null || shipping == null) return invalid("Please choose a delivery address");
        Totals t = new Totals(u);
        if (t.lines.isEmpty()) return invalid("Your cart is empty");
        for (int i = 0; i < t.lines.size(); i++)
            if (t.designs.get(i).stock < quantity(t.lines.get(i))) return invalid(t.designs.get(i).title + " is out of stock");
        String payType = string(body, "pay_type");
        boolean cod = "true".equals(string(body, "quick_cod_request"));
        if (cod) {
            if (!COD.equals(payType) || !servedPincode(string(shipping, "pincode")) || !t.nonCod.isEmpty() || t.total() + COD_CHARGES > COD_LIMIT)
                return invalid("Cash on delivery is not available for this order");
            if (!u.otpVerified) return invalid("Please verify your phone number");
        } else if (t.total() > 0 && (payType == null || !offered(paymentOptions(billing), payType))) {
            return invalid((payType == null ? "This payment option" : payType) + " is not available for this order");
        }
        // Nothing to pay, cash on delivery and bank deposits are placed at once; the others wait for their gateway.
        boolean placed = t.total() == 0 || cod || BANK_DEPOSIT.equals(payType);
        double total = t.total() + (cod ? COD_CHARGES : 0);
        JsonObject order = order(r.base, u, t, billing, shipping, payType, total, placed);
        u.orders.add(order);
        if (placed) placed(u, t.money);
        JsonObject reply = order.deepCopy();
        if (!placed && (CARD.equals(payType) || NET_BANKING.equals(payType)))
            reply.add("payu_mobile_create_params", payuParams(u, string(order, "number"), total, billing, shipping));
        if (!placed && PAYTM.equals(payType)) reply.add("paytm_sdk_create_params", paytmParams(u, string(order, "number"), total, billing));
        if (!placed && PAYPAL.equals(payType)) reply.addProperty("paypal_url", r.base + "/api/v1/orders/" + string(order, "number") + "/paypal");
        return Reply.ok(reply);
    }

    private static JsonObject place(JsonObject a) {
        return obj("city", string(a, "city"), "state", string(a, "state"), "country", string(a, "country"), "pincode", string(a, "pincode"));
    }

    /** The order as the thank-you screen (OrderPlaceResponse) and the order lists (orders.Order) read it. */
    private JsonObject order(String base, User u, Totals t, JsonObject billing, JsonObject shipping, String payType, double total, boolean placed) {
        int id = 1;
        for (User x : data.usersByUid.values()) for (JsonObject o : x.orders) id = Math.max(id, integer(o, "id") + 1);
        JsonArray items = new JsonArray();
        Map<Integer, JsonObject> designerOrders = new LinkedHashMap<>();
        for (int i = 0; i < t.lines.size(); i++) {
            Design d = t.designs.get(i);
            int quantity = quantity(t.lines.get(i));
            items.add(obj("design_id", d.id, "title", d.title, "category_name", Data.category(d.category), "designer_name", d.designer.name,
                    "price", d.price, "sold_at_price", d.discountPrice(), "discount", d.discountPercent, "rating", d.rating,
                    "number_of_ratings", d.reviews, "number_of_reviews", d.reviews, "quantity", quantity, "actual_design_qty", d.stock,
                    "variants", object(t.lines.get(i), "variant"), "type", Data.category(d.category), "source", string(t.lines.get(i), "source")));
            JsonObject designerOrder = designerOrders.get(d.designer.id);
            if (designerOrder == null) designerOrders.put(d.designer.id, designerOrder = obj("designer_id", d.designer.id,
                    "designer_name", d.designer.name, "state", placed ? "new" : "pending", "line_items", new JsonArray()));
            JsonObject line = obj("line_item_id", id * 100 + i + 1, "design_id", d.id, "designer_id", d.designer.id, "designer_name", d.designer.name,
                    "title", d.title, "quantity", quantity, "price", d.discountPrice(), "total", d.discountPrice() * quantity,
                    "returnable", false, "non_returnable_reason", "The order has not been delivered yet", "synera_certified", d.rating >= 4.5,
                    "sizes", Data.sizes(Data.designImage(base, d, 1)), "variant", object(t.lines.get(i), "variant"));
            currency(line);
            designerOrder.getAsJsonArray("line_items").add(line);
        }
        JsonObject details = obj("user_email", u.email, "user_name", u.name, "coupon_code", u.coupon, "coupon_used", u.coupon != null,
                "total", total, "ltv_total", total, "shipping", (int) t.money.shipping, "cod_charges", total - t.total(),
                "referral_discount", t.money.referral, "refund_discount", t.money.refund,
                "billing_address", place(billing), "shipping_adderess", place(shipping), "item_details", items, "order_cashback_msg", null);
        JsonObject order = obj("id", id, "number", "SY" + (100000 + id),
                "created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date()),
                "pay_type", payType, "state", placed ? "new" : "pending", "payment_state", total == 0 ? "paid" : "pending",
                "total", total, "billing_address", billing.deepCopy(), "shipping_address", shipping.deepCopy(),
                "order_details", details, "designer_orders", new ArrayList<>(designerOrders.values()));
        currency(order);
        return order;
    }

    // ---------------------------------------------------------------- gateways

    static String sha512(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private String webServiceHash(String command, String var1) throws Exception {
        return sha512(PAYU_KEY + "|" + command + "|" + var1 + "|" + mSalt);
    }

    /** PayU's payment parameters; the hashes are made with this server's salt, as PayU checks them. */
    private JsonObject payuParams(User u, String txnid, double total, JsonObject billing, JsonObject shipping) throws Exception {
        String amount = String.valueOf((int) total), productInfo = "Synera order " + txnid;
        String name = string(billing, "name") == null ? u.name : string(billing, "name"), credentials = PAYU_KEY + ":" + u.accountableId;
        return obj("txnid", txnid, "productinfo", productInfo, "firstname", name, "email", u.email, "phone", string(billing, "phone"),
                "address1", string(billing, "street_address"), "address2", string(billing, "street_address2"), "city", string(billing, "city"),
                "state", string(billing, "state"), "country", string(billing, "country"), "zipcode", string(billing, "pincode"),
                "shipping_address1", string(shipping, "street_address"), "shipping_address2", string(shipping, "street_address2"),
                "shipping_city", string(shipping, "city"), "shipping_state", string(shipping, "state"), "shipping_country", string(shipping, "country"),
                "shipping_zipcode", string(shipping, "pincode"), "shipping_phone", string(shipping, "phone"),
                "hash", sha512(PAYU_KEY + "|" + txnid + "|" + amount + "|" + productInfo + "|" + name + "|" + u.email + "|||||||||||" + mSalt),
                "payment_related_details_for_mobile_sdk", webServiceHash("payment_related_details_for_mobile_sdk", credentials),
                "vas_for_mobile_sdk", webServiceHash("vas_for_mobile_sdk", "default"),
                "merchant_ibibo_codes", webServiceHash("get_merchant_ibibo_codes", "default"),
                "get_user_cards", webServiceHash("get_user_cards", credentials), "save_user_card", webServiceHash("save_user_card", credentials),
                "delete_user_card", webServiceHash("delete_user_card", credentials));
    }

    /** Paytm's order parameters; its checksum and callback pages are Paytm-side and are not served here. */
    private JsonObject paytmParams(User u, String number, double total, JsonObject billing) {
        return obj("ORDER_ID", number, "MID", "SYNERA" + (100000 + u.id), "CUST_ID", "CUST" + u.id, "CHANNEL_ID", "WAP",
                "INDUSTRY_TYPE_ID", "Retail", "WEBSITE", "APPSTAGING", "TXN_AMOUNT", money(total), "THEME", "merchant",
                "EMAIL", u.email, "MOBILE_NO", string(billing, "phone"), "CALLBACK_URL", null, "CHECKSUM_GENERATE_URL", null);
    }

    /** PayU posts the outcome here (surl and furl); only a "success" carrying the reverse hash made with the salt pays the order. */
    private Reply payuResponse(Req r) throws Exception {
        User owner = null;
        JsonObject order = null;
        for (User x : data.usersByUid.values())
            for (JsonObject o : x.orders) if (string(o, "number").equals(r.param("txnid"))) { owner = x; order = o; }
        if (order == null) return Reply.error(404, "errors", "Unknown transaction");
        String status = r.param("status"), expected = sha512(mSalt + "|" + status + "|||||||||||" + r.param("email") + "|" + r.param("firstname")
                + "|" + r.param("productinfo") + "|" + r.param("amount") + "|" + r.param("txnid") + "|" + PAYU_KEY);
        boolean paid = "success".equals(status) && expected.equals(r.param("hash")) && "pending".equals(string(order, "state"));
        if (paid) {
            order.addProperty("state", "new");
            placed(owner, new CartApi.Totals(data, owner, owner.cart));
        }
        if (!"paid".equals(string(order, "payment_state"))) order.addProperty("payment_state", paid ? "paid" : "failed");
        return Reply.ok(obj("status", paid ? "success" : "failure", "number", string(order, "number"), "payment_state", string(order, "payment_state")));
    }

    /** The page the app opens for a PayPal order: no PayPal stands behind this server, so it tells the app's PayPal bridge the order is unpaid. */
    private Reply paypalPage(Req r) {
        JsonObject order = null;
        for (User x : data.usersByUid.values()) for (JsonObject o : x.orders) if (string(o, "number").equals(r.group(1))) order = o;
        if (order == null) return Reply.error(404, "errors", "Unknown order");
        String answer = Backend.GSON.toJson(obj("number", string(order, "number"), "reason", "unpaid"));
        String page = "<!DOCTYPE html><html><body><p>Order " + string(order, "number") + " is not paid: no PayPal account is reached from here.</p>"
                + "<script>PayPal.onFailure('" + answer + "');</script></body></html>";
        return new Reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** A tokenization key for the Braintree drop-in, for this user. */
    private Reply braintreeToken(Req r) {
        if (r.user() == null) return unauthorized();
        // This key is made up locally from random characters. Braintree issues real tokenization
        // keys and client tokens for a merchant account, so the drop-in cannot reach a Braintree
        // merchant with this one.
        return Reply.ok(obj("client_token", "development_" + data.randomToken().replaceAll("[^A-Za-z0-9]", "") + "_synera" + r.user().id));
    }

    /** No Braintree gateway stands behind this server, so a nonce is never settled: the order stays unpaid. */
    private Reply braintreeCheckout(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject order = null;
        for (JsonObject o : u.orders) if (r.group(1).equals(string(o, "id"))) order = o;
        if (order == null) return Reply.error(404, "errors", "Order not found");
        if (!"pending".equals(string(order, "state"))) return invalid("Order " + string(order, "number") + " is not awaiting payment");
        if (string(r.json, "nonce") == null) return invalid("Payment method is missing");
        order.addProperty("payment_state", "failed");
        return invalid("The payment could not be settled; order " + string(order, "number") + " is not paid");
    }

    // ---------------------------------------------------------------- quick cash on delivery

    /** GET user/cart/quick_cod?pincode=P[&address_id=A]: 204 for an empty cart. */
    private Reply quickCod(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        Totals t = new Totals(u);
        if (t.lines.isEmpty()) return Reply.noContent();
        JsonObject address = address(u, r.param("address_id"));
        boolean available = servedPincode(r.param("pincode")) && t.nonCod.isEmpty();
        double codCharges = available ? COD_CHARGES : 0;
        JsonObject cart = cart(r.base, u, t);
        cart.addProperty("total_cod_charges", codCharges);
        cart.addProperty("grand_total", t.total() + codCharges);
        JsonObject quick = obj("charges_available", t.total() + COD_CHARGES <= COD_LIMIT, "available", available, "otp_verified", u.otpVerified,
                "valid_phone", address == null || validPhone(address) ? "" : "Please add a valid 10 digit mobile number to your address",
                "not_available_design_ids", t.nonCod);
        return Reply.ok(obj("quick_cod", quick, "cart", cart));
    }

    /** The cart as cart.Cart reads it, with the applied coupon in the form the quick COD footer looks for. */
    private JsonObject cart(String base, User u, Totals t) {
        JsonArray lines = new JsonArray();
        for (int i = 0; i < t.lines.size(); i++) {
            Design d = t.designs.get(i);
            JsonObject line = t.lines.get(i);
            int quantity = quantity(line);
            JsonObject item = obj("id", integer(line, "id"), "design_id", d.id, "title", d.title, "designer", d.designer.name,
                    "category_name", Data.category(d.category), "quantity", quantity, "stock", d.stock, "required_stock", d.stock >= quantity,
                    "snapshot_price", money(d.discountPrice()), "total", money(d.discountPrice() * quantity), "source", string(line, "source"),
                    "synera_certified", d.rating >= 4.5, "sizes", Data.sizes(Data.designImage(base, d, 1)), "variant", object(line, "variant"),
                    "line_item_addons", new JsonArray());
            currency(item);
            lines.add(item);
        }
        List<String> messages = new ArrayList<>();
        if (u.coupon != null) messages.add("Applied Discount Coupon - " + u.coupon + ": " + Data.SYMBOL + money(t.money.discount) + " off");
        JsonObject cart = obj("line_items", lines, "item_total", money(t.money.itemTotal), "discount", money(t.money.discount),
                "total", money(t.money.total()), "shipping_total", t.money.shipping, "wallet_discount", t.money.referral,
                "refund_discount", t.money.refund, "coupon_code", u.coupon, "messages", messages);
        currency(cart);
        return cart;
    }

    /** POST user/cart/generate_otp {"cart":{address_id, resend}}: the code is texted to the address's phone (kept in User.texts). */
    private Reply generateOtp(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        JsonObject cart = object(r.json, "cart");
        JsonObject address = address(u, string(cart, "address_id"));
        if (address == null) return invalid("Please choose a delivery address");
        if (!validPhone(address)) return Reply.ok(obj("otp_sent", false));
        if (u.otp == null || !"true".equals(string(cart, "resend"))) u.otp = String.valueOf(1000 + mRandom.nextInt(9000));
        u.otpVerified = false;
        u.texts.add("To " + string(address, "phone") + ": " + u.otp + " is your Synera code to confirm your cash on delivery order.");
        return Reply.ok(obj("otp_sent", true));
    }

    /** POST user/cart/verify_otp {"cart":{otp}}. */
    private Reply verifyOtp(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        String otp = string(object(r.json, "cart"), "otp");
        if (u.otp == null || otp == null || !u.otp.equals(otp.trim())) return Reply.json(422, obj("verified", false, "errors", "Invalid OTP"));
        u.otp = null;
        u.otpVerified = true;
        return Reply.ok(obj("verified", true));
    }
}
