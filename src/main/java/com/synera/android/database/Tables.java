/*
 * Holds the SQLite table names, column names and CREATE/ALTER statements as string constants, one
 * nested class per table. Each SCHEMA string is built once, when its nested class is initialised,
 * from that class's TABLE_NAME and COLUMNS, so the schema text and the column keys used in
 * ContentValues or queries always agree. The first four tables hold a single non-null text column.
 * The MostLikely tables list bare column names with no declared types, which SQLite accepts.
 */
package com.synera.android.database;

public class Tables {

    /**
     * Table of recent blocks, each row a single non-null text value; SQLite supplies the implicit
     * rowid.
     */
    public static class RecentBlocks{
        public static final String TABLE_NAME = "recentBlocks";

        public static final String BLOCKS = "blocks";

        /**
         * COLUMNS is not final, but the schema below copies its value at class initialisation, so
         * reassigning it later does not change SCHEMA_RECENT_BLOCKS.
         */
        public static String COLUMNS = BLOCKS + " text not null ";

        /**
         * Yields "Create table  recentBlocks(blocks text not null )"; the doubled space is
         * harmless to SQLite.
         */
        public static final String SCHEMA_RECENT_BLOCKS = "Create table " + " " + TABLE_NAME + "(" + COLUMNS + ")";

    }

    /**
     * Cart rows each hold one non-null product string; inserting a null product fails on the
     * not-null constraint.
     */
    public static class Cart{
        public static final String TABLE_NAME = "cart";

        public static final String PRODUCT = "product";

        public static String COLUMNS = PRODUCT + " text not null ";

        public static final String SCHEMA_CART = "Create table " + " " + TABLE_NAME + "(" + COLUMNS + ")";
    }

    /**
     * Table of stored requests, one non-null text value per row.
     */
    public static class SyncRequests{
        public static final String TABLE_NAME = "sync_requests";

        public static final String REQUESTS = "requests";

        public static String COLUMNS = REQUESTS + " text not null ";

        public static final String SCHEMA_SYNC_REQUESTS = "Create table" + " " + TABLE_NAME + "(" + COLUMNS + ")";
    }

    /***
     * Table which holds the user's recently viewed products, one JSON row per product.
     */
    public static class UserRecentProducts{
        public static final String TABLE_NAME = "userRecentProducts";

        public static final String PRODUCTS = "products";

        public static String COLUMNS = PRODUCTS + " text not null "; //JSON String : ProductDetail class

        public static final String SCHEMA_USER_RECENT_PRODUCTS = "Create table " + " " + TABLE_NAME + "(" + COLUMNS + ")";
    }

    /**
     * Per-product row with an id, title, image, count and time, all declared without types.
     */
    public static class MostLikelyProduct {

        public static final String TABLE_NAME = "mostLikelyProduct";

        public static final String PRODUCT_ID = "productId";
        public static final String PRODUCT_TITLE = "productTitle";
        public static final String PRODUCT_IMAGE = "imageUrl";
        public static final String COUNT = "count";
        public static final String TIME = "time";

        public static String COLUMNS = PRODUCT_ID + "," + PRODUCT_TITLE + "," + PRODUCT_IMAGE + "," + COUNT + "," + TIME;

        public static final String SCHEMA_MOST_LIKELY_PRODUCT = "Create table " + TABLE_NAME + "(" + COLUMNS + ")";

    }

    /**
     * Same layout as the product table, but keyed by a key/value pair plus a title.
     */
    public static class MostLikelyCategory {

        public static final String TABLE_NAME = "mostLikelyCategory";

        public static final String KEY = "key";
        public static final String VALUE = "value";
        public static final String TITLE = "title";
        public static final String IMAGE_URL = "imageUrl";
        public static final String COUNT = "count";
        public static final String TIME = "time";

        public static String COLUMNS = KEY + "," + VALUE + "," + TITLE + "," + IMAGE_URL + "," + COUNT + "," + TIME;

        public static final String SCHEMA_MOST_LIKELY_CATEGORY = "Create table " + TABLE_NAME + "(" + COLUMNS + ")";

    }

    /**
     * Per-designer counterpart of the product table, with id, name, image, count and time.
     */
    public static class MostLikelyDesigner {

        public static final String TABLE_NAME = "mostLikelyDesigner";

        public static final String DESIGNER_ID = "designerId";
        public static final String DESIGNER_NAME = "designerName";
        public static final String IMAGE_URL = "imageUrl";
        public static final String COUNT = "count";
        public static final String TIME = "time";

        public static String COLUMNS = DESIGNER_ID + "," + DESIGNER_NAME + "," + IMAGE_URL + "," + COUNT + "," + TIME;

        public static final String SCHEMA_MOST_LIKELY_DESIGNER = "Create table " + TABLE_NAME + "(" + COLUMNS + ")";

    }

    public static class Notifications {

        public static final String TABLE_NAME = "notifications";

        public static final String BUNDLE = "bundle";
        public static final String SEEN = "seen";

        public static String COLUMNS = BUNDLE + "," + SEEN;

        /**
         * "if not exists" lets this statement run against a database that already has the table
         * without raising an error.
         */
        public static final String SCHEMA_NOTIFICATIONS = "Create table if not exists  " + TABLE_NAME + "(" + COLUMNS + ")";

        /**
         * Adds the seen column to a notifications table created without it; SQLite rejects it if
         * the column already exists, so it applies only to such older tables.
         */
        public static final String ALTER_SCHEMA_NOTIFICATIONS = "Alter table " + TABLE_NAME + " ADD COLUMN" + " " + SEEN;
    }
}
