// Stand-in for the app's backend server: profile endpoints.
package backend;

import backend.Backend.Page;
import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.Design;
import backend.Data.Designer;
import backend.Data.User;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static backend.Backend.obj;

/**
 * Recently viewed designs, a user's profile, own and others' wishlists, followers,
 * following and followed designers, follow/unfollow. Users are named by
 * accountable id; the follow graph is User.follows. Adding to / removing from the wishlist is HomeApi's.
 */
final class ProfileApi {
    private final Data data;

    private ProfileApi(Data data) {
        this.data = data;
    }

    static void register(Backend b) {
        ProfileApi api = new ProfileApi(b.data);
        api.seed();
        b.route("GET", "designs/recent_designs", api::recents);
        b.route("GET", "user/profile", api::profile);
        b.route("GET", "user/wishlists", api::wishlist);
        b.route("DELETE", "user/wishlists/" + Api.DIGITS, api::deleteWishlistItem);
        b.route("PUT", "user/update_privacy_setting", api::privacy);
        b.route("GET", "user/wishlist_designs", api::usersWishlist);
        b.route("GET", "user/followers", api::followers);
        b.route("GET", "user/following_users", api::following);
        b.route("GET", "user/following_designers", api::designers);
        b.route("POST", "user/follow_user", r -> api.follow(r, true));
        b.route("DELETE", "user/unfollow_user", r -> api.follow(r, false));
        b.route("GET", "user/wishlists/notified_wishlists", api::notifiedWishlists);
        b.route("GET", "user/reviews/notified_reviews", api::notifiedReviews);
    }

    /**
     * Three shoppers around the demo user: all follow it, it follows the first two; the third keeps a private wishlist.
     * The first two have each reviewed a design (a review's id is design id * 10000 + reviewer's accountable id).
     */
    private void seed() {
        User demo = data.userByEmail("demo@example.com");
        String[][] people = {{"amina@example.com", "Amina Khan", "1002,1005,1001,1004,1006,1007", "1005", "Lovely silk, true to size."},
                {"sara@example.com", "Sara Ali", "1003", "1009", "Comfortable for daily prayers."}, {"huda@example.com", "Huda Rahman", "1008"}};
        long wishlistId = 100;
        for (String[] p : people) {
            User u = data.addUser(p[0], p[0], "email", "password123", p[1]);
            for (String id : p[2].split(",")) u.wishlist.put(Integer.parseInt(id), wishlistId++);
            u.follows.add(demo.id);
            if (u.id < 4) demo.follows.add(u.id);
            u.wishlistPublic = u.id < 4;
            if (p.length > 3) ProductApi.reviews(data, data.design(Integer.parseInt(p[3]))).add(0, obj("user_id", u.accountableId,
                    "reviewers_name", u.name, "rating", 5, "review", p[4], "created_at", System.currentTimeMillis()));
        }
        data.designer(1).followers.add(demo.id);
        counts();
    }

    /** Keeps User.followers/following (read by Data.userData) in step with the follow graph. */
    private void counts() {
        for (User u : data.usersByUid.values()) {
            u.following = u.follows.size();
            u.followers = followersOf(u).size();
        }
    }

    private List<User> followersOf(User u) {
        List<User> out = new ArrayList<>();
        for (User x : data.usersByUid.values()) if (x.follows.contains(u.id)) out.add(0, x); // newest first
        return out;
    }

    private User byAccountable(Req r) {
        int id = r.intParam("user_id", -1);
        for (User u : data.usersByUid.values()) if (u.accountableId == id) return u;
        return null;
    }

    private static Reply unauthorized() {
        return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
    }

    private static Reply noUser() {
        return Reply.error(404, "errors", "User not found");
    }

    /** A user as followers.Friend / followings.FollowingUsers read it; "following" is the viewer's view. */
    private JsonObject person(Req r, User u) {
        int designers = 0;
        for (Designer d : data.designers) if (d.followers.contains(u.id)) designers++;
        return obj("id", u.accountableId, "name", u.name, "image", Data.image(r.base, "user-" + u.id, "9a8fb0"),
                "following", r.user() != null && r.user().follows.contains(u.id), "total_followers", u.followers,
                "total_users", u.following, "total_designers", designers);
    }

