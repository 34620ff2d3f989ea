// Stand-in for the app's backend server: designer endpoints.
package backend;

import backend.Backend.Page;
import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.Design;
import backend.Data.Designer;
import backend.Data.User;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.obj;

/** The designer page: profile, follow and unfollow, followers and reviews of the designer's designs. */
final class DesignerApi {
    static final int FOLLOWERS_PAGE = 10, REVIEWED_PAGE = 3, REVIEWS_EACH = 3;

    private final Data data;

    private DesignerApi(Data data) {
        this.data = data;
    }

    static void register(Backend b) {
        DesignerApi api = new DesignerApi(b.data);
        b.route("GET", "designers/" + Api.DIGITS, api::profile);
        b.route("GET", "designers/" + Api.DIGITS + "/all_followers", api::followers);
        b.route("GET", "designers/" + Api.DIGITS + "/designs/reviews", api::reviews);
        b.route("POST", "user/follow_designer", r -> api.follow(r, true));
        b.route("DELETE", "user/unfollow_designer", r -> api.follow(r, false));
    }

    private List<Design> designs(Designer d) {
        List<Design> list = new ArrayList<>();
        for (Design x : data.designs) if (x.designer == d) list.add(x);
        return list;
    }

    /** designers/<id>: the profile, with whether the signed-in user follows the designer. */
    private Reply profile(Req r) {
        Designer d = data.designer(Integer.parseInt(r.group(1)));
        if (d == null) return Reply.error(404, "errors", "Designer not found");
        return Reply.ok(obj("id", d.id, "name", d.name, "city", d.city, "image", Data.designerImage(r.base, d), "average_rating", d.rating,
                "total_designs", designs(d).size(), "total_followers", d.followers.size(),
                "following", r.user() != null && d.followers.contains(r.user().id)));
    }

    /** user/follow_designer (body designer_id) and user/unfollow_designer?designer_id=: signed-in users only. */
    private Reply follow(Req r, boolean follow) {
        if (r.user() == null) return Reply.error(401, "errors", "You need to sign in or sign up before continuing.");
        Designer d = data.designer(r.intParam("designer_id", -1));
        if (d == null) return Reply.error(422, "errors", "Designer not found");
        if (follow) d.followers.add(r.user().id);
        else d.followers.remove(r.user().id);
        return Reply.ok(obj("following", follow, "total_followers", d.followers.size()));
    }

    /** designers/<id>/all_followers?page=N: the designer's followers, newest first; 204 when nobody follows. */
    private Reply followers(Req r) {
        Designer d = data.designer(Integer.parseInt(r.group(1)));
        if (d == null) return Reply.error(404, "errors", "Designer not found");
        List<User> users = new ArrayList<>();
        for (Integer id : d.followers)
            for (User u : data.usersByUid.values()) if (u.id == id) users.add(0, u);
        if (users.isEmpty()) return Reply.noContent();
        Page<User> page = new Page<>(users, r, FOLLOWERS_PAGE);
        List<JsonObject> out = new ArrayList<>();
        for (User u : page.items)
            out.add(obj("id", u.accountableId, "name", u.name, "image", Data.image(r.base, "user-" + u.accountableId, "9a8fb0"), "gender", "female",
                    "following", follows(r, u.accountableId), "total_followers", u.followers, "total_users", u.following, "total_designers", followed(u)));
        return Reply.ok(obj("results", users.size(), "total_pages", page.totalPages, "followers", out));
    }

    /** Whether the signed-in user follows the user with this accountable id. */
    private boolean follows(Req r, int accountableId) {
        for (User u : data.usersByUid.values()) if (u.accountableId == accountableId) return r.user() != null && r.user().follows.contains(u.id);
        return false;
    }

    private int followed(User u) {
        int n = 0;
        for (Designer d : data.designers) if (d.followers.contains(u.id)) n++;
        return n;
    }

    /** designers/<id>/designs/reviews?page=N: the designer's reviewed designs, each with its latest reviews; 204 when none. */
    private Reply reviews(Req r) {
        Designer d = data.designer(Integer.parseInt(r.group(1)));
        if (d == null) return Reply.error(404, "errors", "Designer not found");
        List<Design> reviewed = new ArrayList<>();
        for (Design x : designs(d)) if (!ProductApi.reviews(data, x).isEmpty()) reviewed.add(x);
        if (reviewed.isEmpty()) return Reply.noContent();
        Page<Design> page = new Page<>(reviewed, r, REVIEWED_PAGE);
        List<JsonObject> out = new ArrayList<>();
        for (Design x : page.items) {
            List<JsonObject> reviews = ProductApi.reviews(data, x), latest = new ArrayList<>();
            double sum = 0;
            for (JsonObject v : reviews) sum += v.get("rating").getAsInt();
            for (JsonObject v : reviews.subList(0, Math.min(REVIEWS_EACH, reviews.size()))) {
                long days = Math.max(0, (System.currentTimeMillis() - v.get("created_at").getAsLong()) / 86_400_000L);
                latest.add(obj("review", obj("review", v.get("review"), "rating", v.get("rating"), "time_ago", days == 0 ? "Today" : days + " days ago"),
                        "user", obj("id", v.get("user_id"), "name", v.get("reviewers_name"),
                                "image", Data.image(r.base, "user-" + v.get("user_id").getAsInt(), "9a8fb0"), "following", follows(r, v.get("user_id").getAsInt()))));
            }
            out.add(obj("design", obj("id", x.id, "title", x.title, "image", Data.designImage(r.base, x, 1),
                    "average_rating", Math.round(sum / reviews.size() * 10) / 10.0, "reviews", latest)));
        }
        return Reply.ok(obj("results", reviewed.size(), "total_pages", page.totalPages, "designs", out));
    }
}
