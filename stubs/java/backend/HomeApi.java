// Stand-in for the app's backend server: home endpoints.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.Design;
import backend.Data.Designer;
import backend.Data.User;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.obj;

/** The feed's wishlist heart and a story collection's stories; banner_slider, dynamic_homepage, landing and design_feed are in Api. */
final class HomeApi {
    /** Hours a seen story collection stays seen (last in the home row). */
    static final int STORY_VALIDATION_HOURS = 24;

    private final Data data;

    private HomeApi(Data data) {
        this.data = data;
    }

    static void register(Backend b) {
        HomeApi api = new HomeApi(b.data);
        b.route("POST", "user/wishlists", api::addToWishlist);
        b.route("DELETE", "designs/" + Api.DIGITS + "/remove_wishlist", api::removeFromWishlist);
        b.route("GET", "story_collections/" + Api.DIGITS, api::storyCollection);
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

    /** story_collections/<id>: the home row's collection (id 600 + designer id, as Api.widgets makes it) with that designer's designs as its stories. */
    private Reply storyCollection(Req r) {
        Designer designer = data.designer(Integer.parseInt(r.group(1)) - 600);
        if (designer == null) return Reply.error(404, "errors", "Story collection not found");
        List<JsonObject> stories = new ArrayList<>();
        for (Design d : data.designs) if (d.designer == designer) stories.add(data.listing(r.base, d, r.user()));
        return Reply.ok(obj("total_story_collections", data.designers.size(), "story_collection", new Object[]{obj("id", 600 + designer.id,
                "title", designer.name, "total_stories", stories.size(), "stories", stories, "story_validation_period", STORY_VALIDATION_HOURS)}));
    }
}
