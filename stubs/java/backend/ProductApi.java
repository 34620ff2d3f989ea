// Stand-in for the app's backend server: product endpoints.
package backend;

import backend.Backend.Page;
import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.Design;
import backend.Data.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.obj;

/**
 * The product page's calls: policies, COD, urgency, similar designs,
 * stitching, reviews and adding line items to the cart. Reviews live in Data.reviews, seeded from
 * each design's review count and rating; carts are the user's, or the device's while signed out.
 */
final class ProductApi {
    static final int REVIEWS_PAGE = 10, SIMILAR = 6;
    static final double STANDARD_STITCHING = 299, CUSTOM_STITCHING = 599;
    static final int STANDARD_DAYS = 5, CUSTOM_DAYS = 8;
    /** Categories whose designs are offered with stitching. */
    static final List<String> STITCHED = Arrays.asList("dresses");
    private static final String[] REVIEWERS = {"Aisha", "Fatima", "Maryam", "Zainab", "Hafsa", "Amina", "Sana", "Huda", "Rania", "Yasmin"};
    private static final long DAY = 86_400_000L;

    private final Data data;

    private ProductApi(Data data) {
        this.data = data;
    }

    static void register(Backend b) {
        ProductApi api = new ProductApi(b.data);
        String design = "designs/" + Api.DIGITS;
        b.route("GET", "design_policies", api::policies);
        b.route("GET", "designs/stitching_information", api::stitching);
        b.route("GET", design + "/get_line_items_count", api.withDesign((r, d) -> api.urgency(d)));
        b.route("GET", design + "/cod", api.withDesign(api::cod));
        b.route("GET", design + "/similar_designs_unbxd", api.withDesign(api::similar));
        b.route("GET", design + "/reviews/rating", api.withDesign(api::rating));
        b.route("GET", design + "/reviews", api.withDesign(api::reviewsPage));
        b.route("GET", "user/reviewer", api::reviewer);
        b.route("POST", "user/reviews", api::addReview);
        b.route("POST", "user/cart/line_item", api::addLineItems);
    }

    private interface DesignHandler {
        Reply handle(Req r, Design d);
    }

    /** A handler for designs/<id>/…: 404 when no design has the id. */
    private Backend.Handler withDesign(DesignHandler handler) {
        return r -> {
            Design d = data.design(Integer.parseInt(r.group(1)));
            return d == null ? Reply.error(404, "errors", "Design not found") : handler.handle(r, d);
        };
    }

    // ---------------------------------------------------------------- the product page's own fields

    static List<JsonObject> variants(Design d) {
        List<JsonObject> variants = new ArrayList<>();
        for (int i = 0; d.sizes.length > 1 && i < d.sizes.length; i++)
            variants.add(obj("id", d.id * 10 + i + 1, "price", d.price, "discount_price", d.discountPrice(), "quantity", d.stock,
                    "option_type_values", new Object[]{obj("name", d.sizes[i], "p_name", d.sizes[i], "option_type", "size")}));
        return variants;
    }

    /** Bust of a letter size in inches: S 34, M 36, L 38, XL 40. */
    private static int bust(String size) {
        int i = Arrays.asList("S", "M", "L", "XL").indexOf(size);
        return i < 0 ? 0 : 34 + 2 * i;
    }

    private static int length(Design d) {
        return "abayas".equals(d.category) ? 54 : "dresses".equals(d.category) ? 52 : 50;
    }

