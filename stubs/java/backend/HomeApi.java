// Stand-in for the app's backend server: home endpoints.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.Design;
import backend.Data.User;

import static backend.Backend.obj;

/** The feed's wishlist heart (§4.10 #49/#50); banner_slider, dynamic_homepage, landing and design_feed are in Api. */
final class HomeApi {
    private final Data data;

    private HomeApi(Data data) {
        this.data = data;
    }

    static void register(Backend b) {
        HomeApi api = new HomeApi(b.data);
        b.route("POST", "user/wishlists", api::addToWishlist);
        b.route("DELETE", "designs/" + Api.DIGITS + "/remove_wishlist", api::removeFromWishlist);
    }

    private static Reply unauthorized() {
        return Reply.error(401, "errors", new String[]{"You need to sign in or sign up before continuing."});
    }

    /** user/wishlists?design_id=<id>: 200 {"id": <wishlist id>}; a design already in the wishlist is a 422. */
    private Reply addToWishlist(Req r) {
        User user = r.user();
        if (user == null) return unauthorized();
        Design d = data.design(r.intParam("design_id", -1));
        if (d == null) return Reply.error(404, "errors", "Design not found");
        if (user.wishlist.containsKey(d.id)) return Reply.error(422, "errors", "Design is already in your wishlist");
        long id = 1;
        for (User u : data.usersByUid.values()) for (long w : u.wishlist.values()) id = Math.max(id, w + 1);
        user.wishlist.put(d.id, id);
        return Reply.ok(obj("id", id, "design_id", d.id));
    }

    /** designs/<id>/remove_wishlist: 201 with the removed wishlist id (the app reads 201 as "removed"). */
    private Reply removeFromWishlist(Req r) {
        User user = r.user();
        if (user == null) return unauthorized();
        Design d = data.design(Integer.parseInt(r.group(1)));
        Long id = d == null ? null : user.wishlist.remove(d.id);
        if (id == null) return Reply.error(404, "errors", "Design is not in your wishlist");
        return Reply.json(201, obj("id", id, "design_id", d.id, "removed", true));
    }
}
