// Stand-in for the app's backend server: the /api/v1/ endpoints (sessions, home, search, product detail).
package backend;

import backend.Backend.Page;
import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.Design;
import backend.Data.Designer;
import backend.Data.Session;
import backend.Data.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.Backend.obj;

final class Api {
    static final int PAGE_SIZE = 4, WIDGETS_PER_PAGE = 3;
    static final String DIGITS = "(\\d+)";
    private static final double[][] PRICE_BANDS = {{0, 1000}, {1000, 2500}, {2500, 5000}};

    private final Data data;

    private Api(Data data) {
        this.data = data;
    }

    /** Every endpoint: method, path regex under /api/v1/, handler. Later endpoints are added here. */
    static void register(Backend b) {
        Api api = new Api(b.data);
        // sessions
        b.route("POST", "account/sign_in", api::signIn);
        b.route("POST", "account", api::signUp);
        b.route("DELETE", "account/sign_out", api::signOut);
        b.route("GET", "account/facebook/callback", api::facebook);
        // home
        b.route("GET", "banner_slider", api::bannerSlider);
        b.route("GET", "dynamic_homepage", api::dynamicHomepage);
        b.route("GET", "landing", api::landing);
        b.route("GET", "design_feed", api::designFeed);
        b.route("GET", "designs/weekly_hot_selling", api::weeklyHotSelling);
        // listing and product
        b.route("GET", "search", api::search);
        b.route("GET", "designs/" + DIGITS, r -> api.design(r, api.data.design(Integer.parseInt(r.group(1)))));
        b.webLink(api::webLink);
        HomeApi.register(b); // area: home
        // area: sign-in
        AddressApi.register(b); // area: addresses
        BrowseApi.register(b, api::filters); // area: browse
        ProductApi.register(b); // area: product
        CartApi.register(b); // area: cart
        CheckoutApi.register(b); // area: checkout
        OrdersApi.register(b); // area: orders
        ReturnsApi.register(b); // area: returns
        ProfileApi.register(b); // area: profile
        DesignerApi.register(b); // area: designer
        WalletApi.register(b); // area: wallet
        NotificationsApi.register(b); // area: notifications
    }

    // ---------------------------------------------------------------- sessions

    private Reply signedIn(Req r, User user, JsonObject body) {
        Session s = data.newSession(user);
        Reply reply = Reply.ok(body);
        reply.headers.put("access-token", s.token);
        reply.headers.put("token-type", "Bearer");
        reply.headers.put("client", s.client);
        reply.headers.put("expiry", String.valueOf(s.expiry));
        reply.headers.put("uid", user.uid);
        return reply;
    }

    private static Reply unauthorized() {
        return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
    }

    private Reply signIn(Req r) {
        String email = r.param("email"), password = r.param("password");
        User user = email == null ? null : data.userByEmail(email.trim());
        if (user == null || !"email".equals(user.provider) || !user.password.equals(password))
            return Reply.error(401, "errors", new String[]{"Invalid login credentials. Please try again."});
        return signedIn(r, user, obj("data", Data.userData(r.base, user)));
    }

    /** Registration (devise_token_auth style POST on the account resource): email, password, password_confirmation, name. */
    private Reply signUp(Req r) {
        String email = r.param("email") == null ? "" : r.param("email").trim(), password = r.param("password");
        String confirmation = r.param("password_confirmation"), name = r.param("name");
        List<String> errors = new ArrayList<>();
        if (email.isEmpty()) errors.add("Email can't be blank");
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("Email is not an email");
        else if (data.userByEmail(email) != null) errors.add("Email has already been taken");
        if (password == null || password.length() < 6) errors.add("Password is too short (minimum is 6 characters)");
        else if (confirmation != null && !confirmation.equals(password)) errors.add("Password confirmation doesn't match Password");
        if (!errors.isEmpty()) return Reply.json(422, obj("status", "error", "errors", errors));
        User user = data.addUser(email, email.toLowerCase(Locale.ROOT), "email", password,
                name == null || name.trim().isEmpty() ? email.substring(0, email.indexOf('@')) : name.trim());
        user.referrer = data.referrer(r.param("referrer"));
        return signedIn(r, user, obj("status", "success", "data", Data.userData(r.base, user)));
    }

