/*
 * Checks the static helpers in the Utils package under Robolectric: address choice from the stored
 * address JSON, currency symbol and code, string rules, error-message trimming, and the session
 * wipe after a server logout. Each test first writes preferences through SharedPreferencesManager,
 * then reads the result back through the helper under test. Preference values carry from one step
 * to the next within a test, so the order of the steps matters.
 */
package com.synera.android.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synera.android.Synera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Utils rules that checkout, prices, filters, refunds and logout rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Writes the raw addresses JSON to the preferences singleton; the assertions that follow
     * expect AddressUtil to read this stored value.
     */
    private static void storeAddresses(String json) {
        SharedPreferencesManager.getInstance().setAddresses(json);
    }

    @Test
    public void checkoutChoosesBillingAndShippingAddresses() {
        // An empty stored string gives no addresses, so both getters return null and both ids fall
        // back to -1.
        storeAddresses("");
        assertNull(AddressUtil.getBillingAddress());
        assertNull(AddressUtil.getShippingAddress());
        assertEquals(-1, AddressUtil.getBilling_id());
        assertEquals(-1, AddressUtil.getShipping_id());

        // Neither entry has default 1, so billing falls to the first entry (id 1). No entry has
        // ship_address_status, so shipping reuses the billing address while getShipping_id still
        // reports -1.
        storeAddresses("{\"addresses\":[{\"id\":1,\"default\":0},{\"id\":2}]}");
        assertEquals(1, AddressUtil.getBilling_id()); // no default: the first one
        assertEquals(1, (int) AddressUtil.getShippingAddress().getId()); // none marked: ships to billing
        assertEquals(-1, AddressUtil.getShipping_id());

        // Billing and shipping are picked by separate flags: default 1 selects id 2,
        // ship_address_status true selects id 3.
        storeAddresses("{\"addresses\":[{\"id\":1},{\"id\":2,\"default\":1},{\"id\":3,\"ship_address_status\":true}]}");
        assertEquals(2, AddressUtil.getBilling_id());
        assertEquals(3, AddressUtil.getShipping_id());
        assertEquals(3, (int) AddressUtil.getShippingAddress().getId());

        // Truncated JSON must not throw; a parse failure is expected to read as no addresses at
        // all.
        storeAddresses("{\"addresses\":");
        assertNull(AddressUtil.getBillingAddress());
    }

    @Test
    public void currencySymbolAndCode() {
        // A valid hex code becomes the character with that code point and wins over both the
        // symbol and the ISO code.
        assertEquals("\u20B9", Utils.getCurrencySymbol("20B9", "Rs", "INR"));
        assertEquals("Rs", Utils.getCurrencySymbol(null, "Rs", "INR"));
        // An unparsable hex code and an empty symbol fall through to the third argument.
        assertEquals("$", Utils.getCurrencySymbol("not hex", "", "$"));
        // All-null input gives an empty string rather than null.
        assertEquals("", Utils.getCurrencySymbol(null, null, null));

        Context context = Synera.getAppContext();
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        // An empty saved currency makes getCurrency derive the code from the saved country code.
        preferences.setCurrencyIso("");
        preferences.setCountryCode("US");
        assertEquals("USD", Utils.getCurrency(null, context)); // nothing saved: the country's currency
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("currency", Collections.singletonList("EUR"));
        // A currency response header wins over the country, and the next step shows that it is
        // also saved.
        assertEquals("EUR", Utils.getCurrency(headers, context));
        assertEquals("EUR", Utils.getCurrency(new HashMap<>(), context)); // saved from the last response
    }

    @Test
    public void stringRulesOfPaymentFiltersRefundsAndErrors() {
        // Surrounding spaces and decimal zeros still count as zero.
        assertTrue(StringUtils.isStringZero(" 0.00 ")); // PaymentActivity hides zero discounts
        assertFalse(StringUtils.isStringZero("12.5"));
        // The ordinal is zero-based: ordinal 1 finds the second "&", at index 7 of "a=1&b=2&c=3",
        // so the substring before it keeps the first two pairs.
        assertEquals(7, StringUtils.ordinalIndexOf("a=1&b=2&c=3", "&", 1)); // FiltersColumnActivity keeps "a=1&b=2"
        // Only one "&" exists, so there is no occurrence at ordinal 1.
        assertEquals(-1, StringUtils.ordinalIndexOf("a=1&b=2", "&", 1));
        // The pattern is anchored, so every character must be a letter or a digit; the hyphen
        // fails the next case.
        assertTrue(StringUtils.regexValidation("SBIN0001234", "^[a-zA-Z0-9]*$")); // RefundFragment's IFSC check
        assertFalse(StringUtils.regexValidation("SBIN-001234", "^[a-zA-Z0-9]*$"));
        // The match ignores case and checks containment: the list entry "other" is found inside
        // "Other Sarees".
        assertTrue(StringUtils.hasString(new ArrayList<>(Arrays.asList("other")), "Other Sarees")); // home suggestions
        // Trims, turns underscores into spaces and capitalises each word.
        assertEquals("Red Silk Saree", StringUtils.titleize(" red_silk saree"));

        // A JSON body that has the key yields that key's value.
        assertEquals("Return window closed", Utils.trimVolleyErrorMessage("{\"message\":\"Return window closed\"}", "message"));
        // Without the key, the body comes back unchanged.
        assertEquals("{\"error\":\"x\"}", Utils.trimVolleyErrorMessage("{\"error\":\"x\"}", "message"));
        // A 150-character body that is not JSON is cut to its first 100 characters.
        assertEquals(100, Utils.trimVolleyErrorMessage(new String(new char[150]).replace('\0', 'e'), "message").length());
    }

    @Test
    public void serverLogoutClearsTheSession() {
        Context context = Synera.getAppContext();
        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        preferences.setLoggedIn(true);
        preferences.setEmailLogin(true);
        preferences.setUserEmail("demo@example.com");
        preferences.setUserName("Demo");
        // The login response is a wrapper whose mBody is itself a JSON string. The account id and
        // accountable id come from data.id (1) and data.accountable_id (5) inside it.
        preferences.setLoginResponse("{\"mResponseCode\":200,\"mBody\":\"{\\\"data\\\":{\\\"id\\\":1,\\\"accountable_id\\\":5}}\"}");
        preferences.setAddresses("{\"addresses\":[{\"id\":1}]}");
        assertEquals("1", Utils.getAccountId());
        assertEquals("5", Utils.getAccountableId());
        final List<String> statuses = new ArrayList<>();
        // Records every login_status extra sent on the login_success action, so the test can
        // require exactly one logout broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                statuses.add(intent.getStringExtra("login_status"));
            }
        }, new IntentFilter("login_success"));

        LoginManager.onServerLogout(); // e.g. the server refused the session on create order
        // LocalBroadcastManager delivers on the main looper, so the receiver sees nothing until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Every piece of session state set above must be reset, including the stored addresses.
        assertFalse(preferences.getLoggedIn());
        assertFalse(preferences.getEmailLoggedIn());
        assertEquals("", preferences.getLoginResponse());
        assertNull(Utils.getAccountId());
        assertEquals("", preferences.getUserEmail());
        assertEquals("", preferences.getAddresses());
        assertEquals(Collections.singletonList("logout"), statuses);
    }
}
