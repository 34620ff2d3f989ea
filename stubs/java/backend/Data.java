// Stand-in for the app's backend server: the in-memory data set (catalogue, users, sessions) and its JSON views.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.obj;
import static backend.Backend.tree;

final class Data {
    static final String SYMBOL = "\u20B9", HEX_SYMBOL = "20B9", STRING_SYMBOL = "Rs";
    static final String[][] CATEGORIES = {{"abayas", "Abayas", "3b3b58"}, {"hijabs", "Hijabs", "c7a27c"}, {"kaftans", "Kaftans", "2f8f8f"}, {"dresses", "Dresses", "8f5f7f"}};
    static final String[][] SORTS = {{"1", "Popularity"}, {"2", "Price: Low to High"}, {"3", "Price: High to Low"}, {"4", "Newest First"}, {"5", "Discount"}};
    static final int NEW_DAYS = 14;

    static final class Designer {
        final int id;
        final double rating;
        final String name, city, colour;
        final java.util.Set<Integer> followers = new java.util.LinkedHashSet<>(); // ids of the users who follow this designer

        Designer(int id, String name, String city, double rating, String colour) {
            this.id = id; this.name = name; this.city = city; this.rating = rating; this.colour = colour;
        }

        String slug() {
            return slugify(name);
        }
    }

    static final class Design {
        final int id, discountPercent, stock, sold, ageDays, reviews;
        final String title, category, colour, colourHex, fabric;
        final String[] sizes, tags;
        final double price, rating;
        final boolean cod;
        final Designer designer;

        /** row: id|title|category|price|discount %|colour|colour hex|fabric|sizes|tags|stock|sold|age in days|rating|reviews|cod */
        Design(Designer designer, String row) {
            String[] f = row.split("\\|");
            this.designer = designer;
            id = Integer.parseInt(f[0]); title = f[1]; category = f[2]; price = Double.parseDouble(f[3]); discountPercent = Integer.parseInt(f[4]);
            colour = f[5]; colourHex = f[6]; fabric = f[7]; sizes = f[8].split(","); tags = f[9].split(",");
            stock = Integer.parseInt(f[10]); sold = Integer.parseInt(f[11]); ageDays = Integer.parseInt(f[12]);
            rating = Double.parseDouble(f[13]); reviews = Integer.parseInt(f[14]); cod = Boolean.parseBoolean(f[15]);
        }

        double discountPrice() {
            return Math.round(price * (100 - discountPercent) / 100.0);
        }

        String slug() {
            return slugify(title);
        }

        String path() {
            return "/designers/" + designer.slug() + "/designs/" + slug();
        }

        boolean hasTag(String tag) {
            for (String t : tags) if (t.equalsIgnoreCase(tag)) return true;
            return false;
        }
    }

    static final class User {
        final int id, accountableId;
        final String email, uid, provider;
        String password, name;
        boolean referralLogin, newReferralAccount;
        // The user whose invite this one signed up with, until this one's first order (CheckoutApi rewards both then).
        User referrer;
        int followers, following;
        final Map<Integer, Long> wishlist = new LinkedHashMap<>(); // design id -> wishlist id
        // Kept for the cart, address, order and return endpoints.
        final List<JsonObject> cart = new ArrayList<>(), addresses = new ArrayList<>(), orders = new ArrayList<>(), returns = new ArrayList<>();
        // Wallet balances, and what the cart uses of them and which coupon it carries.
        double referralMoney, refundMoney;
        boolean referralApplied, refundApplied;
        String coupon;
        // Quick COD: the code last texted to the user, and whether the phone was confirmed; texts holds the messages sent.
        String otp;
        boolean otpVerified;
        final List<String> texts = new ArrayList<>();
        // The refund account saved through user/bank_detail (ReturnsApi).
        JsonObject bankDetail;
        // ProfileApi: the users this one follows (ids), and whether others may see the wishlist.
        final java.util.Set<Integer> follows = new java.util.LinkedHashSet<>();
        boolean wishlistPublic = true;
        // NotificationsApi: the push kinds the user switched off (settings keys).
        final java.util.Set<String> notificationsOff = new java.util.HashSet<>();

        User(int id, String email, String uid, String provider, String password, String name) {
            this.id = id; this.accountableId = 500 + id; this.email = email; this.uid = uid;
            this.provider = provider; this.password = password; this.name = name;
        }
    }

    static final class Session {
        final User user;
        final String client, token;
        final long expiry;

        Session(User user, String client, String token, long expiry) {
            this.user = user; this.client = client; this.token = token; this.expiry = expiry;
        }
    }