    /** designs/recent_designs?page=N: what this device viewed (the app sends no sign-in headers here), newest first; none is a 204. */
    private Reply recents(Req r) {
        List<Design> seen = new ArrayList<>();
        for (int id : data.recents.getOrDefault("d" + r.header("Device-ID"), new LinkedList<>())) seen.add(data.design(id));
        if (seen.isEmpty()) return Reply.noContent();
        return Reply.ok(obj("recent_design", designPage(r, seen, r.user())));
    }

    private JsonObject designPage(Req r, List<Design> designs, User viewer) {
        Page<Design> page = new Page<>(designs, r, Api.PAGE_SIZE);
        List<JsonObject> items = new ArrayList<>();
        for (Design d : page.items) items.add(data.listing(r.base, d, viewer));
        return obj("designs", items, "total_pages", page.totalPages, "next_page", page.next);
    }

    /** user/profile?user_id=A: the header of a profile. */
    private Reply profile(Req r) {
        User u = byAccountable(r);
        if (u == null) return noUser();
        JsonObject o = person(r, u);
        o.addProperty("wishlist_public", u.wishlistPublic);
        return Reply.ok(o);
    }

    private List<Design> wishlistOf(User u) {
        List<Design> out = new ArrayList<>();
        for (int id : u.wishlist.keySet()) out.add(0, data.design(id)); // newest first
        return out;
    }

    /** user/wishlists?page=N: the signed-in user's wishlist; an empty one is a 204. */
    private Reply wishlist(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        if (u.wishlist.isEmpty()) return Reply.noContent();
        JsonObject w = designPage(r, wishlistOf(u), u);
        w.addProperty("public", u.wishlistPublic);
        return Reply.ok(obj("wishlist", w));
    }

    /** user/wishlists/<wishlist id>: removes that entry. */
    private Reply deleteWishlistItem(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        long id = Long.parseLong(r.group(1));
        for (Map.Entry<Integer, Long> e : u.wishlist.entrySet())
            if (e.getValue() == id) {
                u.wishlist.remove(e.getKey());
                return Reply.ok(obj("id", id, "removed", true));
            }
        return Reply.error(404, "errors", "Wishlist item not found");
    }

    /** user/update_privacy_setting {"wishlist_public":"true"|"false"}. */
    private Reply privacy(Req r) {
        User u = r.user();
        if (u == null) return unauthorized();
        String value = r.param("wishlist_public");
        if (!"true".equals(value) && !"false".equals(value)) return Reply.error(422, "errors", "wishlist_public must be true or false");
        u.wishlistPublic = Boolean.parseBoolean(value);
        return Reply.ok(obj("wishlist_public", u.wishlistPublic));
    }

    /** user/wishlist_designs?user_id=A&page=N: another user's wishlist; 422 when private (unless it is the viewer's own). */
    private Reply usersWishlist(Req r) {
        User u = byAccountable(r);
        if (u == null) return noUser();
        if (!u.wishlistPublic && u != r.user()) return Reply.error(422, "errors", u.name + " has a private wishlist");
        if (u.wishlist.isEmpty()) return Reply.noContent();
        JsonObject w = designPage(r, wishlistOf(u), r.user());
        w.addProperty("public", u.wishlistPublic);
        return Reply.ok(obj("wishlist", w));
    }

    private Reply people(Req r, List<User> users, String key, String countKey) {
        if (users.isEmpty()) return Reply.noContent();
        Page<User> page = new Page<>(users, r, 10);
        List<JsonObject> items = new ArrayList<>();
        for (User u : page.items) items.add(person(r, u));
        return Reply.ok(obj(key, items, "total_pages", page.totalPages, "next_page", page.next, countKey, users.size()));
    }

    /** user/followers?user_id=A&page=N */
    private Reply followers(Req r) {
        User u = byAccountable(r);
        return u == null ? noUser() : people(r, followersOf(u), "followers", "total_followers");
    }

    /** user/following_users?user_id=A&page=N */
    private Reply following(Req r) {
        User u = byAccountable(r);
        if (u == null) return noUser();
        List<User> users = new ArrayList<>();
        for (int id : u.follows) for (User x : data.usersByUid.values()) if (x.id == id) users.add(0, x); // latest follow first
        return people(r, users, "following_users", "total_users");
    }