    private Reply signOut(Req r) {
        if (r.session == null) return unauthorized();
        data.sessionsByClient.remove(r.session.client);
        return Reply.ok(obj("success", true));
    }

    /**
     * Facebook login: the app sends the Facebook SDK token as the access-token header. There is no
     * Facebook to ask here, so the token itself names the account (one account per token).
     */
    private Reply facebook(Req r) throws Exception {
        String token = r.header("access-token"), provider = r.header("Provider");
        if (provider != null && !provider.equalsIgnoreCase("facebook")) return Reply.error(422, "error", "Unsupported provider " + provider);
        if (token == null || token.trim().isEmpty()) return Reply.error(401, "error", "Facebook access token is missing");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(token.trim().getBytes(StandardCharsets.UTF_8));
        StringBuilder uid = new StringBuilder("fb-");
        for (int i = 0; i < 6; i++) uid.append(String.format("%02x", hash[i]));
        User user = data.usersByUid.get(uid.toString());
        boolean referral = "true".equals(r.q("referral")) || "true".equalsIgnoreCase(r.header("referral"));
        if (user == null) {
            user = data.addUser(uid + "@facebook.example", uid.toString(), "facebook", null, "Facebook User " + uid.substring(3, 7));
            user.referralLogin = referral && r.q("referrer") != null;
            user.newReferralAccount = user.referralLogin;
            user.referrer = referral ? data.referrer(r.q("referrer")) : null;
        } else {
            user.newReferralAccount = false;
        }
        return signedIn(r, user, obj("data", Data.userData(r.base, user)));
    }

    // ---------------------------------------------------------------- home

    private static JsonObject banner(String base, String name, String key, String value, String hex) {
        return obj("name", name, "key", key, "value", value, "photo", Data.image(base, "banner-" + Data.slugify(name), hex));
    }

    private List<JsonObject> banners(String base) {
        int eidOff = 0;
        for (Design d : data.designs) if (d.hasTag("eid")) eidOff = Math.max(eidOff, d.discountPercent);
        Designer spotlight = data.designers.get(0);
        for (Designer x : data.designers) if (x.rating > spotlight.rating) spotlight = x;
        List<JsonObject> banners = new ArrayList<>(Arrays.asList(
                banner(base, "Eid Edit: up to " + eidOff + "% off", "tag", "eid", "c9a227"),
                banner(base, "New Arrivals", "landing_page", "new-arrivals", "3b7a57"),
                banner(base, "Designer Spotlight: " + spotlight.name, "designer_ids", String.valueOf(spotlight.id), spotlight.colour),
                banner(base, "Offers", "App", "offers", "b5523b")));
        if (data.referralProgramme) banners.add(banner(base, "Refer and earn", "App", "refer_and_earn", "6b4aa0"));
        return banners;
    }

    /** Tags: one per category and one per design tag, with clicks = units sold. */
    private List<JsonObject> tags() {
        Map<String, Integer> clicks = new LinkedHashMap<>();
        Map<String, String[]> keys = new LinkedHashMap<>();
        for (String[] c : Data.CATEGORIES) {
            keys.put(c[1], new String[]{"category", c[0]});
            clicks.put(c[1], 0);
        }
        for (Design d : data.designs) {
            String cat = Data.category(d.category);
            clicks.put(cat, clicks.get(cat) + d.sold);
            for (String t : d.tags) {
                String title = Character.toUpperCase(t.charAt(0)) + t.substring(1);
                keys.put(title, new String[]{"tag", t});
                clicks.put(title, (clicks.containsKey(title) ? clicks.get(title) : 0) + d.sold);
            }
        }
        List<JsonObject> tags = new ArrayList<>();
        for (Map.Entry<String, String[]> e : keys.entrySet())
            tags.add(obj("title", e.getKey(), "key", e.getValue()[0], "value", e.getValue()[1], "clicks", clicks.get(e.getKey())));
        return tags;
    }

