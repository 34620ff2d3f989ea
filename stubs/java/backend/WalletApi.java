// Stand-in for the app's backend server: wallet endpoints.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.User;

import static backend.Backend.obj;

/**
 * The referral programme (api.md §4.14 #72). GET user/wallet and the cart's wallet money are in
 * CartApi. A friend who orders with the user's invite earns both the REWARD as referral money,
 * of which a cart may use CartApi.REFERRAL_SHARE.
 */
final class WalletApi {
    static final int REWARD = 250;

    static void register(Backend b) {
        b.route("GET", "reward", WalletApi::reward);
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