    /** Stitching choices of a design: as made, to a standard size, or to the buyer's measures. */
    static List<JsonObject> addonTypes(String base, Design d) {
        if (!STITCHED.contains(d.category)) return new ArrayList<>();
        List<String> sizes = Arrays.asList("34", "36", "38", "40", "42");
        List<JsonObject> chart = new ArrayList<>();
        for (String s : sizes) {
            int bust = Integer.parseInt(s);
            chart.add(obj("size", s, "columns", new Object[]{s, String.valueOf(bust - 6), String.valueOf(bust + 2)}));
        }
        JsonObject sizeChart = obj("heads", new Object[]{"Bust", "Waist", "Hip"}, "sizes", chart);
        String info = Data.image(base, "stitching-" + d.category, null);
        List<JsonObject> lengths = new ArrayList<>(), sleeves = new ArrayList<>();
        for (int n = -2; n <= 2; n++) lengths.add(obj("id", d.id * 1000 + 10 + n + 2, "p_name", (length(d) + 2 * n) + " inch"));
        for (String s : new String[]{"Short", "Elbow", "Three Quarter", "Full"}) sleeves.add(obj("id", d.id * 1000 + 20 + sleeves.size(), "p_name", s));
        Object[] measures = {
                obj("id", d.id * 1000 + 1, "p_name", "Select Length", "option_type", "dropdown", "addon_option_values", lengths,
                        "stitching_height_images", new Object[]{Data.image(base, "measure-length", null)}),
                obj("id", d.id * 1000 + 2, "p_name", "Select Sleeve", "option_type", "dropdown", "addon_option_values", sleeves,
                        "stitching_height_images", new Object[0])};
        return Arrays.asList(obj("name", "Stitching", "addon_type_values", new Object[]{
                addonValue(d.id * 100 + 1, "Regular Fit", 0, 0, new Object[0], new Object[0], null, null),
                addonValue(d.id * 100 + 2, "Standard Stitching", STANDARD_STITCHING, STANDARD_DAYS, new Object[0], sizes, sizeChart, info),
                addonValue(d.id * 100 + 3, "Custom Stitching", CUSTOM_STITCHING, CUSTOM_DAYS, measures, new Object[0], sizeChart, info)}));
    }

    private static JsonObject addonValue(int id, String name, double price, int days, Object options, Object sizes, JsonObject chart, String image) {
        return obj("id", id, "p_name", name, "price", price, "prod_time", days, "has_child", false, "addon_option_types", options,
                "standard_stiching_sizes", sizes, "size_chart", chart, "stitching_info_image", image);
    }

    /** Fields of the product page beyond the feed's: specifications, size chart, stitching, add-ons, review summary. */
    static void detail(Data data, String base, Design d, JsonObject o) {
        o.add("specifications", obj("product_id", d.id, "specification", d.fabric + ", " + d.colour,
                "international_shipping", true,
                "designable", new Object[]{obj("type", "Category", "value", Data.category(d.category)), obj("type", "Designer", "value", d.designer.name)},
                "properties", new Object[]{obj("type", "Colour", "value", new Object[]{d.colour}), obj("type", "Fabric", "value", new Object[]{d.fabric}),
                        obj("type", "Size", "value", d.sizes)}));
        if (d.sizes.length > 1) {
            List<JsonObject> rows = new ArrayList<>();
            for (String s : d.sizes) rows.add(obj("size", s, "columns", new Object[]{bust(s) + " in", length(d) + " in", (bust(s) / 2 + 5) + " in"}));
            o.add("variant_size_chart", obj("heads", new Object[]{"Bust", "Length", "Sleeve"}, "sizes", rows,
                    "image", Data.image(base, "size-chart-" + d.category, null)));
        }
        o.add("addon_types", Backend.tree(addonTypes(base, d)));
        List<JsonObject> addons = new ArrayList<>();
        for (Design x : data.designs)
            if (x.designer == d.designer && !x.category.equals(d.category) && x.stock > 0 && addons.size() < 2)
                addons.add(obj("id", x.id, "title", x.title, "master_image", Data.designImage(base, x, 1), "price", x.price,
                        "discount_price", x.discountPrice(), "discount_percent", x.discountPercent, "variants", variants(x)));
        o.add("addon_products", Backend.tree(addons));
        List<JsonObject> reviews = reviews(data, d);
        o.addProperty("total_review", reviews.size());
        o.addProperty("average_rating", average(reviews));
    }