    final List<Designer> designers = new ArrayList<>();
    final List<Design> designs = new ArrayList<>();
    final Map<String, User> usersByUid = new LinkedHashMap<>();
    final Map<String, Session> sessionsByClient = new LinkedHashMap<>();
    final Map<String, LinkedList<Integer>> recents = new LinkedHashMap<>(); // "d<device id>" -> design ids, newest first
    final Map<Integer, List<JsonObject>> reviews = new LinkedHashMap<>(); // design id -> reviews, newest first (ProductApi)
    final Map<String, List<JsonObject>> guestCarts = new LinkedHashMap<>(); // Device-ID -> cart lines of a signed-out device
    boolean referralProgramme = true; // whether refer and earn runs (WalletApi)
    private final SecureRandom mRandom = new SecureRandom();

    Data() {
        Designer noor = designer(1, "Noor Atelier", "Mumbai", 4.5, "5b4a6b");
        Designer zahra = designer(2, "Zahra Studio", "Hyderabad", 4.2, "a0705a");
        Designer layla = designer(3, "Layla Couture", "Lucknow", 4.7, "4a6b5b");
        designs.add(new Design(noor, "1001|Classic Black Nida Abaya|abayas|2999|20|Black|222222|Nida|S,M,L|eid,bestseller|12|140|30|4.6|38|true"));
        designs.add(new Design(layla, "1002|Embroidered Open Abaya|abayas|4599|10|Navy|1f2a44|Crepe|S,M,L,XL|eid|5|85|12|4.8|21|true"));
        designs.add(new Design(zahra, "1003|Chiffon Everyday Hijab|hijabs|499|0|Beige|d8c3a5|Chiffon|Free Size|essentials|40|300|60|4.3|112|true"));
        designs.add(new Design(zahra, "1004|Jersey Instant Hijab|hijabs|699|15|Maroon|7b1e2b|Jersey|Free Size|essentials|25|210|5|4.1|54|true"));
        designs.add(new Design(layla, "1005|Silk Printed Kaftan|kaftans|3499|25|Teal|1f7a7a|Silk|S,M,L|eid,summer|7|60|3|4.5|9|false"));
        designs.add(new Design(noor, "1006|Linen Lounge Kaftan|kaftans|1999|0|White|f2f2f2|Linen|M,L|summer|0|95|45|4.0|17|true"));
        designs.add(new Design(noor, "1007|Maxi Tiered Dress|dresses|2499|30|Olive|6b6b2e|Cotton|S,M,L|summer|9|70|8|4.4|26|true"));
        designs.add(new Design(layla, "1008|Pleated Modest Dress|dresses|3999|5|Mauve|b784a7|Georgette|S,M,L,XL|eid|3|40|20|4.9|12|false"));
        designs.add(new Design(zahra, "1009|Two Piece Prayer Dress|dresses|1499|10|Grey|8a8a8a|Polyester|Free Size|essentials|15|180|90|4.2|33|true"));
        User demo = new User(1, "demo@example.com", "demo@example.com", "email", "password123", "Demo Shopper");
        demo.followers = 3;
        demo.following = 2;
        demo.referralMoney = 300;
        demo.refundMoney = 450;
        usersByUid.put(demo.uid, demo);
    }

    private Designer designer(int id, String name, String city, double rating, String colour) {
        Designer d = new Designer(id, name, city, rating, colour);
        designers.add(d);
        return d;
    }

