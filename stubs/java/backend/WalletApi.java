// Stand-in for the app's backend server: wallet endpoints.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.Backend.obj;

/**
 * The referral programme, the NPS survey and item reviews and
 * support tickets. GET user/wallet and the cart's wallet money are in CartApi. While
 * Data.referralProgramme runs, a friend who signs up with the user's invite earns both the REWARD
 * as referral money at the friend's first order (CheckoutApi), of which a cart may use
 * CartApi.REFERRAL_SHARE.
 */
final class WalletApi {
    static final int REWARD = 250;

    static void register(Backend b) {
        b.route("GET", "reward", r -> reward(b.data, r));
        b.route("GET", "surveys/questions", r -> survey(b.data, r, false));
        b.route("POST", "surveys", r -> survey(b.data, r, true));
        b.route("POST", "surveys/design_review", r -> designReview(b.data, r));
        b.route("POST", "freshdesk_tickets/post_freshdesk_ticket", WalletApi::ticket);
    }

    /** The token an NPS push carries for an order: it ties the order number to the buyer's e-mail. */
    static String surveyToken(String orderNumber, String email) throws Exception {
        return CheckoutApi.sha512("survey|" + orderNumber + "|" + email).substring(0, 16);
    }

    private static String field(Req r, String key) {
        return r.param(key) == null ? "" : r.param(key);
    }

    /**
     * GET surveys/questions and POST surveys: 401 for a token that does not match the
     * order number and e-mail, 400 when that buyer has no such order; a posted rating must be 0-10
     * and is kept on the order, after which the survey is no longer offered.
     */
    private static Reply survey(Data data, Req r, boolean post) throws Exception {
        String number = field(r, "order_number"), email = field(r, "user_email");
        if (!surveyToken(number, email).equals(field(r, "token"))) return Reply.error(401, "errors", "Token Invalid");
        JsonObject order = null;
        for (User u : data.usersByUid.values())
            if (u.email.equalsIgnoreCase(email)) for (JsonObject o : u.orders) if (number.equals(o.get("number").getAsString())) order = o;
        if (order == null) return Reply.error(400, "errors", "Order not Found");
        if (post) {
            int rating = r.intParam("rating", -1);
            if (rating < 0 || rating > 10) return Reply.error(422, "errors", "rating must be 0 to 10");
            order.addProperty("nps_rating", rating);
            return Reply.ok(obj("message", "Thank you for your feedback"));
        }
        JsonArray items = new JsonArray();
        for (JsonElement d : order.getAsJsonArray("designer_orders"))
            for (JsonElement l : d.getAsJsonObject().getAsJsonArray("line_items")) {
                JsonObject line = l.getAsJsonObject();
                items.add(obj("design_id", line.get("design_id"), "title", line.get("title"), "designer", d.getAsJsonObject().get("designer_name"),
                        "sizes", line.get("sizes"), "stitching_req", false));
            }
        return Reply.ok(obj("feedback_eligibility", !order.has("nps_rating"), "order_id", order.get("id"), "line_items", items,
                "headings", obj("survey_heading", "How likely are you to recommend us to a friend?",
                        "promoters_sub_heading", "What did you like?", "detractors_sub_heading", "What went wrong?",
                        "neutral_sub_heading", "What could be better?", "lineitem_heading", "Rate the items of order " + number),
                "survey_questions", obj("promoters", questions(1, "Delivery on time", "Product quality", "Prices"),
                        "detractors", questions(4, "Late delivery", "Product not as shown", "Support"),
                        "neutral", questions(7, "Delivery", "Quality", "Range")),
                "review_questions", questions(10, "Fit", "Fabric", "Colour")));
    }

    /** Questions with one yes/no follow-up each (ids from 100 + firstId). */
    private static JsonArray questions(int firstId, String... texts) {
        JsonArray out = new JsonArray();
        for (String t : texts) out.add(obj("id", firstId, "question", t, "type", t.toLowerCase().replace(' ', '_'), "child_questions",
                new JsonObject[]{obj("id", 100 + firstId++, "question", "Was the " + t.toLowerCase() + " as you expected?")}));
        return out;
    }