    private Reply bannerSlider(Req r) {
        if (data.designs.isEmpty()) return Reply.noContent(); // nothing on sale: no banners, no tags
        return Reply.ok(obj("banners", banners(r.base), "tags", tags()));
    }

    private static JsonObject boardItem(int id, String name, String key, String value, String url) {
        return obj("id", id, "name", name, "key", key, "value", value, "photo", Data.photo(url));
    }

    private static JsonObject widget(int id, String type, String name, String key, String value, double aspectRatio, Long endTime,
                                     List<JsonObject> boardItems, List<JsonObject> designItems) {
        return obj("id", id, "type", type, "name", name, "key", key, "value", value, "aspect_ratio", aspectRatio,
                "promotion_offer_end_time", endTime, "board_items", boardItems == null ? new JsonArray() : boardItems,
                "design_items", designItems == null ? new JsonArray() : designItems);
    }

    private List<JsonObject> designItems(Req r, List<Design> designs, int max) {
        List<JsonObject> items = new ArrayList<>();
        for (Design d : designs) if (items.size() < max) items.add(data.listing(r.base, d, r.user()));
        return items;
    }

    private List<JsonObject> widgets(Req r) {
        List<JsonObject> categories = new ArrayList<>(), banners = new ArrayList<>(), tags = new ArrayList<>(), designers = new ArrayList<>();
        for (String[] c : Data.CATEGORIES)
            categories.add(boardItem(100 + categories.size(), c[1], "category", c[0], Data.image(r.base, "block-" + c[0], c[2])));
        for (JsonObject b : banners(r.base))
            banners.add(boardItem(200 + banners.size(), b.get("name").getAsString(), b.get("key").getAsString(), b.get("value").getAsString(), b.get("photo").getAsString()));
        for (JsonObject t : tags())
            tags.add(boardItem(300 + tags.size(), t.get("title").getAsString(), t.get("key").getAsString(), t.get("value").getAsString(),
                    Data.image(r.base, "tag-" + t.get("value").getAsString(), null)));
        for (Designer d : data.designers)
            designers.add(boardItem(400 + d.id, d.name, "designer_ids", String.valueOf(d.id), Data.designerImage(r.base, d)));
        List<JsonObject> stories = new ArrayList<>(), seen = new ArrayList<>();
        List<String> visited = r.query.containsKey("visited_sc[]") ? r.query.get("visited_sc[]") : new ArrayList<String>();
        for (Designer d : data.designers) // a story collection per designer; the ones already seen go last
            (visited.contains(String.valueOf(600 + d.id)) ? seen : stories).add(boardItem(600 + d.id, d.name, "designer_ids",
                    String.valueOf(d.id), Data.designerImage(r.base, d)));
        stories.addAll(seen);
        List<Design> eid = select(r, "tag", "eid"), best = new ArrayList<>(data.designs);
        best.sort(SORTS[1]);
        long saleEnd = (System.currentTimeMillis() / 86_400_000L + 3) * 86_400_000L;
        return Arrays.asList(
                widget(9, "story_collection", "Stories", null, null, 1.0, null, stories, null),
                widget(1, "frontpage", "Shop by category", "landing_page", "categories", 1.0, null, categories, null),
                widget(2, "auto_scrollable_banner", "Highlights", null, null, 2.0, null, banners, null),
                widget(3, "hand_picked_designs", "Hand picked for Eid", "tag", "eid", 0.75, null, null, designItems(r, eid, 6)),
                widget(4, "tag_slider", "Trending", null, null, 1.0, null, tags, null),
                widget(5, "static_banner", "Eid sale ends soon", "tag", "eid", 2.0, saleEnd,
                        Arrays.asList(boardItem(500, "Eid sale", "tag", "eid", Data.image(r.base, "banner-eid-sale", "c9a227"))), null),
                widget(6, "best_seller_designs", "Best sellers", "sort", "1", 0.75, null, null, designItems(r, best, 6)),
                widget(7, "user_scrollable_banner", "Designers", "landing_page", "designers", 1.0, null, designers, null),
                widget(8, "cart", "Your cart", null, null, 1.0, null, null, null));
    }

