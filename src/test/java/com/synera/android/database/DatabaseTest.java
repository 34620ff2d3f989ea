/*
 * Robolectric tests that drive the app's SQLite-backed managers, both directly and through
 * EventManager's static helpers, and check row caps, ordering, counts and deletes. Each test first
 * clears the tables it uses, so counts start from zero. Small helpers read one named column from a
 * cursor, closing it as they go, and parse the JSON stored there, so the assertions compare plain
 * lists. In the notifications test the steps depend on their order: storing, then optimizeTable,
 * then reading, marking one row read, marking all seen and removing, with each step's expected
 * counts building on the one before.
 */
package com.synera.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.synera.android.managers.EventManager;
import com.synera.android.models.productDetail.ProductDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The local tables as the managers and their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Collects one column from every remaining row in cursor order and then closes the cursor, so
     * callers can pass a fresh query inline. getColumnIndexOrThrow fails the test if the column is
     * missing.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        cursor.close();
        return values;
    }

    /**
     * Each notification row's bundle column holds a JSON object; this pulls out its title and
     * keeps the cursor's order.
     */
    private static List<String> titles(Cursor cursor) throws Exception {
        List<String> titles = new ArrayList<>();
        for (String bundle : column(cursor, "bundle")) titles.add(new JSONObject(bundle).getString("title"));
        return titles;
    }

    /**
     * Reads a key from the JSON bundle of a single row looked up by id. get(0) throws when no row
     * matches, which is why the check for a pruned row uses getCount instead.
     */
    private static String bundleValue(NotificationsManager manager, long rowId, String key) throws Exception {
        return new JSONObject(column(manager.getBundleById((int) rowId), "bundle").get(0)).getString(key);
    }

    @Test
    public void notificationsKeepNewestThirtyWithSeenAndReadFlags() throws Exception {
        NotificationsManager manager = new NotificationsManager();
        manager.clearTable();
        assertTrue(manager.isTableEmpty());
        assertNull(manager.getLastCursor());
        // Sized 36 so that rows[i] holds the row id of Offer i for i from 1 to 35; index 0 stays
        // unused.
        long[] rows = new long[36];
        for (int i = 1; i <= 35; i++) {
            Intent push = new Intent().putExtra("title", "Offer " + i).putExtra("type", "Cart");
            rows[i] = NotificationsManager.storeNewNotification(push);
            // storeNewNotification is expected to stamp the intent itself with status unread.
            assertEquals("unread", push.getStringExtra("status"));
        }
        manager.optimizeTable(); // as SplashActivity does on each start
        // With 35 rows stored and 30 kept, Offers 1 to 5 are pruned as the oldest, so Offer 5's
        // row is gone and Offer 6 is the oldest one left.
        assertEquals(0, manager.getBundleById((int) rows[5]).getCount());
        assertEquals("Offer 6", bundleValue(manager, rows[6], "title"));
        // All 30 survivors still count as unseen because nothing has opened the list yet.
        assertEquals(30, manager.getUnseenCount());
        List<String> titles = titles(manager.getCursor());
        assertEquals(30, titles.size());
        // The cursor lists rows newest first, so the last offer stored leads.
        assertEquals(Arrays.asList("Offer 35", "Offer 34"), titles.subList(0, 2));

        Bundle opened = new Bundle();
        opened.putString("title", "Offer 35");
        // Marking Offer 35 read is expected to change only its own row's status and also to take
        // it out of the unseen count, which drops from 30 to 29.
        manager.updateNotificationStatusAsRead(opened, rows[35]);
        assertEquals("read", bundleValue(manager, rows[35], "status"));
        assertEquals("unread", bundleValue(manager, rows[34], "status"));
        assertEquals(29, manager.getUnseenCount());
        manager.onNotificationTableReadComplete(manager.getCursor()); // the badge count comes from the seen flags
        assertEquals(29, (int) EventManager.NOTIFICATION_COUNT);

        manager.updateNotificationStatusAsSeen(); // the notifications list was opened
        assertEquals(0, manager.getUnseenCount());
        // A second remove of the same id deletes nothing and returns 0, so the result counts rows
        // actually removed.
        assertEquals(1, manager.removeNotificationById((int) rows[35]));
        assertEquals(0, manager.removeNotificationById((int) rows[35]));
        // getString is called with no move first, so getLastCursor must come back already
        // positioned, here on Offer 34, the newest row left.
        Cursor last = manager.getLastCursor();
        assertEquals("Offer 34", new JSONObject(last.getString(last.getColumnIndexOrThrow("bundle"))).getString("title"));
        last.close();
    }

    /**
     * Builds a map from alternating key and value arguments; an odd count would throw on the
     * missing final value.
     */
    private static HashMap<String, String> attributes(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Test
    public void mostLikelyCountsVisitsAndRanksByCount() throws Exception {
        MostLikelyManager manager = new MostLikelyManager();
        manager.clearMostLikelyProductTable();
        manager.clearMostLikelyCategoryTable();
        manager.clearMostLikelyDesignerTable();
        // With all three tables empty, the getter gives null rather than an empty object.
        assertNull(EventManager.getMostLikelyToBuyProduct());

        for (int i = 0; i < 2; i++) EventManager.setMostLikelyProduct(attributes("Product Id", "202", "Product Title", "Blue kurta"), "Listing");
        // Product 101 gets three visits against two for 202, so it ranks first with count 3,
        // whichever source screen is passed.
        for (int i = 0; i < 3; i++) EventManager.setMostLikelyProduct(attributes("Product Id", "101", "Product Title", "Red saree"), "Search");
        JSONObject top = EventManager.getMostLikelyToBuyProduct();
        assertEquals("101", top.getString("productId"));
        assertEquals("3", top.getString("count"));
        assertEquals("Red saree", top.getString("productTitle"));
        // Removing a bought product drops it from the ranking, which leaves 202 on top.
        EventManager.removeMostLikelyProductIfBought("101");
        assertEquals("202", EventManager.getMostLikelyToBuyProduct().getString("productId"));

        EventManager.setMostLikelyCategory("category", "sarees", "Sarees", "a.png");
        // The second call differs in the letter case of type and value yet counts as the same
        // category. The count becomes 2 and the first title, Sarees, is kept.
        EventManager.setMostLikelyCategory("Category", "SAREES", "Other name", "b.png");
        JSONObject category = EventManager.getMostLikelyToBuyCategory();
        assertEquals("2", category.getString("count"));
        assertEquals("Sarees", category.getString("title"));

        EventManager.setMostLikelyDesigner(attributes("Designer Id", "7", "Designer Name", "Asha"), "Designer page");
        EventManager.setMostLikelyDesigner(attributes("Designer Id", "8", "Designer Name", "Ravi"), "Designer page");
        // After two distinct designers the list is expected to be null. Once a third arrives it
        // holds 3 entries, and Mira, visited twice, ranks first.
        assertNull(EventManager.getMostLikelyToBuyDesignerList());
        EventManager.setMostLikelyDesigner(attributes("Designer Id", "9", "Designer Name", "Mira"), "Designer page");
        EventManager.setMostLikelyDesigner(attributes("Designer Id", "9", "Designer Name", "Mira"), "Designer page");
        assertEquals(3, EventManager.getMostLikelyToBuyDesignerList().getJSONArray("Array").length());
        assertEquals("Mira", EventManager.getMostLikelyToBuyDesigner().getString("designerName"));
    }

    private static ArrayList<ProductDetail> products(int... ids) {
        ArrayList<ProductDetail> list = new ArrayList<>();
        // Builds each ProductDetail through Gson from minimal JSON that carries only an id and a
        // title.
        for (int id : ids) list.add(new Gson().fromJson("{\"id\":" + id + ",\"title\":\"Design " + id + "\"}", ProductDetail.class));
        return list;
    }

    private static List<Integer> productIds(List<String> json) {
        List<Integer> ids = new ArrayList<>();
        // Parses each stored product JSON back to its id, so order checks ignore every other
        // field.
        for (String product : json) ids.add(new Gson().fromJson(product, ProductDetail.class).getId());
        return ids;
    }

    @Test
    public void listTablesKeepTheirRowsNewestFirst() {
        UserRecentProductsManagers recent = new UserRecentProductsManagers();
        recent.clearTable();
        recent.saveProducts(products(1, 2));
        recent.insertRow(new Gson().toJson(products(3).get(0))); // SetUserRecentProductsAsync, from the product page
        // Rows read back newest first: 3 from the single insert, then 2 and 1 from the saved list.
        assertEquals(Arrays.asList(3, 2, 1), productIds(column(recent.getCursor(), "products")));

        RecentBlocksManager blocks = new RecentBlocksManager();
        blocks.clearTable();
        blocks.insertRow("{\"block\":1}");
        blocks.insertRow("{\"block\":2}");
        assertEquals(Arrays.asList("{\"block\":2}", "{\"block\":1}"), column(blocks.getCursor(), "blocks"));
        // Clearing leaves a cursor with zero rows.
        blocks.clearTable();
        assertEquals(0, blocks.getCursor().getCount());

        CartManager cart = new CartManager(); // CartSyncAsync: the server's cart replaces the local copy
        cart.clearTable();
        cart.saveProducts(products(1, 2));
        // Clearing before saving is what leaves only product 4. The check reads the Cart table
        // through the raw database rather than through the manager.
        cart.clearTable();
        cart.saveProducts(products(4));
        assertEquals(Arrays.asList(4), productIds(column(DatabaseHelper.getInstance().getSqliteDatabase()
                .rawQuery("select * from " + Tables.Cart.TABLE_NAME, null), Tables.Cart.PRODUCT)));

        SyncRequestManager sync = new SyncRequestManager(); // SendNotification keeps a request, drops it once handled
        // The table is emptied through the raw database so that only the two requests below exist.
        DatabaseHelper.getInstance().getSqliteDatabase().delete(Tables.SyncRequests.TABLE_NAME, null, null);
        sync.insertRow("first");
        sync.insertRow("second");
        // deleteRow takes a SQLite rowid, so the id of the first request is looked up by its text
        // before it is deleted.
        Cursor rows = DatabaseHelper.getInstance().getSqliteDatabase().rawQuery("select rowid from sync_requests where requests=?", new String[]{"first"});
        rows.moveToFirst();
        sync.deleteRow(rows.getLong(0));
        rows.close();
        assertEquals(Arrays.asList("second"), column(DatabaseHelper.getInstance().getSqliteDatabase()
                .rawQuery("select * from " + Tables.SyncRequests.TABLE_NAME, null), Tables.SyncRequests.REQUESTS));
    }
}
