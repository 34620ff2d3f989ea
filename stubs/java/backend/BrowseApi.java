// Stand-in for the app's backend server: browse endpoints (filters, offers, designer coupons, designers lists).
package backend;

import backend.Backend.Page;
import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Data.Design;
import backend.Data.Designer;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import static backend.Backend.obj;

final class BrowseApi {
    private static final long DAY = 86_400_000L;
    /** Designer coupons: id, designer id, code, percent off, minimum order, days from today until it expires (past ones are expired). */
    private static final Object[][] COUPONS = {{11, 1, "NOOR10", 10, 2000, 20}, {12, 1, "NOOREID", 20, 3000, -1},
            {21, 2, "ZAHRA15", 15, 1000, 2}, {31, 3, "LAYLA12", 12, 4000, 25}};

    private final Data data;
    private final Function<Req, JsonObject> mFilters;

    private BrowseApi(Data data, Function<Req, JsonObject> filters) {
        this.data = data;
        mFilters = filters;
    }

    /** filters: the listing's filters as search computes them (Api.filters), so both screens offer the same choices. */
    static void register(Backend b, Function<Req, JsonObject> filters) {
        BrowseApi api = new BrowseApi(b.data, filters);
        b.route("GET", "filters", r -> Reply.ok(obj("filters", api.mFilters.apply(r))));
        b.route("GET", "offers", api::offers);
        b.route("GET", "designers/coupons", api::coupons);
        b.route("GET", "designers", api::designers);
    }

    private static long endOfDay(int days) {
        return (System.currentTimeMillis() / DAY + 1 + days) * DAY - 1;
    }

    private JsonObject designer(Req r, Designer d) {
        int designs = 0;
        for (Design x : data.designs) if (x.designer == d) designs++;
        return obj("id", d.id, "name", d.name, "city", d.city, "image", Data.designerImage(r.base, d), "average_rating", d.rating,
                "total_designs", designs, "total_followers", d.followers.size());
    }

    private List<Object[]> liveCoupons(String ids) {
        List<Object[]> live = new ArrayList<>();
        for (Object[] c : COUPONS)
            if ((ids == null || ("," + ids.replaceAll("[\\s\\[\\]]", "") + ",").contains("," + c[0] + ",")) && (Integer) c[5] >= 0) live.add(c);
        return live;
    }

    /**
     * offers?page=N: each designer's sale (the best discount among its designs, ending with the Eid sale
     * when one of them is an Eid design, else in a week), then the live designer coupons.
     */
    private Reply offers(Req r) {
        List<JsonObject> offers = new ArrayList<>();
        for (Designer d : data.designers) {
            int best = 0;
            boolean eid = false;
            for (Design x : data.designs)
                if (x.designer == d && x.discountPercent > 0) {
                    best = Math.max(best, x.discountPercent);
                    eid |= x.hasTag("eid");
                }
            if (best > 0)
                offers.add(obj("designer_id", d.id, "desinger_name", d.name, "designer_name", d.name, "designer_photo",
                        Data.designerImage(r.base, d), "percent_off", best, "end_date", endOfDay(eid ? 3 : 7)));
        }
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        for (Object[] c : liveCoupons(null)) {
            Designer d = data.designer((Integer) c[1]);
            offers.add(obj("designer_id", d.id, "designer_name", d.name, "designer_photo", Data.designerImage(r.base, d), "code", c[2],
                    "percent_off", c[3], "description", description(c, d), "expires_on", format.format(new Date(endOfDay((Integer) c[5])))));
        }
        Page<JsonObject> page = new Page<>(offers, r, Api.PAGE_SIZE);
        if (page.items.isEmpty()) return Reply.noContent();
        return Reply.ok(obj("offers", page.items, "total_pages", page.totalPages, "next_page", page.next));
    }

    private static String description(Object[] c, Designer d) {
        return c[3] + "% off " + d.name + " orders of " + Data.STRING_SYMBOL + " " + c[4] + " or more";
    }

    /** designers/coupons?coupon_ids=1,2&page=N: the named coupons that have not expired (an empty list when all have). */
    private Reply coupons(Req r) {
        String ids = r.q("coupon_ids");
        if (ids == null || ids.trim().isEmpty()) return Reply.error(422, "errors", "coupon_ids can't be blank");
        List<JsonObject> coupons = new ArrayList<>();
        for (Object[] c : liveCoupons(ids)) {
            Designer d = data.designer((Integer) c[1]);
            coupons.add(obj("id", c[0], "code", c[2], "description", description(c, d), "designer", designer(r, d)));
        }
        Page<JsonObject> page = new Page<>(coupons, r, Api.PAGE_SIZE);
        if (page.items.isEmpty() && page.number > 1) return Reply.noContent();
        return Reply.ok(obj("coupons", page.items, "total_pages", page.totalPages, "next_page", page.next));
    }

    /** designers?key=list&value=<ids> (in that order) or key=sorted&value=rating|designs|name, paged. */
    private Reply designers(Req r) {
        String key = r.q("key"), value = r.q("value");
        List<Designer> chosen = new ArrayList<>();
        if ("list".equals(key)) {
            for (String id : (value == null ? "" : value).split("[,\\s\\[\\]]+"))
                if (id.matches("\\d+") && data.designer(Integer.parseInt(id)) != null) chosen.add(data.designer(Integer.parseInt(id)));
        } else if ("sorted".equals(key)) {
            chosen.addAll(data.designers);
            if ("rating".equals(value)) chosen.sort(Comparator.comparingDouble((Designer d) -> -d.rating));
            else if ("designs".equals(value)) chosen.sort(Comparator.comparingInt((Designer d) -> -designer(r, d).get("total_designs").getAsInt()));
            else if ("name".equals(value)) chosen.sort(Comparator.comparing((Designer d) -> d.name));
            else return Reply.error(422, "errors", "value must be rating, designs or name");
        } else {
            return Reply.error(422, "errors", "key must be list or sorted");
        }
        Page<Designer> page = new Page<>(chosen, r, Api.PAGE_SIZE);
        if (page.items.isEmpty()) return Reply.noContent();
        List<JsonObject> designers = new ArrayList<>();
        for (Designer d : page.items) designers.add(designer(r, d));
        return Reply.ok(obj("designers", designers, "total_pages", page.totalPages, "next_page", page.next));
    }
}