    /** The signed-in user's order whose key equals the request parameter, or null. */
    private static JsonObject order(Req r, String key, String value) {
        if (r.user() != null) for (JsonObject o : r.user().orders) if (o.get(key).getAsString().equalsIgnoreCase(String.valueOf(r.param(value)).trim())) return o;
        return null;
    }

    /**
     * POST surveys/design_review: the review of one item of the user's order, kept on the
     * order's line item and as the user's review of the design. 400 when the order is not the
     * signed-in user's, 422 when the design is not in it or the rating is not 1 to 5.
     */
    private static Reply designReview(Data data, Req r) {
        JsonObject order = order(r, "id", "order_id"), line = null;
        if (order == null) return Reply.error(400, "errors", "Order does not Exist");
        for (JsonElement d : order.getAsJsonArray("designer_orders"))
            for (JsonElement l : d.getAsJsonObject().getAsJsonArray("line_items"))
                if (l.getAsJsonObject().get("design_id").getAsString().equals(r.param("design_id"))) line = l.getAsJsonObject();
        String given = String.valueOf(r.param("rating"));
        double rating = given.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(given) : 0;
        if (line == null || rating < 1 || rating > 5) return Reply.error(422, "errors", "Failed to update Review");
        JsonObject review = obj("rating", rating, "review", r.param("review"), "issue", r.param("issue"), "answers", r.json.get("answers"));
        line.add("review", review);
        User u = r.user();
        List<JsonObject> reviews = ProductApi.reviews(data, data.design(line.get("design_id").getAsInt()));
        reviews.removeIf(x -> x.get("user_id").getAsInt() == u.accountableId);
        reviews.add(0, obj("user_id", u.accountableId, "reviewers_name", u.name, "rating", Math.round(rating), "review", r.param("review"),
                "created_at", System.currentTimeMillis()));
        return Reply.ok(obj("review", review));
    }

    /**
     * POST freshdesk_tickets/post_freshdesk_ticket: a ticket on the user's order, numbered per
     * order; 401 without a session, 422 when the order number is not one of the user's orders.
     */
    private static Reply ticket(Req r) {
        if (r.user() == null) return Reply.error(401, "errors", "Invalid Login");
        JsonObject order = order(r, "number", "order_number_text");
        if (order == null) return Reply.error(422, "errors", "No such order");
        if (!order.has("tickets")) order.add("tickets", new JsonArray());
        JsonArray tickets = order.getAsJsonArray("tickets");
        String number = order.get("number").getAsString() + "-" + (tickets.size() + 1), email = r.param("email_id_help_center");
        tickets.add(obj("number", number, "issue", r.param("issue_text_help_center"), "type", r.param("type_of_issue_help_center"),
                "email", email, "messages", r.json.get("message_content")));
        return Reply.ok(obj("message", "Ticket " + number + " raised: we will write to " + email + " within a day"));
    }

    /** GET reward: the programme as async.wallet.ReferralInfo reads it; "new_user" while the user has not ordered yet; 204 when none runs. */
    private static Reply reward(Data data, Req r) {
        if (!data.referralProgramme) return Reply.noContent();
        User u = r.user();
        String share = (int) (CartApi.REFERRAL_SHARE * 100) + "%";
        return Reply.ok(obj("amount", REWARD, "referral_type", u == null || u.orders.isEmpty() ? "new_user" : "existing_user",
                "message", "Invite friends and you both get " + Data.SYMBOL + REWARD,
                "step1", "Share your invite link with friends",
                "step2", "Your friend signs up with it and places a first order; you both get " + Data.SYMBOL + REWARD + " referral money",
                "step3", "Referral money pays up to " + share + " of the items of any order"
                        + (u == null ? "" : "; you have " + Data.SYMBOL + (long) u.referralMoney + " now"),
                "symbol", Data.SYMBOL, "hex_symbol", Data.HEX_SYMBOL, "string_symbol", Data.STRING_SYMBOL));
    }
}