    static String slugify(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    static String category(String slug) {
        for (String[] c : CATEGORIES) if (c[0].equalsIgnoreCase(slug)) return c[1];
        return null;
    }

    Design design(int id) {
        for (Design d : designs) if (d.id == id) return d;
        return null;
    }

    Designer designer(int id) {
        for (Designer d : designers) if (d.id == id) return d;
        return null;
    }

    // ---------------------------------------------------------------- users and sessions

    User userByEmail(String email) {
        for (User u : usersByUid.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The inviter an invite names (the app sends the account id), while refer and earn runs. */
    User referrer(String id) {
        for (User u : usersByUid.values()) if (referralProgramme && String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    User addUser(String email, String uid, String provider, String password, String name) {
        User u = new User(usersByUid.size() + 1, email, uid, provider, password, name);
        usersByUid.put(uid, u);
        return u;
    }

    String randomToken() {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** A new session; its token stays valid until sign-out (the app never refreshes stored headers). */
    Session newSession(User user) {
        Session s = new Session(user, randomToken(), randomToken(), System.currentTimeMillis() / 1000 + 14 * 24 * 3600);
        sessionsByClient.put(s.client, s);
        return s;
    }

    /** The session named by the access-token, client and uid request headers, or null. */
    Session session(Map<String, String> headers) {
        String client = headers.get("client");
        Session s = client == null ? null : sessionsByClient.get(client);
        if (s == null || !s.token.equals(headers.get("access-token")) || !s.user.uid.equals(headers.get("uid"))) return null;
        return s.expiry * 1000 < System.currentTimeMillis() ? null : s;
    }

    // ---------------------------------------------------------------- JSON views

    /** An image URL on this server: /images/<label>-<rrggbb>.png is drawn in that colour, a label alone in a hashed one. */
    static String image(String base, String label, String hex) {
        return base + "/images/" + label + (hex == null ? "" : "-" + hex) + ".png";
    }

    static JsonObject sizes(String url) {
        return obj("small", url, "small_m", url, "large", url, "original", url, "main", url);
    }

    static JsonObject photo(String url) {
        return obj("sizes", sizes(url));
    }

    static String designImage(String base, Design d, int n) {
        return image(base, "design-" + d.id + "-" + n, d.colourHex);
    }

    static String designerImage(String base, Designer d) {
        return image(base, "designer-" + d.id, d.colour);
    }

    private static void currency(JsonObject o) {
        o.addProperty("symbol", SYMBOL);
        o.addProperty("hex_symbol", HEX_SYMBOL);
        o.addProperty("string_symbol", STRING_SYMBOL);
        o.addProperty("str_currency_symbol", STRING_SYMBOL);
    }

    /** A design as the listing models read it (searchResults/Recents/Wishlist/weeklyHotSelling.Design). */
    JsonObject listing(String base, Design d, User user) {
        Long wishlistId = user == null ? null : user.wishlist.get(d.id);
        JsonObject o = obj("id", d.id, "title", d.title, "designer", d.designer.name, "designer_id", d.designer.id,
                "brand", d.designer.name, "category_name", category(d.category), "price", d.price, "inr_price", d.price,
                "discount_price", d.discountPrice(), "inr_discount_price", d.discountPrice(), "discount_percent", d.discountPercent,
                "sizes", sizes(designImage(base, d, 1)), "rating", d.rating, "average_rating", d.rating, "designer_rating", d.designer.rating,
                "total_review", d.reviews, "ready_to_ship", d.stock > 0, "state", d.stock > 0 ? "in_stock" : "sold_out", "stock", d.stock,
                "sell_count", String.valueOf(d.sold), "wishlist_id", wishlistId, "promotion_offer_end_time", null,
                "synera_certified", d.rating >= 4.5, "product_offer", offer(d), "cached_slug", d.slug(), "design_path", d.path(),
                "design_href", base + d.path(), "grade", d.sold);
        currency(o);
        return o;
    }

    private static JsonObject offer(Design d) {
        return d.discountPercent < 20 ? null : obj("msg", "Flat " + d.discountPercent + "% off", "type", "discount", "key", "tag", "value", d.tags[0]);
    }

    /** A design as feeds.FeedDesign reads it. */
    JsonObject feed(String base, Design d, User user) {
        JsonArray images = new JsonArray();
        for (int n = 1; n <= 3; n++) images.add(obj("sizes", sizes(designImage(base, d, n))));
        int designerDesigns = 0;
        for (Design x : designs) if (x.designer == d.designer) designerDesigns++;
        int wishlistCount = 0;
        for (User u : usersByUid.values()) if (u.wishlist.containsKey(d.id)) wishlistCount++;
        JsonObject o = listing(base, d, user);
        o.remove("sizes");
        o.add("images", images);
        o.addProperty("designer_image", designerImage(base, d.designer));
        o.addProperty("total_designer_designs", designerDesigns);
        o.addProperty("wishlist_count", wishlistCount);
        o.addProperty("type", "design");
        o.addProperty("design_share_url", base + d.path());
        return o;
    }

    /** A design as productDetail.ProductDetail reads it. */
    JsonObject detail(String base, Design d, User user) {
        JsonObject o = feed(base, d, user);
        o.add("variants", tree(ProductApi.variants(d)));
        o.add("designer", obj("id", d.designer.id, "name", d.designer.name, "image", designerImage(base, d.designer),
                "city", d.designer.city, "average_rating", d.designer.rating));
        o.addProperty("description", d.title + " by " + d.designer.name + " in " + d.colour.toLowerCase(Locale.ROOT) + " " + d.fabric.toLowerCase(Locale.ROOT) + ".");
        o.addProperty("quantity", d.stock);
        o.addProperty("estimated_delivery_days_count", d.cod ? 5 : 8);
        ProductApi.detail(this, base, d, o);
        return o;
    }

    /** The "data" object of the sign-in / registration / Facebook answers. */
    static JsonObject userData(String base, User u) {
        return obj("id", u.id, "accountable_id", u.accountableId, "email", u.email, "uid", u.uid, "provider", u.provider,
                "name", u.name, "image", image(base, "user-" + u.id, "9a8fb0"), "total_followers", u.followers,
                "total_users", u.following, "referral_login", u.referralLogin, "new_referral_account", u.newReferralAccount);
    }
}