    // ---------------------------------------------------------------- policies, COD, urgency, similar, stitching

    /** design_policies/: what the product page's shipping, returns and payment panels show. */
    private Reply policies(Req r) {
        int fastest = Integer.MAX_VALUE, slowest = 0;
        boolean cod = false;
        for (Design d : data.designs) {
            int days = d.cod ? 5 : 8; // the estimated_delivery_days_count of the product page
            fastest = Math.min(fastest, days);
            slowest = Math.max(slowest, days);
            cod |= d.cod;
        }
        List<String> inIndia = new ArrayList<>(Arrays.asList("Credit / Debit Card", "Net Banking", "Paytm", "Bank Deposit"));
        if (cod) inIndia.add(0, "Cash on Delivery (selected pincodes)");
        return Reply.ok(obj(
                "payments", obj("in_india", inIndia, "out_of_india", new Object[]{"Credit / Debit Card", "PayPal"}),
                "returns", obj("time", "Within 7 days of delivery", "process", "Request a return from My Orders; we pick the item up",
                        "refunds_or_replacements", "Refund to your wallet or bank account, or a replacement of the same design"),
                "shipping", obj("in_india", obj("charges", "Free", "locations", "All serviceable pincodes in India",
                                "time", fastest + "-" + slowest + " business days"),
                        "out_of_india", obj("charges", "By weight, shown at checkout", "note", "Customs duties are paid by the buyer",
                                "time", (fastest + 5) + "-" + (slowest + 7) + " business days"))));
    }

    /** COD reaches pincodes of postal zones 1-8 (zone 9 is the army postal service), for designs that allow it. */
    private Reply cod(Req r, Design d) {
        String pincode = r.q("pincode") == null ? "" : r.q("pincode").trim();
        if (!pincode.matches("\\d{6}")) return Reply.error(422, "errors", "Pincode must have 6 digits");
        return Reply.ok(obj("cod", d.cod && pincode.matches("[1-8]\\d{5}"), "pincode", pincode));
    }

    /** get_line_items_count: low stock first, otherwise how many carts hold the design. */
    private Reply urgency(Design d) {
        int carts = 0;
        List<List<JsonObject>> all = new ArrayList<>(data.guestCarts.values());
        for (User u : data.usersByUid.values()) all.add(u.cart);
        for (List<JsonObject> cart : all)
            for (JsonObject item : cart)
                if (item.get("design_id").getAsInt() == d.id) {
                    carts++;
                    break;
                }
        String message = d.stock == 0 ? "" : d.stock <= 5 ? "Hurry, only " + d.stock + " left in stock"
                : carts > 0 ? carts + (carts == 1 ? " shopper has" : " shoppers have") + " this in their bag" : "";
        return Reply.ok(obj("message", message, "count", carts));
    }

    /** Designs of the same category, then of the same designer, best rated first; 204 when none. */
    private Reply similar(Req r, Design d) {
        List<Design> found = new ArrayList<>();
        for (Design x : data.designs) if (x != d && (x.category.equals(d.category) || x.designer == d.designer)) found.add(x);
        found.sort(Comparator.comparing((Design x) -> !x.category.equals(d.category)).thenComparing(x -> -x.rating));
        if (found.isEmpty()) return Reply.noContent();
        List<JsonObject> designs = new ArrayList<>();
        for (Design x : found.subList(0, Math.min(SIMILAR, found.size()))) designs.add(data.listing(r.base, x, r.user()));
        return Reply.ok(obj("designs", designs));
    }