    /** user/following_designers?user_id=A&page=N: the designers the user follows, as DesignerDetails. */
    private Reply designers(Req r) {
        User u = byAccountable(r);
        if (u == null) return noUser();
        List<Designer> followed = new ArrayList<>();
        for (Designer d : data.designers) if (d.followers.contains(u.id)) followed.add(d);
        if (followed.isEmpty()) return Reply.noContent();
        Page<Designer> page = new Page<>(followed, r, 10);
        List<JsonObject> items = new ArrayList<>();
        for (Designer d : page.items) {
            int designs = 0;
            for (Design x : data.designs) if (x.designer == d) designs++;
            items.add(obj("id", d.id, "name", d.name, "city", d.city, "image", Data.designerImage(r.base, d),
                    "average_rating", d.rating, "total_designs", designs, "total_followers", d.followers.size()));
        }
        return Reply.ok(obj("designers", items, "total_pages", page.totalPages, "next_page", page.next));
    }

    private static List<Long> ids(Req r, String key) {
        List<Long> out = new ArrayList<>();
        for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(String.valueOf(r.q(key))); m.find(); ) out.add(Long.parseLong(m.group()));
        return out;
    }

    /** One page of {"user": person, key: items} groups, users in first-mention order; none is a 204. */
    private Reply groups(Req r, Map<User, List<JsonObject>> byUser, String listKey, String key) {
        if (byUser.isEmpty()) return Reply.noContent();
        Page<User> page = new Page<>(new ArrayList<>(byUser.keySet()), r, 10);
        List<JsonObject> items = new ArrayList<>();
        for (User u : page.items) items.add(obj("user", person(r, u), key, byUser.get(u)));
        return Reply.ok(obj(listKey, items, "total_pages", page.totalPages, "next_page", page.next));
    }

    /** user/wishlists/notified_wishlists?wishlist_ids=a,b&page=N: the named wishlist entries by owner; private wishlists left out. */
    private Reply notifiedWishlists(Req r) {
        Map<User, List<JsonObject>> byUser = new java.util.LinkedHashMap<>();
        for (long id : ids(r, "wishlist_ids"))
            for (User u : data.usersByUid.values())
                for (Map.Entry<Integer, Long> e : u.wishlist.entrySet())
                    if (e.getValue() == id && (u.wishlistPublic || u == r.user()))
                        byUser.computeIfAbsent(u, k -> new ArrayList<>()).add(data.listing(r.base, data.design(e.getKey()), r.user()));
        return groups(r, byUser, "wish_lists", "designs");
    }

    /** user/reviews/notified_reviews?review_ids=a,b&page=N: the named reviews (still there) by reviewer, with the design. */
    private Reply notifiedReviews(Req r) {
        Map<User, List<JsonObject>> byUser = new java.util.LinkedHashMap<>();
        for (long id : ids(r, "review_ids")) {
            Design d = data.design((int) (id / 10000));
            User u = null;
            for (User x : data.usersByUid.values()) if (x.accountableId == id % 10000) u = x;
            if (d == null || u == null) continue;
            for (JsonObject review : ProductApi.reviews(data, d))
                if (review.get("user_id").getAsInt() == u.accountableId) {
                    JsonObject o = data.listing(r.base, d, r.user());
                    o.add("user_rating", review.get("rating"));
                    o.add("user_review", review.get("review"));
                    byUser.computeIfAbsent(u, k -> new ArrayList<>()).add(o);
                }
        }
        return groups(r, byUser, "data", "design_reviews");
    }

    /** user/follow_user {"user_id":A} and user/unfollow_user?user_id=A. */
    private Reply follow(Req r, boolean follow) {
        User me = r.user();
        if (me == null) return unauthorized();
        User u = byAccountable(r);
        if (u == null) return noUser();
        if (u == me) return Reply.error(422, "errors", "You cannot follow yourself");
        if (!(follow ? me.follows.add(u.id) : me.follows.remove(u.id)))
            return Reply.error(422, "errors", follow ? "Already following " + u.name : "Not following " + u.name);
        counts();
        return Reply.ok(obj("following", follow, "total_followers", u.followers, "total_users", me.following));
    }
}
