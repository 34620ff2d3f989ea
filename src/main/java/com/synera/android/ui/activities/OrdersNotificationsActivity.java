/*
 * Shows a single order notification by turning the extras of the launching intent into one JSON
 * object and passing its text to OrdersNotificationsFragment under the "response" key. The extras
 * are copied key by key. The "line_items" extra, which arrives as text, is then parsed and stored
 * back as a real JSON array, so the fragment receives nested line items rather than a quoted
 * string. If copying a key or parsing the line items fails, the error is reported to Crashlytics
 * and the remaining data is still passed on. onCreate sets up the toolbar before it replaces the
 * container with the fragment.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.OrdersNotificationsFragment;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import org.json.JSONArray;

/**
 * Hosts OrdersNotificationsFragment
 */
public class OrdersNotificationsActivity extends AnimationActivity {
    private final String TAG = OrdersNotificationsActivity.class.getSimpleName();

    String strDummyResponse = "{\n" +
            "\t\"bundleFrom\": \"localytics\",\n" +
            "\t\"order_number\": \"M138887421\",\n" +
            "\t\"order_id\": \"75179\",\n" +
            "\t\"order_date\": \"2015-01-29 14:11:19 +0530\",\n" +
            "\t\"status\": \"dispatched\",\n" +
            "\t\"tracking_partner\": \"\",\n" +
            "\t\"tracking_number\": \"\",\n" +
            "\t\"currency_symbol\": \"EUR\",\n" +
            "\t\"hex_code\": \"20ac\",\n" +
            "\t\"total_price\": \"6.82\",\n" +
            "\t\"type\": \"OrderDispatched\",\n" +
            "\t\"designs\": [{\n" +
            "\t\t\"design_id\": \"102393\",\n" +
            "\t\t\"design_title\": \"Soft Pashmina Dupatta Shawl Hijab Scarf Stole 37\",\n" +
            "\t\t\"quantity\": \"1\",\n" +
            "\t\t\"price\": \"6.82\",\n" +
            "\t\t\"discount_price\": \"\",\n" +
            "\t\t\"image\": \"assets3.cdn.example/images/182131/800fcbe084ad7f53d802cb50bfd4b504_large_m.jpg?1385119718\",\n" +
            "\t\t\"designer_id\": \"413\",\n" +
            "\t\t\"designer_name\": \"Sample Designer\",\n" +
            "\t\t\"note\": \"\"\n" +
            "\t}, {\n" +
            "\t\t\"design_id\": \"102393\",\n" +
            "\t\t\"design_title\": \"Soft Pashmina Dupatta Shawl Hijab Scarf Stole 37\",\n" +
            "\t\t\"quantity\": \"1\",\n" +
            "\t\t\"price\": \"6.82\",\n" +
            "\t\t\"discount_price\": \"\",\n" +
            "\t\t\"image\": \"assets3.cdn.example/images/182131/800fcbe084ad7f53d802cb50bfd4b504_large_m.jpg?1385119718\",\n" +
            "\t\t\"designer_id\": \"413\",\n" +
            "\t\t\"designer_name\": \"Sample Designer\",\n" +
            "\t\t\"note\": \"\"\n" +
            "\t}]\n" +
            "}";
    String strDummyResponseDelivery = "{\n" +
            "\t\"bundleFrom\": \"localytics\",\n" +
            "\t\"order_number\": \"M576308303\",\n" +
            "\t\"order_id\": \"75918\",\n" +
            "\t\"order_date\": \"2016-01-28 15:08:23 +0530\",\n" +
            "\t\"status\": \"completed\",\n" +
            "\t\"tracking_partner\": \"\",\n" +
            "\t\"tracking_number\": \"\",\n" +
            "\t\"currency_symbol\": \"USD\",\n" +
            "\t\"hex_code\": \"24\",\n" +
            "\t\"shipping\": \"21.43\",\n" +
            "\t\"cod\": \"0.0\",\n" +
            "\t\"item_total\": \"312.98\",\n" +
            "\t\"total_price\": \"334.41\",\n" +
            "\t\"type\": \"Rate&Review\",\n" +
            "\t\"PushImageHandler\": \"URL\",\n" +
            "\t\"designs\": [{\n" +
            "\t\t\"design_id\": \"70627\",\n" +
            "\t\t\"design_title\": \"Romantic: Inimitable Crochet Saree with Crochet Sleeves | Dark Pink\",\n" +
            "\t\t\"quantity\": \"1\",\n" +
            "\t\t\"price\": \"285.6\",\n" +
            "\t\t\"currency_symbol\": \"USD\",\n" +
            "\t\t\"hex_symbol\": \"24\",\n" +
            "\t\t\"discount_price\": \"0.0\",\n" +
            "\t\t\"design_image\": \"assets0.cdn.example/images/127265/d8eca98c3c47ba67d37e3c359fbca433_small_m.jpg?1376137664\",\n" +
            "\t\t\"design_add_ons\": [{\n" +
            "\t\t\t\"name\": \"Petticoat Stitching\",\n" +
            "\t\t\t\"currency_symbol\": \"USD\",\n" +
            "\t\t\t\"snapshot_price\": \"8.33\"\n" +
            "\t\t}],\n" +
            "\t\t\"design_variants\": {\n" +
            "\t\t\t\"variant_id\": \"23299\",\n" +
            "\t\t\t\"option_type_values\": [{\n" +
            "\t\t\t\t\"p_name\": \"M\",\n" +
            "\t\t\t\t\"option_type\": \"Kurtis Size\"\n" +
            "\t\t\t}]\n" +
            "\t\t},\n" +
            "\t\t\"designer_id\": \"490\",\n" +
            "\t\t\"designer_name\": \"Example Designer\",\n" +
            "\t\t\"note\": \"\",\n" +
            "\t\t\"total\": \"312.98\"\n" +
            "\t}]\n" +
            "}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before the layout is inflated, or the
        // views would not use it.
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_notifications);

        // Logs how many extras arrived; the fragment built below depends on these extras.
        Logger.d(TAG, getIntent().getExtras().keySet().size() + "");

        initToolbar();
        showFragment();
    }

    private void showFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        JSONObject jsonObject = new JSONObject();

        // Iterates over every extra key, including "line_items", which is first copied as plain
        // text and replaced after the loop.
        Set<String> keys = getIntent().getExtras().keySet();
        Bundle bundleIntent = getIntent().getExtras();

        for (String key : keys) {
            try {
                // JSONObject.put stores each value as it is, so string extras stay strings inside
                // the object.
                if (bundleIntent.get(key) instanceof JSONArray) {
                    jsonObject.put(key, bundleIntent.get(key));
                } else {
                    jsonObject.put(key, bundleIntent.get(key));
                }
            } catch (Exception e) {
                // A key whose value put rejects is left out of the object and reported; the loop
                // goes on with the remaining keys.
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Building JSONArray\n" + e.toString()));
            }
        }

        try {
            // Get line_items array
            org.json.JSONArray designsJson = new org.json.JSONArray(bundleIntent.getString("line_items"));
            // Swaps the text copied in the loop for the parsed array, so {"line_items":"[...]"}
            // becomes {"line_items":[...]}.
            jsonObject.remove("line_items");
            jsonObject.put("line_items", designsJson);

        } catch (JSONException | NullPointerException e) {
            // On failure, "line_items" keeps whatever the loop stored (or stays absent), and the
            // fragment is still shown.
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Building JSON\n" + e.toString()));
        }
        Logger.d(TAG, jsonObject.toString());
        // The fragment receives the serialized text rather than the JSONObject, so it has to parse
        // "response" again itself.
        bundle.putString("response", jsonObject.toString());
        // replace() removes any fragment already in R.id.container before adding the new one.
        fragmentTransaction.replace(R.id.container, OrdersNotificationsFragment.newInstance(bundle));
        fragmentTransaction.commit();
    }

    private void initToolbar() {
        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // After this call getSupportActionBar returns this toolbar, so the call two lines below
        // has a bar to configure.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            // Up simply closes this screen. Unlike OrdersActivity, it does no routing back to
            // home.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