    /** dynamic_homepage?page=N[&visited_sc[]=k]: three widgets a page; the story collections named in visited_sc[] go last in their row. */
    private Reply dynamicHomepage(Req r) {
        if (data.designs.isEmpty()) return Reply.noContent();
        Page<JsonObject> page = new Page<>(widgets(r), r, WIDGETS_PER_PAGE);
        if (page.items.isEmpty()) return Reply.noContent();
        return Reply.ok(obj("homepage_widgets", page.items, "total_pages", page.totalPages, "next_page", page.next, "previous_page", page.previous));
    }

    /** landing?landing_page=<name>: the blocks of a landing page (categories, designers, new-arrivals). */
    private Reply landing(Req r) {
        String name = r.q("landing_page");
        List<JsonObject> blocks = new ArrayList<>();
        if ("categories".equals(name) || "new-arrivals".equals(name)) {
            boolean fresh = "new-arrivals".equals(name);
            for (String[] c : Data.CATEGORIES) {
                if (fresh && select(r, "new_in", c[0]).isEmpty()) continue;
                blocks.add(obj("name", (fresh ? "New in " : "") + c[1], "key", fresh ? "new_in" : "category", "value", c[0],
                        "photo", Data.photo(Data.image(r.base, "block-" + c[0], c[2]))));
            }
        } else if ("designers".equals(name)) {
            for (Designer d : data.designers)
                blocks.add(obj("name", d.name, "key", "designer_ids", "value", String.valueOf(d.id), "photo", Data.photo(Data.designerImage(r.base, d))));
        } else {
            return Reply.error(404, "errors", "No landing page for " + r.query.keySet());
        }
        if (blocks.isEmpty()) return Reply.noContent();
        return Reply.ok(obj("title", name, "blocks", blocks));
    }

    /** design_feed?page=N: newest designs first. */
    private Reply designFeed(Req r) {
        List<Design> all = new ArrayList<>(data.designs);
        all.sort(SORTS[4]);
        Page<Design> page = new Page<>(all, r, PAGE_SIZE);
        if (page.items.isEmpty()) return Reply.noContent();
        JsonArray designs = new JsonArray();
        for (Design d : page.items) designs.add(data.feed(r.base, d, r.user()));
        return Reply.ok(obj("designs", designs, "total_pages", page.totalPages, "next_page", page.next));
    }

    /** designs/weekly_hot_selling?designs=<ids>&page=N: the named designs (all when none), best sellers first. */
    private Reply weeklyHotSelling(Req r) {
        Set<Integer> ids = ids(r.q("designs"));
        List<Design> all = new ArrayList<>();
        for (Design d : data.designs) if (ids.isEmpty() || ids.contains(d.id)) all.add(d);
        all.sort(SORTS[1]);
        Page<Design> page = new Page<>(all, r, PAGE_SIZE);
        if (page.items.isEmpty()) return Reply.noContent();
        return Reply.ok(obj("hot_selling_designs", obj("designs", designItems(r, page.items, PAGE_SIZE),
                "total_pages", page.totalPages, "next_page", page.next)));
    }

    // ---------------------------------------------------------------- search

