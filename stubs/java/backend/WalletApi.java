// Stand-in for the app's backend server: wallet endpoints.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.obj;

/**
 * The referral programme (api.md §4.14 #72) and the NPS survey (§4.13 #68, #69). GET user/wallet
 * and the cart's wallet money are in CartApi. A friend who orders with the user's invite earns
 * both the REWARD as referral money, of which a cart may use CartApi.REFERRAL_SHARE.
 */
final class WalletApi {
    static final int REWARD = 250;

    static void register(Backend b) {
        b.route("GET", "reward", WalletApi::reward);
        b.route("GET", "surveys/questions", r -> survey(b.data, r, false));
        b.route("POST", "surveys", r -> survey(b.data, r, true));
    }

    /** The token an NPS push carries for an order: it ties the order number to the buyer's e-mail. */
    static String surveyToken(String orderNumber, String email) throws Exception {
        return CheckoutApi.sha512("survey|" + orderNumber + "|" + email).substring(0, 16);
    }

    private static String field(Req r, String key) {
        return r.param(key) == null ? "" : r.param(key);
    }

    /**
     * GET surveys/questions (#68) and POST surveys (#69): 401 for a token that does not match the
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

    private static JsonArray questions(int firstId, String... texts) {
        JsonArray out = new JsonArray();
        for (String t : texts) out.add(obj("id", firstId++, "question", t, "type", t.toLowerCase().replace(' ', '_')));
        return out;
    }

    /** GET reward: the programme as async.wallet.ReferralInfo reads it; "new_user" while the user has not ordered yet. */
    private static Reply reward(Req r) {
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