    private static String money(double amount) {
        return Data.STRING_SYMBOL + " " + (amount % 1 == 0 ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount));
    }

    /** designs/stitching_information: the stitching services and their charges (tokens price_1/price_2, image_n, logo_n). */
    private Reply stitching(Req r) {
        JsonObject o = obj("price1", money(STANDARD_STITCHING), "price2", money(CUSTOM_STITCHING));
        String[] steps = {"measure", "cut", "stitch", "deliver"};
        for (int i = 0; i < steps.length; i++) o.addProperty("logo" + (i + 1), Data.image(r.base, "stitching-logo-" + steps[i], null));
        for (int i = 1; i <= 6; i++) o.addProperty("image" + i, Data.image(r.base, "stitching-" + i, null));
        Object charges = new Object[]{obj("regular", "price_1", "custom_stitched", "price_2")};
        o.add("stitching_information", obj("title", "Stitching Services",
                "description", new Object[]{"Send us your measurements or pick a standard size", "Cut and stitched by the designer's tailors",
                        "Checked for fit before dispatch", "Ready within " + Math.max(STANDARD_DAYS, CUSTOM_DAYS) + " days of your order"},
                "description_logos", new Object[]{"logo_1", "logo_2", "logo_3", "logo_4"},
                "faqs", new Object[]{obj("question", "What does stitching cost?", "answer", "Stitching is charged per piece.",
                        "dress_stitching_charges", charges, "blouse_stitching_charges", new Object[0], "lehenga_stitching_charges", new Object[0])},
                "blouse_stitching", new Object[0], "fall_and_pico", new Object[0], "lahenga_stitching", new Object[0],
                "dress_stitching", new Object[]{
                        obj("question", "Standard stitching", "answer", "Stitched to the size you pick from the size chart.", "charges", charges, "image", "image_1"),
                        obj("question", "Custom stitching", "answer", "Stitched to your length and sleeve choices.", "charges", charges, "image", "image_2")},
                "contact_us", new Object[]{obj("question", "Need help with measurements?", "answer", "Call us between 10 am and 7 pm.",
                        "contact_numbers", new Object[]{"+91 22 4000 1000"})}));
        return Reply.ok(o);
    }

    // ---------------------------------------------------------------- reviews

    /** The design's reviews, newest first; seeded on first use from its review count and average rating. */
    static List<JsonObject> reviews(Data data, Design d) {
        List<JsonObject> list = data.reviews.get(d.id);
        if (list == null) {
            list = new ArrayList<>();
            long total = Math.round(d.rating * d.reviews), now = System.currentTimeMillis();
            for (int i = 0; i < d.reviews; i++) {
                int rating = (int) (total / d.reviews + (i < total % d.reviews ? 1 : 0));
                String name = REVIEWERS[(d.id + i) % REVIEWERS.length];
                String text = rating >= 5 ? "Love it. The " + d.fabric.toLowerCase(Locale.ROOT) + " feels lovely and the " + d.colour.toLowerCase(Locale.ROOT) + " is as shown."
                        : rating == 4 ? "Good " + d.fabric.toLowerCase(Locale.ROOT) + ", fits as expected." : "Not quite what I expected.";
                list.add(obj("user_id", 9000 + (d.id + i) % REVIEWERS.length, "reviewers_name", name, "rating", rating, "review", text,
                        "created_at", now - (i + 1) * Math.max(1, d.ageDays) * DAY / (d.reviews + 1)));
            }
            data.reviews.put(d.id, list);
        }
        return list;
    }

    private static double average(List<JsonObject> reviews) {
        double sum = 0;
        for (JsonObject x : reviews) sum += x.get("rating").getAsInt();
        return reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10.0;
    }

    private static String timeAgo(long at) {
        long days = Math.max(0, (System.currentTimeMillis() - at) / DAY);
        return days == 0 ? "Today" : days == 1 ? "1 day ago" : days < 60 ? days + " days ago" : days / 30 + " months ago";
    }

    private User reviewer(JsonObject review) {
        for (User u : data.usersByUid.values()) if (u.accountableId == review.get("user_id").getAsInt()) return u;
        return null;
    }

    private JsonObject render(Req r, JsonObject review) {
        User u = reviewer(review);
        return obj("user_id", review.get("user_id"), "reviewers_name", review.get("reviewers_name"), "rating", review.get("rating"),
                "review", review.get("review"), "time_ago", timeAgo(review.get("created_at").getAsLong()),
                "user_image", Data.image(r.base, "user-" + review.get("user_id").getAsInt(), "9a8fb0"),
                "total_followers", u == null ? 0 : u.followers, "total_users", u == null ? 0 : u.following, "total_designers", 0,
                "following", false);
    }

    /** The signed-in user's own review first (the app edits reviews[0]), then newest first. */
    private List<JsonObject> ordered(Req r, Design d) {
        List<JsonObject> list = new ArrayList<>(reviews(data, d));
        if (r.user() != null) list.sort(Comparator.comparing(x -> x.get("user_id").getAsInt() != r.user().accountableId));
        return list;
    }

    private JsonObject page(Req r, Design d) {
        Page<JsonObject> page = new Page<>(ordered(r, d), r, REVIEWS_PAGE);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : page.items) out.add(render(r, x));
        return obj("reviews", out, "total_pages", page.totalPages, "next_page", page.next);
    }

    /** designs/<id>/reviews/rating: the summary, the user's own rating and review, and page 1. */
    private Reply rating(Req r, Design d) {
        List<JsonObject> reviews = reviews(data, d);
        int[] stars = new int[6];
        JsonObject own = null;
        for (JsonObject x : reviews) {
            stars[x.get("rating").getAsInt()]++;
            if (r.user() != null && x.get("user_id").getAsInt() == r.user().accountableId) own = x;
        }
        return Reply.ok(obj("design_avg_rating", average(reviews), "total_ratings", reviews.size(),
                "ratings", obj("1", stars[1], "2", stars[2], "3", stars[3], "4", stars[4], "5", stars[5]),
                "user_rating", own == null ? null : own.get("rating"), "user_review", own == null ? null : own.get("review"),
                "reviews_details", page(r, d)));
    }

    /** designs/<id>/reviews?page=N: a later page; 204 past the last one. */
    private Reply reviewsPage(Req r, Design d) {
        JsonObject page = page(r, d);
        return page.getAsJsonArray("reviews").size() == 0 ? Reply.noContent() : Reply.ok(page);
    }

    /** Whether one of the user's orders (paid or placed, not cancelled) holds the design. */
    private static boolean bought(User u, int designId) {
        for (JsonObject order : u.orders) if (holds(order, designId)) return true;
        return false;
    }

    private static boolean holds(JsonElement e, int designId) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (holds(x, designId)) return true;
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            JsonElement state = o.get("state");
            String st = state != null && state.isJsonPrimitive() ? state.getAsString().toLowerCase(Locale.ROOT) : "";
            if (st.equals("pending") || st.startsWith("cancel")) return false; // unpaid or cancelled
            JsonElement id = o.get("design_id");
            if (id != null && id.isJsonPrimitive() && id.getAsString().equals(String.valueOf(designId))) return true;
            for (Map.Entry<String, JsonElement> x : o.entrySet()) if (holds(x.getValue(), designId)) return true;
        }
        return false;
    }

    /** user/reviewer?design_id=: 200 when the user bought the design, 403 otherwise. */
    private Reply reviewer(Req r) {
        if (r.user() == null) return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
        Design d = data.design(r.intParam("design_id", -1));
        if (d == null) return Reply.error(404, "errors", "Design not found");
        if (!bought(r.user(), d.id)) return Reply.error(403, "errors", "You need to have bought this design to review it");
        boolean reviewed = false;
        for (JsonObject x : reviews(data, d)) reviewed |= x.get("user_id").getAsInt() == r.user().accountableId;
        return Reply.ok(obj("design_id", d.id, "reviewed", reviewed));
    }

    /** user/reviews {"review":{rating, review, design_id}}: adds the user's review, or replaces it. */
    private Reply addReview(Req r) {
        User u = r.user();
        if (u == null) return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
        JsonObject in = r.json.has("review") && r.json.get("review").isJsonObject() ? r.json.getAsJsonObject("review") : new JsonObject();
        Design d = in.has("design_id") && in.get("design_id").getAsString().matches("\\d+") ? data.design(in.get("design_id").getAsInt()) : null;
        if (d == null) return Reply.error(422, "errors", "Design not found");
        int rating = in.has("rating") && in.get("rating").getAsString().matches("\\d") ? in.get("rating").getAsInt() : 0;
        if (rating < 1 || rating > 5) return Reply.error(422, "errors", "Rating must be between 1 and 5");
        if (!bought(u, d.id)) return Reply.error(422, "errors", "You can review only designs you have bought");
        String text = in.has("review") && !in.get("review").isJsonNull() ? in.get("review").getAsString().trim() : "";
        List<JsonObject> reviews = reviews(data, d);
        reviews.removeIf(x -> x.get("user_id").getAsInt() == u.accountableId);
        JsonObject review = obj("user_id", u.accountableId, "reviewers_name", u.name, "rating", rating,
                "review", text.isEmpty() ? null : text, "created_at", System.currentTimeMillis());
        reviews.add(0, review);
        return Reply.ok(obj("review", render(r, review)));
    }

    // ---------------------------------------------------------------- cart line items

    /** The cart of the request: the signed-in user's, else the device's (Device-ID header). */
    static List<JsonObject> cart(Data data, Req r) {
        if (r.user() != null) return r.user().cart;
        String device = r.header("Device-ID") == null ? "" : r.header("Device-ID");
        List<JsonObject> cart = data.guestCarts.get(device);
        if (cart == null) data.guestCarts.put(device, cart = new ArrayList<>());
        return cart;
    }

    private static Reply fieldError(String field, String message) {
        return Reply.json(422, obj("errors", obj(field, new String[]{message})));
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static String amount(double value) {
        return value % 1 == 0 ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * user/cart/line_item {"line_items":[{design_id, variant_id, quantity, name, line_item_addons_attributes, source}, …]}:
     * every line is checked before the cart changes; a line equal to one in the cart (design,
     * variant, add-ons) raises its quantity. Field errors come as {"errors":{"field":["message"]}}.
     */
    private Reply addLineItems(Req r) {
        JsonElement lines = r.json.get("line_items");
        if (lines == null || !lines.isJsonArray() || lines.getAsJsonArray().size() == 0) return fieldError("line_items", "can't be blank");
        List<JsonObject> cart = cart(data, r), fresh = new ArrayList<>();
        Map<JsonObject, Integer> raise = new IdentityHashMap<>();
        int nextId = 1;
        List<List<JsonObject>> all = new ArrayList<>(data.guestCarts.values());
        for (User u : data.usersByUid.values()) all.add(u.cart);
        for (List<JsonObject> c : all) for (JsonObject x : c) nextId = Math.max(nextId, x.get("id").getAsInt() + 1);
        for (JsonElement e : lines.getAsJsonArray()) {
            JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String id = text(in, "design_id");
            Design d = id != null && id.matches("\\d+") ? data.design(Integer.parseInt(id)) : null;
            if (d == null) return fieldError("design", "not found");
            if (d.stock == 0) return fieldError("design", d.title + " is sold out");
            JsonObject variant = null;
            List<JsonObject> variants = variants(d);
            for (JsonObject v : variants) if (v.get("id").getAsString().equals(text(in, "variant_id"))) variant = v;
            if (!variants.isEmpty() && variant == null) return fieldError("size", "must be chosen for " + d.title);
            String q = text(in, "quantity");
            int quantity = q == null ? 1 : q.matches("\\d+") ? Integer.parseInt(q) : 0;
            if (quantity < 1) return fieldError("quantity", "must be at least 1");
            double unit = d.discountPrice();
            List<JsonObject> addons = new ArrayList<>();
            List<Integer> addonIds = new ArrayList<>();
            JsonElement attributes = in.get("line_item_addons_attributes");
            for (Map.Entry<String, JsonElement> a : attributes != null && attributes.isJsonObject() ? attributes.getAsJsonObject().entrySet()
                    : new JsonObject().entrySet()) {
                JsonObject attr = a.getValue().isJsonObject() ? a.getValue().getAsJsonObject() : new JsonObject();
                JsonObject value = null;
                for (JsonObject type : addonTypes(r.base, d))
                    for (JsonElement v : type.getAsJsonArray("addon_type_values"))
                        if (v.getAsJsonObject().get("id").getAsString().equals(text(attr, "addon_type_value_id"))) value = v.getAsJsonObject();
                if (value == null) return fieldError("line_item_addons", text(attr, "addon_type_value_id") + " is not offered for " + d.title);
                unit += value.get("price").getAsDouble();
                addonIds.add(value.get("id").getAsInt());
                List<String> notes = new ArrayList<>();
                String note = text(attr, "notes");
                for (String n : note == null ? new String[0] : note.split(",")) if (!n.trim().isEmpty()) notes.add(n.trim());
                addons.add(obj("name", value.get("p_name").getAsString(), "price", amount(value.get("price").getAsDouble()), "addon_notes", notes));
            }
            String key = d.id + "/" + (variant == null ? null : variant.get("id")) + "/" + addonIds;
            JsonObject same = null;
            int held = quantity;
            List<JsonObject> lineList = new ArrayList<>(cart);
            lineList.addAll(fresh);
            for (JsonObject x : lineList) {
                if (x.get("design_id").getAsInt() != d.id) continue;
                held += x.get("quantity").getAsInt() + (raise.containsKey(x) ? raise.get(x) : 0);
                if (key.equals(d.id + "/" + x.get("variant_id") + "/" + x.get("addon_ids"))) same = x;
            }
            if (held > d.stock) return fieldError("quantity", "exceeds the " + d.stock + " left of " + d.title);
            if (same != null && fresh.contains(same)) {
                same.addProperty("quantity", same.get("quantity").getAsInt() + quantity);
            } else if (same != null) {
                raise.put(same, (raise.containsKey(same) ? raise.get(same) : 0) + quantity);
            } else {
                JsonObject listing = data.listing(r.base, d, r.user());
                fresh.add(obj("id", nextId++, "design_id", d.id, "variant_id", variant == null ? null : variant.get("id"),
                        "title", d.title, "designer", d.designer.name, "category_name", Data.category(d.category), "quantity", quantity,
                        "stock", d.stock, "required_stock", true, "snapshot_price", amount(unit),
                        "notes", text(in, "name") == null ? "" : "Size: " + text(in, "name"), "source", text(in, "source"),
                        "symbol", Data.SYMBOL, "hex_symbol", Data.HEX_SYMBOL, "string_symbol", Data.STRING_SYMBOL,
                        "synera_certified", listing.get("synera_certified"), "sizes", listing.get("sizes"),
                        "variant", variant == null ? null : obj("id", variant.get("id"), "option_type_values",
                                new Object[]{obj("option_type", "size", "p_name", variant.getAsJsonArray("option_type_values").get(0).getAsJsonObject().get("name"))}),
                        "line_item_addons", addons, "addon_ids", addonIds, "product_offer", listing.get("product_offer")));
            }
        }
        List<JsonObject> changed = new ArrayList<>(raise.keySet());
        for (Map.Entry<JsonObject, Integer> x : raise.entrySet()) x.getKey().addProperty("quantity", x.getKey().get("quantity").getAsInt() + x.getValue());
        cart.addAll(fresh);
        changed.addAll(fresh);
        int count = 0;
        for (JsonObject x : changed) x.addProperty("total", amount(Double.parseDouble(x.get("snapshot_price").getAsString()) * x.get("quantity").getAsInt()));
        for (JsonObject x : cart) count += x.get("quantity").getAsInt();
        return Reply.ok(obj("line_items", changed, "cart_count", count));
    }
}