    @SuppressWarnings("unchecked")
    private static final Comparator<Design>[] SORTS = new Comparator[]{
            Comparator.comparingInt((Design d) -> d.id),
            Comparator.comparingInt((Design d) -> -d.sold),
            Comparator.comparingDouble(Design::discountPrice),
            Comparator.comparingDouble((Design d) -> -d.discountPrice()),
            Comparator.comparingInt((Design d) -> d.ageDays),
            Comparator.comparingInt((Design d) -> -d.discountPercent)};

    private static Set<Integer> ids(String csv) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (csv != null) for (String s : csv.split("[,\\s\\[\\]]+")) if (s.matches("\\d+")) ids.add(Integer.parseInt(s));
        return ids;
    }

    private static Set<String> words(String csv) {
        Set<String> words = new LinkedHashSet<>();
        if (csv != null) for (String s : csv.toLowerCase(Locale.ROOT).split("\\s*,\\s*")) if (!s.isEmpty()) words.add(s);
        return words;
    }

    private static double number(Req r, String name, double fallback) {
        String v = r.q(name);
        if (v == null || v.trim().isEmpty()) return fallback;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Backend.BadRequest(name + " must be a number");
        }
    }

    /** Whether a design passes the request's listing keys and filters; keys named in skip are not applied. */
    private boolean matches(Design d, Req r, String... skip) {
        List<String> skipped = Arrays.asList(skip);
        for (String key : r.query.keySet()) {
            if (skipped.contains(key)) continue;
            String v = r.q(key);
            switch (key) {
                case "term":
                case "q":
                    String text = (d.title + " " + d.designer.name + " " + d.category + " " + d.colour + " " + String.join(" ", d.tags)).toLowerCase(Locale.ROOT);
                    for (String word : v.toLowerCase(Locale.ROOT).split("\\s+")) if (!text.contains(word)) return false;
                    break;
                case "category":
                    if (!words(v).contains(d.category)) return false;
                    break;
                case "designer_ids":
                case "designer_id": // the app's "more from this designer" listing
                    if (!ids(v).contains(d.designer.id)) return false;
                    break;
                case "tag":
                    boolean any = false;
                    for (String t : words(v)) any |= d.hasTag(t);
                    if (!any) return false;
                    break;
                case "new_in":
                    if (d.ageDays > Data.NEW_DAYS || !("all".equals(v) || words(v).contains(d.category))) return false;
                    break;
                case "colours":
                    if (!words(v).contains(d.colour.toLowerCase(Locale.ROOT))) return false;
                    break;
                case "min_price":
                    if (d.discountPrice() < number(r, key, 0)) return false;
                    break;
                case "max_price":
                    if (d.discountPrice() > number(r, key, Double.MAX_VALUE)) return false;
                    break;
                case "cod_pincode":
                    if (!v.matches("\\d{6}(,\\d{6})*")) throw new Backend.BadRequest("Pincode must have 6 digits");
                    if (!d.cod) return false;
                    break;
                default: // page, sort, api, track_recent and unknown keys do not select
            }
        }
        return true;
    }

    private List<Design> select(Req r, String key, String value) {
        Req only = new Req("GET", r.headers, "", key + "=" + value, r.base);
        List<Design> out = new ArrayList<>();
        for (Design d : data.designs) if (matches(d, only)) out.add(d);
        return out;
    }

    private static JsonObject idFilter(Req r, String name, String key, Map<String, String> values) {
        Set<String> chosen = words(r.q(key));
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet())
            list.add(obj("name", e.getValue(), "value", e.getKey(), "selected", chosen.contains(e.getKey().toLowerCase(Locale.ROOT))));
        return obj("name", name, "key", key, "list", list, "selected", !chosen.isEmpty(), "filter_applied", !chosen.isEmpty());
    }

    /** Filters offered for the request's designs: each filter's choices are those left by the listing keys and the other filters. */
    private JsonObject filters(Req r) {
        Map<String, String> designers = new LinkedHashMap<>(), colours = new LinkedHashMap<>();
        List<JsonObject> bands = new ArrayList<>();
        for (Design d : data.designs) {
            if (matches(d, r, "designer_ids")) designers.put(String.valueOf(d.designer.id), d.designer.name);
            if (matches(d, r, "colours")) colours.put(d.colour.toLowerCase(Locale.ROOT), d.colour);
        }
        for (double[] band : PRICE_BANDS) {
            boolean present = false;
            for (Design d : data.designs) present |= matches(d, r, "min_price", "max_price") && d.discountPrice() >= band[0] && d.discountPrice() <= band[1];
            if (!present) continue;
            boolean selected = number(r, "min_price", -1) == band[0] && number(r, "max_price", -1) == band[1];
            bands.add(obj("name", Data.STRING_SYMBOL + " " + (int) band[0] + " - " + Data.STRING_SYMBOL + " " + (int) band[1],
                    "values", obj("min", (int) band[0], "max", (int) band[1]), "selected", selected));
        }
        String pincode = r.q("cod_pincode");
        return obj("range_filters", new Object[]{obj("name", "Price", "keys", obj("min", "min_price", "max", "max_price"), "list", bands,
                        "selected", r.q("min_price") != null)},
                "id_filters", new Object[]{idFilter(r, "Designer", "designer_ids", designers), idFilter(r, "Colour", "colours", colours)},
                "cod_filter", obj("name", "Cash on Delivery", "key", "cod_pincode", "value", pincode == null ? "" : pincode,
                        "selected", pincode != null, "filter_applied", pincode != null));
    }

    /** search?<key>=<value>&page=N[&filters][&sort=<id>][&term=]: designs paged, with filters and sorts; 204 when none. */
    private Reply search(Req r) {
        List<Design> found = new ArrayList<>();
        for (Design d : data.designs) if (matches(d, r)) found.add(d);
        int sort = r.intParam("sort", 0);
        found.sort(SORTS[sort >= 1 && sort < SORTS.length ? sort : 1]);
        Page<Design> page = new Page<>(found, r, PAGE_SIZE);
        if (page.items.isEmpty()) return Reply.noContent();
        List<JsonObject> sorts = new ArrayList<>();
        for (String[] s : Data.SORTS) sorts.add(obj("id", Integer.parseInt(s[0]), "name", s[1], "selected", s[0].equals(String.valueOf(sort))));
        JsonObject search = obj("designs", designItems(r, page.items, PAGE_SIZE), "filters", filters(r),
                "sorts", obj("key", "sort", "name", "Sort by", "list", sorts),
                "results", found.size(), "total_pages", page.totalPages, "next_page", page.next,
                "symbol", Data.SYMBOL, "hex_symbol", Data.HEX_SYMBOL, "string_symbol", Data.STRING_SYMBOL, "str_currency_symbol", Data.STRING_SYMBOL);
        return Reply.ok(obj("search", search));
    }

    // ---------------------------------------------------------------- product detail

    /** designs/<id>[?track_recent=true|false]; a viewed design is remembered per Device-ID, which recent_designs reads. */
    private Reply design(Req r, Design d) {
        if (d == null) return Reply.error(404, "errors", "Design not found");
        if (!"false".equals(r.q("track_recent"))) {
            String owner = r.header("Device-ID") != null ? "d" + r.header("Device-ID") : null;
            if (owner != null) {
                LinkedList<Integer> seen = data.recents.get(owner);
                if (seen == null) data.recents.put(owner, seen = new LinkedList<>());
                seen.remove(Integer.valueOf(d.id));
                seen.addFirst(d.id);
            }
        }
        return Reply.ok(data.detail(r.base, d, r.user()));
    }

    /** https://api.store.example/designers/<designer>/designs/<design>?api=true: the design whose web path or slug matches. */
    private Reply webLink(Req r) {
        String slug = r.path.substring(r.path.lastIndexOf('/') + 1);
        for (Design d : data.designs) if (d.path().equals(r.path) || d.slug().equals(slug)) return design(r, d);
        return Reply.error(404, "errors", "Design not found");
    }
}
